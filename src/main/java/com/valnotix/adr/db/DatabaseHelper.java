/*
 * Opens the app's SQLite file through ORMLite and keeps its schema at version 14. On first open
 * SQLiteOpenHelper finds no stored version and calls onCreate, which builds a table for each of
 * the 21 imported model classes. When a lower version is stored, it calls onUpgrade, which falls
 * through one step per version and runs raw ALTER statements through the Dao getters. Most of
 * those steps first ask hasColumn, which reads the live table layout, so they can be skipped when
 * the column already exists. The getters create one DAO per model on first use and cache it in a
 * field, and case 12 of onUpgrade also writes one of these fields.
 */
package com.valnotix.adr.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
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
import com.valnotix.adr.db.models.Label;
import com.valnotix.adr.db.models.Language;
import com.valnotix.adr.db.models.Lead;
import com.valnotix.adr.db.models.LeadField;
import com.valnotix.adr.db.models.LeadFieldOption;
import com.valnotix.adr.db.models.LeadResponse;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.db.models.MediaCategory;
import com.valnotix.adr.db.models.Session;
import com.valnotix.adr.db.models.Theme;

import java.util.ArrayList;
import java.util.List;

class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * The file name under the app's database directory; changing it makes the helper open a new
	 * empty file and run onCreate there, while the old file and its data stay untouched.
	 */
	private static final String DATABASE_NAME = "AppDataRoomDB.sqlite";

	/**
	 * Raising this makes onUpgrade run with the stored version. Each case N moves the schema from
	 * N to N+1, so going to 15 needs a case 14 at the end of the switch and the same change in
	 * onCreate.
	 */
	private static final int DATABASE_VERSION = 14;

	/**
	 * Each DAO field stays null until its getter first runs, then holds the DAO for reuse; Label
	 * has a table but no field or getter here.
	 */
	private Dao<Session, Integer> sessionDao = null;
	private Dao<Language, Integer> languageDao = null;
	private Dao<Account, Integer> accountDao = null;
	private Dao<ContentGroup, Integer> contentGroupDao = null;
	private Dao<Category, Integer> categoryDao = null;
	private Dao<Media, Integer> mediaDao = null;
	private Dao<FileRecord, Integer> fileDao = null;
	private Dao<MediaCategory, Integer> mediaCategoryDao = null;
	private Dao<FollowUp, Integer> followUpDao = null;
	private Dao<Agenda, Integer> agendaDao = null;
	private Dao<AgendaCategory, Integer> agendaCategoryDao = null;
	private Dao<AgendaMedia, Integer> agendaMediaDao = null;
	private Dao<Theme, Integer> themeDao = null;
	private Dao<AnalyticsEvent, Integer> analyticsEventDao = null;
	private Dao<Lead, Integer> leadDao = null;
	private Dao<Convention, Integer> conventionDao = null;
	private Dao<LeadField, Integer> leadFieldDao = null;
	private Dao<LeadFieldOption, Integer> leadFieldOptionDao = null;
	private Dao<LeadResponse, Integer> leadResponseDao = null;
	private Dao<ConventionUser, Integer> conventionUserDao = null;

	/**
	 * Passes a null cursor factory, so the default cursors are used; the version check and the
	 * call to onCreate or onUpgrade happen on the first database open, not here.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only for a file with no stored version; each table is built from the current model
	 * class, so a fresh install skips every upgrade step and lands at version 14 directly.
	 */
	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Session.class);
			TableUtils.createTable(connectionSource, Language.class);
			TableUtils.createTable(connectionSource, Label.class);
			TableUtils.createTable(connectionSource, Account.class);
			TableUtils.createTable(connectionSource, ContentGroup.class);
			TableUtils.createTable(connectionSource, Category.class);
			TableUtils.createTable(connectionSource, Media.class);
			TableUtils.createTable(connectionSource, FileRecord.class);
			TableUtils.createTable(connectionSource, MediaCategory.class);
			TableUtils.createTable(connectionSource, FollowUp.class);
			TableUtils.createTable(connectionSource, Agenda.class);
			TableUtils.createTable(connectionSource, AgendaCategory.class);
			TableUtils.createTable(connectionSource, AgendaMedia.class);
			TableUtils.createTable(connectionSource, Theme.class);
			TableUtils.createTable(connectionSource, AnalyticsEvent.class);
			TableUtils.createTable(connectionSource, Lead.class);
			TableUtils.createTable(connectionSource, Convention.class);
			TableUtils.createTable(connectionSource, LeadField.class);
			TableUtils.createTable(connectionSource, LeadFieldOption.class);
			TableUtils.createTable(connectionSource, LeadResponse.class);
			TableUtils.createTable(connectionSource, ConventionUser.class);
		} catch (SQLException e) {
			// android.database.SQLException is unchecked; logging and wrapping it makes the open
			// fail, so no version is stored and onCreate runs again on the next open.
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Example: a device at version 9 enters case 9 and runs the steps for 9 to 13, ending
	 * at version 14. SQLiteOpenHelper runs this inside a transaction and stores newVersion only if
	 * it returns. Because both catches below rethrow, a failed step leaves the old version in
	 * place, and the upgrade is tried again on the next open.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {

		try {
			List<String> allSql = new ArrayList<String>();
			// Cases fall through so every migration step from oldVersion onward runs.
			switch (oldVersion) {

			// Step 1 to 2. Every createTable in this switch builds from the current model class,
			// so a table made early in one pass may already hold columns that later ALTER steps
			// add; SQLite rejects adding a column that exists, which is why most steps below check
			// hasColumn first.
			case 1:
				TableUtils.createTable(connectionSource, Language.class);
				TableUtils.createTable(connectionSource, Account.class);
				TableUtils.createTable(connectionSource, ContentGroup.class);
				TableUtils.createTable(connectionSource, Category.class);
				TableUtils.createTable(connectionSource, Media.class);
				TableUtils.createTable(connectionSource, FileRecord.class);
				TableUtils.createTable(connectionSource, MediaCategory.class);
				TableUtils.createTable(connectionSource, FollowUp.class);

			case 2:

				TableUtils.createTable(connectionSource, Agenda.class);
				TableUtils.createTable(connectionSource, AgendaMedia.class);
				TableUtils.createTable(connectionSource, AgendaCategory.class);
			case 3:

				Dao<Account, Integer> account3Dao = getAccountDao();
				if (!hasColumn(db, "Account", "accessToken"))
				account3Dao
						.executeRaw("ALTER TABLE `Account` ADD COLUMN accessToken VARCHAR;");
			case 4:

				TableUtils.createTable(connectionSource, Theme.class);
			case 5:

				// Dropping and rebuilding Agenda discards all its rows; the true flag lets the
				// drop go ahead without failing if the table is absent.
				TableUtils.dropTable(connectionSource, Agenda.class, true);
				TableUtils.createTable(connectionSource, Agenda.class);
			case 6:

				// This local shadows the sessionDao field; the getter still fills the field, so
				// the cached DAO is set either way.
				Dao<Session, Integer> sessionDao = getSessionDao();
				sessionDao
						.executeRaw("ALTER TABLE `Session` ADD COLUMN deviceIdentifier VARCHAR;");
			case 7:

				TableUtils.createTable(connectionSource, AnalyticsEvent.class);

			case 8:

				Dao<ContentGroup, Integer> contentGroup8Dao = getContentGroupDao();
				// Five theme columns, each guarded on its own, so a table that has some of them
				// gets only the missing ones.
				if (!hasColumn(db, "ContentGroup", "themecopy"))
				contentGroup8Dao
						.executeRaw("ALTER TABLE `ContentGroup` ADD COLUMN themecopy VARCHAR;");
				if (!hasColumn(db, "ContentGroup", "themecolor"))
				contentGroup8Dao
						.executeRaw("ALTER TABLE `ContentGroup` ADD COLUMN themecolor VARCHAR;");
				if (!hasColumn(db, "ContentGroup", "themecopy_heading"))
				contentGroup8Dao
						.executeRaw("ALTER TABLE `ContentGroup` ADD COLUMN themecopy_heading VARCHAR;");
				if (!hasColumn(db, "ContentGroup", "themeimage_id"))
				contentGroup8Dao
						.executeRaw("ALTER TABLE `ContentGroup` ADD COLUMN themeimage_id VARCHAR;");
				if (!hasColumn(db, "ContentGroup", "themebackground_id"))
				contentGroup8Dao
						.executeRaw("ALTER TABLE `ContentGroup` ADD COLUMN themebackground_id VARCHAR;");

			case 9:

				Dao<Account, Integer> account9Dao = getAccountDao();
				if (!hasColumn(db, "Account", "first_name"))
				account9Dao
						.executeRaw("ALTER TABLE `Account` ADD COLUMN first_name VARCHAR;");
				if (!hasColumn(db, "Account", "last_name"))
				account9Dao
						.executeRaw("ALTER TABLE `Account` ADD COLUMN last_name VARCHAR;");

			case 10:

				Dao<Language, Integer> languageDao = getLanguageDao();
				if (!hasColumn(db, "Language", "isSelected"))
				languageDao
						.executeRaw("ALTER TABLE `Language` ADD COLUMN isSelected INTEGER");

			case 11:
				Dao<Agenda, Integer> agendaDao = getAgendaDao();
				if (!hasColumn(db, "Agenda", "isShared"))
				agendaDao
						.executeRaw("ALTER TABLE `Agenda` ADD COLUMN isShared BOOLEAN");
				if (!hasColumn(db, "Agenda", "agenda_id"))
				agendaDao
						.executeRaw("ALTER TABLE `Agenda` ADD COLUMN agenda_id INTEGER");

				// ALTER TABLE cannot add a generated key in SQLite, so each link table without
				// one is built anew from its class and its rows are copied over.
				Dao<AgendaCategory, Integer> agendaCategory = getAgendaCategoryDao();
				// Renaming first frees the name for createTable; only agenda_id, category_id and
				// sortOrder are copied, so each row gets a newly generated id, and the old table
				// is dropped last. Any failure here is rolled back with the rest of the upgrade.
				if (!hasColumn(db, "AgendaCategory", "id")) {
				agendaCategory
						.executeRaw("ALTER TABLE `AgendaCategory` RENAME TO `AgendaCategory_old`");
				TableUtils.createTable(connectionSource, AgendaCategory.class);
				agendaCategory
						.executeRaw("INSERT INTO `AgendaCategory` (agenda_id, category_id, sortOrder) SELECT agenda_id, category_id, sortOrder FROM `AgendaCategory_old`");
				agendaCategory
						.executeRaw("DROP TABLE `AgendaCategory_old`");
				}

				Dao<AgendaMedia, Integer> agendaMedia = getAgendaMediaDao();
				// Same rebuild as AgendaCategory, copying agenda_id, media_id and sortOrder.
				if (!hasColumn(db, "AgendaMedia", "id")) {
				agendaMedia
						.executeRaw("ALTER TABLE `AgendaMedia` RENAME TO `AgendaMedia_old`");
				TableUtils.createTable(connectionSource, AgendaMedia.class);
				agendaMedia
						.executeRaw("INSERT INTO `AgendaMedia` (agenda_id, media_id, sortOrder) SELECT agenda_id, media_id, sortOrder FROM `AgendaMedia_old`");
				agendaMedia
						.executeRaw("DROP TABLE `AgendaMedia_old`");
				}

			case 12:
				// Writes the contentGroupDao field rather than a local; the getter has already
				// stored the same object in it.
				contentGroupDao = getContentGroupDao();
				if (!hasColumn(db, "ContentGroup", "thumbImage_id"))
				contentGroupDao
						.executeRaw("ALTER TABLE `ContentGroup` ADD COLUMN thumbImage_id VARCHAR");

				if (!hasColumn(db, "ContentGroup", "downloadComplete"))
				contentGroupDao
						.executeRaw("ALTER TABLE `ContentGroup` ADD COLUMN downloadComplete BOOLEAN");

				if (!hasColumn(db, "ContentGroup", "user_id"))
				contentGroupDao
						.executeRaw("ALTER TABLE `ContentGroup` ADD COLUMN user_id INTEGER");

				if (!hasColumn(db, "ContentGroup", "thumb_url"))
				contentGroupDao
						.executeRaw("ALTER TABLE `ContentGroup` ADD COLUMN thumb_url VARCHAR");

				Dao<Account, Integer> account12Dao = getAccountDao();

				if (!hasColumn(db, "Account", "user_id"))
				account12Dao
						.executeRaw("ALTER TABLE `Account` ADD COLUMN user_id INTEGER");
				if (!hasColumn(db, "Account", "formsEnabled"))
				account12Dao
						.executeRaw("ALTER TABLE `Account` ADD COLUMN formsEnabled INTEGER");
				if (!hasColumn(db, "Account", "annotationsEnabled"))
				account12Dao
						.executeRaw("ALTER TABLE `Account` ADD COLUMN annotationsEnabled INTEGER");
				if (!hasColumn(db, "Account", "bccAddress"))
				account12Dao
						.executeRaw("ALTER TABLE `Account` ADD COLUMN bccAddress VARCHAR");
				if (!hasColumn(db, "Account", "role_id"))
				account12Dao
						.executeRaw("ALTER TABLE `Account` ADD COLUMN role_id INTEGER");

				// This is the local agendaDao declared in case 11, which stays in scope for the
				// rest of the switch block; it must be assigned here because an upgrade entering
				// at case 12 skips the assignment in case 11.
				agendaDao = getAgendaDao();
				if (!hasColumn(db, "Agenda", "user_id"))
				agendaDao
						.executeRaw("ALTER TABLE `Agenda` ADD COLUMN user_id INTEGER");

				// Tables for leads, lead fields and their options, responses, conventions and
				// convention users first appear in this step; a file already at 13 gets them only
				// through here.
				TableUtils.createTable(connectionSource, Lead.class);
				TableUtils.createTable(connectionSource, Convention.class);
				TableUtils.createTable(connectionSource, LeadField.class);
				TableUtils.createTable(connectionSource, LeadFieldOption.class);
				TableUtils.createTable(connectionSource, LeadResponse.class);
				TableUtils
						.createTable(connectionSource, ConventionUser.class);
			case 13:
				// Last step, 13 to 14; a file stored at 14 matches no case and the switch does
				// nothing.
				if (!hasColumn(db, "Agenda", "sortOrder"))
				getAgendaDao().executeRaw("ALTER TABLE `Agenda` ADD COLUMN sortOrder INTEGER");
			}

			for (String sql : allSql) {
				db.execSQL(sql);
			}
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(),
					"exception during onUpgrade", e);
			throw new RuntimeException(e);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
		Cursor cursor = db.rawQuery("PRAGMA table_info(`" + table + "`)", null);
		try {
			while (cursor.moveToNext()) {
				// SQLite treats column names without regard to case, so the match does too; a
				// case-sensitive compare could miss an existing column and let a duplicate ALTER
				// fail.
				if (column.equalsIgnoreCase(cursor.getString(cursor.getColumnIndexOrThrow("name")))) {
					return true;
				}
			}
			return false;
		} finally {
			// Closes the cursor on both the early return and the false path.
			cursor.close();
		}
	}

	/**
	 * Creates the DAO on the first call and returns the cached one after. If getDao throws, the
	 * exception is printed, the field stays null and null is returned, and the next call tries
	 * again.
	 */
	public Dao<Session, Integer> getSessionDao() {
		if (sessionDao == null) {
			try {
				sessionDao = getDao(Session.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return sessionDao;
	}

	public Dao<Language, Integer> getLanguageDao() {
		if (languageDao == null) {
			try {
				languageDao = getDao(Language.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return languageDao;
	}

	public Dao<Account, Integer> getAccountDao() {
		if (accountDao == null) {
			try {
				accountDao = getDao(Account.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return accountDao;
	}

	public Dao<ContentGroup, Integer> getContentGroupDao() {

		if (contentGroupDao == null) {
			try {
				contentGroupDao = getDao(ContentGroup.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return contentGroupDao;
	}

	public Dao<Category, Integer> getCategoryDao() {

		if (categoryDao == null) {
			try {
				categoryDao = getDao(Category.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return categoryDao;
	}

	public Dao<Media, Integer> getMediaDao() {

		if (mediaDao == null) {
			try {
				mediaDao = getDao(Media.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return mediaDao;
	}

	public Dao<FileRecord, Integer> getFileDao() {

		if (fileDao == null) {
			try {
				fileDao = getDao(FileRecord.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return fileDao;
	}

	public Dao<MediaCategory, Integer> getMediaCategoryDao() {

		if (mediaCategoryDao == null) {
			try {
				mediaCategoryDao = getDao(MediaCategory.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return mediaCategoryDao;
	}

	public Dao<FollowUp, Integer> getFollowUpDao() {

		if (followUpDao == null) {
			try {
				followUpDao = getDao(FollowUp.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return followUpDao;
	}

	/**
	 * Used by onUpgrade in cases 11, 12 and 13 as well as by callers; the Agenda table it reads is
	 * rebuilt in case 5.
	 */
	public Dao<Agenda, Integer> getAgendaDao() {

		if (agendaDao == null) {
			try {
				agendaDao = getDao(Agenda.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return agendaDao;
	}

	/**
	 * The link table this reads gets its generated id in the rebuild of case 11.
	 */
	public Dao<AgendaCategory, Integer> getAgendaCategoryDao() {

		if (agendaCategoryDao == null) {
			try {
				agendaCategoryDao = getDao(AgendaCategory.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return agendaCategoryDao;
	}

	public Dao<AgendaMedia, Integer> getAgendaMediaDao() {

		if (agendaMediaDao == null) {
			try {
				agendaMediaDao = getDao(AgendaMedia.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return agendaMediaDao;
	}

	/**
	 * The Theme table is added by upgrade case 4 and by onCreate.
	 */
	public Dao<Theme, Integer> getThemeDao() {

		if (themeDao == null) {
			try {
				themeDao = getDao(Theme.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return themeDao;
	}

	/**
	 * The AnalyticsEvent table is added by upgrade case 7 and by onCreate.
	 */
	public Dao<AnalyticsEvent, Integer> getAnalyticsEventDao() {

		if (analyticsEventDao == null) {
			try {
				analyticsEventDao = getDao(AnalyticsEvent.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return analyticsEventDao;
	}

	/**
	 * This and the four getters after it read tables that upgrade case 12 and onCreate create.
	 */
	public Dao<Lead, Integer> getLeadDao() {

		if (leadDao == null) {
			try {
				leadDao = getDao(Lead.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return leadDao;
	}

	public Dao<Convention, Integer> getConventionDao() {

		if (conventionDao == null) {
			try {
				conventionDao = getDao(Convention.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return conventionDao;
	}

	public Dao<LeadField, Integer> getLeadFieldDao() {

		if (leadFieldDao == null) {
			try {
				leadFieldDao = getDao(LeadField.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return leadFieldDao;
	}

	public Dao<LeadFieldOption, Integer> getLeadFieldOptionDao() {

		if (leadFieldOptionDao == null) {
			try {
				leadFieldOptionDao = getDao(LeadFieldOption.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return leadFieldOptionDao;
	}

	public Dao<LeadResponse, Integer> getLeadResponseDao() {

		if (leadResponseDao == null) {
			try {
				leadResponseDao = getDao(LeadResponse.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return leadResponseDao;
	}

	/**
	 * Same lazy pattern; the ConventionUser table is the last one created in both onCreate and
	 * upgrade case 12.
	 */
	public Dao<ConventionUser, Integer> getConventionUserDao() {

		if (conventionUserDao == null) {
			try {
				conventionUserDao = getDao(ConventionUser.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return conventionUserDao;
	}

}
