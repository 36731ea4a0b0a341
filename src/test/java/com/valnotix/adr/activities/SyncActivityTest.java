/*
 * Drives the app's first sync end to end under Robolectric. Each test logs in through
 * LoginActivityTest's helpers, starts SyncActivity with the intent login produced, and polls with
 * Await.until until the activity starts its next screen. Any picker dialog that appears meanwhile
 * is answered by clicking the first row of the list it shows. setUp resets DatabaseManager so each
 * test syncs into a fresh store. logIn, find, firstSync and priceList are static so other test
 * classes can reuse a synced state. Tests that add a media item to the shared server remove it in
 * finally, so the server's list is the same for later tests.
 */
package com.valnotix.adr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valnotix.adr.Await;
import com.valnotix.adr.R;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.DatabaseManagerTest;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.util.Localizer;
import com.valnotix.adr.util.PreferencesHelper;
import com.valnotix.adr.util.StorageHelper;
import com.valnotix.adr.util.SyncHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StubServer;

/** The first sync after logging in, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {

    @Before
    public void setUp() throws Exception {
        // Obtains the shared server before any request is made; the returned instance is not kept.
        StubServer.shared();
        // Drops the DatabaseManager singleton and its caches so rows from an earlier test can't
        // leak into this one.
        DatabaseManagerTest.restart();
    }

    /** Logs in as the app does and returns the intent that starts the sync. */
    static Intent logIn(String user) throws Exception {
        // Opens the login screen, submits the user with a fixed password and accepts the terms
        // dialog; whatever login starts next is the intent that launches SyncActivity.
        LoginActivity login = LoginActivityTest.open(0);
        LoginActivityTest.logIn(login, user, "secret");
        LoginActivityTest.answerTerms(DialogInterface.BUTTON_POSITIVE);
        return LoginActivityTest.nextStarted(login);
    }

    /**
     * Depth-first search for the first ListView that has at least one row, returning null when
     * none exists; the polling loops read null as "no picker showing yet".
     */
    static ListView find(View view) {
        // An empty ListView is passed over, so a click never targets row 0 of a list whose adapter
        // has no items yet; being a ViewGroup, its children are still searched below.
        if (view instanceof ListView && ((ListView) view).getCount() > 0) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void firstSyncStoresTheGroupAndReachesHome() throws Exception {
        Intent sync = logIn("sam@acme.test");
        // setup() takes the activity through create, start and resume, which is where the sync
        // begins.
        final SyncActivity activity = Robolectric.buildActivity(SyncActivity.class, sync).setup().get();
        // A one-element array lets the lambda hand the started intent back out, because locals
        // captured by a lambda must be effectively final.
        final Intent[] next = new Intent[1];
        // Each poll first answers whatever picker is showing, then checks whether the activity has
        // moved on; the wait ends only once a next activity has been started.
        Await.until(() -> {
            // the group picker, then the storage choice: the first entry of each
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            // Only a dialog that is still showing is searched, so a picker that was already
            // answered and dismissed isn't clicked a second time.
            ListView choices = d != null && d.isShowing() ? find(d.getWindow().getDecorView()) : null;
            if (choices != null) {
                Shadows.shadowOf(choices).performItemClick(0);
            }
            // getNextStartedActivity consumes the intent, so it is saved in next[0] on the same
            // poll that sees it.
            return (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null;
        });
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        // the group's categories and media are stored, and their files are on storage
        DatabaseManager db = DatabaseManager.getInstance();
        // Clicking row 0 of the group picker must leave group 7 as the account's selected group.
        assertEquals(Integer.valueOf(7), db.getSession().getSelectedAccount().getSelectedContentGroup().getId());
        assertTrue(db.getCategories().stream().anyMatch(c -> "Brochures".equals(c.getName())));
        assertTrue(db.getMedia(db.getContentGroup(7)).stream().anyMatch(m -> "Machine sheet".equals(m.getTitle())));
        File storage = StorageHelper.getStorageDir(activity);
        assertTrue(new File(storage, "thumb_machine-sheet.jpg").exists());
        // length() is 0 for a missing file as well as an empty one, so this checks both that the
        // download happened and that it wrote bytes.
        assertTrue(new File(storage, "machine-sheet.pdf").length() > 0);
        // the web bundle is unpacked next to its zip
        assertTrue(new File(storage, "tour").isDirectory());
        // the server's labels replace the built-in strings
        assertEquals("Home", Localizer.Localize(Localizer.Keys.MainMenuTitle));
        // with no SD card the media go to internal storage
        assertEquals(Integer.valueOf(1), PreferencesHelper.GetIntegerPreference("preferencesStorage", -1));
        // the convention's lead fields belong to the stored convention
        assertEquals(db.getConvention("c-1").getId(), db.getLeadField("c-1", "101").getConvention().getId());
    }

    @Test
    public void aFailedCallGoesBackToLogIn() throws Exception {
        Intent sync = logIn("sam@acme.test");
        // The failure is set up before SyncActivity is built, so it hits the sync's own first
        // request rather than the login, which has already finished.
        StubServer.shared().failNextRequests(500, 1);
        final SyncActivity activity = Robolectric.buildActivity(SyncActivity.class, sync).setup().get();
        final Intent[] next = new Intent[1];
        Await.until(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // The sync screen has to finish itself and not stay in the back stack under the login
        // screen.
        assertTrue(activity.isFinishing());
    }

    /** A media item the server did not have at the first sync. */
    static JsonObject priceList() {
        // Media 709 in category 71 with a PDF file keyed price-list, so downloading it yields
        // price-list.pdf in storage, which the update tests check for.
        return new JsonParser().parse("{\"id\": 709, \"title\": \"Price list\", \"languages\": [\"en\"], "
                + "\"categories\": [71], \"sort\": {\"71\": 9}, \"file\": {\"key\": \"price-list\", \"ext\": \"pdf\", "
                + "\"name\": \"Price list\"}, \"thumb\": false}").getAsJsonObject();
    }

    /** Syncs a first time as the app does and returns the sync activity. */
    static SyncActivity firstSync() throws Exception {
        Intent sync = logIn("sam@acme.test");
        final SyncActivity activity = Robolectric.buildActivity(SyncActivity.class, sync).setup().get();
        // Same polling as firstSyncStoresTheGroupAndReachesHome: click row 0 of each picker until
        // the activity starts its next screen; the started intent is thrown away and only the
        // synced database matters to callers.
        Await.until(() -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            ListView choices = d != null && d.isShowing() ? find(d.getWindow().getDecorView()) : null;
            if (choices != null) {
                Shadows.shadowOf(choices).performItemClick(0);
            }
            return Shadows.shadowOf(activity).getNextStartedActivity() != null;
        });
        // Callers use the returned activity as a Context, for SyncHelper and
        // StorageHelper.getStorageDir.
        return activity;
    }

    @Test
    public void anUpdateCheckFindsTheNewMediaAndDownloadsIt() throws Exception {
        SyncActivity activity = firstSync();
        // Added only after the first sync, so the item is new to the device when the update check
        // runs.
        StubServer.shared().addMedia(priceList());
        try {
            checkAndUpdate(activity);
        } finally {
            // Removed in finally so the shared server doesn't carry media 709 into other tests,
            // even when an assertion fails.
            StubServer.shared().removeMedia(709);
        }
    }

    /**
     * Runs the update in two phases: CheckForUpdates reports a count through the listener, and
     * only then does DoUpdates download and call onSyncComplete.
     */
    private static void checkAndUpdate(SyncActivity activity) throws Exception {
        // -1 means "not reported yet", so a reported count of 0 would still end the first wait.
        final int[] found = {-1};
        final boolean[] done = {false};
        SyncHelper helper = new SyncHelper(activity);
        helper.setProgressListener(new SyncHelper.ProgressListener() {
            @Override public void onReportProgress(float progressPercentage, long bytesDownloaded, float totalBytes) { }
            @Override public void onMetadataFetchComplete() { }
            @Override public void onSyncComplete(ContentGroup group) {
                done[0] = true;
            }
            @Override public void onSyncIncomplete(ContentGroup group) { }
            @Override public void onError(String responseCode, String message) { }
            @Override public void onCheckForUpdatesComplete(int count) {
                found[0] = count;
            }
        });
        ContentGroup group = DatabaseManager.getInstance().getContentGroup(7);
        // a category lost on the device comes back with the update
        DatabaseManager.getInstance().deleteCategory(DatabaseManager.getInstance().getCategory(72));
        helper.CheckForUpdates(group);
        Await.until(() -> found[0] >= 0);
        // Compared with the first sync, media 709 is the only new item, so the count is 1.
        assertEquals(1, found[0]);
        assertEquals("Presentations", DatabaseManager.getInstance().getCategory(72).getName());
        // Started only after the check has completed; this phase is what downloads the new file.
        helper.DoUpdates(group);
        Await.until(() -> done[0]);
        assertTrue(new File(StorageHelper.getStorageDir(activity), "price-list.pdf").length() > 0);
    }

    /**
     * Collects, depth first, the text of every TextView that isShown, which is false for a view
     * that is gone or invisible or sits inside a parent that is.
     */
    private static void texts(View view, java.util.List<String> found) {
        if (view instanceof android.widget.TextView && view.isShown()) {
            found.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void homeShowsTheSyncedGroupsCategories() throws Exception {
        firstSync();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final java.util.List<String> shown = new java.util.ArrayList<>();
        Await.until(() -> {
            // Cleared on each poll so text from an earlier layout pass can't satisfy the check.
            shown.clear();
            texts(home.getWindow().getDecorView(), shown);
            // Home has to list both top-level categories of the synced group.
            return shown.contains("Brochures") && shown.contains("Presentations");
        });
    }

    @Test
    public void openingHomeAnHourLaterFetchesNewMedia() throws Exception {
        final SyncActivity activity = firstSync();
        // Backdates the last update check by 2 × 60 × 60 × 1000 = 7,200,000 ms; commit() writes it
        // synchronously, so HomeActivity reads the old time as soon as it is created.
        android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putLong("lastUpdateCheckTime", System.currentTimeMillis() - 2 * 60 * 60 * 1000).commit();
        StubServer.shared().addMedia(priceList());
        try {
            // Nothing else triggers an update here; the test passes only once opening home has
            // downloaded price-list.pdf with some bytes in it.
            Robolectric.buildActivity(HomeActivity.class).setup();
            final File priceList = new File(StorageHelper.getStorageDir(activity), "price-list.pdf");
            Await.until(() -> priceList.length() > 0);
        } finally {
            StubServer.shared().removeMedia(709);
        }
    }
}
