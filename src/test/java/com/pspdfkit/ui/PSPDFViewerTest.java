package com.pspdfkit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.TestPdf;
import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.PageView;
import com.valnotix.adr.Await;
import com.valnotix.adr.activities.MyCustomActivity;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.DatabaseManagerTest;
import com.valnotix.adr.db.models.FileRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The viewer as MediaHelper starts it, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class PSPDFViewerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private File file;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        file = TestPdf.make(folder.newFile("brochure.pdf"));
        GlobalState.setAppContext(app);
        TestPdf.license(false, false);
        DatabaseManagerTest.restart();
    }

    @After
    public void tearDown() {
        GlobalState.reset();
    }

    /** Starts the activity with the intent showDocument builds, and waits for the document. */
    private PSPDFActivity show(PSPDFActivityConfiguration configuration) throws Exception {
        PSPDFActivity.showDocument(app, Uri.fromFile(file), configuration);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        ActivityController<? extends PSPDFActivity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(PSPDFActivity.class), intent).setup();
        final PSPDFActivity activity = controller.get();
        Await.until(() -> activity.getPSPDFViews() != null && activity.getPSPDFViews().getFragment().getDocument() != null);
        return activity;
    }

    private static <T> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    @Test
    public void showsTheDocumentRenderedWithPageNumberAndTitle() throws Exception {
        FileRecord record = new FileRecord();
        record.setKey("brochure");
        record.setName("Spring brochure");
        DatabaseManager.getInstance().addFileRecord(record);

        PSPDFActivity activity = show(new PSPDFActivityConfiguration.Builder(app, "").activity(MyCustomActivity.class).build());
        View root = activity.getWindow().getDecorView();
        Await.until(() -> {
            List<PageView> pages = find(root, PageView.class, new ArrayList<>());
            return !pages.isEmpty() && pages.get(0).snapshotLayer.highResReady.get();
        });
        PageView first = find(root, PageView.class, new ArrayList<>()).get(0);
        assertEquals(0, first.pageIndex);
        android.graphics.Bitmap sharp = first.snapshotLayer.bitmap;
        int dark = 0;
        for (int y = 0; y < sharp.getHeight(); y += 2) {
            for (int x = 0; x < sharp.getWidth(); x += 2) {
                dark += android.graphics.Color.red(sharp.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        assertTrue("the page's text is drawn", dark > 0);
        assertEquals("1 / 2", activity.getPSPDFViews().getPageNumberOverlayView().getText().toString());
        assertEquals("Spring brochure", activity.getSupportActionBar().getTitle());
    }
}
