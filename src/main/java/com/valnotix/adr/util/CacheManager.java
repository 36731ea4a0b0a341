/*
 * Keeps in-memory copies of the session, the selected language, the follow-up count and the
 * what's-new count, loading each from DatabaseManager when its getter finds it null. Refresh
 * methods reload a value and setters replace it. Nothing updates the copies when the database
 * changes, so code that edits those records must refresh or set them.
 */
package com.valnotix.adr.util;

import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.FollowUp;
import com.valnotix.adr.db.models.Language;
import com.valnotix.adr.db.models.Session;

public class CacheManager {
    /**
     * Created lazily on the first getInstance call, without locking.
     */
    private static CacheManager singleton;
    private Language currentLanguage;
    private Session currentSession;
    private Integer whatsNewCount;
    private Integer followUpCount;

    public static CacheManager getInstance() {
        if (singleton == null) {
            singleton = new CacheManager();
        }
        return singleton;
    }

    public Session getCurrentSession() {
        // If the database has no session, the field stays null and each call queries again.
        if (currentSession == null) {
            RefreshCurrentSession();
        }
        return currentSession;
    }

    public void RefreshCurrentSession() {
        currentSession = DatabaseManager.getInstance().getSession();
    }

    public void setCurrentSession(Session session) {
        currentSession = session;
    }

    public Language getCurrentLanguage() {
        if (currentLanguage == null) {
           // The language is read from the database session, not from currentSession, so the two
           // caches can differ.
           currentLanguage = DatabaseManager.getInstance().getSession().getSelectedLanguage();
        }
        return currentLanguage;
    }

    public void setCurrentLanguage(Language language) {
        currentLanguage = language;
    }

    public Integer getFollowUpCount() {
        if (followUpCount == null) {
            RefreshFollowUpCount();
        }
        return followUpCount;
    }

    /**
     * Passing null makes the next getFollowUpCount query the database again.
     */
    public void setFollowUpCount(Integer count) {
        followUpCount = count;
    }

    public Integer getWhatsNewCount() {
        if (whatsNewCount == null) {
            RefreshWhatsNewCount();
        }
        return whatsNewCount;
    }

    public void setWhatsNewCount(Integer count) {
        whatsNewCount = count;
    }

    public void RefreshWhatsNewCount() {
        whatsNewCount = queryWhatsNewBadgeCount();
    }

    public void RefreshFollowUpCount() {
        followUpCount = queryFollowUpCount();
    }

    public void RefreshCurrentLanguage() {
        currentLanguage = DatabaseManager.getInstance().getSession().getSelectedLanguage();
    }

    private static int queryWhatsNewBadgeCount() {
        return DatabaseManager.getInstance().getWhatsNewCount();
    }

    /**
     * Counts the media on the selected account's follow-up, for example 3 for a follow-up holding
     * three items, and gives 0 when there is no follow-up or no media list.
     */
    private int queryFollowUpCount() {
        FollowUp followUp = DatabaseManager.getInstance().getFollowUp(DatabaseManager.getInstance().getSession().getSelectedAccount());
        return  (followUp == null || followUp.getMedias() == null ? 0 : followUp.getMedias().size());
    }
}
