/*
 * Drives the follow-up screen under Robolectric against the shared stub server, on a database that
 * is restarted and filled by the first sync before every test. Tests put media into the follow-up
 * with followUp, open the screen with open and pick an item of the right button's menu with send.
 * When a test sends, mail reads the chooser that send started. The lead tests first mark a
 * convention selected with selectConvention and open the form through leadForm. They find inputs
 * by their numeric form field id with field, then read the stored answers back from the database
 * with responses.
 */
package com.valnotix.adr.activities;

import static com.valnotix.adr.activities.HomeActivityTest.shown;
import static com.valnotix.adr.activities.HomeActivityTest.texts;
import static com.valnotix.adr.activities.HomeActivityTest.tileOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.valnotix.adr.Await;
import com.valnotix.adr.R;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.DatabaseManagerTest;
import com.valnotix.adr.db.models.Account;
import com.valnotix.adr.db.models.Convention;
import com.valnotix.adr.db.models.Lead;
import com.valnotix.adr.db.models.LeadResponse;
import com.valnotix.adr.util.CacheManager;
import com.valnotix.adr.util.enums.MediaMenuItems;
import com.valnotix.adr.views.MultiSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The follow-up screen as the side menu opens it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FollowUpActivityTest {

    /**
     * The shared stub server, kept so tests can read what was posted to it, make its next requests
     * fail and build the file addresses it serves.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The order matters: the database is restarted before the first sync runs, and the sync
        // then fills that database from this server.
        server = StubServer.shared();
        DatabaseManagerTest.restart();
        SyncActivityTest.firstSync();
    }

    /**
     * Adds each id's media item to the follow-up through the database singleton, in the order
     * given; with no ids nothing is added.
     */
    private static void followUp(int... mediaIds) {
        for (int id : mediaIds) {
            DatabaseManager.getInstance().addMediaToFollowUp(DatabaseManager.getInstance().getMediaById(id));
        }
    }

    private static FollowUpActivity open() throws Exception {
        // setup() takes the activity through create, start, resume and visible, but the content
        // arrives later, so the method returns only once the right button is shown.
        final FollowUpActivity activity = Robolectric.buildActivity(FollowUpActivity.class).setup().get();
        Await.until(() -> shown(activity.getWindow().getDecorView(), R.id.btnRight) != null);
        return activity;
    }

    /** Picks the item of the right button's menu: 0 lead capture, 1 send. */
    private static void send(FollowUpActivity activity, int item) {
        // The right button is looked up among shown views only. Its popup's listener is then
        // called directly with the item whose menu id equals item, so the numbers are menu ids,
        // not positions.
        shown(activity.getWindow().getDecorView(), R.id.btnRight).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** The e-mail the app handed to the chooser. */
    private static Intent mail(FollowUpActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next
        // activity started, and a second send needs its own call.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Writes the selected and badge-mapping flags back through updateConvention, so screens opened
     * afterwards read the convention as selected.
     */
    static Convention selectConvention(String id, boolean badgeMapping) {
        Convention convention = DatabaseManager.getInstance().getConvention(id);
        convention.setIs_selected(true);
        convention.setBadge_mapping_enabled(badgeMapping);
        DatabaseManager.getInstance().updateConvention(convention);
        return convention;
    }

    @Test
    public void listsOpensRemovesAndClearsTheFollowUp() throws Exception {
        // Media 700, 701 and 702 go into the follow-up; "Product tour" showing means the list has
        // finished loading.
        followUp(700, 701, 702);
        FollowUpActivity activity = open();
        final View root = activity.getWindow().getDecorView();
        Await.until(() -> tileOf(root, "Product tour") != null);

        tileOf(root, "Factory photo").findViewById(R.id.ivMediaTileThumbnail).performClick();
        assertEquals(ViewMediaActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        tileOf(root, "Factory photo").findViewById(R.id.ivMediaTileCorner).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The Delete item is found by the ordinal of MediaMenuItems.Delete, so the popup's item
        // ids follow that enum's order.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(MediaMenuItems.Delete.ordinal()));
        // The wait needs the deleted tile gone and another tile still there, so a list that was
        // simply emptied would not pass.
        Await.until(() -> tileOf(root, "Factory photo") == null && tileOf(root, "Machine sheet") != null);
        assertTrue(DatabaseManager.getInstance().getMediaById(701).getFollowUp() == null);

        shown(root, R.id.btnLeft).performClick();
        // The left button clears the whole list; the screen then shows "Lead Capture" in place of
        // tiles, and the cached follow-up count drops to 0.
        Await.until(() -> tileOf(root, "Machine sheet") == null && texts(root, new ArrayList<>()).contains("Lead Capture"));
        assertEquals(0, (int) CacheManager.getInstance().getFollowUpCount());
    }

    @Test
    public void sendsTheFollowUpAsHtmlOrPlainTextByThePreference() throws Exception {
        // With the default preference the body arrives as a Spanned, which is HTML. The value "2"
        // switches it to a String that puts each title on a line of its own, followed by its file
        // address.
        followUp(700);
        FollowUpActivity activity = open();
        send(activity, 1);
        Intent html = mail(activity);
        assertTrue(html.getCharSequenceExtra(Intent.EXTRA_TEXT) instanceof Spanned);
        assertTrue(html.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Machine sheet"));

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.pref_email_format), "2").commit();
        send(activity, 1);
        Intent plain = mail(activity);
        assertTrue(plain.getCharSequenceExtra(Intent.EXTRA_TEXT) instanceof String);
        assertTrue(plain.getStringExtra(Intent.EXTRA_TEXT).contains("Machine sheet:\n" + server.url() + "files/machine-sheet.pdf"));
    }

    /** Opens the lead form from the empty list's lead capture button. */
    private static AlertDialog leadForm(FollowUpActivity activity) {
        shown(activity.getWindow().getDecorView(), R.id.btnRight).performClick();
        // Idling the main looper lets the dialog that the click posts appear before the latest
        // dialog is read.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static View field(Dialog form, String formfieldId) {
        // The form gives each input a view id equal to its numeric form field id, so "101" finds
        // the view with id 101; a non-numeric id throws NumberFormatException.
        return form.findViewById(Integer.parseInt(formfieldId));
    }

    private static Map<String, String> responses(Lead lead) {
        Map<String, String> byField = new HashMap<>();
        // The lead is read again by id so the stored responses are seen; two responses for the
        // same field would keep only the last one.
        for (LeadResponse response : DatabaseManager.getInstance().getLead(lead.getId()).getLeadResponses()) {
            byField.put(response.getLeadField().getFormfield_id(), response.getResponse());
        }
        return byField;
    }

    @Test
    public void capturesALeadByHandRefusingAnEmptyRequiredFieldAndPostsIt() throws Exception {
        selectConvention("c-1", false);
        com.valnotix.adr.db.models.LeadField topicsField = DatabaseManager.getInstance().getLeadField("c-1", "107");
        // Topics is made required before the screen opens, so the form is built with the changed
        // field.
        topicsField.setRequired(true);
        DatabaseManager.getInstance().updateLeadField(topicsField);
        FollowUpActivity activity = open();
        AlertDialog form = leadForm(activity);

        // First name, Interest and Topics are required: a blank choice is refused too
        ((EditText) field(form, "101")).setText("Ann");
        ((EditText) field(form, "103")).setText("ann@buyer.test");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both fields typed are not enough: the dialog stays open and the toast names the empty
        // required field.
        assertTrue(form.isShowing());
        assertEquals("Required field empty", ShadowToast.getTextOfLatestToast());

        ((Spinner) field(form, "105")).setSelection(1);
        // The Model choices follow the Interest choice; idling the looper lets them refill before
        // Model is read.
        ShadowLooper.idleMainLooper();
        // choosing Machines gives the dependent Model its two models
        Spinner model = (Spinner) field(form, "106");
        // Three entries: the two models after position 0, which is the blank choice.
        assertEquals(3, model.getCount());
        model.setSelection(2);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog is still open because the required Topics field is still empty.
        assertTrue(form.isShowing());
        MultiSpinner topics = (MultiSpinner) field(form, "107");
        topics.performClick();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        Shadows.shadowOf(choices.getListView()).performItemClick(1);
        // Cancelling closes the choice list, keeping the one item clicked as the Topics answer.
        choices.cancel();
        ShadowLooper.idleMainLooper();

        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(form.isShowing());
        final List<Lead> leads = DatabaseManager.getInstance().getLeads("c-1");
        assertEquals(1, leads.size());
        Map<String, String> answers = responses(leads.get(0));
        assertEquals("Ann", answers.get("101"));
        // For Interest, Model and Topics, the stored answers are option ids, not labels.
        assertEquals("301", answers.get("105"));
        assertEquals("304", answers.get("106"));
        assertEquals("306", answers.get("107"));
        // a lead stored while the post is on its way is not marked sent with it
        Lead later = new Lead();
        later.setConvention_id("c-1");
        later.setSentServer(false);
        DatabaseManager.getInstance().addLead(later);
        // Exactly one unsent lead must remain, and it must be the lead stored after the post.
        Await.until(() -> DatabaseManager.getInstance().getLeadNotSent().size() == 1);
        assertEquals(later.getId(), DatabaseManager.getInstance().getLeadNotSent().get(0).getId());
        assertTrue(server.posted("leads").stream().anyMatch(l -> l.toString().contains("ann@buyer.test")));
    }

    @Test
    public void aLeadTheServerDoesNotTakeIsKeptAndRetried() throws Exception {
        selectConvention("c-2", false);
        FollowUpActivity activity = open();
        AlertDialog form = leadForm(activity);
        ((EditText) field(form, "201")).setText("Bo Buyer");
        // Only the first post after this point answers 503, so the first attempt fails and a later
        // one can succeed.
        server.failNextRequests(503, 1);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // sent only by the retry, 40 seconds later
        int seconds = 0;
        // Each pass sleeps 50 ms of real time for the background work and moves the main looper on
        // 1 second, so seconds counts looper time. The bound of 60 keeps a lead that is never sent
        // from looping forever.
        while (!DatabaseManager.getInstance().getLeadNotSent().isEmpty() && seconds < 60) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            seconds++;
        }
        // The failure message is the count reached, for example 60 when the lead was never sent.
        assertTrue(String.valueOf(seconds), seconds >= 40 && seconds < 60);
        assertTrue(server.posted("leads").stream().anyMatch(l -> l.toString().contains("Bo Buyer")));
    }

    @Test
    public void createsACrmLeadBeforeSendingWhenTheAccountHoldsCrmTokens() throws Exception {
        Account account = DatabaseManager.getInstance().getSession().getSelectedAccount();
        // An expired token with a refresh token and an instance address on the stub server makes
        // sending go through the CRM first. RefreshCurrentSession makes the cached session hold
        // the changed account.
        account.setSalesforceToken("expired");
        account.setSalesforceRefreshToken("rt-sam");
        account.setSalesforceInstanceUrl(server.crmInstanceUrl());
        DatabaseManager.getInstance().updateAccount(account);
        CacheManager.getInstance().RefreshCurrentSession();
        followUp(700);
        FollowUpActivity activity = open();
        send(activity, 1);

        Dialog lead = ShadowDialog.getLatestDialog();
        ((EditText) lead.findViewById(R.id.etLastName)).setText("Buyer");
        ((EditText) lead.findViewById(R.id.etEmail)).setText("ann@buyer.test");
        ((EditText) lead.findViewById(R.id.etCompany)).setText("Buyer Ltd");
        lead.findViewById(R.id.btnRight).performClick();
        Await.until(() -> !lead.isShowing());
        List<JsonElement> created = server.posted("crmLeads");
        // Only the last CRM lead posted is checked, so leads from earlier tests on the shared
        // server don't count.
        assertTrue(created.toString(), created.get(created.size() - 1).toString().contains("Buyer Ltd"));
        // After the CRM lead is made, the mail chooser must still have been started.
        mail(activity);
    }

    @Test
    public void storedEventsArePostedOnResumeAndDeletedOnceTaken() throws Exception {
        followUp(700);
        ActivityController<FollowUpActivity> followUp = Robolectric.buildActivity(FollowUpActivity.class).setup();
        final View root = followUp.get().getWindow().getDecorView();
        // An empty events table after opening shows that events stored earlier were posted on
        // resume.
        Await.until(() -> shown(root, R.id.btnRight) != null && DatabaseManager.getInstance().getAnalyticsEvents().isEmpty());
        send(followUp.get(), 1);
        assertEquals(1, DatabaseManager.getInstance().getAnalyticsEvents().size());

        // refused: kept for the next screen
        followUp.pause();
        server.failNextRequests(500, 1);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Await.until(() -> true);
        assertEquals(1, DatabaseManager.getInstance().getAnalyticsEvents().size());

        home.pause();
        // Posts from earlier steps and tests stay on the shared server, so only those after this
        // count are checked for the follow-up event.
        int posted = server.posted("events").size();
        Robolectric.buildActivity(WhatsNewActivity.class).setup();
        Await.until(() -> DatabaseManager.getInstance().getAnalyticsEvents().isEmpty());
        assertTrue(server.posted("events").subList(posted, server.posted("events").size()).toString().contains("Followup"));
    }
}
