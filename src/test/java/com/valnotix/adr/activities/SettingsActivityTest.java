/*
 * Tests the settings screen under Robolectric against the shared stub server, from a restarted
 * database after the first sync. Each test opens the screen, waits for it to show, then drives its
 * buttons, dialogs and switches. It waits with `Await` until the database, preferences, storage
 * files or the server's received posts reflect the action. Small helpers find views in dialog
 * trees, pick a group row, enable lead capture through its two dialogs, and store leads with
 * answers directly. Tests that add media to the shared server remove it in `finally`, so the
 * server is unchanged for later tests.
 */
package com.valnotix.adr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.valnotix.adr.Await;
import com.valnotix.adr.R;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.DatabaseManagerTest;
import com.valnotix.adr.db.models.Account;
import com.valnotix.adr.db.models.Lead;
import com.valnotix.adr.db.models.LeadResponse;
import com.valnotix.adr.util.PreferencesHelper;
import com.valnotix.adr.util.StorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

import stubserver.StubServer;

/** The settings screen as the side menu opens it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        DatabaseManagerTest.restart();
        SyncActivityTest.firstSync();
    }

    private static SettingsActivity open() throws Exception {
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The screen is ready once `btnUpdate` is shown; every test starts from this point.
        Await.until(() -> settings.findViewById(R.id.btnUpdate) != null && settings.findViewById(R.id.btnUpdate).isShown());
        return settings;
    }

    private static String text(SettingsActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /**
     * A depth-first, pre-order search that returns the view itself when it matches, otherwise the
     * first match among its descendants, or null when none exists.
     */
    private static <T> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The `instanceof` test in the loop condition makes leaf views skip the loop and fall
        // through to null.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = first(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void checksForUpdatesThenUpdatesNowByTheAutoUpdateSwitch() throws Exception {
        // The removal below sits in `finally`, so it runs even if an assertion fails.
        server.addMedia(SyncActivityTest.priceList());
        try {
            final SettingsActivity settings = open();
            Switch auto = (Switch) settings.findViewById(R.id.tbAutoUpdates);
            // With auto-update off, the stored preference reads false even though the default
            // passed is true. An update then only counts the pending item, showing `1`.
            auto.setChecked(false);
            assertFalse(PreferencesHelper.GetBooleanPreference("preferencesAutoUpdate", true));
            settings.findViewById(R.id.btnUpdate).performClick();
            Await.until(() -> "1".equals(text(settings, R.id.tvUpdateCount)));

            // With auto-update on, the same update downloads `price-list.pdf` into the storage dir
            // and the count drops to `0`.
            auto.setChecked(true);
            settings.findViewById(R.id.btnUpdate).performClick();
            final File priceList = new File(StorageHelper.getStorageDir(settings), "price-list.pdf");
            Await.until(() -> priceList.length() > 0 && "0".equals(text(settings, R.id.tvUpdateCount)));
        } finally {
            server.removeMedia(709);
        }
    }

    /** Opens the group picker and returns the row of the group. */
    private static View groupRow(SettingsActivity settings, String name) throws Exception {
        settings.findViewById(R.id.btnChangeGroup).performClick();
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && SyncActivityTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        ListView groups = SyncActivityTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // `getChildCount` covers only the rows the list has laid out, so a group outside them is
        // reported as not offered.
        for (int i = 0; i < groups.getChildCount(); i++) {
            if (HomeActivityTest.texts(groups.getChildAt(i), new ArrayList<>()).contains(name)) {
                return groups.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not offered");
    }

    @Test
    public void changesToANewGroupByDownloadingItAndDeletesAnotherGroupsContent() throws Exception {
        final SettingsActivity settings = open();
        View services = groupRow(settings, "Services");
        // The row's parent is the list, and `getPositionForView` turns the row into the adapter
        // position the click needs.
        ListView groups = (ListView) services.getParent();
        Shadows.shadowOf(groups).performItemClick(groups.getPositionForView(services));
        // The switch is complete once group 8 has a download time and its name is shown; the
        // session's selected group is then 8.
        Await.until(() -> DatabaseManager.getInstance().getContentGroup(8).getLastDownload() > 0
                && "Services".equals(text(settings, R.id.tvCurrentGroupName)));
        assertEquals(8, (int) DatabaseManager.getInstance().getSession().getSelectedAccount().getSelectedContentGroup().getId());

        final File sheet = new File(StorageHelper.getStorageDir(settings), "machine-sheet.pdf");
        assertTrue(sheet.exists());
        // The picker is dismissed first, so `groupRow` finds the newly opened one as the latest
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();
        // Deleting Products (group 7) must reset its last download to 0 and remove
        // `machine-sheet.pdf` from storage.
        groupRow(settings, "Products").findViewById(R.id.ivDelete).performClick();
        Await.until(() -> DatabaseManager.getInstance().getContentGroup(7).getLastDownload() == 0 && !sheet.exists());
    }

    @Test
    public void movesTheContentToTheSdCardAndBack() throws Exception {
        final SettingsActivity settings = open();
        // The first external files dir is made to look like a mounted, removable card, so the move
        // has a target.
        File sd = settings.getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageRemovable(sd, true);
        final File internal = new File(settings.getFilesDir(), "machine-sheet.pdf");
        assertTrue(internal.exists());

        settings.findViewById(R.id.btnMoveStorage).performClick();
        // The move is done when the storage type is external and the internal copy is gone; the
        // file must then exist in the new storage dir.
        Await.until(() -> StorageHelper.getStorageType() == PreferencesHelper.PREFERENCES_STORAGE_EXTERNAL && !internal.exists());
        assertTrue(new File(StorageHelper.getStorageDir(settings), "machine-sheet.pdf").exists());

        settings.findViewById(R.id.btnMoveStorage).performClick();
        // A second click moves the content back, restoring the internal type and file.
        Await.until(() -> StorageHelper.getStorageType() == PreferencesHelper.PREFERENCES_STORAGE_INTERNAL && internal.exists());
    }

    @Test
    public void choosingAContentLanguageUpdatesWithItsMedia() throws Exception {
        final SettingsActivity settings = open();
        // Media 703 must be absent before the language change, so its arrival proves the change
        // fetched it.
        assertTrue(DatabaseManager.getInstance().getMediaById(703) == null);
        settings.findViewById(R.id.btnLanguageSelection).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView languages = SyncActivityTest.find(picker.getWindow().getDecorView());
        for (int i = 0; i < languages.getCount(); i++) {
            // Clicks every row labelled `Deutsch`; the loop does not stop at the first one.
            if ("Deutsch".equals(languages.getItemAtPosition(i))) {
                Shadows.shadowOf(languages).performItemClick(i);
            }
        }
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Done only when media 703 exists, its file has been downloaded with non-zero length, and
        // the latest dialog has closed.
        Await.until(() -> DatabaseManager.getInstance().getMediaById(703) != null
                && new File(StorageHelper.getStorageDir(settings), DatabaseManager.getInstance().getMediaById(703).getFile().getFileName()).length() > 0
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void morePreferencesSetTheEmailFormatTheFollowUpUses() throws Exception {
        SettingsActivity settings = open();
        settings.findViewById(R.id.btnShowPreferences).performClick();
        Intent more = Shadows.shadowOf(settings).getNextStartedActivity();
        ADRPreferencesActivity preferences = Robolectric.buildActivity(ADRPreferencesActivity.class, more).setup().get();
        android.preference.ListPreference format = (android.preference.ListPreference)
                preferences.findPreference(preferences.getString(R.string.pref_email_format));
        // Sets the email format preference to `2` through the preference screen that settings
        // opens.
        format.setValue("2");

        // Adds media 700 to the follow-up list, so the follow-up screen has something to send.
        DatabaseManager.getInstance().addMediaToFollowUp(DatabaseManager.getInstance().getMediaById(700));
        FollowUpActivity followUp = Robolectric.buildActivity(FollowUpActivity.class).setup().get();
        View root = followUp.getWindow().getDecorView();
        Await.until(() -> root.findViewById(R.id.btnRight) != null && root.findViewById(R.id.btnRight).isShown());
        root.findViewById(R.id.btnRight).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // Menu item 1 starts a chooser whose wrapped mail intent carries the body. With format `2`
        // the body is a plain `String` rather than another `CharSequence`.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
        Intent mail = Shadows.shadowOf(followUp).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT) instanceof String);
    }

    @Test
    public void theCrmRowSavesABccAddressAndLogsOutOfTheCrm() throws Exception {
        SettingsActivity settings = open();
        settings.findViewById(R.id.btnSalesforceLogin).performClick();
        AlertDialog bcc = (AlertDialog) ShadowDialog.getLatestDialog();
        // The bcc dialog's first `EditText` takes the address, and the positive button saves it
        // under `preferencesBccAddress`.
        first(bcc.getWindow().getDecorView(), EditText.class).setText("crm@acme.test");
        bcc.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> "crm@acme.test".equals(PreferencesHelper.GetStringPreference("preferencesBccAddress", "")));

        // Gives the selected account CRM tokens and the stub server's CRM URL, then opens a new
        // screen. On that screen the same button logs out of the CRM, clearing the token.
        Account account = DatabaseManager.getInstance().getSession().getSelectedAccount();
        account.setSalesforceToken("token");
        account.setSalesforceRefreshToken("rt-sam");
        account.setSalesforceInstanceUrl(server.crmInstanceUrl());
        DatabaseManager.getInstance().updateAccount(account);
        final SettingsActivity connected = open();
        connected.findViewById(R.id.btnSalesforceLogin).performClick();
        assertTrue(DatabaseManager.getInstance().getSession().getSelectedAccount().getSalesforceToken() == null);
    }

    @Test
    public void aLongPressOnLastUpdatedEmailsTheLocalDatabase() throws Exception {
        SettingsActivity settings = open();
        // A long press on the label starts a chooser whose mail attaches the
        // `AppDataRoomDB.sqlite` database file as `EXTRA_STREAM`.
        settings.findViewById(R.id.tvLastUpdatedLabel).performLongClick();
        Intent chooser = Shadows.shadowOf(settings).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(settings.getDatabasePath("AppDataRoomDB.sqlite").getPath(),
                ((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /** Turns lead capture on for the convention with the password, as the switch's dialogs ask. */
    private static void enableLeadCapture(SettingsActivity settings, String convention, String password) throws Exception {
        ((Switch) settings.findViewById(R.id.enableLeadCapture)).setChecked(true);
        AlertDialog conventions = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = SyncActivityTest.find(conventions.getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            if (convention.equals(list.getItemAtPosition(i))) {
                Shadows.shadowOf(list).performItemClick(i);
            }
        }
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.leadPassword)).setText(password);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait ends when the prompt closes, whether or not the password was accepted.
        Await.until(() -> !prompt.isShowing());
    }

    @Test
    public void leadCaptureIsEnabledForAConventionOnlyWithItsPassword() throws Exception {
        SettingsActivity settings = open();
        enableLeadCapture(settings, "Spring fair", "wrong");
        // A wrong password shows `Password incorrect`, turns the switch back off and leaves no
        // convention selected under key `"3"`.
        assertEquals("Password incorrect", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(((Switch) settings.findViewById(R.id.enableLeadCapture)).isChecked());
        assertTrue(DatabaseManager.getInstance().getSelectedConvention("3") == null);

        enableLeadCapture(settings, "Spring fair", "fair");
        // The right password selects convention c-1 under the same key.
        assertEquals("c-1", DatabaseManager.getInstance().getSelectedConvention("3").getConvention_id());
    }

    /** A lead of the convention with the answers by form field id, as the lead form stores it. */
    private static Lead lead(String conventionId, boolean sent, String... answers) {
        // Stores the lead before its responses, since each response refers to it. The URL holds
        // the address that the follow-up mail later goes to.
        Lead lead = new Lead();
        lead.setConvention_id(conventionId);
        lead.setGuid(java.util.UUID.randomUUID().toString());
        lead.setSentServer(sent);
        lead.setScanString("");
        lead.setDate("2026/12/16 10:00:00");
        lead.setUrl("ann@buyer.test");
        DatabaseManager.getInstance().addLead(lead);
        // `answers` is read as pairs of field id and answer, so it must have even length; an odd
        // count throws at `answers[i + 1]`.
        for (int i = 0; i < answers.length; i += 2) {
            LeadResponse response = new LeadResponse();
            response.setLead(lead);
            response.setLeadField(DatabaseManager.getInstance().getLeadField(conventionId, answers[i]));
            response.setResponse(answers[i + 1]);
            DatabaseManager.getInstance().addLeadResponse(response);
        }
        return lead;
    }

    @Test
    public void leadsAreListedEditedAndPostedFollowedUpAndPurged() throws Exception {
        SettingsActivity settings = open();
        enableLeadCapture(settings, "Spring fair", "fair");
        // A sent lead with answers for fields 101 to 107; it is listed by the name `Ann`.
        final Lead ann = lead("c-1", true, "101", "Ann", "102", "Buyer", "103", "ann@buyer.test", "104", "",
                "105", "301", "106", "", "107", "306");
        final View root = settings.getWindow().getDecorView();
        settings.findViewById(R.id.btnViewLead).performClick();
        Await.until(() -> HomeActivityTest.listWith(root, "Ann") != null);
        HomeActivityTest.open(root, "Ann");
        ShadowLooper.idleMainLooper();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // the required Interest left blank is refused
        ((android.widget.Spinner) edit.findViewById(105)).setSelection(0);
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(edit.isShowing());
        ((android.widget.Spinner) edit.findViewById(105)).setSelection(1);
        ((EditText) edit.findViewById(104)).setText("Wants a demo");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After a valid save, the edited lead is posted again: the server's `leads` posts must
        // contain the new note and no lead may remain unsent.
        Await.until(() -> server.posted("leads").toString().contains("Wants a demo")
                && DatabaseManager.getInstance().getLeadNotSent().isEmpty());

        HomeActivityTest.open(root, "Ann");
        ShadowLooper.idleMainLooper();
        // Reopening the lead offers `Send additional FollowUp`, which starts a chooser mailing the
        // lead's stored address.
        HomeActivityTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Send additional FollowUp").performClick();
        Intent mail = ((Intent) Shadows.shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals("ann@buyer.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        ShadowDialog.getLatestDialog().dismiss();

        HomeActivityTest.withText(root, "Purge Leads").performClick();
        // Purging removes every c-1 lead from the database and the `Ann` row from the list.
        Await.until(() -> DatabaseManager.getInstance().getLeads("c-1").isEmpty() && HomeActivityTest.listWith(root, "Ann") == null);
    }

    @Test
    public void anAdminMapsTheBadgeFieldsFromAScan() throws Exception {
        SettingsActivity settings = open();
        enableLeadCapture(settings, "Spring fair", "fair");
        View map = settings.findViewById(R.id.btnMapBadge);
        // The map button shows only once lead capture is on, so the test waits for it.
        Await.until(map::isShown);
        map.performClick();
        Intent camera = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(LeadCameraActivity.class.getName(), camera.getComponent().getClassName());
        // Sends a scan result straight back to settings, as the scanner would return it.
        Shadows.shadowOf(settings).receiveResult(camera, android.app.Activity.RESULT_OK,
                new Intent().putExtra("result", "Ann|Buyer|ann@buyer.test|Buyer Ltd"));
        ShadowLooper.idleMainLooper();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        // the e-mail field takes the scan's third value
        ((android.widget.Spinner) form.findViewById(103)).setSelection(3);
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> !server.posted("mappings").isEmpty());
        assertEquals(2, (int) DatabaseManager.getInstance().getLeadField("c-1", "103").getScan_string_index());
    }
}
