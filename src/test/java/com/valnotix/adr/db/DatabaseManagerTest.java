/*
 * Exercises DatabaseManager directly against the app's SQLite database. Each test gets a fresh
 * manager from restart() and builds rows with small helpers that also link them. It then checks
 * the session across restarts, category trees and media ordering, follow-ups, agendas, an upgrade
 * from schema version 11, per-group themes and convention users. restart() is public and static
 * because the activity tests use it to reset the same singletons before every test.
 */
package com.valnotix.adr.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valnotix.adr.AppDataRoom;
import com.valnotix.adr.R;
import com.valnotix.adr.db.models.Account;
import com.valnotix.adr.db.models.Agenda;
import com.valnotix.adr.db.models.AgendaCategory;
import com.valnotix.adr.db.models.AgendaMedia;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.db.models.Convention;
import com.valnotix.adr.db.models.ConventionUser;
import com.valnotix.adr.db.models.FileRecord;
import com.valnotix.adr.db.models.Label;
import com.valnotix.adr.db.models.Language;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.db.models.MediaCategory;
import com.valnotix.adr.db.models.Session;
import com.valnotix.adr.db.models.Theme;
import com.valnotix.adr.util.Localizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    /**
     * Replaced in setUp, and again in the middle of a test where that test simulates a process
     * restart.
     */
    private DatabaseManager db;

    /** DatabaseManager keeps its first instance; each test starts it on this test's database. */
    public static DatabaseManager restart() throws Exception {
        // The field is private, so reflection is used to null it; without this, init would keep
        // the manager from an earlier test.
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // a new process: the caches start empty too
        Field cache = com.valnotix.adr.util.CacheManager.class.getDeclaredField("singleton");
        cache.setAccessible(true);
        cache.set(null, null);
        Field analytics = com.valnotix.adr.util.AnalyticsHelper.class.getDeclaredField("singleton");
        analytics.setAccessible(true);
        analytics.set(null, null);
        // FileProvider keeps its path setups per authority in this static map; clearing it makes
        // content URIs be worked out again from the current test's directories.
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Rebuilt over the application instance, so it reads whatever the database file holds at
        // this point, including changes written straight to the file.
        DatabaseManager.init(AppDataRoom.getInstance());
        return DatabaseManager.getInstance();
    }

    @Before
    public void setUp() throws Exception {
        db = restart();
    }

    /**
     * Stores account 3 and makes it the selected account in the session, then saves the session;
     * follow-ups are read back for this account.
     */
    private Account selectAccount() {
        Account account = new Account();
        account.setId(3);
        account.setName("Acme");
        db.addAccount(account);
        Session session = db.getSession();
        session.setSelectedAccount(account);
        db.updateSession(session);
        return account;
    }

    /**
     * Stores a category named "C" + id. Parent 0 marks a top-level category, group ties it to a
     * content group, and sort orders it among its siblings.
     */
    private Category category(int id, int parent, int group, int sort) {
        Category category = new Category();
        category.setId(id);
        category.setName("C" + id);
        category.setParent_id(parent);
        category.setGroup_id(group);
        category.setSort(sort);
        db.addCategory(category);
        return category;
    }

    /**
     * Stores a media item titled "M" + id and links it to the category with sortOrder, which
     * orders the media within that category.
     */
    private Media media(int id, Category category, int sortOrder) {
        Media media = new Media();
        media.setId(id);
        media.setTitle("M" + id);
        db.addMedia(media);
        MediaCategory link = new MediaCategory();
        link.setMedia(media);
        link.setCategory(category);
        link.setSortOrder(sortOrder);
        db.addMediaCategory(link);
        return media;
    }

    private static List<String> titles(List<Media> medias) {
        List<String> titles = new ArrayList<String>();
        for (Media media : medias) {
            titles.add(media.getTitle());
        }
        return titles;
    }

    @Test
    public void sessionKeepsAccountAndLanguageWithItsLabelsAcrossRestarts() throws Exception {
        selectAccount();
        // Relies on a language with id 7 already existing in a fresh database.
        Language language = db.getLanguage(7);
        language.setCode("de");
        db.updateLanguage(language);
        Label label = new Label();
        label.setKey("Ok button");
        label.setValue("Gut");
        // The label is only added to the language's collection; after restart Localizer must
        // return "Gut" for OkButton, so the label has to reach storage through the updates here.
        language.getLabels().add(label);
        Session session = db.getSession();
        session.setSelectedLanguage(language);
        session.setLoggedIn(true);
        db.updateSession(session);

        // Simulates a new process, so the checks below read from storage and not from objects
        // still in memory.
        db = restart();

        Session stored = db.getSession();
        assertTrue(stored.getLoggedIn());
        assertEquals("Acme", stored.getSelectedAccount().getName());
        assertEquals(Integer.valueOf(7), stored.getSelectedLanguage().getId());
        assertEquals("Gut", Localizer.Localize(Localizer.Keys.OkButton));
        // a key the language has no label for falls back to the bundled text
        assertEquals(AppDataRoom.getInstance().getString(R.string.CancelButton), Localizer.Localize(Localizer.Keys.CancelButton));
    }

    @Test
    public void categoriesAndMediaOfAGroup() {
        ContentGroup group = new ContentGroup();
        group.setId(5);
        group.setName("Group");
        db.addContentGroup(group);
        // Inserted out of order (20 before 10) to show that top-level categories come back sorted
        // by sort, not by insertion.
        Category top2 = category(20, 0, 5, 2);
        Category top1 = category(10, 0, 5, 1);
        Category child = category(11, 10, 5, 1);
        // Category 12 has the same parent as 11 but is hidden, so it must not appear among its
        // parent's children.
        Category hidden = category(12, 10, 5, 2);
        hidden.setHidden(true);
        db.updateCategory(hidden);
        // Category 30 belongs to group 6, so group 5's queries must not include it.
        category(30, 0, 6, 1);
        media(100, child, 2);
        media(101, child, 1);
        media(102, top2, 1);

        List<Category> top = db.getTopLevelCategories(group);
        // Top level for group 5 is 10 (sort 1), then 20 (sort 2); 11 and 12 have parent 10, and 30
        // is in group 6.
        assertEquals(2, top.size());
        assertEquals("C10", top.get(0).getName());
        assertEquals("C20", top.get(1).getName());
        List<Category> children = db.getCategories(top1.getId());
        assertEquals(1, children.size());
        assertEquals("C11", children.get(0).getName());
        // Ordered by the link's sortOrder: 101 (1) before 100 (2), even though 100 was inserted
        // first and has the lower id.
        assertEquals("[M101, M100]", titles(db.getMedia(child.getId())).toString());
        // Counts media across all of the group's categories, including 102, which sits in a
        // top-level category.
        assertEquals(3, db.getMedia(group).size());
        // The search matches the title within the group.
        assertEquals(1, db.getMediaSearch("M102", group).size());
    }

    @Test
    public void followUpCollectsMediaOfTheSelectedAccount() {
        Account account = selectAccount();
        Category category = category(10, 0, 5, 1);
        // Takes no account; the list is read back for the selected account, so selectAccount must
        // have run first.
        db.addMediaToFollowUp(media(100, category, 1));
        db.addMediaToFollowUp(media(101, category, 2));

        assertEquals(2, db.getFollowUp(account).getMedias().size());

        db.clearFollowUp();
        assertEquals(0, db.getFollowUp(account).getMedias().size());
    }

    @Test
    public void agendaHoldsItsMediaAndCategories() {
        Category category = category(10, 0, 5, 1);
        Category child = category(11, 10, 5, 1);
        Media inChild = media(100, child, 1);
        Media direct = media(101, category, 1);
        Agenda agenda = new Agenda();
        agenda.setTitle("Monday");
        agenda.setIndex(5);
        agenda.setUser_id(9);
        // The returned agenda is the stored one, and its id is what the later lookups use.
        agenda = db.addAgenda(agenda);
        AgendaMedia agendaMedia = new AgendaMedia();
        agendaMedia.setAgenda(agenda);
        agendaMedia.setMedia(direct);
        agendaMedia.setSortOrder(0);
        db.addAgendaMedia(agendaMedia);
        AgendaCategory agendaCategory = new AgendaCategory();
        agendaCategory.setAgenda(agenda);
        agendaCategory.setCategory(category);
        agendaCategory.setSortOrder(1);
        db.addAgendaCategory(agendaCategory);

        // Only the directly linked media is returned; M100 reaches the agenda only through
        // category 10's child.
        assertEquals("[M101]", titles(db.getMediaForAgenda(agenda)).toString());
        assertEquals("C10", db.getCategoriesForAgenda(agenda.getId()).get(0).getName());
        List<Media> all = new ArrayList<Media>();
        db.getAllMediaForAgenda(agenda.getId(), all);
        // Fills the list passed in, taking media under the agenda's categories, including
        // subcategory 11, as well as the directly linked media; the expected order puts M100
        // first.
        assertEquals("[M100, M101]", titles(all).toString());
        // The agenda was stored with user_id 9, which is the key this lookup matches.
        assertEquals("Monday", db.getAgendasForContentGroup(9).get(0).getTitle());
        assertEquals(inChild.getId(), all.get(0).getId());
    }

    @Test
    public void anUpgradeFromVersion11GivesTheAgendaLinksKeysThatLaterChangesFind() throws Exception {
        Agenda agenda = new Agenda();
        agenda.setTitle("Monday");
        agenda = db.addAgenda(agenda);
        AgendaCategory link = new AgendaCategory();
        link.setAgenda(agenda);
        link.setCategory(category(10, 0, 5, 1));
        db.addAgendaCategory(link);
        // the file as version 11 left it: the link table has no id yet, the lead tables come later
        android.database.sqlite.SQLiteDatabase file = android.database.sqlite.SQLiteDatabase.openDatabase(
                AppDataRoom.getInstance().getDatabasePath("AppDataRoomDB.sqlite").getPath(), null, 0);
        // Rebuilds AgendaCategory without an id column using CREATE AS SELECT, DROP and RENAME,
        // which keeps the existing link row. The lead and convention tables are then dropped, as
        // they did not exist in version 11.
        file.execSQL("CREATE TABLE v11 AS SELECT agenda_id, category_id, sortOrder FROM AgendaCategory");
        file.execSQL("DROP TABLE AgendaCategory");
        file.execSQL("ALTER TABLE v11 RENAME TO AgendaCategory");
        for (String table : new String[] {"Lead", "Convention", "LeadField", "LeadFieldOption", "LeadResponse", "ConventionUser"}) {
            file.execSQL("DROP TABLE " + table);
        }
        // The version stored in the file is what the manager compares on open, so restart() runs
        // the upgrade from 11.
        file.setVersion(11);
        file.close();
        db = restart();

        // After the upgrade the old link must still be found, and deleting it must remove it,
        // bringing the count from 1 to 0.
        List<AgendaCategory> kept = db.getCategoryFromAgenda(agenda);
        assertEquals(1, kept.size());
        db.deleteCategoryFromAgenda(kept.get(0));
        assertEquals(0, db.getCategoryFromAgenda(agenda).size());
    }

    /**
     * Stores a file record, then a theme pointing at it, then a group pointing at the stored
     * theme, so each group has its own theme row.
     */
    private ContentGroup groupWithTheme(int id, String image) {
        FileRecord file = new FileRecord();
        file.setFileName(image);
        db.addFileRecord(file);
        Theme theme = new Theme();
        theme.setImage(file);
        ContentGroup group = new ContentGroup();
        group.setId(id);
        group.setTheme(db.addTheme(theme));
        db.addContentGroup(group);
        return group;
    }

    @Test
    public void eachGroupKeepsItsOwnTheme() {
        groupWithTheme(1, "first.png");
        groupWithTheme(2, "second.png");

        // Group 2 must resolve to its own image even though group 1 was stored with a theme just
        // before.
        assertEquals("second.png", db.getContentGroup(2).getTheme().getImage().getFileName());
    }

    @Test
    public void conventionUsersAreFoundByTheServersConventionId() {
        Convention convention = new Convention();
        // Users are found by this server-side convention_id string, not by the database id.
        convention.setConvention_id("c-17");
        db.addConvention(convention);
        ConventionUser user = new ConventionUser();
        user.setConvention(convention);
        user.setUser_id("u1");
        db.addConventionUser(user);

        assertEquals(1, db.getConventionUsers("c-17").size());
        // An unknown convention id gives an empty list.
        assertEquals(0, db.getConventionUsers("c-18").size());
        // An unknown user id gives null rather than an exception.
        assertNull(db.getConventionUser("u2"));
    }
}
