/*
 * Mirrors server content for one content group into the local database, then downloads the files
 * that content points to. FetchContent runs a full sync with downloads. CheckForUpdates and
 * CheckThroughFastGroupSwitcher only collect changed media. DoUpdates either downloads what a
 * check found or runs a check that downloads when it ends. Media, categories and convention data
 * are reconciled against snapshot maps of stored rows: each item the server returns is taken out
 * of its map, and what is left afterwards is purged. Database work runs on plain threads or an
 * AsyncTask, while network steps, listener calls and download batches of up to six files are
 * driven from the UI thread.
 */
package com.valnotix.adr.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.valnotix.adr.R;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.ModelMapper;
import com.valnotix.adr.db.models.Account;
import com.valnotix.adr.db.models.Agenda;
import com.valnotix.adr.db.models.AgendaCategory;
import com.valnotix.adr.db.models.AgendaMedia;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.db.models.Convention;
import com.valnotix.adr.db.models.ConventionUser;
import com.valnotix.adr.db.models.FileRecord;
import com.valnotix.adr.db.models.Language;
import com.valnotix.adr.db.models.LeadField;
import com.valnotix.adr.db.models.LeadFieldOption;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.db.models.MediaCategory;
import com.valnotix.adr.db.models.Session;
import com.valnotix.adr.db.models.Theme;
import com.valnotix.adr.service.ServiceHelper;
import com.valnotix.adr.service.apimodels.apiAccount;
import com.valnotix.adr.service.apimodels.apiCategory;
import com.valnotix.adr.service.apimodels.apiContentGroup;
import com.valnotix.adr.service.apimodels.apiConvention;
import com.valnotix.adr.service.apimodels.apiConventionAdmin;
import com.valnotix.adr.service.apimodels.apiConventions;
import com.valnotix.adr.service.apimodels.apiFile;
import com.valnotix.adr.service.apimodels.apiFormFieldOptions;
import com.valnotix.adr.service.apimodels.apiFormFields;
import com.valnotix.adr.service.apimodels.apiMedia;
import com.valnotix.adr.service.apimodels.apiSharedAgenda;
import com.valnotix.adr.service.interfaces.IGetAccountDetailDelegate;
import com.valnotix.adr.service.interfaces.IGetCategoriesDelegate;
import com.valnotix.adr.service.interfaces.IGetContentGroupsDelegate;
import com.valnotix.adr.service.interfaces.IGetConventionDelegate;
import com.valnotix.adr.service.interfaces.IGetLanguageDetailDelegate;
import com.valnotix.adr.service.interfaces.IGetMediaDelegate;
import com.valnotix.adr.service.interfaces.IGetSharedAgendaDelegate;
import com.valnotix.adr.service.response.GetAccountDetailResponse;
import com.valnotix.adr.service.response.GetCategoriesResponse;
import com.valnotix.adr.service.response.GetContentGroupsResponse;
import com.valnotix.adr.service.response.GetConventionResponse;
import com.valnotix.adr.service.response.GetLanguageDetailResponse;
import com.valnotix.adr.service.response.GetMediaResponse;
import com.valnotix.adr.service.response.GetSharedAgendaResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Runs the sync as a chain of service callbacks. The order is: account detail, then the language
 * check (and language detail and content groups if the device language changed), then categories,
 * then media metadata (with conventions when enabled), then persisting media, then the shared
 * agenda and file downloads. Each step starts the next from its completion callback, and state is
 * carried in the fields below.
 */
