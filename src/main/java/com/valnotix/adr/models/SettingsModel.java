/*
 * Holds settings state as a bean whose setters fire change events through the notifyChange
 * inherited from BaseModel, each tagged with a ChangeEvent type string so listeners can tell which
 * property moved. Most setters store and then notify. setAutoUpdateEnabled,
 * setContentGroupLastUpdated, setShowSalesforceIntegration and setTranslated only store, so
 * listeners see those values only by rereading getters. No setter compares with the old value, so
 * setting the same value again still fires an event.
 */
package com.valnotix.adr.models;

import com.valnotix.adr.db.models.Account;
import com.valnotix.adr.db.models.Language;
import com.valnotix.adr.events.SimpleEvent;

import java.util.HashMap;
import java.util.List;

public class SettingsModel extends BaseModel {
    private String contentGroupName;
    /**
     * Set through setProgress with no range check; whatever float the caller passes is stored and
     * announced.
     */
    private float progress;

    private boolean syncInProgress;
    private boolean salesforceIntegration;
    private String contentGroupLastUpdated;
    private boolean autoUpdateEnabled;
    // Check for Updates Feature
    private boolean checkForUpdatesInProgress;
    private int numberOfUpdates;
    /**
     * Its change event uses the string "conventionNameChanged", the only type here without the
     * "settings" prefix, so listeners must match that exact constant.
     */
    private String selected_convention;
    /**
     * A plain int; setStorageOption stores any value without checking it against a set of allowed
     * options.
     */
    private int storageOption;
    private List<Account> accounts;
    private List<Language> languages;
    private boolean showSalesforceIntegration;
    /**
     * getTranslated hands out this same map, so edits made through it change the model without any
     * event.
     */
    private HashMap<String, String> translated;

    public SettingsModel() {

    }

    public String getContentGroupName() {
        return contentGroupName;
    }

    public void setContentGroupName(String contentGroupName) {
        this.contentGroupName = contentGroupName;
        notifyChange(ChangeEvent.SETTINGS_CONTENTGROUPNAME_CHANGED);
    }

    public List<Account> getAccounts() {
        return accounts;
    }

    /**
     * The list is kept by reference, so adding to or removing from it later dispatches nothing;
     * only another call to this setter raises the event.
     */
    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
        notifyChange(ChangeEvent.SETTINGS_ACCOUNTS_CHANGED);
    }

    public void setLanguages(List<Language> languages) {
        this.languages = languages;
        notifyChange(ChangeEvent.SETTINGS_CONTENTGROUPNAME_CHANGED);
    }

    public List<Language> getLanguages() {
        return languages;
    }

    public void setSyncInProgress(boolean syncInProgress) {
        this.syncInProgress = syncInProgress;
        notifyChange(ChangeEvent.SETTINGS_SYNCINPROGRESS_CHANGED);
    }

    public boolean isSyncInProgress() {
        return this.syncInProgress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        notifyChange(ChangeEvent.SETTINGS_PROGRESS_CHANGED);
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Reads the same field as isSyncInProgress, so the two accessors always agree.
     */
    public boolean getSyncInProgress() {
        return syncInProgress;
    }

    // Check for Updates Feature
    // ------------------------------------------------------------
    public void setNumberOfUpdates(int numberOfUpdates) {
        this.numberOfUpdates = numberOfUpdates;
        notifyChange(ChangeEvent.SETTINGS_NUMBEROFUPDATES_CHANGED);
    }

    public int getNumberOfUpdates() {
        return numberOfUpdates;
    }

    public void setCheckForUpdatesInProgress(boolean checkForUpdatesInProgress) {
        this.checkForUpdatesInProgress = checkForUpdatesInProgress;
        notifyChange(ChangeEvent.SETTINGS_CHECKFORUPDATESINPROGRESS_CHANGED);
    }

    public boolean isCheckForUpdatesInProgress() {
        return this.checkForUpdatesInProgress;
    }

    /**
     * Reads the same field as isCheckForUpdatesInProgress, so both return the same value.
     */
    public boolean getCheckForUpdatesInProgress() { return this.checkForUpdatesInProgress; }

    public boolean getAutoUpdateEnabled() {
        return this.autoUpdateEnabled;
    }

    // ------------------------------------------------------------

    public void setAutoUpdateEnabled(boolean autoUpdateEnabled) {
        // Only stores the flag; no event fires, unlike the neighbouring update setters.
        this.autoUpdateEnabled = autoUpdateEnabled;
    }

    public String getContentGroupLastUpdated() {
        return contentGroupLastUpdated;
    }

    public void setContentGroupLastUpdated(String contentGroupLastUpdated) {
        // No event fires here, so a new value shows only when a listener rereads it.
        this.contentGroupLastUpdated = contentGroupLastUpdated;
    }

    public void setSalesforceIntegration(boolean salesforceIntegration) {
        this.salesforceIntegration = salesforceIntegration;
        notifyChange(ChangeEvent.SETTINGS_SALESFORCEINTEGRATION_CHANGED);
    }

    public boolean isSalesforceIntegration() {
        return salesforceIntegration;
    }

    public void setShowSalesforceIntegration(boolean showSalesforceIntegration) {
        // Stores without notifying, while setSalesforceIntegration above does notify.
        this.showSalesforceIntegration = showSalesforceIntegration;
    }

    public boolean isShowSalesforceIntegration() {
        return showSalesforceIntegration;
    }

    public int getStorageOption() {
        return storageOption;
    }

    public void setStorageOption(int storageOption) {
        this.storageOption = storageOption;
        notifyChange(ChangeEvent.SETTINGS_STORAGE_CHANGED);
    }

    public String getSelected_convention() {
        return selected_convention;
    }

    public void setSelected_convention(String selected_convention) {
        this.selected_convention = selected_convention;
        notifyChange(ChangeEvent.SETTINGS_CONVENTION_CHANGED);
    }

    public HashMap<String, String> getTranslated() {
        return translated;
    }

    public void setTranslated(HashMap<String, String> translated) {
        this.translated = translated;
    }

    /**
     * Carries only the type string passed to SimpleEvent; listeners compare it with the constants
     * below to find the property that changed.
     */
    public static class ChangeEvent extends SimpleEvent {
        public ChangeEvent(String type) {
            super(type);
        }

        public static final String SETTINGS_CONVENTION_CHANGED = "conventionNameChanged";
        public static final String SETTINGS_SYNCINPROGRESS_CHANGED = "settingsSyncInProgressChanged";
        public static final String SETTINGS_CONTENTGROUPNAME_CHANGED = "settingsContentGroupNameChanged";
        public static final String SETTINGS_ACCOUNTS_CHANGED = "settingsAccountsChanged";
        public static final String SETTINGS_LANGUAGESELECTION_CHANGED = "settingsLanguageSelectionChanged";
        public static final String SETTINGS_PROGRESS_CHANGED = "settingsProgressChanged";
        public static final String SETTINGS_SALESFORCEINTEGRATION_CHANGED = "settingsSalesforceIntegrationChanged";
        public static final String SETTINGS_STORAGE_CHANGED = "settingsStorageChanged";
        // Check for Updates Feature
        public static final String SETTINGS_NUMBEROFUPDATES_CHANGED = "settingsNumberOfUpdatesChanged";
        public static final String SETTINGS_CHECKFORUPDATESINPROGRESS_CHANGED = "settingsCheckForUpdatesInProgressChanged";

    }
}
