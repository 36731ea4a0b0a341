/*
 * Shared holder for the synced content groups, sync progress and theme colour, reached through
 * getInstance, which creates one instance on its first call and returns that instance afterwards.
 * Progress and content group changes dispatch ChangeEvents through EventDispatcher; the theme
 * colour is only normalised and stored, with no event.
 */
package com.valnotix.adr.models;

import android.util.Log;

import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.events.EventDispatcher;
import com.valnotix.adr.events.SimpleEvent;

import java.util.List;

public class SyncModel extends EventDispatcher {
    private static final String TAG = "com.valnotix.appdataroom";
    private static SyncModel instance;

    private List<ContentGroup> contentGroups;
    private String themeColor;
    private float syncProgress = 0.0f;

    public void setThemeColor(String color) {
        // Only the first character is dropped, so "#1A2B3C" becomes "1A2B3C". A null color throws
        // here.
        if (color.contains("#")) {
            color = color.substring(1);
        }
        // Anything under six characters falls back to black "000000" (for example "#FFF" becomes
        // "FFF" and then "000000"); longer strings, such as eight-digit values, are kept
        // unchanged.
        color = color.length() < 6 ? "000000" : color;
        this.themeColor = color;
    }

    public String getThemeColor() { return themeColor; }

    public float getSyncProgress() {
        return syncProgress;
    }

    public void setSyncProgress(float syncProgress) {
        this.syncProgress = syncProgress;
        notifyChange(ChangeEvent.SYNC_PROGRESS_CHANGED);
    }

    public List<ContentGroup> getContentGroups() {
        return contentGroups;
    }

    public void setContentGroups(List<ContentGroup> contentGroups) {
        this.contentGroups = contentGroups;
        Log.i(TAG, String.format("SyncModel apiAccounts changed"));
        notifyChange(ChangeEvent.SYNC_CONTENTGROUPS_CHANGED);
    }

    public static SyncModel getInstance() {
        if (instance == null) {
            instance = new SyncModel();
        }

        return instance;
    }

    private void notifyChange(String type) {
        super.dispatchEvent(new ChangeEvent(type));
    }

    public static class ChangeEvent extends SimpleEvent {
        public ChangeEvent(String type) {
            super(type);
        }

        public static final String SYNC_PROGRESS_CHANGED = "syncProgressChanged";
        public static final String SYNC_CONTENTGROUPS_CHANGED = "syncContentGroupsChanged";
    }
}
