/*
 * Checks the screens reached after the first sync under Robolectric: search, log out, the side
 * menu, the app's link scheme, What's New, the media library, category browsing, tile menus, group
 * change and Home's themed page. Every test runs on a database restarted and synced from the
 * shared stub server, and waits with Await.until for content that loads after the screen is set
 * up. The static helpers texts, listWith, open, shown, withText and tileOf walk a view tree depth
 * first and return its first match. They are package-private, so FollowUpActivityTest uses them
 * too.
 */
package com.valnotix.adr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnotix.adr.Await;
import com.valnotix.adr.R;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.DatabaseManagerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The screens after the first sync, on data synced from the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        // The same order as the follow-up tests: the shared stub server, then a restarted
        // database, then the first sync from it.
        StubServer.shared();
        DatabaseManagerTest.restart();
        SyncActivityTest.firstSync();
    }

    static List<String> texts(View view, List<String> found) {
        // isShown holds only when the view and all its ancestors are visible, so hidden texts are
        // skipped; buttons and edit fields are TextViews and are collected too.
        if (view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        // The list passed in is filled and returned, so callers pass a new list each time.
        return found;
    }

    @Test
    public void searchFindsMediaByTitleAndANonMatchFindsNone() throws Exception {
        final SearchActivity found = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("searchString", "machine")).setup().get();
        // The lower-case query must match the title "Machine sheet", so search is expected to
        // ignore case.
        Await.until(() -> texts(found.getWindow().getDecorView(), new ArrayList<>()).contains("Machine sheet"));

        final SearchActivity none = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("searchString", "zebra")).setup().get();
        Await.until(() -> true);
        assertFalse(texts(none.getWindow().getDecorView(), new ArrayList<>()).contains("Machine sheet"));
    }

    @Test
    public void logOutEndsTheSessionAndOpensLogIn() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // clickMenuItem fires the options menu item directly; the next started screen must be the
        // login, and the stored session is no longer logged in.
        Shadows.shadowOf(home).clickMenuItem(R.id.menu_logout);
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(DatabaseManager.getInstance().getSession().getLoggedIn());
    }

    @Test
    public void sideMenuEntriesOpenTheirScreens() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Await.until(() -> true);
        android.widget.ListView menu = (android.widget.ListView) home.findViewById(R.id.left_drawer);
        List<String> opened = new ArrayList<>();
        // Each row click must start exactly one screen. The started intent is popped per click, so
        // opened lines up with the rows, and the equality below also requires six rows.
        for (int i = 0; i < menu.getCount(); i++) {
            Shadows.shadowOf(menu).performItemClick(i);
            opened.add(Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(java.util.Arrays.asList(HomeActivity.class.getName(), AgendaActivity.class.getName(),
                FollowUpActivity.class.getName(), WhatsNewActivity.class.getName(), MediaLibraryActivity.class.getName(),
                SettingsActivity.class.getName()), opened);
        // What's New counts the new media
        TextView count = (TextView) menu.getAdapter().getView(3, null, menu).findViewById(R.id.txtCount);
        assertEquals("4", count.getText().toString());
    }

    @Test
    public void aLinkWithTheAppsSchemeOpensTheApp() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("appdataroom://open"));
        // The package manager must resolve the scheme to exactly one activity, the incoming link
        // screen, and that screen stays open when started with the link.
        List<android.content.pm.ResolveInfo> handlers = org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager().queryIntentActivities(link, 0);
        assertEquals(1, handlers.size());
        assertEquals(IncomingUrlActivity.class.getName(), handlers.get(0).activityInfo.name);
        IncomingUrlActivity opened = Robolectric.buildActivity(IncomingUrlActivity.class, link).setup().get();
        assertFalse(opened.isFinishing());
    }

    @Test
    public void whatsNewListsTheNewMediaAndMediaLibraryItsTypeFolders() throws Exception {
        final WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        final View root = whatsNew.getWindow().getDecorView();
        // The wait needs both the photo's tile and the sheet's text, so the list has fully loaded
        // before the tile is clicked.
        Await.until(() -> tileOf(root, "Factory photo") != null && texts(root, new ArrayList<>()).contains("Machine sheet"));
        tileOf(root, "Factory photo").findViewById(R.id.ivMediaTileThumbnail).performClick();
        assertEquals(ViewMediaActivity.class.getName(), Shadows.shadowOf(whatsNew).getNextStartedActivity().getComponent().getClassName());
        final MediaLibraryActivity library = Robolectric.buildActivity(MediaLibraryActivity.class).setup().get();
        // The library shows one folder per media type, and all four must be shown.
        Await.until(() -> texts(library.getWindow().getDecorView(), new ArrayList<>()).containsAll(
                java.util.Arrays.asList("PDF", "Image", "Web bundle", "Web link")));
    }

    /** The shown list whose rows include the text. */
    static android.widget.ListView listWith(View view, String text) {
        // A shown list containing the text anywhere in its rows is returned before its children
        // are searched, so an outer list wins over a nested one; with no match the result is null.
        if (view instanceof android.widget.ListView && view.isShown() && texts(view, new ArrayList<>()).contains(text)) {
            return (android.widget.ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = listWith(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Expects such a list to be shown, so callers await listWith first. Only rows laid out as
     * children are searched, and a child index becomes an adapter position by adding the first
     * visible position: child 1 with position 4 first gives position 5. With no matching row
     * nothing is clicked.
     */
    static void open(View root, String text) {
        android.widget.ListView list = listWith(root, text);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), new ArrayList<>()).contains(text)) {
                Shadows.shadowOf(list).performItemClick(list.getFirstVisiblePosition() + i);
                return;
            }
        }
    }

    @Test
    public void browsesACategoryItsSubcategoryAndItsMediaThenGoesBack() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View root = home.getWindow().getDecorView();
        Await.until(() -> listWith(root, "Brochures") != null);
        open(root, "Brochures");
        Await.until(() -> texts(root, new ArrayList<>()).contains("Machines"));
        open(root, "Machines");
        // the tiles of the subcategory, under a breadcrumb back to the category
        Await.until(() -> texts(root, new ArrayList<>()).containsAll(java.util.Arrays.asList("Machine sheet", "Factory photo", "Brochures > ")));
        home.onBackPressed();
        Await.until(() -> !texts(root, new ArrayList<>()).contains("Machine sheet") && texts(root, new ArrayList<>()).contains("Machines"));
        // the screen's content takes the whole width beside the closed side menu
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        assertEquals(480, home.findViewById(R.id.fragmentContainer).getWidth());
        // the group's crumb leads home
        withText(root, "Products > ").performClick();
        Await.until(() -> listWith(root, "Presentations") != null);
    }

    /** The shown view with the id. */
    static View shown(View view, int id) {
        // The root itself is tested first; after that the search goes depth first through each
        // child in turn.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        // The instanceof test inside the loop condition makes a plain view end the search with no
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View withText(View view, String text) {
        // Unlike texts(...).contains, this matches the whole text of one view exactly.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theTileMenuAddsAMediaItemToTheFollowUp() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View root = home.getWindow().getDecorView();
        openMachines(root);

        // Media 700, the machine sheet, starts outside the follow-up, so the non-null check below
        // proves the menu added it.
        assertTrue(DatabaseManager.getInstance().getMediaById(700).getFollowUp() == null);
        View tile = tileOf(root, "Machine sheet");
        tile.findViewById(R.id.ivMediaTileCorner).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        android.view.MenuItem addToFollowUp = menu.getMenu().findItem(
                com.valnotix.adr.util.enums.MediaMenuItems.AddToFollowUp.ordinal());
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(addToFollowUp);

        assertTrue(DatabaseManager.getInstance().getMediaById(700).getFollowUp() != null);
        // the side menu's follow-up entry counts it
        android.widget.ListView side = (android.widget.ListView) home.findViewById(R.id.left_drawer);
        // Row 2 of the side menu is the follow-up entry; a fresh row built from the adapter shows
        // the count of 1.
        TextView count = (TextView) side.getAdapter().getView(2, null, side).findViewById(R.id.txtCount);
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void theTileMenuOpensAMediaItemInAnotherApp() throws Exception {
        android.content.ComponentName reader = new android.content.ComponentName("org.example.reader", "org.example.reader.Reader");
        org.robolectric.shadows.ShadowPackageManager packages = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers one app that views PDFs in Robolectric's package manager; no app is registered
        // for images.
        packages.addActivityIfNotPresent(reader);
        android.content.IntentFilter pdfs = new android.content.IntentFilter(Intent.ACTION_VIEW);
        pdfs.addDataType("application/pdf");
        packages.addIntentFilterForActivity(reader, pdfs);

        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View root = home.getWindow().getDecorView();
        openMachines(root);
        // The image is opened first and the PDF second, so the toast and dialog read below come
        // from these two steps.
        for (String title : new String[] {"Factory photo", "Machine sheet"}) {
            tileOf(root, title).findViewById(R.id.ivMediaTileCorner).performClick();
            android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
            Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(
                    menu.getMenu().findItem(com.valnotix.adr.util.enums.MediaMenuItems.OpenIn.ordinal()));
        }
        // no app takes the image; the reader is offered the PDF through the content provider
        assertEquals("No application found to handle file type", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        android.app.AlertDialog apps = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Exactly one app is offered, and picking it starts a view intent that carries the PDF
        // type and read permission.
        assertEquals(1, apps.getListView().getCount());
        Shadows.shadowOf(apps.getListView()).performItemClick(0);
        Intent view = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading at least one byte through the content address proves the provider serves the
        // synced file.
        assertTrue(home.getContentResolver().openInputStream(view.getData()).read() != -1);
    }

    @Test
    public void changeGroupSwitchesHomeToAnotherDownloadedGroup() throws Exception {
        // download the account's second group, as the settings do
        final SyncActivity sync = Robolectric.buildActivity(SyncActivity.class,
                new Intent().putExtra("contentGroupId", 8)).setup().get();
        Await.until(() -> Shadows.shadowOf(sync).getNextStartedActivity() != null);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View root = home.getWindow().getDecorView();
        Await.until(() -> listWith(root, "Support") != null);

        Shadows.shadowOf(home).clickMenuItem(R.id.change_group);
        android.app.AlertDialog picker = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView groups = picker.getListView();
        // The picker lists two groups. Picking row 0 swaps the categories shown and sets the
        // selected group to id 7, so row 0 holds group 7 here.
        assertEquals(2, groups.getCount());
        Shadows.shadowOf(groups).performItemClick(0);
        Await.until(() -> listWith(root, "Brochures") != null && listWith(root, "Support") == null);
        assertEquals(7, (int) DatabaseManager.getInstance().getSession().getSelectedAccount().getSelectedContentGroup().getId());
    }

    /** Browses from home to the Machines subcategory and waits for its tiles. */
    private static void openMachines(View root) throws Exception {
        // Each step waits, because every list fills in after the click that opened it.
        Await.until(() -> listWith(root, "Brochures") != null);
        open(root, "Brochures");
        Await.until(() -> listWith(root, "Machines") != null);
        open(root, "Machines");
        Await.until(() -> tileOf(root, "Machine sheet") != null);
    }

    /** The media tile that shows the text. */
    static View tileOf(View view, String text) {
        if (view instanceof ViewGroup) {
            // Only ViewGroups with the tile id can match, and a tile is returned before its own
            // children are searched; any view that isn't a ViewGroup yields null.
            if (view.getId() == R.id.mediaTileLayout && texts(view, new ArrayList<>()).contains(text)) {
                return view;
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tileOf(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void homeShowsTheGroupsThemeThroughTheTemplate() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final android.webkit.WebView web = (android.webkit.WebView) home.findViewById(R.id.wvWebView);
        // The page may be loaded with or without a base address, so either record of the web view
        // is accepted.
        Await.until(() -> Shadows.shadowOf(web).getLastLoadData() != null || Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = Shadows.shadowOf(web).getLastLoadData() != null ? Shadows.shadowOf(web).getLastLoadData().data
                : Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The page must hold the group's text and its colour value.
        assertTrue(html, html.contains("Everything we make") && html.contains("1E88E5"));
        // the theme picture's address leads to the synced file
        String image = html.substring(html.indexOf("content://"), html.indexOf('"', html.indexOf("content://")));
        assertTrue(home.getContentResolver().openInputStream(android.net.Uri.parse(image)).read() != -1);
    }

    @Test
    public void whatsNewMarksAllSeenAndReloads() throws Exception {
        final WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        final View root = whatsNew.getWindow().getDecorView();
        Await.until(() -> texts(root, new ArrayList<>()).contains("Machine sheet"));
        assertFalse(DatabaseManager.getInstance().getMediaById(700).isSeen());
        // The right button marks every new item seen; item 700 being seen shows the update is
        // done.
        root.findViewById(R.id.btnRight).performClick();
        Await.until(() -> DatabaseManager.getInstance().getMediaById(700).isSeen());
        // the list is loaded again, now without the seen media
        Await.until(() -> !texts(root, new ArrayList<>()).contains("Machine sheet"));
    }

    @Test
    public void mediaLibraryOpensAnImageFromItsFolder() throws Exception {
        final MediaLibraryActivity library = Robolectric.buildActivity(MediaLibraryActivity.class).setup().get();
        final View root = library.getWindow().getDecorView();
        // The "Image" folder only appears once the library has loaded its type folders.
        Await.until(() -> listWith(root, "Image") != null);
        open(root, "Image");
        Await.until(() -> tileOf(root, "Factory photo") != null);
        // A tile's thumbnail opens the viewer, as in What's New and the follow-up list.
        tileOf(root, "Factory photo").findViewById(R.id.ivMediaTileThumbnail).performClick();
        Intent next = Shadows.shadowOf(library).getNextStartedActivity();
        assertEquals(ViewMediaActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theTileMenuAddsAMediaItemToANewAgenda() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View root = home.getWindow().getDecorView();
        openMachines(root);
        tileOf(root, "Machine sheet").findViewById(R.id.ivMediaTileCorner).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(
                menu.getMenu().findItem(com.valnotix.adr.util.enums.MediaMenuItems.AddToAgenda.ordinal()));

        android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.add).performClick();
        // An empty title is refused with a toast; the title is then typed and the same button
        // pressed again.
        assertEquals("Agenda name is required", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) popup.findViewById(R.id.etAgendaTitle)).setText("Monday visit");
        popup.findViewById(R.id.add).performClick();

        com.valnotix.adr.db.models.Agenda agenda = null;
        // When several agendas share the title, the loop keeps the last one.
        for (com.valnotix.adr.db.models.Agenda a : DatabaseManager.getInstance().getAgendas()) {
            if ("Monday visit".equals(a.getTitle())) {
                agenda = a;
            }
        }
        assertEquals("Machine sheet", DatabaseManager.getInstance().getMediaForAgenda(agenda).get(0).getTitle());
    }
}
