/*
 * Drives AgendaActivity and HomeActivity under Robolectric on data from a first sync with the stub
 * server, with the database restarted before each test. The agenda and add helpers insert agendas
 * and their links directly through DatabaseManager. The tests then click views, popups and
 * dialogs, or feed raw touch events to the list, and use Await.until to wait for lists and tiles
 * that fill asynchronously. View lookups come from HomeActivityTest helpers, and checks read both
 * the screen's adapters and the database. The sharing test removes its agenda from the stub server
 * in a finally block, because the server instance is shared between tests.
 */
package com.valnotix.adr.activities;

import static com.valnotix.adr.activities.HomeActivityTest.listWith;
import static com.valnotix.adr.activities.HomeActivityTest.open;
import static com.valnotix.adr.activities.HomeActivityTest.shown;
import static com.valnotix.adr.activities.HomeActivityTest.texts;
import static com.valnotix.adr.activities.HomeActivityTest.tileOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valnotix.adr.Await;
import com.valnotix.adr.R;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.DatabaseManagerTest;
import com.valnotix.adr.db.models.Agenda;
import com.valnotix.adr.db.models.AgendaCategory;
import com.valnotix.adr.db.models.AgendaMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Agendas, from AgendaActivity as the side menu opens it, on data synced from the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AgendaActivityTest {

    @Before
    public void setUp() throws Exception {
        // The order matters: the server must be up and the database empty before the first sync
        // fills it and creates the session the helpers read.
        StubServer.shared();
        DatabaseManagerTest.restart();
        SyncActivityTest.firstSync();
    }

    /** A new agenda of the user's group, as AgendaHelper makes it, holding the media and category. */
    private static Agenda agenda(String title, int mediaId, int categoryId) {
        Agenda agenda = new Agenda();
        agenda.setTitle(title);
        // The same 7 is the number later passed to getContentGroup when the tests check which
        // group the agendas belong to.
        agenda.setIndex(7);
        agenda.setIsShared(false);
        agenda.setUser_id(DatabaseManager.getInstance().getSession().getSelectedAccount().getUser_id());
        // The object addAgenda returns replaces the local one, so the links made below refer to
        // the stored agenda.
        agenda = DatabaseManager.getInstance().addAgenda(agenda);
        add(agenda, categoryId, mediaId);
        return agenda;
    }

    private static void add(Agenda agenda, int categoryId, int mediaId) {
        // A zero id skips that link. For example, agenda("Visit plan", 700, 0) links media 700 and
        // no category. Non-zero ids such as 700, 701 and 71 must exist in the synced data, because
        // getCategory and getMediaById look them up.
        if (categoryId != 0) {
            AgendaCategory category = new AgendaCategory();
            category.setCategory(DatabaseManager.getInstance().getCategory(categoryId));
            category.setAgenda(agenda);
            DatabaseManager.getInstance().addAgendaCategory(category);
        }
        if (mediaId != 0) {
            AgendaMedia media = new AgendaMedia();
            media.setMedia(DatabaseManager.getInstance().getMediaById(mediaId));
            media.setAgenda(agenda);
            DatabaseManager.getInstance().addAgendaMedia(media);
        }
    }

    private static AgendaActivity agendas() throws Exception {
        final AgendaActivity activity = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        // setup() alone is not enough; the test waits until the myAgenda view exists before using
        // the screen.
        Await.until(() -> activity.findViewById(R.id.myAgenda) != null);
        return activity;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Reads the adapter rather than the rows on screen, so rows scrolled out of view are
        // counted too; each item is cast to Agenda.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Agenda) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void browsesMyAgendasAndTheSharedOnes() throws Exception {
        agenda("Visit plan", 700, 0);
        AgendaActivity activity = agendas();
        final View root = activity.getWindow().getDecorView();
        Await.until(() -> listWith(root, "Visit plan") != null);
        activity.findViewById(R.id.sharedAgenda).performClick();
        // Both conditions are required so the wait ends only once the shared list, with the synced
        // "Intro meeting", has replaced the user's own list.
        Await.until(() -> listWith(root, "Intro meeting") != null && listWith(root, "Visit plan") == null);
        activity.findViewById(R.id.myAgenda).performClick();
        Await.until(() -> listWith(root, "Visit plan") != null);

        // back at the agenda list leaves the screen rather than opening it again
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void createsAnAgendaAndRefusesAnEmptyTitle() throws Exception {
        AgendaActivity activity = agendas();
        final View root = activity.getWindow().getDecorView();
        shown(root, R.id.ivHeaderPlus).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.add).performClick();
        assertTrue(popup.isShowing());
        // The add with an empty title keeps the popup open and stores nothing; noneMatch on
        // !isShared holds only if every stored agenda is a shared one.
        assertTrue(DatabaseManager.getInstance().getAgendas().stream().noneMatch(a -> !a.isShared()));

        ((EditText) popup.getContentView().findViewById(R.id.etAgendaTitle)).setText("Trade fair");
        popup.getContentView().findViewById(R.id.add).performClick();
        assertFalse(popup.isShowing());
        Await.until(() -> listWith(root, "Trade fair") != null);
    }

    @Test
    public void addsACategoryToAnExistingAgenda() throws Exception {
        Agenda visit = agenda("Visit plan", 700, 0);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View root = home.getWindow().getDecorView();
        Await.until(() -> listWith(root, "Presentations") != null);
        open(root, "Presentations");
        Await.until(() -> tileOf(root, "Factory photo") != null);
        shown(root, R.id.ivHeaderPlus).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ListView existing = (ListView) popup.findViewById(R.id.lvAgendas);
        // The dialog's list offers the existing agendas; the one made above is the first item, and
        // clicking it links the open category to that agenda.
        assertEquals("Visit plan", ((Agenda) existing.getAdapter().getItem(0)).getTitle());
        Shadows.shadowOf(existing).performItemClick(0);
        assertEquals("Presentations", DatabaseManager.getInstance().getCategoriesForAgenda(visit.getId()).get(0).getName());
    }

    @Test
    public void opensAnAgendaAndBrowsesItsMediaAndCategories() throws Exception {
        agenda("Visit plan", 701, 71);
        AgendaActivity activity = agendas();
        final View root = activity.getWindow().getDecorView();
        Await.until(() -> listWith(root, "Visit plan") != null);
        open(root, "Visit plan");
        // Opening the agenda must show both its media tile and its category row "Machines" before
        // the category is opened.
        Await.until(() -> tileOf(root, "Factory photo") != null && texts(root, new ArrayList<>()).contains("Machines"));
        open(root, "Machines");
        Await.until(() -> tileOf(root, "Machine sheet") != null);
        activity.onBackPressed();
        // Back leaves the category view and returns to the agenda's top level, where the
        // category's own media tile is gone again.
        Await.until(() -> tileOf(root, "Factory photo") != null && tileOf(root, "Machine sheet") == null);
        tileOf(root, "Factory photo").findViewById(R.id.ivMediaTileThumbnail).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewMediaActivity.class.getName(), next.getComponent().getClassName());
    }

    private static MotionEvent event(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and meta state is 0.
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    /** The centre of the view in the list's coordinates. */
    private static float[] centre(ListView list, View view) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        // getDrawingRect is in the view's own coordinates; offsetting it into the list's
        // coordinates gives the points that dispatchTouchEvent on the list expects.
        list.offsetDescendantRectToMyCoords(view, rect);
        return new float[] {rect.exactCenterX(), rect.exactCenterY()};
    }

    @Test
    public void reordersAgendasByDragAndDeletesOneKeepingTheirGroup() throws Exception {
        for (String title : new String[] {"Alpha", "Beta", "Gamma"}) {
            agenda(title, 700, 0);
        }
        AgendaActivity activity = agendas();
        final View root = activity.getWindow().getDecorView();
        Await.until(() -> listWith(root, "Gamma") != null);
        final ListView list = listWith(root, "Gamma");
        shown(root, R.id.btnRight).performClick();
        // btnRight switches the list into edit mode; the test waits until the third row shows its
        // delete icon.
        Await.until(() -> list.getChildAt(2).findViewById(R.id.ivDelete).isShown());

        // Gamma's handle dragged onto the first row
        float[] from = centre(list, list.getChildAt(2).findViewById(R.id.ivArrow));
        // The move keeps the handle's x and only changes y to the first row's centre. Rows [Alpha,
        // Beta, Gamma] with row 2 dropped on row 0 become [Gamma, Alpha, Beta].
        float[] to = centre(list, list.getChildAt(0));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, from[0], from[1]));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, from[0], to[1]));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, from[0], to[1]));
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), titles(list));

        // After the drag, row 1 holds Alpha, so deleting it leaves [Gamma, Beta].
        float[] delete = centre(list, list.getChildAt(1).findViewById(R.id.ivDelete));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, delete[0], delete[1]));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, delete[0], delete[1]));
        assertEquals(Arrays.asList("Gamma", "Beta"), titles(list));

        // the order stays, and the agendas stay in their group beside the shared one
        AgendaActivity again = agendas();
        // A fresh activity reads the agendas from the database again, so the order it shows must
        // have been stored rather than kept in the first screen's adapter.
        View root2 = again.getWindow().getDecorView();
        Await.until(() -> listWith(root2, "Gamma") != null);
        assertEquals(Arrays.asList("Gamma", "Beta"), titles(listWith(root2, "Gamma")));
        // Exactly one shared agenda, the one from the sync, remains in the group.
        assertEquals(1, DatabaseManager.getInstance().getSharedAgendas(DatabaseManager.getInstance().getContentGroup(7)).size());
    }

    @Test
    public void addsAllOfAnAgendasMediaToTheFollowUp() throws Exception {
        Agenda visit = agenda("Visit plan", 700, 0);
        // The agenda now holds media 700 and 701, so the add must mark both.
        add(visit, 0, 701);
        AgendaActivity activity = agendas();
        final View root = activity.getWindow().getDecorView();
        Await.until(() -> listWith(root, "Visit plan") != null);
        open(root, "Visit plan");
        Await.until(() -> tileOf(root, "Factory photo") != null);
        shown(root, R.id.ivHeaderPlus).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait is on 701, and 700 is checked after it, so both media of the agenda must have a
        // follow-up set.
        Await.until(() -> DatabaseManager.getInstance().getMediaById(701).getFollowUp() != null);
        assertTrue(DatabaseManager.getInstance().getMediaById(700).getFollowUp() != null);
    }

    @Test
    public void sharesAnAgendaThatTheNextSyncListsAsShared() throws Exception {
        // The finally block removes the shared agenda from the stub server even when a wait fails,
        // so later tests start from the server's usual data.
        try {
            agenda("Visit plan", 700, 0);
            AgendaActivity activity = agendas();
            final View root = activity.getWindow().getDecorView();
            Await.until(() -> listWith(root, "Visit plan") != null);
            open(root, "Visit plan");
            Await.until(() -> tileOf(root, "Machine sheet") != null);
            shown(root, R.id.btnRight).performClick();
            // The test waits for the share's dialog before checking for updates.
            Await.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

            // the home screen an hour later checks for updates
            android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putLong("lastUpdateCheckTime", System.currentTimeMillis() - 2 * 60 * 60 * 1000).commit();
            // Setting the last check to two hours before now makes the new home screen run an
            // update check, whose sync must list the agenda among the group's shared ones.
            Robolectric.buildActivity(HomeActivity.class).setup();
            Await.until(() -> DatabaseManager.getInstance().getSharedAgendas(DatabaseManager.getInstance().getContentGroup(7))
                    .stream().anyMatch(a -> "Visit plan".equals(a.getTitle())));
        } finally {
            StubServer.shared().removeAgendas("Visit plan");
        }
    }
}
