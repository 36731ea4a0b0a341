/*
 * Wraps the app's ORMLite DAOs, all taken from one DatabaseHelper, in a process-wide singleton
 * that the rest of the app calls to read and write accounts, content groups, categories, media,
 * agendas, languages, themes, analytics events and lead-capture data. init must run once before
 * getInstance returns anything but null. Nearly every method catches SQLException, prints or logs
 * it, and returns null or a default, so callers see a database failure only as a missing result.
 * Media reach categories through MediaCategory link rows, and categories carry a group_id; agendas
 * reach categories and media through AgendaCategory and AgendaMedia rows. The session row with id
 * 1 supplies the selected account and language that the follow-up and what's-new queries start
 * from.
 */
package com.valnotix.adr.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.valnotix.adr.db.models.Account;
import com.valnotix.adr.db.models.Agenda;
import com.valnotix.adr.db.models.AgendaCategory;
import com.valnotix.adr.db.models.AgendaMedia;
import com.valnotix.adr.db.models.AnalyticsEvent;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.db.models.Convention;
import com.valnotix.adr.db.models.ConventionUser;
import com.valnotix.adr.db.models.FileRecord;
import com.valnotix.adr.db.models.FollowUp;
import com.valnotix.adr.db.models.Language;
import com.valnotix.adr.db.models.Lead;
import com.valnotix.adr.db.models.LeadField;
import com.valnotix.adr.db.models.LeadFieldOption;
import com.valnotix.adr.db.models.LeadResponse;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.db.models.MediaCategory;
import com.valnotix.adr.db.models.Session;
import com.valnotix.adr.db.models.Theme;
import com.valnotix.adr.util.enums.AgendaType;
import com.valnotix.adr.util.enums.CategoryType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {

    /**
     * Log tag for the Log.e and Log.i calls in this class; the many paths that use printStackTrace
     * write to standard error and do not use this tag.
     */
    private final static String TAG = "com.valnotix.appdataroom";

    /**
     * Process-wide instance, set by init and read by getInstance; it stays null until init has run
     * once.
     */
    static private DatabaseManager instance;

    /**
     * Only the first call builds the manager and its helper, so the Context passed on that call is
     * the one the helper keeps; later calls return at once whatever Context they bring.
     */
    static public void init(Context ctx) {
        if (null == instance) {
            instance = new DatabaseManager(ctx);
        }
    }

    /**
     * Returns null when init has not been called yet, so callers that run before application
     * start-up would get a NullPointerException on their first DAO call.
     */
    static public DatabaseManager getInstance() {
        return instance;
    }

    /**
     * Single DatabaseHelper whose DAOs serve every query and write in this class; it is created
     * once in the constructor and never replaced.
     */
    private final DatabaseHelper helper;

    /**
     * Private so the only way to get an instance is init, which keeps the manager, and with it the
     * helper, to one per process.
     */
    private DatabaseManager(Context ctx) {
        helper = new DatabaseHelper(ctx);
    }

    private DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * The session is kept as the row with id 1. When that row is missing, a logged-out Session is
     * built and inserted, so later calls find it. A SQLException from the lookup returns null. A
     * failed insert is swallowed in addSession, so the new unsaved object is still returned.
     */
    public Session getSession() {
        Session session = null;
        try {
            session = getHelper().getSessionDao().queryForId(1);
            if (session == null) {
                session = new Session();
                session.setLoggedIn(false);
                addSession(session);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return session;
    }

    /**
     * Package-private so getSession can create the first session row; an insert error is printed
     * and not rethrown, which lets getSession still return its object.
     */
    void addSession(Session session) {
        try {
            getHelper().getSessionDao().create(session);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A Session whose id has no matching row makes the update touch no rows, and that case raises
     * no error.
     */
    public void updateSession(Session session) {
        // just call the ORMlite update method and find the session id by matching the primary key
        try {
            getHelper().getSessionDao().update(session);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the Language that the session row refers to. It relies on getSession returning an
     * object, which does not hold if the session lookup threw.
     */
    public Language getCurrentLanguage() {
        Session s = getSession();
        Language l = s.getSelectedLanguage();
        return l;
    }

    /**
     * Inserts a language row; getLanguage calls this to insert a Language for an id it could not
     * find.
     */
    public void addLanguage(Language language) {
        try {
            getHelper().getLanguageDao().create(language);
            // create() leaves the labels collection unset; labels are added to it later
            getHelper().getLanguageDao().assignEmptyForeignCollection(language, "labels");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateLanguage(Language language) {
        try {
            getHelper().getLanguageDao().update(language);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * All accounts sorted by the name column in ascending order; null when the query fails.
     */
    public List<Account> getAccounts() {
        List<Account> accounts = null;
        try {
            accounts = getHelper().getAccountDao().queryBuilder().orderBy("name", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return accounts;
    }

    /**
     * Inserts any new file records first, so the account row's foreign keys refer to file rows
     * that already have ids.
     */
    public void addAccount(Account account) {
        addAccountFiles(account);
        try {
            getHelper().getAccountDao().create(account);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same file check before the update, so a logo or theme image attached after the
     * account was first saved is inserted before the account row points at it.
     */
    public void updateAccount(Account account) {
        addAccountFiles(account);
        try {
            getHelper().getAccountDao().update(account);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * An id of 0 is taken to mean the file has not been inserted yet. For example, a header logo
     * with id 0 is inserted, while a theme image with id 12 is left as it is. A null file is
     * skipped.
     */
    private void addAccountFiles(Account account) {
        if (account.getHeaderLogoFile() != null && account.getHeaderLogoFile().getId() == 0)
            addFileRecord(account.getHeaderLogoFile());
        if (account.getThemeImageFile() != null && account.getThemeImageFile().getId() == 0) {
            addFileRecord(account.getThemeImageFile());
        }
    }

    /**
     * Every content group, across accounts and users, sorted by name.
     */
    public List<ContentGroup> getContentGroups() {
        List<ContentGroup> groups = null;
        try {
            groups = getHelper().getContentGroupDao().queryBuilder().orderBy("name", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * Groups whose account_id matches, in no set order; unlike the overload below, it does not
     * filter on user_id.
     */
    public List<ContentGroup> getContentGroups(Account account) {
        List<ContentGroup> groups = null;
        try {

            groups = getHelper().getContentGroupDao().queryBuilder().where().eq("account_id", account.getId()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return groups;
    }
    /**
     * Narrows the groups to those that match both the account's id and its user_id, sorted by
     * name. For example, account 3 with user 8 returns only rows where account_id is 3 and user_id
     * is 8.
     */
    public List<ContentGroup> getContentGroupss(Account account) {
        List<ContentGroup> groups = null;
        try {

            groups = getHelper().getContentGroupDao().queryBuilder().orderBy("name", true).where().eq("account_id", account.getId()).and().eq("user_id", account.getUser_id()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * Plain insert with no existence check; addContentGroupIfNotExist is the variant that looks
     * for an existing id first.
     */
    public void addContentGroup(ContentGroup group) {
        try {
            getHelper().getContentGroupDao().create(group);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * ORMLite's createIfNotExists looks up the group's id first. If a row already has that id, it
     * is left as stored and not overwritten with this object's fields.
     */
    public void addContentGroupIfNotExist(ContentGroup group) {
        try {
            getHelper().getContentGroupDao().createIfNotExists(group);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateContentGroup(ContentGroup group) {
        try {
            getHelper().getContentGroupDao().update(group);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the media row by id; the follow-up methods rely on this to store or clear the
     * follow-up foreign key.
     */
    public void updateMedia(Media media) {
        try {
            getHelper().getMediaDao().update(media);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads every content group through getContentGroups and then deletes those rows by id in one
     * DAO call.
     */
    public void purgeContentGroups() {
        try {
            getHelper().getContentGroupDao().delete(getContentGroups());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when no account has this id and when the query throws.
     */
    public Account getAccount(int id) {
        Account account = null;
        try {
            account = getHelper().getAccountDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return account;
    }

    /**
     * Plain insert; a category whose id already exists makes create throw, and that error is only
     * printed.
     */
    public void addCategory(Category category) {
        try {
            getHelper().getCategoryDao().create(category);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the category row that matches its id; nothing happens to rows that refer to it.
     */
    public void updateCategory(Category category) {
        try {
            getHelper().getCategoryDao().update(category);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain insert of a media row; its MediaCategory links are added separately through
     * addMediaCategory.
     */
    public void addMedia(Media media) {
        try {
            getHelper().getMediaDao().create(media);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the id is missing, when the query throws, or when categoryId itself is
     * null.
     */
    public Category getCategory(Integer categoryId) {
        Category category = null;
        try {
            category = getHelper().getCategoryDao().queryForId(categoryId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return category;
    }

    /**
     * Adds one media-to-category link; the category and content-group media queries depend on
     * these rows.
     */
    public void addMediaCategory(MediaCategory mediaCategory) {
        try {
            getHelper().getMediaCategoryDao().create(mediaCategory);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every media row, whichever content group or category it belongs to.
     */
    public List<Media> getMedia() {
        List<Media> medias = null;
        try {
            medias = getHelper().getMediaDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return medias;
    }

    /**
     * Builds a three-table join: categories of the group, then MediaCategory rows that point at
     * those categories, then media that those rows point at. There is no distinct, so a media item
     * linked to two categories of the group appears twice.
     */
    public List<Media> getMedia(ContentGroup contentGroup) {
        List<Media> medias = null;
        try {
            QueryBuilder<Category, Integer> categoryQueryBuilder = getHelper().getCategoryDao().queryBuilder();
            categoryQueryBuilder.where().eq("group_id", contentGroup.getId());
            QueryBuilder<MediaCategory, Integer> mediaCatQb = getHelper().getMediaCategoryDao()
                    .queryBuilder();
            // join links two builders through the foreign field between their tables, and the
            // category builder's where clause is ANDed into the resulting query.
            mediaCatQb = mediaCatQb.join(categoryQueryBuilder);
            QueryBuilder<Media, Integer> mediaQb = getHelper().getMediaDao().queryBuilder();
            medias = mediaQb.join(mediaCatQb).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return medias;
    }

    /**
     * Plain insert; addFileRecord is the version addAccountFiles uses for files with id 0.
     */
    public void addFileRecord(FileRecord file) {
        try {
            getHelper().getFileDao().create(file);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses createIfNotExists, so a file record whose id is already stored is kept as it is in the
     * database and is not overwritten.
     */
    public void addFileRecords(FileRecord file) {
        try {
            getHelper().getFileDao().createIfNotExists(file);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Top-level categories of a group are the ones with parent_id 0, sorted by the sort column;
     * hidden ones are included.
     */
    public List<Category> getTopLevelCategories(ContentGroup contentGroup) {
        List<Category> categories = null;
        try {
            categories = getHelper().getCategoryDao().queryBuilder().orderBy("sort", true).where().eq("parent_id", "0").and().eq("group_id", contentGroup.getId()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * Classifies a category by two lookups: whether any category has it as parent, and whether any
     * MediaCategory link points at it. If either query throws, both flags can stay false.
     */
    public CategoryType getCategoryType(Integer categoryId) {
        boolean hasSubcategories = false;
        boolean hasContent = false;
        try {
            List<Category> subcategories = getHelper().getCategoryDao().queryBuilder().where().eq("parent_id", categoryId).query();
            if (subcategories.size() > 0) hasSubcategories = true;

            List<MediaCategory> content = getHelper().getMediaCategoryDao().queryBuilder().where().eq("category_id", categoryId).query();
            if (content.size() > 0) hasContent = true;

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Mapping: content only gives Content, both gives ContentAndSubcategories, subcategories
        // only gives Subcategories, and neither gives Content, so an empty category, or one whose
        // lookup failed, still opens as a content list.
        return (hasContent && !hasSubcategories) ? CategoryType.Content : (hasContent && hasSubcategories) ? CategoryType.ContentAndSubcategories : (!hasContent && !hasSubcategories) ? CategoryType.Content : CategoryType.Subcategories;
    }

    /**
     * Direct children of the parent sorted by sort, with rows marked hidden left out;
     * getCategoriesMATE is the same query with hidden rows included.
     */
    public List<Category> getCategories(Integer parentCategoryId) {
        List<Category> subcategories = null;
        try {
            subcategories = getHelper().getCategoryDao().queryBuilder().orderBy("sort", true).where().eq("parent_id", parentCategoryId).and().eq("hidden", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return subcategories;
    }

    /**
     * Same filter as getTopLevelCategories, group plus parent_id 0 sorted by sort, except that the
     * 0 is passed as a number here and errors go to Log.e.
     */
    public List<Category> getParentCategories(ContentGroup contentGroup) {
        List<Category> results = null;
        try {
            results = getHelper().getCategoryDao().queryBuilder().orderBy("sort", true).where().eq("group_id", contentGroup.getId()).and().eq("parent_id", 0).query();
        } catch (SQLException e) {
            Log.e(TAG, "Sql Exception", e);
        }
        return results;
    }

    /**
     * Direct children sorted by sort, including hidden ones; getAllSubCategories runs this same
     * query at each level.
     */
    public List<Category> getCategoriesMATE(Integer parentCategoryId) {
        List<Category> subcategories = null;
        try {
            subcategories = getHelper().getCategoryDao().queryBuilder().orderBy("sort", true).where().eq("parent_id", parentCategoryId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return subcategories;
    }

    /**
     * Depth-first walk that appends each child and then its whole subtree to the caller's list,
     * siblings in sort order. For example, if parent 1 has children 2 and 3 and 2 has child 4, the
     * list gains 2, 4, 3. The parent itself is not added.
     */
    public void getAllSubCategories(Integer parentCategoryId, List<Category> list) {
        try {
            List<Category> subcategories = getHelper().getCategoryDao().queryBuilder().orderBy("sort", true).where().eq("parent_id", parentCategoryId).query();
            for (Category category : subcategories) {
                list.add(category);

                // The recursion relies on parent_id links forming a tree, because no record of
                // visited ids is kept. A failed query at one level ends only that level, and
                // results already added stay in the list.
                getAllSubCategories(category.getId(), list);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every category, across content groups, in no set order.
     */
    public List<Category> getCategories() {
        List<Category> categories = null;
        try {
            categories = getHelper().getCategoryDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return categories;
    }


    /**
     * Media linked to one category through MediaCategory rows. The sortOrder ordering is set on
     * the link-table builder, so it follows the position each link gives its media.
     */
    public List<Media> getMedia(Integer categoryId) {
        List<Media> results = null;
        try {
            QueryBuilder<MediaCategory, Integer> mediaCatQb = getHelper().getMediaCategoryDao().queryBuilder().orderBy("sortOrder", true);
            mediaCatQb.where().eq("category_id", categoryId);
            QueryBuilder<Media, Integer> mediaQb = getHelper().getMediaDao().queryBuilder();
            results = mediaQb.join(mediaCatQb).query();
        } catch (SQLException e) {
            Log.e(TAG, "Sql Exception", e);
        }
        return results;
    }

    /**
     * Looks up by primary key; returns null when the id is absent.
     */
    public Media getMediaById(int mediaId) {
        Media media = null;
        try {
            media = getHelper().getMediaDao().queryForId(mediaId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return media;
    }

    /**
     * First media whose file_id matches the record's id; if several share the file, which one
     * comes first is not fixed by the query.
     */
    public Media getMediaByFileRecord(FileRecord fileRecord) {
        Media media = null;
        try {
            media = getHelper().getMediaDao().queryBuilder().where().eq("file_id", fileRecord.getId()).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return media;
    }

    /**
     * Looks up a file record by its key column and returns the first match, or null.
     */
    public FileRecord getFileRecordByKey(String key) {
        FileRecord fileRecord = null;
        try {
            fileRecord = getHelper().getFileDao().queryBuilder().where().eq("key", key).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return fileRecord;
    }

    /**
     * Same group-scoped join as getMedia(ContentGroup) plus a mediaTypeId filter; distinct
     * collapses media that are reached through more than one category of the group.
     */
    public List<Media> getMediaByType(int mediaTypeId, ContentGroup contentGroup){
        List<Media> results = null;
        try {
            QueryBuilder<Category, Integer> categoryQueryBuilder = getHelper().getCategoryDao().queryBuilder();
            categoryQueryBuilder.where().eq("group_id", contentGroup.getId());
            QueryBuilder<MediaCategory, Integer> mediaCatQb = getHelper().getMediaCategoryDao().queryBuilder();
            mediaCatQb = mediaCatQb.join(categoryQueryBuilder);
            QueryBuilder<Media, Integer> mediaQb = getHelper().getMediaDao().queryBuilder();
            // The where clause is added after the join call and applies to the media table, so
            // only media of the given type are kept.
            results = mediaQb.distinct().join(mediaCatQb).where().eq("mediaTypeId", mediaTypeId).query();
        } catch (SQLException e) {
            Log.e(TAG, "Sql Exception", e);
        }

        return results;
    }

    /**
     * Attaches the media to the follow-up of the session's selected account by setting its foreign
     * key and saving the media row; getFollowUp creates that follow-up on first use.
     */
    public void addMediaToFollowUp(Media media) {
        Session session = getSession();
        Account account = session.getSelectedAccount();
        FollowUp followUp = getFollowUp(account);
        media.setFollowUp(followUp);
        updateMedia(media);
    }

    /**
     * Returns the account's follow-up row, creating and inserting one when none exists, so there
     * is normally one per account. If several rows exist, the first one returned by the query is
     * used.
     */
    public FollowUp getFollowUp(Account account) {
        FollowUp followUp = null;
        try {
            List<FollowUp> followUps = getHelper().getFollowUpDao().queryBuilder().where().eq("account_id", account.getId()).query();
            if (followUps.size() > 0) {
                followUp = followUps.get(0);
            } else {
                followUp = new FollowUp();
                followUp.setAccount(account);
                addFollowUp(followUp);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return followUp;
    }

    /**
     * Plain insert, used by getFollowUp when an account has no follow-up yet.
     */
    public void addFollowUp(FollowUp followUp) {
        try {
            getHelper().getFollowUpDao().create(followUp);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the selected account's follow-up by clearing the follow-up reference on each of its
     * media and saving each one; the FollowUp row itself is kept.
     */
    public void clearFollowUp() {
        Session session = getSession();
        FollowUp followUp = getFollowUp(session.getSelectedAccount());
        for (Media media : followUp.getMedias()) {
            media.setFollowUp(null);
            updateMedia(media);
        }
    }

    /**
     * Media in the session's selected content group whose seen flag is false, with duplicates from
     * several categories collapsed. It needs a selected account whose selected content group is
     * set.
     */
    public List<Media> getNewMedia() {
        Session session = getSession();
        Account account = session.getSelectedAccount();
        ContentGroup contentGroup = account.getSelectedContentGroup();
        List<Media> results = null;
        try {
            QueryBuilder<Category, Integer> categoryQueryBuilder = getHelper().getCategoryDao().queryBuilder();
            categoryQueryBuilder.where().eq("group_id", contentGroup.getId());
            QueryBuilder<MediaCategory, Integer> mediaCatQb = getHelper().getMediaCategoryDao().queryBuilder();
            mediaCatQb = mediaCatQb.join(categoryQueryBuilder);
            QueryBuilder<Media, Integer> mediaQb = getHelper().getMediaDao().queryBuilder();
            // The seen filter is set on the media builder before the join, and join ANDs in the
            // category builder's group condition.
            mediaQb.where().eq("seen", false);
            results = mediaQb.distinct().join(mediaCatQb).query();
        } catch (SQLException e) {
            Log.e(TAG, "Sql Exception", e);
        }
        return results;
    }

    /**
     * Counts the same unseen, group-scoped media as getNewMedia. It returns 0 when no content
     * group is selected or when the query fails.
     */
    public int getWhatsNewCount() {
        Log.i(TAG, "getWhatsNewCount");
        int whatsNewCount = 0;
        Session session = getSession();
        Account account = session.getSelectedAccount();
        ContentGroup contentGroup = account.getSelectedContentGroup();

        // With no selected content group, the query is skipped and the count stays 0.
        if (contentGroup != null) {
            try {
                QueryBuilder<Category, Integer> categoryQueryBuilder = getHelper().getCategoryDao().queryBuilder();
                categoryQueryBuilder.where().eq("group_id", contentGroup.getId());
                QueryBuilder<MediaCategory, Integer> mediaCatQb = getHelper().getMediaCategoryDao().queryBuilder();
                mediaCatQb = mediaCatQb.join(categoryQueryBuilder);
                QueryBuilder<Media, Integer> mediaQb = getHelper().getMediaDao().queryBuilder();
                mediaQb.where().eq("seen", false);
                List<Media> mediaList = mediaQb.distinct().join(mediaCatQb).query();
                // The count is the size of the fetched list, so every matching row is loaded just
                // to be counted.
                whatsNewCount = mediaList.size();
            } catch (SQLException e) {
                Log.e(TAG, "Sql Exception", e);
            }
        }
        return whatsNewCount;
    }

    /**
     * Deletes the file record row by id only; the media rows that point at it are not changed
     * here.
     */
    public void deleteFile(FileRecord file) {
        try {
            getHelper().getFileDao().delete(file);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every MediaCategory link of the media in one DELETE, leaving the media row for
     * deleteMedia. Running it first keeps no link pointing at a media row that is gone.
     */
    public void deleteMediaCategories(Media existingMedia) {
        try {
            DeleteBuilder<MediaCategory, Integer> deleteBuilder = getHelper().getMediaCategoryDao().deleteBuilder();
            deleteBuilder.where().eq("media_id", existingMedia.getId());
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only the media row; its category links are removed by deleteMediaCategories.
     */
    public void deleteMedia(Media existingMedia) {
        try {

            getHelper().getMediaDao().delete(existingMedia);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Every category of the group at every depth, hidden ones included, sorted by sort.
     */
    public List<Category> getCategories(ContentGroup contentGroup) {
        List<Category> results = null;
        try {
            results = getHelper().getCategoryDao().queryBuilder().orderBy("sort", true).where().eq("group_id", contentGroup.getId()).query();
        } catch (SQLException e) {
            Log.e(TAG, "Sql Exception", e);
        }
        return results;
    }

    /**
     * Deletes one category row by id; its subcategories and MediaCategory links are not touched
     * here.
     */
    public void deleteCategory(Category category) {
        try {
            getHelper().getCategoryDao().delete(category);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one content group row by id; the group's categories, media and agendas are left to
     * other calls.
     */
    public void deleteContentGroup(ContentGroup contentGroup) {
        try {
            getHelper().getContentGroupDao().delete(contentGroup);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the account row by id; the file records that addAccount inserted for it are kept.
     */
    public void deleteAccount(Account account) {
        try {
            getHelper().getAccountDao().delete(account);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Title search limited to media reached through the group's categories; it has no distinct, so
     * a media item in two of the group's categories is listed twice.
     */
    public List<Media> getMediaSearch(String searchString, ContentGroup contentGroup) {
        List<Media> results = null;
        // Wraps the text in SQL LIKE wildcards: "deck" becomes "%deck%", so it matches any title
        // containing it. A null argument becomes "%null%", and % or _ in the text act as wildcards
        // too.
        String wildcardSearchString = String.format("%%%s%%", searchString);
        try {
            QueryBuilder<Category, Integer> categoryQueryBuilder = getHelper().getCategoryDao().queryBuilder();
            categoryQueryBuilder.where().eq("group_id", contentGroup.getId());
            QueryBuilder<MediaCategory, Integer> mediaCatQb = getHelper().getMediaCategoryDao().queryBuilder();
            mediaCatQb = mediaCatQb.join(categoryQueryBuilder);
            QueryBuilder<Media, Integer> mediaQb = getHelper().getMediaDao().queryBuilder();
            mediaQb = getHelper().getMediaDao().queryBuilder();
            // The mediaQb used here is the second one created, and it gets the join and the title
            // LIKE filter.
            results = mediaQb.join(mediaCatQb).where().like("title", wildcardSearchString).query();
        } catch (SQLException e) {
            Log.e(TAG, "Sql Exception", e);
        }
        return results;
    }

    /**
     * Same wildcard title search over all media, with no content-group limit.
     */
    public List<Media> getMediaSearch(String searchString) {
        List<Media> results = null;
        String wildcardSearchString = String.format("%%%s%%", searchString);
        try {
            results = getHelper().getMediaDao().queryBuilder().where().like("title", wildcardSearchString).query();
        } catch (SQLException e) {
            Log.e(TAG, "Sql Exception", e);
        }
        return results;
    }

    //AGENDA
    //************************************************************************************

    public List<Agenda> getAgendas() {
        // All agendas, of any user or group, ordered by local id ascending.
        List<Agenda> agendas = null;
        try {
            agendas = getHelper().getAgendaDao().queryBuilder().orderBy("id", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return agendas;
    }


    /**
     * Filters on user_id only and orders by id; no content-group condition is applied.
     */
    public List<Agenda> getAgendasForContentGroup(int user_id) {
        List<Agenda> agendas = null;
        try {
            agendas = getHelper().getAgendaDao().queryBuilder().orderBy("id", true).where().eq("user_id", user_id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return agendas;
    }

    /**
     * Non-shared agendas of the user in the content group, in the order the user gave them; those
     * never moved come last, by id.
     */
    public List<Agenda> getLocalAgendasForContentGroup(ContentGroup contentGroup, int user_id) {
        List<Agenda> agendas = null;
        try {
            // `sortOrder` IS NULL yields 0 for rows with a position and 1 for rows without, so
            // placed rows sort first. For example, ids 5, 6 and 7 with sortOrder 2, null and 1
            // come out as 7, 5, 6. The "index" column holds the content-group id.
            agendas = getHelper().getAgendaDao().queryBuilder().orderByRaw("`sortOrder` IS NULL, `sortOrder`, `id`").where().eq("isShared", false).and().eq("user_id", user_id).and().eq("index", contentGroup.getId()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return agendas;
    }


    /**
     * Returns the stored agenda when a row with its id already exists, otherwise the newly
     * inserted one, and null when the database call fails.
     */
    public Agenda addAgenda(Agenda agenda) {

        Agenda agenda1 = null;

        try {
            agenda1 = getHelper().getAgendaDao().createIfNotExists(agenda);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return agenda1;
    }

    /**
     * Link rows that tie media to the agenda, in no set order; the list returned is the one from
     * the second query.
     */
    public List<AgendaMedia> getMediasFromAgenda(Agenda agenda) {
        List<AgendaMedia> list = null;
        try {
            List<AgendaMedia> tt = getHelper().getAgendaMediaDao().queryBuilder().where().eq("agenda_id", agenda.getId()).query();
            list = getHelper().getAgendaMediaDao().queryBuilder().where().eq("agenda_id", agenda.getId()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Link rows that tie categories to the agenda; the list returned is the one from the second
     * query.
     */
    public List<AgendaCategory> getCategoryFromAgenda(Agenda agenda) {
        List<AgendaCategory> list = null;
        try {
            List<AgendaCategory> tt = getHelper().getAgendaCategoryDao().queryBuilder().where().eq("agenda_id", agenda.getId()).query();
            list = getHelper().getAgendaCategoryDao().queryBuilder().where().eq("agenda_id", agenda.getId()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }


    /**
     * Removes one agenda-to-media link; the media row is kept.
     */
    public void deleteMediaFromAgenda(AgendaMedia agenda) {
        try {
            getHelper().getAgendaMediaDao().delete(agenda);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one agenda-to-category link; the category row is kept.
     */
    public void deleteCategoryFromAgenda(AgendaCategory agenda) {
        try {
            getHelper().getAgendaCategoryDao().delete(agenda);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the agenda row only; its AgendaMedia and AgendaCategory links are removed
     * separately.
     */
    public void deleteAgenda(Agenda agenda) {
        try {
            getHelper().getAgendaDao().delete(agenda);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only the shared agendas whose "index" equals the group id; the user's local agendas
     * in that group are kept.
     */
    public void deleteAgendaForContentGroup(ContentGroup contentGroup) {
        try {
            getHelper().getAgendaDao().delete(getHelper().getAgendaDao().queryBuilder().where().eq("isShared", true).and().eq("index", contentGroup.getId()).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes both shared and local agendas of the group, loaded first and then deleted by id.
     */
    public void deleteAllAgendas(ContentGroup contentGroup) {
        try {
            getHelper().getAgendaDao().delete(getHelper().getAgendaDao().queryBuilder().where().eq("index", contentGroup.getId()).query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shared agendas of a content group, ordered by local id.
     */
    public List<Agenda> getSharedAgendas(ContentGroup contentGroup) {
        List<Agenda> agendas = null;
        try {
            agendas = getHelper().getAgendaDao().queryBuilder().orderBy("id", true).where().eq("index", contentGroup.getId()).and().eq("isShared", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return agendas;
    }

    /**
     * Looks up by the agenda_id column, which is separate from the local id used by getAgendaById.
     * It returns the first match, or null.
     */
    public Agenda getAgendaByServerAgendaId(Integer id) {
        Agenda agenda = null;
        try {
            List<Agenda> agendas = getHelper().getAgendaDao().queryBuilder().where().eq("agenda_id", id).query();
            if (agendas.size() > 0)
                agenda = agendas.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return agenda;
    }

    /**
     * Looks up by the local id column through a where clause and returns null when nothing
     * matches.
     */
    public Agenda getAgendaById(Integer id) {
        Agenda agenda = null;
        try {
            agenda = getHelper().getAgendaDao().queryBuilder().where().eq("id", id).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return agenda;
    }

    /**
     * Media linked directly to the agenda through AgendaMedia rows; media inside the agenda's
     * categories are not included.
     */
    public List<Media> getMediaForAgenda(Agenda agenda) {
        List<Media> results = null;
        try {
            QueryBuilder<AgendaMedia, Integer> agendaMediaQb = getHelper().getAgendaMediaDao().queryBuilder();
            agendaMediaQb.where().eq("agenda_id", agenda.getId());
            QueryBuilder<Media, Integer> mediaQb = getHelper().getMediaDao().queryBuilder();
            results = mediaQb.join(agendaMediaQb).query();
        } catch (SQLException e) {
            Log.e(TAG, "Sql Exception", e);
        }
        return results;
    }

    /**
     * Gathers media from the agenda's categories and every category below them, appending to the
     * caller's list. A media item in several of these categories is added once for each.
     */
    public void getAllMediaForAgenda(Integer agendaId, List<Media> results) {
        List<Category> directSubCategories = getCategoriesForAgenda(agendaId);

        List<Category> allCategories = new ArrayList<Category>();
        for (Category category : directSubCategories) {
            getAllSubCategories(category.getId(), allCategories);
        }
        // Descendants are collected first and the direct categories are appended after them, so
        // their media come last. For example, direct categories A and B with child A1 are visited
        // as A1, A, B.
        allCategories.addAll(directSubCategories);
        for (Category subcategory : allCategories) {
            results.addAll(getMedia(subcategory.getId()));
        }
    }


    /**
     * Uses the same flag mapping as getCategoryType, but the flags come from the agenda's
     * AgendaCategory and AgendaMedia links. An agenda with neither kind of link is reported as
     * Content.
     */
    public AgendaType getAgendaType(Integer agendaId) {
        boolean hasSubcategories = false;
        boolean hasContent = false;
        try {
            List<AgendaCategory> subcategories = getHelper().getAgendaCategoryDao().queryBuilder().where().eq("agenda_id", agendaId).query();
            if (subcategories.size() > 0) hasSubcategories = true;

            List<AgendaMedia> content = getHelper().getAgendaMediaDao().queryBuilder().where().eq("agenda_id", agendaId).query();
            if (content.size() > 0) hasContent = true;

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return (hasContent && !hasSubcategories) ? AgendaType.Content : (hasContent && hasSubcategories) ? AgendaType.ContentAndSubcategories : (!hasContent && !hasSubcategories) ? AgendaType.Content : AgendaType.Subcategories;
    }

    /**
     * Categories linked to the agenda through AgendaCategory rows; a null return means the query
     * failed, not that no categories are linked.
     */
    public List<Category> getCategoriesForAgenda(Integer agendaId) {
        List<Category> results = null;
        try {
            QueryBuilder<AgendaCategory, Integer> agendaCategoryQb = getHelper().getAgendaCategoryDao().queryBuilder();
            agendaCategoryQb.where().eq("agenda_id", agendaId);
            QueryBuilder<Category, Integer> categoryQb = getHelper().getCategoryDao().queryBuilder();
            results = categoryQb.join(agendaCategoryQb).query();
        } catch (SQLException e) {
            Log.e(TAG, "Sql Exception", e);
        }
        return results;
    }

    /**
     * Plain insert of an agenda-to-category link.
     */
    public void addAgendaCategory(AgendaCategory agendaCategory) {
        try {
            getHelper().getAgendaCategoryDao().create(agendaCategory);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain insert of an agenda-to-media link.
     */
    public void addAgendaMedia(AgendaMedia agendaMedia) {
        try {
            getHelper().getAgendaMediaDao().create(agendaMedia);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves an AgendaMedia row by id, for example after its fields are edited.
     */
    public void updateAgendaMedia(AgendaMedia agendaMedia) {
        try {
            getHelper().getAgendaMediaDao().update(agendaMedia);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves an AgendaCategory row by id.
     */
    public void updateAgendaCategory(AgendaCategory agendaCategory) {
        try {
            getHelper().getAgendaCategoryDao().update(agendaCategory);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    //************************************************************************************

//LANGUAGES

    public List<Language> getLanguages() {
        List<Language> languages = null;
        try {
            // Every language row, selected or not, in no set order.
            languages = getHelper().getLanguageDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return languages;
    }

    /**
     * Never returns null. When no row has this id, or the lookup throws, a Language with this id
     * is created and inserted instead.
     */
    public Language getLanguage(Integer id) {
        Language language = null;
        try {
            language = getHelper().getLanguageDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (language == null) {
            language = new Language();
            language.setId(id);
            addLanguage(language);
        }
        return language;
    }

    //************************************************************************************

    public ContentGroup getContentGroup(int contentGroupId) {
        ContentGroup contentGroup = null;
        try {
            // Primary-key lookup; null when no group has this id.
            contentGroup = getHelper().getContentGroupDao().queryForId(contentGroupId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return contentGroup;
    }

    /**
     * A group counts as downloaded when its lastDownload value is above 0; this overload covers
     * every user.
     */
    public List<ContentGroup> getDownloadedContentGroup() {
        List<ContentGroup> contentGroup = null;
        try {
            contentGroup = getHelper().getContentGroupDao().queryBuilder().where().gt("lastDownload", 0).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return contentGroup;
    }

    /**
     * Downloaded groups of the account's user, sorted by name. It matches on user_id only, not
     * account_id.
     */
    public List<ContentGroup> getDownloadedContentGroup(Account account) {
        List<ContentGroup> contentGroup = null;
        try {
            contentGroup = getHelper().getContentGroupDao().queryBuilder().orderBy("name", true).where().eq("user_id", account.getUser_id()).and().gt("lastDownload", 0).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return contentGroup;
    }

    //************************************************************************************

    //THEME

    public Theme addTheme(Theme theme) {
        // Returns the same Theme object it was given, after create has run on it; a failed insert
        // still returns the object, unsaved.
        try {
            getHelper().getThemeDao().create(theme);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return theme;
    }

    //************************************************************************************

    public void updateAgenda(Agenda agenda) {
        // Saves the agenda by id, for example after getLocalAgendasForContentGroup's sortOrder has
        // been changed.
        try {
            getHelper().getAgendaDao().update(agenda);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //************************************************************************************

    public void updateFileRecord(FileRecord file) {
        // Saves the file record's fields by id.
        try {
            getHelper().getFileDao().update(file);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues an analytics event as a row; getAnalyticsEvents reads the queue back and
     * deleteAnalyticsEvent removes one entry.
     */
    public void addEvent(AnalyticsEvent event) {
        try {
            getHelper().getAnalyticsEventDao().create(event);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<AnalyticsEvent> getAnalyticsEvents() {
        List<AnalyticsEvent> eventList = null;
        try {
            // An empty query builder, so every stored event is returned in no set order.
            eventList = getHelper().getAnalyticsEventDao().queryBuilder().query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return eventList;
    }

    /**
     * Removes one queued event by id.
     */
    public void deleteAnalyticsEvent(AnalyticsEvent event) {
        try {
            getHelper().getAnalyticsEventDao().delete(event);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //************************************************************************************

    public void updateTheme(Theme theme) {
        try {
            // Saves the theme by id; a theme that was never inserted updates no row.
            getHelper().getThemeDao().update(theme);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //************************************************************************************

    public List<Language> getSelectedLanguages() {
        List<Language> languageList = null;
        try {

            // Languages whose isSelected flag is true; several can be selected at once.
            languageList = getHelper().getLanguageDao().queryBuilder().where().eq("isSelected", true).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return languageList;
    }

    //************************************************************************************

    public List<Lead> getLeads() {
        List<Lead> leadList = null;
        try {

            // Every stored lead across conventions.
            leadList = getHelper().getLeadDao().queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return leadList;
    }

    public List<Lead> getLeads(String convention_id) {
        List<Lead> leadList = null;
        try {

            // Leads of one convention, in ascending id order.
            leadList = getHelper().getLeadDao().queryBuilder().orderBy("id", true).where().eq("convention_id", convention_id).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return leadList;
    }

    //************************************************************************************

    public List<LeadField> getLeadFields() {
        List<LeadField> leadFieldList = null;
        try {

            // Every lead field across conventions.
            leadFieldList = getHelper().getLeadFieldDao().queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return leadFieldList;
    }

    public List<LeadField> getLeadFieldsInOrder(String lead_capture_id) {
        List<LeadField> leadFieldList = null;
        try {

            // Fields of one lead-capture convention in display order, by the sort column.
            leadFieldList = getHelper().getLeadFieldDao().queryBuilder().orderBy("sort", true).where().eq("lead_capture_convention_id", lead_capture_id).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return leadFieldList;
    }

    public List<LeadField> getLeadFieldsFromConvention(String lead_capture_id) {
        List<LeadField> leadFieldList = null;
        try {

            // The same fields, but ordered by scan_string_index instead of sort.
            leadFieldList = getHelper().getLeadFieldDao().queryBuilder().orderBy("scan_string_index", true).where().eq("lead_capture_convention_id", lead_capture_id).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return leadFieldList;
    }

    //************************************************************************************

    public List<LeadField> getLeadFieldsUnderParent(String parent_formfield_id, String lead_capture_id) {
        List<LeadField> leadFieldList = null;
        try {

            // Child fields under one parent form field within the convention, sorted by sort.
            leadFieldList = getHelper().getLeadFieldDao().queryBuilder().orderBy("sort", true).where().eq("lead_capture_convention_id", lead_capture_id).and().eq("parent_formfield_id", parent_formfield_id).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return leadFieldList;
    }


    //************************************************************************************

    public List<LeadFieldOption> getLeadFieldsOptionsUnderParent(String parent_formfield_option, String parent_formfield_id, String lead_capture_id) {
        List<LeadFieldOption> leadFieldList = null;
        try {

            // Options that belong under one option of a parent field; all three ids must match.
            leadFieldList = getHelper().getLeadFieldOptionDao().queryBuilder().orderBy("sort", true).where().eq("lead_capture_convention_id", lead_capture_id).and().eq("parent_formfield_id", parent_formfield_id).and().eq("parent_formfield_option_id", parent_formfield_option).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return leadFieldList;
    }

    //************************************************************************************

    public List<LeadFieldOption> getLeadFieldOptionFromLeadField(String formfield_id, String lead_capture_convention_id) {
        List<LeadFieldOption> leadFieldList = null;
        try {

            // Options of one form field within one convention, sorted by sort.
            leadFieldList = getHelper().getLeadFieldOptionDao().queryBuilder().orderBy("sort", true).where().eq("formfield_id", formfield_id).and().eq("lead_capture_convention_id", lead_capture_convention_id).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return leadFieldList;
    }

    public List<LeadFieldOption> getLeadFieldOptionsFromConvention(String lead_capture_id) {
        List<LeadFieldOption> leadFieldOptions = null;
        try {

            // Every option of the convention, across its fields, sorted by sort.
            leadFieldOptions = getHelper().getLeadFieldOptionDao().queryBuilder().orderBy("sort", true).where().eq("lead_capture_convention_id", lead_capture_id).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return leadFieldOptions;
    }

    //************************************************************************************

    public List<Convention> getConventions() {
        List<Convention> conventionlist = null;
        try {

            // Every stored convention.
            conventionlist = getHelper().getConventionDao().queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return conventionlist;
    }

    public List<Convention> getConventionFromAccountID(String account_id) {
        List<Convention> conventionlist = null;
        try {

            // Conventions whose account_id matches the given string.
            conventionlist = getHelper().getConventionDao().queryBuilder().where().eq("account_id", account_id).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return conventionlist;
    }

    public Convention getConvention(String convention_id) {
        Convention result = null;
        try {

            // First convention whose convention_id matches, or null.
            result = getHelper().getConventionDao().queryBuilder().where().eq("convention_id", convention_id).queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    public Convention getSelectedConvention(String account_id){

        Convention c = null;
        try {

            // First convention of the account with is_selected true; which one is returned when
            // several are flagged depends on the query order.
            c = getHelper().getConventionDao().queryBuilder().where().eq("account_id", account_id).and().eq("is_selected", true).queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return c;
    }

    //**************************************************************************************************

    public void addConvention(Convention convention) {

        try {


            // Plain insert; an existing row with the same id makes create throw, and that error is
            // only printed.
            getHelper().getConventionDao().create(convention);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public void updateConvention(Convention convention) {

        try {

            // Saves the convention by id, for example to change its is_selected flag.
            getHelper().getConventionDao().update(convention);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public void addLeadField(LeadField leadField) {

        try {


            // Plain insert of a lead field.
            getHelper().getLeadFieldDao().create(leadField);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public void updateLeadField(LeadField leadField) {

        try {

            // Saves the lead field by id.
            getHelper().getLeadFieldDao().update(leadField);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public LeadField getLeadField(String convention_id, String formfield_id) {
        LeadField result = null;
        try {

            // One field found by convention and form field id, first match or null.
            result = getHelper().getLeadFieldDao().queryBuilder().where().eq("lead_capture_convention_id", convention_id).and().eq("formfield_id", formfield_id).queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }


    public List<LeadFieldOption> getLeadFieldOptions(String convention_id, String formfield_id) {
        List<LeadFieldOption> result = null;
        try {

            // Options of one field, sorted by sort; this is the same query as
            // getLeadFieldOptionFromLeadField with its arguments in the other order.
            result = getHelper().getLeadFieldOptionDao().queryBuilder().orderBy("sort", true).where().eq("lead_capture_convention_id", convention_id).and().eq("formfield_id", formfield_id).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    //**************************************************************************************************

    public void addLeadFieldOption(LeadFieldOption leadFieldOption) {

        try {


            // Plain insert of a lead field option.
            getHelper().getLeadFieldOptionDao().create(leadFieldOption);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    //**************************************************************************************************

    public void updateLeadFieldOption(LeadFieldOption leadFieldOption) {

        try {

            // Saves the lead field option by id.
            getHelper().getLeadFieldOptionDao().update(leadFieldOption);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public LeadFieldOption getLeadFieldOption(String convention_id, String formfield_id, String option_id) {
        LeadFieldOption result = null;
        try {

            // One option found by its option id, convention and field; returns the first match, or
            // null.
            result = getHelper().getLeadFieldOptionDao().queryBuilder().where().eq("option_id", option_id).and().eq("lead_capture_convention_id", convention_id).and().eq("formfield_id", formfield_id).queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    //**************************************************************************************************

    public void deleteLeadField(LeadField leadField) {

        try {

            // Deletes the field row only; its options are removed through deleteLeadFieldOption.
            getHelper().getLeadFieldDao().delete(leadField);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    //**************************************************************************************************

    public void deleteLeadFieldOption(LeadFieldOption leadFieldOption) {

        try {
            // Deletes one option row by id.
            getHelper().getLeadFieldOptionDao().delete(leadFieldOption);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    //**************************************************************************************************

    public void deleteConvention(Convention convention) {

        try {
            // Deletes the convention row only; its fields, options, leads and users are left as
            // they are.
            getHelper().getConventionDao().delete(convention);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


    //**************************************************************************************************

    public void addLeadResponse(LeadResponse leadResponse) {

        try {
            // Plain insert of one answer to a lead field.
            getHelper().getLeadResponseDao().create(leadResponse);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    //**************************************************************************************************

    public void updateLeadResponse(LeadResponse leadResponse) {

        try {
            // Saves the response by id.
            getHelper().getLeadResponseDao().update(leadResponse);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    //**************************************************************************************************

    public void addLead(Lead lead) {

        try {
            // Plain insert; the new lead is stored with whatever sentServer value the object
            // carries.
            getHelper().getLeadDao().create(lead);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    //**************************************************************************************************

    public void updateLead(Lead lead) {

        try {
            // Saves the lead by id, for example after its sentServer flag changes.
            getHelper().getLeadDao().update(lead);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    //**************************************************************************************************

    public Lead getLead(int id) {
        Lead result = null;
        try {

            // Looks up by the id column and returns null when nothing matches.
            result = getHelper().getLeadDao().queryBuilder().where().eq("id", id).queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    //**************************************************************************************************

    public List<LeadResponse> getLeadResponses(int id) {
        List<LeadResponse> leadResponses = null;
        try {

            // Loads the lead first so its convention id can limit the joined LeadField rows.
            Lead lead = getHelper().getLeadDao().queryBuilder().where().eq("id", id).queryForFirst();
            QueryBuilder<LeadField, Integer> leadField = getHelper().getLeadFieldDao().queryBuilder().orderBy("sort", true);
            leadField.where().eq("lead_capture_convention_id", lead.getConvention_id());
            QueryBuilder<LeadResponse, Integer> leadRes = getHelper().getLeadResponseDao().queryBuilder();
            leadRes.where().eq("lead_id", lead.getId());
            // Keeps the lead's responses whose field belongs to the lead's convention, ordered
            // through the field builder's sort column. Because Exception is caught, a missing
            // lead, which causes a NullPointerException, also ends with null.
            leadResponses = leadRes.join(leadField).query();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return leadResponses;
    }

    //**************************************************************************************************

    public List<Lead> getLeadSent() {
        List<Lead> result = null;
        try {

            // Leads already sent to the server, across conventions.
            result = getHelper().getLeadDao().queryBuilder().where().eq("sentServer", true).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    //**************************************************************************************************

    public List<Lead> getLeadSentForConvention(Convention convention) {
        List<Lead> result = null;
        try {

            // Sent leads of one convention, matched on its convention_id.
            result = getHelper().getLeadDao().queryBuilder().where().eq("sentServer", true).and().eq("convention_id",convention.getConvention_id()).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    //**************************************************************************************************

    public List<Lead> getLeadNotSent() {
        List<Lead> result = null;
        try {

            // Leads with sentServer false, the ones still waiting to be uploaded.
            result = getHelper().getLeadDao().queryBuilder().where().eq("sentServer", false).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }


    //**************************************************************************************************

    public void deleteLeadResponse(LeadResponse response) {

        try {
            // Deletes one response row by id.
            getHelper().getLeadResponseDao().delete(response);

        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    //**************************************************************************************************

    public void deleteLead(Lead lead) {

        try {
            // Deletes the lead row only; its LeadResponse rows are removed through
            // deleteLeadResponse.
            getHelper().getLeadDao().delete(lead);

        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    //**************************************************************************************************

    public void addConventionUser(ConventionUser conventionUser) {

        try {
            // Plain insert of a convention user.
            getHelper().getConventionUserDao().create(conventionUser);

        } catch (SQLException e) {
            e.printStackTrace();
        }


    }


    public void deleteConventionUser(ConventionUser conventionUser) {

        try {
            // Deletes one convention user by id.
            getHelper().getConventionUserDao().delete(conventionUser);

        } catch (SQLException e) {
            e.printStackTrace();
        }


    }


    public void updateConventionUser(ConventionUser conventionUser) {

        try {
            // Saves the convention user by id.
            getHelper().getConventionUserDao().update(conventionUser);

        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    //**************************************************************************************************

    public ConventionUser getConventionUser(String user_id) {
        ConventionUser result = null;
        try {
            // First convention user with this user_id, whatever the convention.
            result = getHelper().getConventionUserDao().queryBuilder().where().eq("user_id", user_id).queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }


        return result;
    }

    public Lead getLead(String url) {
        Lead result = null;
        try {
            // First lead whose url column equals the argument, or null.
            result = getHelper().getLeadDao().queryBuilder().where().eq("url", url).queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }


        return result;
    }


    public List<ConventionUser> getConventionUsers(String convention_id) {
        List<ConventionUser> result = null;
        try {

            result = getHelper().getConventionUserDao().queryForAll();
            // The returned list holds only the users of the given convention_id.
            result = getHelper().getConventionUserDao().queryBuilder().where().eq("convention_id", convention_id).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }


        return result;
    }

}