public class SyncHelper
        implements IGetCategoriesDelegate,
        IGetMediaDelegate,
        IDownloadFileDelegate,
        IGetLanguageDetailDelegate,
        IGetSharedAgendaDelegate {
    /**
     * Used for resources, the application context and runOnUiThread, so every hop back to the UI
     * thread goes through this activity.
     */
    private final Activity activity;

    /**
     * Snapshot of stored media for the in-progress group, keyed by id and built in
     * GetMediaComplete. PersistMedia removes each id the server returns, so the entries left at
     * the end are the ones RemoveStaleMedia purges.
     */
    private HashMap<Integer, Media> mediaHashMap;
    /**
     * Category snapshot with the same role as the media map. It is filled in
     * GetCategoriesComplete, ids from the response are removed, and RemoveStaleCategories purges
     * whatever remains.
     */
    private HashMap<Integer, Category> categoryHashMap;
    /**
     * Convention
     **/
    private HashMap<String, Convention> conventionHashMap;
    /**
     * Stored users of the convention being processed, keyed by user id and rebuilt for each
     * convention. Users still present after the server list has been walked are deleted.
     */
    private HashMap<String, ConventionUser> conventionUserHashMap;
    /**
     * Stored lead fields of the convention being processed, keyed by form field id. It is
     * reconciled the same way as the user map.
     */
    private HashMap<String, LeadField> leadFieldHashMap;
    /**
     * Stored lead field options of the convention being processed, keyed by option id. Leftovers
     * after the options loop are deleted.
     */
    private HashMap<String, LeadFieldOption> leadFieldOptionHashMap;
    private HashMap<Integer, Agenda> sharedAgendaHashMap;
    /**
     * Set by every public entry point and read by each later callback of the chain. It has to stay
     * unchanged until the run ends, or later steps work on a different group.
     */
    private ContentGroup inProgressContentGroup;
    /**
     * Holds media that PersistMedia found new, missing from storage or with a changed file.
     * ProcessMediaResponseForUpdates replaces it with an empty list at the start of each check,
     * and DoUpdates downloads from it when it is non-empty.
     */
    private List<Media> mediaToDownloadQueue;
    /**
     * Optional: every call on it is null-checked, so a run without a listener still proceeds but
     * reports nothing.
     */
    private ProgressListener progressListener;

    private static final String TAG = "com.valnotix.appdataroom";
    /**
     * FIFO of pending files. AddFileToQueue appends at the tail and DownloadNextFile pops from the
     * head. DownloadMediaFiles swaps in an empty list before refilling it.
     */
    LinkedList<DownloadInfo> downloadQueue;
    /**
     * Sum of the sizes of queued files whose size is known. It is the denominator of the
     * percentage in ProgressUpdate and only grows within one instance.
     */
    long totalDownloadSize = 0;
    /**
     * Downloads started and not yet reported finished. DownloadNextFile increments it for each
     * started file and DownloadComplete decrements it.
     */
    private long concurrentDownloadsRunning = 0;
    /**
     * Running byte total accumulated from ProgressUpdate.
     */
    private long numberOfBytesDownloaded = 0;
    /**
     * Chooses the branch in GetMediaComplete. When true, changes are queued through
     * ProcessMediaResponseForUpdates; when false, PersistMediaTask stores media and then downloads
     * everything.
     */
    private boolean checkForUpdateOnly = false;
    /**
     * Set only by DoUpdates and never cleared in this class. When true, a check ends by
     * downloading its queue instead of only reporting the queue size.
     */
    private boolean doUpdateImmediately = false;
    private HashMap<Integer, Agenda> checkDuplicate = new HashMap<>();
    private HashMap<Integer, HashMap<Integer, Media>> sharedAgendaMediaMap = new HashMap<>();
    private HashMap<Integer, HashMap<Integer, Category>> sharedAgendaCategoryMap = new HashMap<>();
    /**
     * Byte count at the last progress report, so ProgressUpdate reports at most once per 1,048,576
     * new bytes.
     */
    private long lastPublishedPoint = 0;

    /**
     * Free bytes of the chosen storage, measured in FetchMediaMetadata and reduced by each file
     * size started in DownloadNextFile. It stays null until FetchMediaMetadata has run.
     */
    Long storage;

    /**
     * DatabaseManager is initialised here, before any method calls getInstance. Both queues start
     * empty, so DoUpdates and AddFileToQueue work on a fresh instance.
     */
    public SyncHelper(Activity activity) {
        this.activity = activity;
        DatabaseManager.init(activity);
        mediaToDownloadQueue = new LinkedList<>();
        downloadQueue = new LinkedList<>();
    }

    /**
     * Sets check-only mode, so GetMediaComplete queues changes instead of downloading everything.
     * A full sync (FetchContent) clears the flag.
     */
    public void CheckForUpdates(ContentGroup contentGroup) {
        checkForUpdateOnly = true;
        inProgressContentGroup = contentGroup;
        UpdateAccountDetail();
    }

    /**
     * Reads the selected content group from the cached session and hands it to DoUpdates, so the
     * check ends with downloads.
     */
    public void CheckForUpdatesOnLaunch() {
        DoUpdates(CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup());
    }

    /**
     * Starts at the language check and skips the account detail refresh, in check-only mode, so
     * changes are queued rather than downloaded.
     */
    public void CheckThroughFastGroupSwitcher(ContentGroup contentGroup) {
        checkForUpdateOnly = true;
        inProgressContentGroup = contentGroup;
        CheckLanguageSetting();
    }

    /**
     * Requests lead capture conventions and reconciles them on a new thread. Each convention in
     * the response is taken out of the stale map, inserted if new, and then its users, form fields
     * and options are reconciled against maps for that convention. Stored conventions never named
     * by the response are purged after the loop. A failed response is only logged and does not
     * affect the rest of the sync.
     */
    private void UpdateConvention() {
        String accessToken = DatabaseManager.getInstance().getSession().getPlainAccessToken();
        ServiceHelper.GetConvention(accessToken, activity.getApplicationContext(), new IGetConventionDelegate() {
            @Override
            public void GetConventionComplete(GetConventionResponse response) {
                Log.i(TAG, "LTY: UpdateConvention");
                if (response.Success) {
                    GetConventionResponse conventionResponse = response;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            apiConventions apiConventionList = conventionResponse.conventionsList;
                            // Every convention returned by getConventions starts as a purge
                            // candidate until the response names it.
                            conventionHashMap = GetConventionHashMap(DatabaseManager.getInstance().getSession().getSelectedAccount().getId().toString());

                            for (apiConvention apiConvention : apiConventionList.getConventions()) {
                                Convention convention = ModelMapper.MapConvention(apiConvention);
                                if (conventionHashMap != null && conventionHashMap.containsKey(convention.getConvention_id())) {
                                    conventionHashMap.remove(convention.getConvention_id());
                                }

                                // Saved first, so the users, fields and options below link to a
                                // stored convention.
                                Convention dbConvention = DatabaseManager.getInstance().getConvention(convention.getConvention_id());

                                // A new row is inserted and then reloaded, so the convention
                                // object carries its database id.
                                if (dbConvention == null) {
                                    DatabaseManager.getInstance().addConvention(convention);
                                    convention = DatabaseManager.getInstance().getConvention(convention.getConvention_id());
                                }

                                // For an existing row, the stored id and is_selected value are
                                // copied onto the fresh mapping, so the final updateConvention
                                // overwrites that row and keeps the user's selection.
                                if (dbConvention != null) {
                                    convention.setIs_selected(dbConvention.getIs_selected());
                                    convention.setId(dbConvention.getId());
                                }

                                // Add Users models for the convention
                                ArrayList<ConventionUser> users = new ArrayList<>();
                                // Rebuilt for each convention. Stale users are deleted right after
                                // this convention's users are processed, before the next
                                // convention starts.
                                conventionUserHashMap = GetConventionUserHashMap(convention.getConvention_id());
                                for (apiConventionAdmin apiConventionAdmin : apiConvention.getUsers().values()) {
                                    ConventionUser conventionUser = ModelMapper.MapConventionUser(convention, apiConventionAdmin);
                                    ConventionUser dbConventionUser = DatabaseManager.getInstance().getConventionUser(conventionUser.getUser_id());

                                    // New users are inserted and reloaded to obtain their row.
                                    // updateConventionUser then runs for new and existing users
                                    // alike.
                                    if (dbConventionUser == null) {
                                        DatabaseManager.getInstance().addConventionUser(conventionUser);
                                        conventionUser = DatabaseManager.getInstance().getConventionUser(conventionUser.getUser_id());
                                    }
                                    if (conventionUserHashMap != null && conventionUserHashMap.containsKey(conventionUser.getUser_id())) {
                                        conventionUserHashMap.remove(conventionUser.getUser_id());
                                    }
                                    DatabaseManager.getInstance().updateConventionUser(conventionUser);

                                    users.add(conventionUser);
                                }
                                convention.setUsers(users);
                                RemoveStaleConventionUser();

                                // Add Lead Field model for the convention
                                ArrayList<LeadField> leadFields = new ArrayList<>();
                                leadFieldHashMap = GetLeadFieldHashMap(convention.getConvention_id());

                                for (apiFormFields apiFormField : apiConvention.getForm_fields()) {
                                    LeadField leadField = ModelMapper.MapLeadField(convention, apiFormField);

                                    // Lead fields match on convention id plus form field id. An
                                    // existing match hands its id to the fresh mapping, so
                                    // updateLeadField writes over that row.
                                    LeadField dbLeadField = DatabaseManager.getInstance().getLeadField(leadField.getLead_capture_convention_id(), leadField.getFormfield_id());

                                    if (dbLeadField == null) {
                                        DatabaseManager.getInstance().addLeadField(leadField);
                                        leadField = DatabaseManager.getInstance().getLeadField(leadField.getLead_capture_convention_id(), leadField.getFormfield_id());
                                    } else {
                                        leadField.setId(dbLeadField.getId());
                                    }
                                    if (leadFieldHashMap != null && leadFieldHashMap.containsKey(leadField.getFormfield_id())) {
                                        leadFieldHashMap.remove(leadField.getFormfield_id());
                                    }
                                    DatabaseManager.getInstance().updateLeadField(leadField);
                                }
                                convention.setLeadFields(leadFields);
                                RemoveStaleLeadFields();


                                // Add Lead Field Option model for the convention
                                ArrayList<LeadFieldOption> leadFieldOptions = new ArrayList<>();
                                leadFieldOptionHashMap = GetLeadFieldOptionHashMap(convention.getConvention_id());

                                Log.i(TAG, "LTY: size " + apiConvention.getForm_field_options().size());
                                for (apiFormFieldOptions apiFormFieldOption : apiConvention.getForm_field_options()) {
                                    LeadFieldOption leadFieldOption = ModelMapper.MapLeadFieldOption(convention, apiFormFieldOption);

                                    // Options match on convention id, form field id and option id
                                    // together. A found row lends its id, a missing one is
                                    // inserted and reloaded.
                                    LeadFieldOption dbLeadFieldOption = DatabaseManager.getInstance().getLeadFieldOption(
                                            leadFieldOption.getLead_capture_convention_id(),
                                            leadFieldOption.getFormfield_id(),
                                            leadFieldOption.getOption_id());

                                    if (dbLeadFieldOption == null) {
                                        DatabaseManager.getInstance().addLeadFieldOption(leadFieldOption);
                                        leadFieldOption = DatabaseManager.getInstance().getLeadFieldOption(
                                                leadFieldOption.getLead_capture_convention_id(),
                                                leadFieldOption.getFormfield_id(),
                                                leadFieldOption.getOption_id());
                                    } else {
                                        leadFieldOption.setId(dbLeadFieldOption.getId());
                                    }
                                    if (leadFieldOptionHashMap != null && leadFieldOptionHashMap.containsKey(leadFieldOption.getOption_id())) {
                                        leadFieldOptionHashMap.remove(leadFieldOption.getOption_id());
                                    }
                                    DatabaseManager.getInstance().updateLeadFieldOption(leadFieldOption);
                                }
                                convention.setLeadFieldOptions(leadFieldOptions);
                                RemoveStaleLeadFieldOptions();

                                Log.i(TAG, "LTY: " + convention.getConvention_end_date().toString());
                                // The convention row is written last, after its users, fields and
                                // options have been reconciled.
                                DatabaseManager.getInstance().updateConvention(convention);
                            }

                            RemoveStaleConvention();
                        }
                    }).start();
                } else {
                    Log.i(TAG, "unsuccessful response for UpdateConvention");
                }
            }
        });
    }

    /**
     * Refreshes the selected account from the server, then moves on to the language check whether
     * or not the request succeeded.
     */
    private void UpdateAccountDetail() {
        String accessToken = DatabaseManager.getInstance().getSession().getPlainAccessToken();
        ServiceHelper.GetAccountDetail(
                DatabaseManager.getInstance().getSession().getSelectedLanguage().getCode(),
                accessToken,
                activity.getApplicationContext(),
                new IGetAccountDetailDelegate() {
                    @Override
                    public void GetAccountDetailComplete(GetAccountDetailResponse response) {
                        if (response.Success) {
                            apiAccount apiAccount = response.Account;
                            Account account = ModelMapper.MapAccount(apiAccount);
                            if (account.getThemeImageFile() != null) {
                                // Theme and header logo file records are stored before the account
                                // row that refers to them.
                                DatabaseManager.getInstance().addFileRecord(account.getThemeImageFile());
                            }
                            if (account.getHeaderLogoFile() != null) {
                                DatabaseManager.getInstance().addFileRecord(account.getHeaderLogoFile());
                            }

                            Account dbAccount = DatabaseManager.getInstance().getAccount(account.getId());

                            // The stored token and selected content group are carried onto the
                            // fresh mapping before it is written, so the server data does not
                            // erase them. An unknown account is inserted instead of updated.
                            if (dbAccount != null) {
                                account.setPlainAccessToken(dbAccount.getPlainAccessToken());
                            }

                            if (dbAccount != null && dbAccount.getSelectedContentGroup() != null) {
                                account.setSelectedContentGroup(dbAccount.getSelectedContentGroup());
                            }

                            if (dbAccount != null) {
                                DatabaseManager.getInstance().updateAccount(account);
                                dbAccount = DatabaseManager.getInstance().getAccount(account.getId());
                            } else {
                                DatabaseManager.getInstance().addAccount(account);
                            }

                            // The token is then set to the one this request used, and the user and
                            // role ids from the response are added. After that the account is
                            // written again and made the session's selected account.
                            account.setPlainAccessToken(accessToken);
                            account.setUser_id(response.User.getId());
                            account.setRole_id(response.User.getRole_id());
                            Log.i(TAG, "LTY: updateaccountdetail: " + response.User.getId());

                            Session session = DatabaseManager.getInstance().getSession();
                            session.setSelectedAccount(account);
                            DatabaseManager.getInstance().updateAccount(account);
                            DatabaseManager.getInstance().updateSession(session);

                            // The cache is refreshed so later steps that read CacheManager see the
                            // new account.
                            CacheManager.getInstance().RefreshCurrentSession();
                        } else {
                            Log.i(TAG, "unsuccessful response for GetAccountDetails");
                        }

                        // Runs on success and on failure, so an account detail error never stops
                        // the sync.
                        CheckLanguageSetting();
                    }
                });
    }

    private void CheckLanguageSetting() {
        // check language settings
        String deviceLanguageString = Locale.getDefault().getLanguage();
        // Only languages already stored can match. Locale.getDefault().getLanguage() gives a
        // lowercase code such as "fr", which is compared exactly with each stored code.
        Language deviceLanguage = null;
        for (Language language : DatabaseManager.getInstance().getLanguages()) {
            if (language.getCode().equals(deviceLanguageString)) {
                deviceLanguage = language;
            }
        }

        Language currentLanguage = CacheManager.getInstance().getCurrentLanguage();
        // The language detail is refetched only when the device language exists in the database
        // and does not have the same code as the cached current language. If several languages
        // share the code, the last match wins.
        if (deviceLanguage == null || (currentLanguage != null && deviceLanguage.getCode().equals(currentLanguage.getCode()))) {
            // Categories first, then media, as in a full sync.
            FetchCategories(inProgressContentGroup);
        } else {
            Log.i(TAG, "Detected language change");
            Session session = CacheManager.getInstance().getCurrentSession();
            // The chain continues in GetLanguageDetailComplete, which fetches content groups
            // before categories.
            ServiceHelper.GetLanguageDetail(deviceLanguage.getCode(), session.getPlainAccessToken(), activity, this);
        }
    }

    /**
     * Check-only path. On a new thread each media item is mapped and persisted, which fills
     * mediaToDownloadQueue, and stale media are purged after the last one. Progress runs from 10
     * towards 100: with 4 items the reports are 10, 32.5, 55 and 77.5.
     */
    private void ProcessMediaResponseForUpdates(final Collection<apiMedia> apiMedias) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Sync Helper ProcessMediaResponseForUpdates");
                // A fresh list is used, so the count reported at the end reflects this response
                // only.
                mediaToDownloadQueue = new LinkedList<>();
                int i = 0;
                final float totalCount = apiMedias.size();
                for (apiMedia apiMedia : apiMedias) {
                    Media media = ModelMapper.MapMedia(apiMedia);
                    PersistMedia(apiMedia, media);
                    // The counter is copied into a final float because the posted runnable runs
                    // later, after i has moved on.
                    final float finalI = i;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            float syncProgress = (finalI / totalCount) * 90 + 10;
                            if (progressListener != null) {
                                progressListener.onReportProgress(syncProgress, 0, 0.0f);
                            }
                        }
                    });
                    ++i;
                }
                RemoveStaleMedia();

                // The shared agenda is requested only after every media row is stored and stale
                // ones are purged, so its media links find current rows.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressListener != null) {
                            progressListener.onMetadataFetchComplete();
                        }
                        FetchSharedAgenda();
                    }
                });

                // With immediate updates the download starts on the UI thread.
                // Otherwise only the queue size is reported on the UI thread.
                if (doUpdateImmediately) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DownloadMediaUpdates(mediaToDownloadQueue);
                        }
                    });
                } else {
                    if (progressListener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressListener.onCheckForUpdatesComplete(mediaToDownloadQueue.size());
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Only correct once every PersistMedia call for the response has run. Until then the map still
     * holds media the server does return.
     */
    private void RemoveStaleMedia() {
        for (Media media : mediaHashMap.values()) {
            Utility.PurgeMedia(media);
        }
    }

    private void RemoveStaleCategories() {
        for (Category category : categoryHashMap.values()) {
            Utility.PurgeCategory(category);
        }
    }

    private void RemoveStaleSharedAgenda() {
        for (Agenda agenda : sharedAgendaHashMap.values()) {
            Utility.PurgeAgenda(agenda);
        }
    }

    private void RemoveStaleConvention() {
        for (Convention convention : conventionHashMap.values()) {
            Utility.PurgeConvention(convention);
        }
    }

    /**
     * Runs once per convention, right after that convention's users, so it only touches that
     * convention's leftovers.
     */
    private void RemoveStaleConventionUser() {
        for (ConventionUser conventionUser : conventionUserHashMap.values()) {
            DatabaseManager.getInstance().deleteConventionUser(conventionUser);
        }
    }

    private void RemoveStaleLeadFields() {
        for (LeadField leadField : leadFieldHashMap.values()) {
            DatabaseManager.getInstance().deleteLeadField(leadField);
        }
    }

    private void RemoveStaleLeadFieldOptions() {
        for (LeadFieldOption leadFieldOption : leadFieldOptionHashMap.values()) {
            DatabaseManager.getInstance().deleteLeadFieldOption(leadFieldOption);
        }
    }

    /**
     * If an earlier check left media queued, they are downloaded at once without asking the server
     * again. For example, after CheckForUpdates queued 3 changed media, DoUpdates downloads those
     * 3. Otherwise a check runs, and because doUpdateImmediately is now set, it ends by
     * downloading.
     */
    public void DoUpdates(ContentGroup contentGroup) {
        doUpdateImmediately = true;
        inProgressContentGroup = contentGroup;
        if (mediaToDownloadQueue != null && mediaToDownloadQueue.size() > 0) {
            DownloadMediaUpdates(mediaToDownloadQueue);
        } else {
            CheckForUpdates(contentGroup);
        }
    }

    /**
     * Builds "key.ext": key "a1" and ext "pdf" give "a1.pdf". PersistMedia compares this with the
     * stored file name to detect a replaced file.
     */
    private String getFileName(apiFile file) {
        return String.format("%s.%s", file.getKey(), file.getExt());
    }

    /**
     * Any parse failure gives 0: "2048" yields 2048, while null or "12.5" throw
     * NumberFormatException, which is caught.
     */
    private int getSize(String apiFileSize) {
        int size = 0;
        try {
            size = Integer.valueOf(apiFileSize);
        } catch (Exception ex) {
        }
        return size;
    }

    /**
     * The stored language with the response id is refreshed from the response, made the session's
     * selected language and reloaded into the cache. Content groups are then fetched in that
     * language, and each one replaces its stored row. Categories are requested afterwards even if
     * the content group request failed. A failed language detail response reports onError, and the
     * chain ends there.
     */
    @Override
    public void GetLanguageDetailComplete(GetLanguageDetailResponse response) {
        if (response.Success) {
            Language language = DatabaseManager.getInstance().getLanguage((Integer) response.Language.getId());
            ModelMapper.MapLanguage(language, response.Language);
            DatabaseManager.getInstance().updateLanguage(language);

            Session session = CacheManager.getInstance().getCurrentSession();
            session.setSelectedLanguage(language);
            DatabaseManager.getInstance().updateSession(session);

            CacheManager.getInstance().RefreshCurrentLanguage();

            ServiceHelper.GetContentGroups(session.getSelectedLanguage().getCode(), session.getSelectedAccount().getPlainAccessToken(), activity, new IGetContentGroupsDelegate() {
                @Override
                public void GetContentGroupsComplete(GetContentGroupsResponse response) {
                    Log.i(TAG, "Sync Activity GetContentGroupsComplete");
                    if (response.Success) {
                        Account currentAccount = DatabaseManager.getInstance().getSession().getSelectedAccount();

                        for (apiContentGroup apiContentGroup : response.Groups.getGroups().values()) {
                            Log.d(TAG, String.format("Sync Processing apiContentGroup %s", apiContentGroup.getName()));
                            ContentGroup contentGroup = ModelMapper.MapContentGroup(apiContentGroup, currentAccount);
                            Theme theme = contentGroup.getTheme();
                            if (theme != null) {
                                if (theme.getImage() != null) {
                                    DatabaseManager.getInstance().addFileRecord(theme.getImage());
                                    contentGroup.setThemeimage(theme.getImage());
                                }
                                if (theme.getBackground_image() != null) {
                                    DatabaseManager.getInstance().addFileRecord(theme.getBackground_image());
                                    contentGroup.setThemebackground(theme.getBackground_image());
                                }
                                // addTheme returns the stored theme, which replaces the unsaved
                                // one on the group.
                                theme = DatabaseManager.getInstance().addTheme(theme);
                                contentGroup.setTheme(theme);
                            }

                            // The row is deleted and re-added rather than updated. lastDownload is
                            // the only stored value carried over.
                            if (DatabaseManager.getInstance().getContentGroup(contentGroup.getId()) != null) {
                                // Keep the last_download_date value
                                ContentGroup existingGroup = DatabaseManager.getInstance().getContentGroup(contentGroup.getId());
                                contentGroup.setLastDownload(existingGroup.getLastDownload());
                                DatabaseManager.getInstance().deleteContentGroup(existingGroup);
                            }

                            if (contentGroup.getThemeimage() != null) {
                                DatabaseManager.getInstance().addFileRecord(contentGroup.getThemeimage());
                            }
                            if (contentGroup.getThemebackground() != null) {
                                DatabaseManager.getInstance().addFileRecord(contentGroup.getThemebackground());
                            }
                            if (contentGroup.getThumbImage() != null) {
                                DatabaseManager.getInstance().addFileRecord(contentGroup.getThumbImage());
                            }
                            DatabaseManager.getInstance().addContentGroup(contentGroup);
                            // The re-added group is reloaded. The saved theme is attached only
                            // when the reloaded row has none, and then the row is updated.
                            ContentGroup dbGroup = DatabaseManager.getInstance().getContentGroup(contentGroup.getId());

                            if (theme != null) {
                                Theme dbTheme = dbGroup.getTheme();
                                if (dbTheme == null) {
                                    dbGroup.setTheme(theme);
                                }
                            }
                            DatabaseManager.getInstance().updateContentGroup(dbGroup);
                        }
                    } else {
                        Log.i(TAG, "unsuccessful response for GetContentGroups");
                    }

                    FetchCategories(inProgressContentGroup);
                }
            });
        } else {
            Log.e(TAG, String.format("Unsuccessful response for GetLanguageDetail: %s", response.errorMessage));
            if (progressListener != null) {
                progressListener.onError(response.responseCode, response.errorMessage);
            }
        }
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Full-sync entry point. It clears check-only mode, queues the group's theme, background and
     * thumbnail files, and saves the default bar colour from resources when the group has none.
     * Then it starts the category step.
     */
    public void FetchContent(ContentGroup contentGroup) {
        checkForUpdateOnly = false;
        inProgressContentGroup = contentGroup;

        if (contentGroup.getTheme() != null && contentGroup.getTheme().getImage() != null) {
            AddFileToQueue(contentGroup.getTheme().getImage());
        }
        if (contentGroup.getTheme() != null && contentGroup.getTheme().getBackground_image() != null) {
            AddFileToQueue(contentGroup.getTheme().getBackground_image());
        }
        if (contentGroup.getThemeimage() != null) {
            AddFileToQueue(contentGroup.getThemeimage());
        }
        if (contentGroup.getThemebackground() != null) {
            AddFileToQueue(contentGroup.getThemebackground());
        }
        if (contentGroup.getThemecolor() == null) {
            contentGroup.setThemecolor(activity.getResources().getString(R.string.colorOfBar));
            DatabaseManager.getInstance().updateContentGroup(contentGroup);
        }
        if (contentGroup.getThumbImage() != null) {
            AddFileToQueue(contentGroup.getThumbImage());
        }

        FetchCategories(contentGroup);
    }

    /**
     * Uses the stored session's token and selected language. The result arrives in
     * GetCategoriesComplete on this instance.
     */
    private void FetchCategories(ContentGroup contentGroup) {
        Log.i(TAG, "Sync Helper FetchCategories");
        Session session = DatabaseManager.getInstance().getSession();
        ServiceHelper.GetCategories(session.getSelectedAccount().getPlainAccessToken(),
                session.getSelectedLanguage().getCode(),
                contentGroup,
                activity,
                this);
    }

    @Override
    public void GetCategoriesComplete(final GetCategoriesResponse response) {
        Log.i(TAG, "Sync Helper GetCategoriesComplete");
        if (response.Success) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    categoryHashMap = GetCategoryHashMap(inProgressContentGroup);
                    for (apiCategory apiCategory : response.Categories.getCategories().values()) {
                        // Remove category from hashmap if exists
                        categoryHashMap.remove(apiCategory.getId());

                        Category existingCategory = DatabaseManager.getInstance().getCategory(apiCategory.getId());
                        Category category = ModelMapper.MapCategory(apiCategory, existingCategory);
                        if (existingCategory != null) {
                            DatabaseManager.getInstance().updateCategory(category);
                        } else {
                            if (category.getThumbFile() != null) {
                                DatabaseManager.getInstance().addFileRecord(category.getThumbFile());
                            }
                            DatabaseManager.getInstance().addCategory(category);
                        }
                    }
                    RemoveStaleCategories();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FetchMediaMetadata();
                        }
                    });
                }
            }).start();
        } else {
            Log.e(TAG, String.format("Unsuccessful response for GetCategoriesComplete: %s", response.errorMessage));
            if (progressListener != null) {
                progressListener.onError(response.responseCode, response.errorMessage);
            }
        }
    }

    private void FetchMediaMetadata() {
        Log.i(TAG, "Sync Helper FetchMediaMetadata");
        Session session = DatabaseManager.getInstance().getSession();
        List<String> languageCodes = getLanguageCodeList();

        Integer sdOrInternal = PreferencesHelper.GetIntegerPreference("preferencesStorage", -1);

        // Preference value 0 measures the external storage path. Any other value, including the -1
        // default when the preference is unset, measures the data directory. getFreeSpace returns
        // bytes.
        if (sdOrInternal == 0) {
            //SD Card
            File file = new File(StorageHelper.getExtStoragePath());
            storage = file.getFreeSpace();
        } else {
            //Phone Memory
            storage = Environment.getDataDirectory().getFreeSpace();
        }

        // Media and, when lead capture is enabled, conventions are requested one after another
        // without waiting. Their callbacks arrive independently and in no order fixed here. The
        // shared agenda is requested once media are persisted, so its media links find stored rows.
        ServiceHelper.GetMedia(session.getPlainAccessToken(),
                languageCodes,
                inProgressContentGroup,
                activity,
                this);

        if (activity.getResources().getBoolean(R.bool.enableLeadCapture)) {
            UpdateConvention();
        }
    }

    /**
     * Public so it can also be called on its own. The response is handled in
     * GetSharedAgendaComplete.
     */
    public void FetchSharedAgenda() {
        Log.i(TAG, "Sync Helper FetchSharedAgendaData");
        Session session = DatabaseManager.getInstance().getSession();
        ServiceHelper.GetSharedAgenda(session.getPlainAccessToken(), activity, this);
    }

    /**
     * Starts from the selected languages, then appends "en" when that resource flag is set, then
     * appends the device language if it is absent. For example, with fr and de selected, the flag
     * off and device "es", the result is [fr, de, es]. With device "fr", nothing is appended.
     */
    private List<String> getLanguageCodeList() {
        List<Language> languageList = DatabaseManager.getInstance().getSelectedLanguages();
        List<String> languageCodeList = new LinkedList<>();
        for (Language l : languageList) {
            languageCodeList.add(l.getCode());
        }
        if (activity.getResources().getBoolean(R.bool.forGraco) && !languageCodeList.contains("en")) {
            languageCodeList.add("en");
        }
        String deviceLang = Locale.getDefault().getLanguage();
        if (!languageCodeList.contains(deviceLang)) {
            languageCodeList.add(deviceLang);
        }
        return languageCodeList;
    }

    /**
     * mediaHashMap is built on the callback thread before either branch starts, so PersistMedia
     * always has a snapshot to remove ids from. The 10 percent report follows the start of the
     * background processing.
     */
    @Override
    public void GetMediaComplete(GetMediaResponse response) {
        Log.i(TAG, "Sync Helper GetMediaComplete");
        if (response.Success) {
            mediaHashMap = GetMediaHashMap(inProgressContentGroup);
            if (checkForUpdateOnly) {
                Log.i(TAG, "Sync Helper GetMediaComplete - moving to process media for updates");
                ProcessMediaResponseForUpdates(response.Medias.getMedia().values());
                if (progressListener != null) {
                    progressListener.onReportProgress(10, 0, 0.0f);
                }
            } else {
                Log.i(TAG, "Sync Helper Parsing media response and persisting media records");
                new PersistMediaTask().execute(response);
            }
        } else {
            Log.e(TAG, String.format("Unsuccessful response for GetMediaComplete: %s", response.errorMessage));
            if (progressListener != null) {
                progressListener.onError(response.responseCode, response.errorMessage);
            }
        }
    }

    /**
     * Sets hidden flags on the children of the given category, recursing through the tree; the
     * given category itself is not updated. A childless category returns -1 when it has no media
     * and a non-zero parent, and 0 otherwise. A category with children returns 0 when at least one
     * child returns 0, and -1 otherwise, whatever its own media. Example: A has children B (empty,
     * parent A) and C (one media); B gives -1 and is hidden, C gives 0 and is shown, and A returns
     * 0.
     */
    public static int letsgoTree(Category category) {
        List<Media> d;
        List<Category> c;

        d = DatabaseManager.getInstance().getMedia(category.getId());
        c = DatabaseManager.getInstance().getCategoriesMATE(category.getId());

        int i = -1;

        if ((d == null || d.size() == 0) && (c == null || c.size() == 0) && category.getParent_id() != 0) {
            i = -1;
        } else if (c != null && c.size() > 0) {
            for (int x = 0; x < c.size(); x++) {
                int num = letsgoTree(c.get(x));
                if (num == -1) {
                    c.get(x).setHidden(true);
                    DatabaseManager.getInstance().updateCategory(c.get(x));
                } else {
                    c.get(x).setHidden(false);
                    DatabaseManager.getInstance().updateCategory(c.get(x));
                    i = 0;
                }
            }
        } else {
            i = 0;
        }
        return i;
    }

    @Override
    public void GetSharedAgendaComplete(final GetSharedAgendaResponse response) {
        Log.i(TAG, "Sync Helper GetAgendaComplete");
        if (response.Success) {
            Log.i(TAG, "Sync Helper GetAgendaComplete - moving to process media for updates");
            // Every agenda of the group is deleted on the calling thread before the background
            // thread re-adds the ones from the response.
            DatabaseManager.getInstance().deleteAgendaForContentGroup(inProgressContentGroup);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (apiSharedAgenda apiSharedAgenda : response.sharedAgendas.getSharedAgendas()) {
                        Agenda sharedAgenda = ModelMapper.MapAgenda(apiSharedAgenda);

                        // Both sides are compared as decimal strings: an index of 7 and a group id
                        // of 7 both give "7". Agendas for other groups are skipped.
                        if ((Integer.toString(sharedAgenda.getIndex())).equals(Integer.toString(inProgressContentGroup.getId()))) {

                            DatabaseManager.getInstance().addAgenda(sharedAgenda);

                            // Remove pre-existing AgendaMedia and AgendaCategory records associated with this SharedAgenda
                            removeAssociateAgenda(sharedAgenda);

                            // The first media_count ids of the media array are linked, and each
                            // sort order is looked up by media id. Categories follow the same
                            // pattern below.
                            for (int n = 0; n < apiSharedAgenda.getMedia_count(); n++) {
                                AgendaMedia agendaMedia = new AgendaMedia();
                                agendaMedia.setAgenda(sharedAgenda);
                                agendaMedia.setMedia(DatabaseManager.getInstance().getMediaById(apiSharedAgenda.getMedia()[n]));
                                agendaMedia.setSortOrder(apiSharedAgenda.getMedia_sort().get(apiSharedAgenda.getMedia()[n]));
                                DatabaseManager.getInstance().addAgendaMedia(agendaMedia);
                            }

                            for (int n = 0; n < apiSharedAgenda.getCategory_count(); n++) {
                                AgendaCategory agendaCategory = new AgendaCategory();
                                agendaCategory.setAgenda(sharedAgenda);
                                agendaCategory.setCategory(DatabaseManager.getInstance().getCategory(apiSharedAgenda.getCategories()[n]));
                                agendaCategory.setSortOrder(apiSharedAgenda.getCategory_sort().get(apiSharedAgenda.getCategories()[n]));
                                DatabaseManager.getInstance().addAgendaCategory(agendaCategory);
                            }
                        }
                    }
                }
            }).start();
        } else {
            Log.e(TAG, String.format("Unsuccessful response for GetSharedAgendaComplete: %s", response.errorMessage));
            if (progressListener != null) {
                progressListener.onError(response.responseCode, response.errorMessage);
            }
        }
    }

    /**
     * Clears the media and category link rows of the given agenda, so the links added next are not
     * duplicated.
     */
    private void removeAssociateAgenda(Agenda agenda) {
        List<AgendaMedia> agendaMedia = DatabaseManager.getInstance().getMediasFromAgenda(agenda);
        List<AgendaCategory> agendaCategory = DatabaseManager.getInstance().getCategoryFromAgenda(agenda);
        Utility.PurgeAgendaMedia(agendaMedia);
        Utility.PurgeAgendaCategory(agendaCategory);
    }

    /**
     * Keyed by id, so removing the ids the server returns leaves only the rows it no longer lists.
     */
    private HashMap<Integer, Media> GetMediaHashMap(ContentGroup contentGroup) {
        HashMap<Integer, Media> mediaMap = new HashMap<Integer, Media>();
        List<Media> mediaList = DatabaseManager.getInstance().getMedia(contentGroup);
        for (Media media : mediaList) {
            mediaMap.put(media.getId(), media);
        }
        return mediaMap;
    }

    private HashMap<Integer, Category> GetCategoryHashMap(ContentGroup contentGroup) {
        HashMap<Integer, Category> categoryMap = new HashMap<Integer, Category>();
        List<Category> categoryList = DatabaseManager.getInstance().getCategories(contentGroup);
        for (Category category : categoryList) {
            categoryMap.put(category.getId(), category);
        }
        return categoryMap;
    }

    private HashMap<String, Convention> GetConventionHashMap(String account_id) {
        HashMap<String, Convention> conventionHashMap = new HashMap<String, Convention>();
        List<Convention> conventionList = DatabaseManager.getInstance().getConventions();
        for (Convention convention : conventionList) {
            conventionHashMap.put(convention.getConvention_id(), convention);
        }
        return conventionHashMap;
    }

    private HashMap<String, ConventionUser> GetConventionUserHashMap(String convention_id) {
        HashMap<String, ConventionUser> conventionUserHashMap = new HashMap<String, ConventionUser>();
        List<ConventionUser> conventionUserList = DatabaseManager.getInstance().getConventionUsers(convention_id);
        for (ConventionUser conventionUser : conventionUserList) {
            conventionUserHashMap.put(conventionUser.getUser_id(), conventionUser);
        }
        return conventionUserHashMap;
    }

    private HashMap<String, LeadField> GetLeadFieldHashMap(String convention_id) {
        HashMap<String, LeadField> conventionHashMap = new HashMap<String, LeadField>();
        List<LeadField> leadFieldList = DatabaseManager.getInstance().getLeadFieldsFromConvention(convention_id);
        for (LeadField leadField : leadFieldList) {
            conventionHashMap.put(leadField.getFormfield_id(), leadField);
        }
        return conventionHashMap;
    }

    private HashMap<String, LeadFieldOption> GetLeadFieldOptionHashMap(String convention_id) {
        HashMap<String, LeadFieldOption> conventionHashMap = new HashMap<String, LeadFieldOption>();
        List<LeadFieldOption> leadFieldOptionList = DatabaseManager.getInstance().getLeadFieldOptionsFromConvention(convention_id);
        for (LeadFieldOption leadFieldOption : leadFieldOptionList) {
            conventionHashMap.put(leadFieldOption.getOption_id(), leadFieldOption);
        }
        return conventionHashMap;
    }

    private HashMap<Integer, Agenda> GetSharedAgendaHashMap(ContentGroup contentGroup) {
        HashMap<Integer, Agenda> sharedAgendaMap = new HashMap<Integer, Agenda>();
        List<Agenda> sharedAgendaList = DatabaseManager.getInstance().getSharedAgendas(contentGroup);
        for (Agenda sharedAgenda : sharedAgendaList) {
            sharedAgendaMap.put(sharedAgenda.getAgenda_id(), sharedAgenda);
        }
        return sharedAgendaMap;
    }

    /**
     * Replaces one media row with the server version and decides whether it needs downloading. An
     * existing row keeps its seen flag, and its file records, category links and row are deleted
     * before the new ones are added. Each category link takes its sort order by the category id as
     * a string: category 12 reads key "12". New media are always queued. Existing media whose
     * stored file is missing from storage, or whose file name changed, are queued as well.
     */
    private void PersistMedia(apiMedia apiMedia, Media media) {
        mediaHashMap.remove(media.getId());
        Media existingMedia = DatabaseManager.getInstance().getMediaById(media.getId());
        if (existingMedia != null) {
            // Retain seen state
            media.setSeen(existingMedia.isSeen());
            Log.i(TAG, "Sync Helper deleting existing records");
            if (existingMedia.getFile() != null) DatabaseManager.getInstance().deleteFile(existingMedia.getFile());
            if (existingMedia.getThumbFile() != null) DatabaseManager.getInstance().deleteFile(existingMedia.getThumbFile());
            DatabaseManager.getInstance().deleteMediaCategories(existingMedia);
            DatabaseManager.getInstance().deleteMedia(existingMedia);
        }
        Log.i(TAG, "Sync Helper adding file records");
        if (media.getFile() != null)  DatabaseManager.getInstance().addFileRecord(media.getFile());
        if (media.getThumbFile() != null) DatabaseManager.getInstance().addFileRecord(media.getThumbFile());
        Log.i(TAG, "Sync Helper adding media record");
        DatabaseManager.getInstance().addMedia(media);
        Log.i(TAG, "Sync Helper adding categories");
        for (Integer categoryId : apiMedia.getCategories()) {
            Log.i(TAG, "Sync Helper adding category");
            MediaCategory mediaCategory = new MediaCategory();
            mediaCategory.setMedia(media);
            mediaCategory.setCategory(DatabaseManager.getInstance().getCategory(categoryId));
            mediaCategory.setSortOrder(apiMedia.getSort().get(String.valueOf(categoryId)));
            DatabaseManager.getInstance().addMediaCategory(mediaCategory);
        }
        if (existingMedia == null) {
            Log.i(TAG, String.format("Sync Helper adding new media to queue: %s", media.getTitle()));
            mediaToDownloadQueue.add(media);
        }
        boolean addedToQueue = false;
        boolean isValidFileToDownload = true;
        // A main file with an empty extension skips the missing and changed checks below.
        if (media.getFile() != null && media.getFile().getExt().equals("")) {
            isValidFileToDownload = false;
        }

        if (isValidFileToDownload) {
            // Only media that already had a stored file record can be queued as missing or
            // changed.
            boolean doesMediaRecordExist = (existingMedia != null && existingMedia.getFile() != null);
            boolean doesFileExist = Utility.DoesFileExist(apiMedia.getFile(), activity);
            boolean hasFileChanged = false;
            if (doesMediaRecordExist) {
                hasFileChanged = !getFileName(apiMedia.getFile()).equals(existingMedia.getFile().getFileName());
            }
            if (doesMediaRecordExist && !doesFileExist) {
                Log.i(TAG, String.format("Sync Helper adding missing media to queue: %s", media.getTitle()));
                // addedToQueue keeps media that are both missing and changed from being queued
                // twice.
                if (!addedToQueue) {
                    mediaToDownloadQueue.add(media);
                }
                addedToQueue = true;
            }
            if (doesMediaRecordExist && hasFileChanged) {
                Log.i(TAG, String.format("Sync Helper adding updated media to queue: %s", media.getTitle()));
                if (!addedToQueue) {
                    mediaToDownloadQueue.add(media);
                }
            }
        }
    }

    /**
     * Drops media whose files are already in storage, then queues the remaining media together
     * with every group's theme files, and starts downloading. When called from DoUpdates, the list
     * that is trimmed is the mediaToDownloadQueue field itself.
     */
    private void DownloadMediaUpdates(List<Media> mediaToDownloadQueue) {

        RemoveExistedMedia(mediaToDownloadQueue);

        Log.i(TAG, "Sync Helper Downloading media updates");
        AddMediaToDownloadQueue(mediaToDownloadQueue);
        DownloadNextFile();
    }

    /**
     * Full-sync download step. The queue is emptied first, then filled with group media not yet
     * stored, every category thumbnail, group theme and thumbnail files, and the account's theme
     * and header logos.
     */
    private void DownloadMediaFiles() {
        Log.i(TAG, "Sync Helper DownloadMediaFiles");
        downloadQueue = new LinkedList<>();

        List<Media> mediaList = DatabaseManager.getInstance().getMedia(inProgressContentGroup);
        RemoveExistedMedia(mediaList);

        AddMediaToDownloadQueue(mediaList);
        for (Category category: DatabaseManager.getInstance().getCategories()) {
            FileRecord file = category.getThumbFile();
            if (file != null) {
                AddFileToQueue(file);
            }
        }
        for (ContentGroup group : DatabaseManager.getInstance().getContentGroups()) {
            Theme theme = group.getTheme();
            if (theme != null && theme.getImage() != null) {
                AddFileToQueue(theme.getImage());
            }
            if (theme != null && theme.getBackground_image() != null) {
                AddFileToQueue(theme.getBackground_image());
            }
            if (group.getThumbImage() != null) {
                AddFileToQueue(group.getThumbImage());
            }
        }

        Session session = DatabaseManager.getInstance().getSession();

        // account theme logo file
        FileRecord themeLogo = session.getSelectedAccount().getThemeImageFile();
        if (themeLogo != null) {
            AddFileToQueue(themeLogo);
        }

        // header logo file
        FileRecord headerLogo = session.getSelectedAccount().getHeaderLogoFile();
        if (headerLogo != null) {
            AddFileToQueue(headerLogo);
        }

        DownloadNextFile();
    }

    /**
     * Every content group's theme and thumbnail files are queued first. A media item's main file
     * is queued only when the item has no link, and its thumbnail whenever one exists.
     */
    private void AddMediaToDownloadQueue(List<Media> mediaList) {
        for (ContentGroup group : DatabaseManager.getInstance().getContentGroups()) {
            Theme theme = group.getTheme();
            if (theme != null && theme.getImage() != null) {
                AddFileToQueue(theme.getImage());
            }
            if (theme != null && theme.getBackground_image() != null) {
                AddFileToQueue(theme.getBackground_image());
            }
            if (group.getThemeimage() != null) {
                AddFileToQueue(group.getThemeimage());
            }
            if (group.getThemebackground() != null) {
                AddFileToQueue(group.getThemebackground());
            }
            if (group.getThumbImage() != null) {
                AddFileToQueue(group.getThumbImage());
            }
        }

        for (Media media : mediaList) {
            FileRecord file = media.getFile();
            if (media.getLink() == null) {
                AddFileToQueue(file);
            }
            FileRecord thumbFile = media.getThumbFile();
            if (thumbFile != null) {
                AddFileToQueue(thumbFile);
            }
        }
    }

    /**
     * A file without a size leaves fileSize null and the total unchanged. DownloadNextFile then
     * passes "0" as its size.
     */
    private void AddFileToQueue(FileRecord file) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.fileURL = file.getDownloadURL();
        downloadInfo.fileName = file.getFileName();
        if (file.getSize() != null) {
            downloadInfo.fileSize = file.getSize();
            totalDownloadSize += file.getSize();
        }
        downloadQueue.add(downloadInfo);
    }

    /**
     * Pops one file and starts it on the thread pool, then calls itself until six downloads are
     * counted as running. For example, with 10 queued and none running, six start and four wait
     * for DownloadComplete to pull them. With an empty queue and nothing running, completion is
     * reported instead.
     */
    private void DownloadNextFile() {
        Log.i(TAG, "Sync Helper DownloadNextFile");
        if (downloadQueue.size() > 0) {
            DownloadInfo fileToDownload = downloadQueue.pop();
            DownloadFile downloadFile = new DownloadFile(activity, this);

            Integer fileSize = 0;
            if (fileToDownload.fileSize != null) {
                fileSize =  fileToDownload.fileSize;
            }

            // With this resource flag set, downloads start without checking the free storage
            // estimate.
            if(activity.getResources().getBoolean(R.bool.forToro)) {
                downloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{fileToDownload.fileURL,
                        fileToDownload.fileName,
                        Integer.toString(fileSize)});

                // number of current downloads increased by one
                concurrentDownloadsRunning++;

                // check if we are running less than 6 concurrent downloads
                if (concurrentDownloadsRunning < 6) {
                // if so, get the next file off the queue
                DownloadNextFile();
                }
            } else if ((storage - fileSize) > 0) {
                storage = storage - fileSize;

                downloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{fileToDownload.fileURL,
                        fileToDownload.fileName,
                        Integer.toString(fileSize)});

                // number of current downloads increased by one
                concurrentDownloadsRunning++;

                // check if we are running less than 6 concurrent downloads
                if (concurrentDownloadsRunning < 6) {
                    // if so, get the next file off the queue
                    DownloadNextFile();
                }
            } else {
                // The popped entry is not put back, and this call starts no more files.
                if (progressListener != null) {
                    progressListener.onSyncIncomplete(inProgressContentGroup);
                }
            }

        } else if (concurrentDownloadsRunning <= 0) {
            // Nothing queued and nothing running: the sync is done.
            DownloadComplete();
        }
    }

    /**
     * Removes entries through the iterator so the list can be changed during the loop. The
     * caller's list is modified in place.
     */
    private void RemoveExistedMedia(List<Media> mediaList) {
        Iterator<Media> iterator = mediaList.iterator();
        while (iterator.hasNext()) {
            Media media = iterator.next();
            if (Utility.DoesFileExist(media.getFile(), activity)) {
                iterator.remove();
                Log.i(TAG, String.format("Remove file %s from list since it is already in storage", media.getFile().getFileName()));
            }
        }
    }

    /**
     * Full-sync persistence off the UI thread. Progress is cast to int, so 4 items report 10, 32,
     * 55 and 77. onPostExecute runs on the UI thread, requests the shared agenda and starts every
     * download.
     */
    private class PersistMediaTask extends AsyncTask<GetMediaResponse, Integer, Long> {
        @Override
        protected Long doInBackground(GetMediaResponse... responses) {
            GetMediaResponse response = responses[0];
            float parsedCount = 0;
            float totalCount = response.Medias.getMedia().values().size();
            for (apiMedia apiMedia : response.Medias.getMedia().values()) {
                Log.d(TAG, String.format("Sync Activity Parsing media record: %s", apiMedia.getTitle()));
                Media media = ModelMapper.MapMedia(apiMedia);
                PersistMedia(apiMedia, media);
                int progress = (int) (parsedCount++ / totalCount * 90) + 10;
                publishProgress(progress);
            }
            RemoveStaleMedia();

            return 1L;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            Float syncProgress = (float) progress[0];
            Log.d(TAG, String.format("Sync Activity reporting progress: %f", syncProgress));
            if (progressListener != null) {
                progressListener.onReportProgress(syncProgress, 0, 0.0f);
            }
        }

        @Override
        protected void onPostExecute(Long result) {
            if (progressListener != null) {
                progressListener.onMetadataFetchComplete();
            }
            FetchSharedAgenda();
            DownloadMediaFiles();
        }
    }

    /**
     * Percentage of all known bytes: 2,000,000 of 10,000,000 gives 20. A report is sent only after
     * more than 1,048,576 bytes since the last one.
     */
    @Override
    public void ProgressUpdate(Integer percentage, Integer bytesRead) {
        numberOfBytesDownloaded += bytesRead;
        float syncProgress = ((float) numberOfBytesDownloaded / totalDownloadSize) * 100;
        if (progressListener != null && (numberOfBytesDownloaded - lastPublishedPoint) > 1048576) {
            progressListener.onReportProgress(syncProgress, numberOfBytesDownloaded, totalDownloadSize);
            lastPublishedPoint = numberOfBytesDownloaded;
        }
    }

    @Override
    public void DownloadComplete() {
        concurrentDownloadsRunning--;
        // DownloadNextFile also calls this method when nothing was queued or running. Completion
        // is reported once the counter is at or below zero with nothing queued. Otherwise another
        // file is pulled.
        if (concurrentDownloadsRunning <= 0 && downloadQueue.size() <= 0) {
            Log.i(TAG, "Sync Helper All files completely downloaded");
            // Posted to the UI thread because this method is also reached from download callbacks.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressListener != null) {
                        progressListener.onSyncComplete(inProgressContentGroup);
                    }
                }
            });
        } else {
            DownloadNextFile();
        }
    }

    public interface ProgressListener {
        /**
         * Percentage from 0 to 100, bytes downloaded so far and the total expected. Metadata steps
         * pass 0 and 0.0.
         */
        void onReportProgress(float progressPercentage, long bytesDownloaded, float totalBytes);

        void onMetadataFetchComplete();

        void onSyncComplete(ContentGroup inProgressContentGroup);

        /**
         * Called when the free storage estimate cannot fit the next file.
         */
        void onSyncIncomplete(ContentGroup inProgressContentGroup);

        void onError(String responseCode, String message);

        /**
         * Receives the number of media a check queued for download.
         */
        void onCheckForUpdatesComplete(int i);
    }
}
