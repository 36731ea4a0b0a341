/*
 * Checks what tapping a media tile does for each kind of synced file by calling
 * MediaHelper.ShowMedia with a HomeActivity, then inspecting the activity it starts, or for PDFs
 * the toast and database changes. setUp puts a video, a .docx and a .pptx on the shared server
 * just for the first sync, so they are stored on the device while the server's list stays as
 * before. show() performs the tap, and view() then launches ViewMediaActivity with the resulting
 * intent so a test can look up its views. tearDown resets the PDF library's global state, because
 * one test sets a licence and another expects none.
 */
package com.valnotix.adr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pspdfkit.TestPdf;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.ui.PSPDFActivity;
import com.valnotix.adr.Await;
import com.valnotix.adr.R;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.DatabaseManagerTest;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.util.MediaHelper;
import com.valnotix.adr.util.StorageHelper;
import com.valnotix.adr.widgets.ZoomImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/** A media tile's click (MediaHelper.ShowMedia) on files synced from the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ViewMediaTest {

    /**
     * Ids of the extra media; media() also derives each file key from the id, so VIDEO is stored
     * as file710.mp4.
     */
    private static final int VIDEO = 710;
    private static final int WORD = 711;
    private static final int SLIDES = 712;

    /**
     * Created after the sync in setUp; every tap uses it as both Context and launching activity.
     */
    private HomeActivity home;

    /**
     * Builds a server media entry in category 72 whose sort order equals its id and whose file key
     * is "file" + id. For example, media(710, "Plant video", "mp4") gives file710.mp4. Titles are
     * placed into the JSON without escaping, so they must not contain quotes.
     */
    private static JsonObject media(int id, String title, String ext) {
        return new JsonParser().parse("{\"id\": " + id + ", \"title\": \"" + title + "\", \"languages\": [\"en\"], "
                + "\"categories\": [72], \"sort\": {\"72\": " + id + "}, \"file\": {\"key\": \"file" + id + "\", \"ext\": \""
                + ext + "\", \"name\": \"" + title + "\"}, \"thumb\": false}").getAsJsonObject();
    }

    @Before
    public void setUp() throws Exception {
        StubServer server = StubServer.shared();
        server.addMedia(media(VIDEO, "Plant video", "mp4"));
        server.addMedia(media(WORD, "Offer letter", "docx"));
        server.addMedia(media(SLIDES, "Sales deck", "pptx"));
        // The first sync is what downloads the three extras; removing them in finally leaves the
        // server's media list as other test classes expect it, even when the sync fails.
        try {
            DatabaseManagerTest.restart();
            SyncActivityTest.firstSync();
        } finally {
            server.removeMedia(VIDEO);
            server.removeMedia(WORD);
            server.removeMedia(SLIDES);
        }
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Await.until(() -> true);
    }

    @After
    public void tearDown() {
        GlobalState.reset();
    }

    /** Taps the media item's tile as home does, and returns the screen it starts, if any. */
    private Intent show(int mediaId) {
        // The item is read from the local database, so only media stored by the first sync can be
        // shown; the return value is null when the tap starts nothing.
        MediaHelper.ShowMedia(DatabaseManager.getInstance().getMediaById(mediaId), home);
        return Shadows.shadowOf(home).getNextStartedActivity();
    }

    private ViewMediaActivity view(int mediaId) {
        // Only meaningful for media whose tap starts ViewMediaActivity; this is the intent the
        // activity receives.
        return Robolectric.buildActivity(ViewMediaActivity.class, show(mediaId)).setup().get();
    }

    /**
     * Reads the horizontal scale from the image matrix; the zoom test compares it with the fitted
     * scale and not with fixed numbers, so the test doesn't depend on image or view size.
     */
    private static float scale(ZoomImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Builds a MotionEvent with one pointer per x value, with ids 0 to n-1 and all at y = 100;
     * down is the gesture's start time and time is this event's own time.
     */
    private static MotionEvent touch(long down, long time, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        return MotionEvent.obtain(down, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void anImageOpensFittedAndZoomsByDoubleTapAndPinch() throws Exception {
        ZoomImageView image = (ZoomImageView) view(701).findViewById(R.id.ivImage);
        assertTrue(image.isShown() && image.getDrawable() != null);
        float fitted = scale(image);

        // Two taps at the same x, starting 100 ms apart and each lifted 20 ms after going down,
        // make a double tap, which must zoom to exactly twice the fitted scale.
        for (long t : new long[] {1000, 1100}) {
            image.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 100));
            image.dispatchTouchEvent(touch(t, t + 20, MotionEvent.ACTION_UP, 100));
        }
        assertEquals(2 * fitted, scale(image), 0.001);

        // Pinch, starting from the double-tap zoom: the first finger goes down at x = 60 and a
        // second joins at 260, a span of 200. They then spread to 10 and 310 (span 300) and to 0
        // and 400 (span 400), so the scale must grow further.
        image.dispatchTouchEvent(touch(2000, 2000, MotionEvent.ACTION_DOWN, 60));
        // The index of the new pointer (1) is packed into the action with
        // ACTION_POINTER_INDEX_SHIFT, as the framework encodes a second finger going down.
        image.dispatchTouchEvent(touch(2000, 2010, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260));
        image.dispatchTouchEvent(touch(2000, 2050, MotionEvent.ACTION_MOVE, 10, 310));
        image.dispatchTouchEvent(touch(2000, 2100, MotionEvent.ACTION_MOVE, 0, 400));
        assertTrue(scale(image) > 2 * fitted);
    }

    @Test
    public void aWebBundleOpensItsIndexWithTheBridge() throws Exception {
        WebView web = (WebView) view(702).findViewById(R.id.wvWebView);
        String index = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(index, index.endsWith("/index.html") && new File(index.substring("file://".length())).isFile());
        // the page's bridge calls go to JSEventHandler instead of loading
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "adrJSBridge://{\"functionname\": \"log\"}"));
    }

    @Test
    public void aWebsiteOpensInTheWebViewAndAVideoInTheVideoView() throws Exception {
        WebView web = (WebView) view(704).findViewById(R.id.wvWebView);
        // For a website, the media's stored link is loaded unchanged.
        assertEquals(DatabaseManager.getInstance().getMediaById(704).getLink(), Shadows.shadowOf(web).getLastLoadedUrl());

        VideoView video = (VideoView) view(VIDEO).findViewById(R.id.vvVideoView);
        assertTrue(video.isShown());
        // The video plays from its synced file in storage, and playback has already been started.
        assertEquals(new File(StorageHelper.getStorageDir(home), "file710.mp4").getPath(), Shadows.shadowOf(video).getVideoPath());
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, Shadows.shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void officeFilesGoToAnotherAppOrShowWhyNot() throws Exception {
        // Registers an activity that accepts ACTION_VIEW for application/msword in the default
        // category, so the .docx has a handler; nothing is registered for the .pptx.
        ComponentName word = new ComponentName("org.example.word", "org.example.word.Editor");
        org.robolectric.shadows.ShadowPackageManager packages = Shadows.shadowOf(home.getPackageManager());
        packages.addActivityIfNotPresent(word);
        IntentFilter documents = new IntentFilter(Intent.ACTION_VIEW);
        documents.addDataType("application/msword");
        documents.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(word, documents);
        // With checkActivities(true), starting an intent that no activity resolves throws
        // ActivityNotFoundException, so the .pptx takes the app's no-handler path.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        ViewMediaActivity document = view(WORD);
        Intent handed = Shadows.shadowOf(document).getNextStartedActivity();
        assertEquals("application/msword", handed.getType());
        // The other app must get read permission and a content URI that this app's resolver can
        // open, with at least one byte to read.
        assertTrue((handed.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(document.getContentResolver().openInputStream(handed.getData()).read() != -1);

        // recreated while the other app is open, it does not hand the file out a second time
        ActivityController<ViewMediaActivity> again = Robolectric.buildActivity(ViewMediaActivity.class, show(WORD)).setup();
        // The first creation hands the file out; after recreate() nothing is started again, so the
        // activity has to keep that state across recreation.
        assertNotNull(Shadows.shadowOf(again.get()).getNextStartedActivity());
        again.recreate();
        assertNull(Shadows.shadowOf(again.get()).getNextStartedActivity());

        ViewMediaActivity slides = view(SLIDES);
        // No activity resolves the .pptx, so nothing is started and a toast explains why.
        assertNull(Shadows.shadowOf(slides).getNextStartedActivity());
        // The toast's text is read from the TextView in its view, R.id.text.
        TextView why = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertTrue(why.getText().toString().contains("PowerPoint"));
    }

    @Test
    public void aPdfIsCheckedTrackedAndRefusedWithoutALicence() throws Exception {
        // Media 700 is the synced PDF, still unseen right after the sync.
        Media sheet = DatabaseManager.getInstance().getMediaById(700);
        assertFalse(sheet.isSeen());
        int events = DatabaseManager.getInstance().getAnalyticsEvents().size();
        // Without a licence no viewer is started, yet the tap still marks the item seen and
        // records exactly one analytics event.
        assertNull(show(700));
        assertTrue(DatabaseManager.getInstance().getMediaById(700).isSeen());
        assertEquals(events + 1, DatabaseManager.getInstance().getAnalyticsEvents().size());

        // an empty file is refused before the viewer
        new FileOutputStream(new File(StorageHelper.getStorageDir(home), sheet.getFile().getFileName())).close();
        // The file was truncated to zero bytes just above, so this tap stops at the size check,
        // shows that toast and starts nothing.
        assertNull(show(700));
        assertEquals("File size is less than 0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void behindTheLicenceAPdfOpensInTheViewerWithItsTitle() throws Exception {
        // Licenses the PDF library for this test only; the reset in tearDown undoes it.
        TestPdf.license(false, false);
        Intent viewer = show(700);
        assertEquals(MyCustomActivity.class.getName(), viewer.getComponent().getClassName());
        final PSPDFActivity activity = Robolectric.buildActivity(MyCustomActivity.class, viewer).setup().get();
        // The document loads asynchronously, so the test waits until the fragment holds one before
        // reading its page count.
        Await.until(() -> activity.getPSPDFViews() != null && activity.getPSPDFViews().getFragment().getDocument() != null);
        assertEquals(1, activity.getPSPDFViews().getFragment().getDocument().getPageCount());
        // The action bar shows the media's title, not its file name.
        assertEquals("Machine sheet", activity.getSupportActionBar().getTitle());
    }
}
