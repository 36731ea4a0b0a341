/*
 * Drives the first-time content download screen through two phases. In the first, a chain of
 * service calls runs in order: languages, then language detail, then account detail, then
 * conventions, then content groups. Each completion handler stores its results in the database and
 * starts the next call. The chain is skipped when the intent already carries a content group id.
 * The user then picks a content group and, if needed, a storage location. syncContentGroup hands
 * the group to SyncHelper, whose progress listener drives the progress bar and finally opens
 * HomeActivity, or LoginActivity when any call fails.
 */
package com.valnotix.adr.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnotix.adr.R;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.ModelMapper;
import com.valnotix.adr.db.models.Account;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.db.models.Convention;
import com.valnotix.adr.db.models.ConventionUser;
import com.valnotix.adr.db.models.Language;
import com.valnotix.adr.db.models.LeadField;
import com.valnotix.adr.db.models.LeadFieldOption;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.db.models.Session;
import com.valnotix.adr.db.models.Theme;
import com.valnotix.adr.models.ContentListModel;
import com.valnotix.adr.models.SyncModel;
import com.valnotix.adr.service.ServiceHelper;
import com.valnotix.adr.service.apimodels.apiAccount;
import com.valnotix.adr.service.apimodels.apiContentGroup;
import com.valnotix.adr.service.apimodels.apiConvention;
import com.valnotix.adr.service.apimodels.apiConventionAdmin;
import com.valnotix.adr.service.apimodels.apiConventions;
import com.valnotix.adr.service.apimodels.apiFormFieldOptions;
import com.valnotix.adr.service.apimodels.apiFormFields;
import com.valnotix.adr.service.apimodels.apiLanguage;
import com.valnotix.adr.service.interfaces.IGetAccountDetailDelegate;
import com.valnotix.adr.service.interfaces.IGetContentGroupsDelegate;
import com.valnotix.adr.service.interfaces.IGetConventionDelegate;
import com.valnotix.adr.service.interfaces.IGetLanguageDetailDelegate;
import com.valnotix.adr.service.interfaces.IGetLanguagesDelegate;
import com.valnotix.adr.service.response.GetAccountDetailResponse;
import com.valnotix.adr.service.response.GetContentGroupsResponse;
import com.valnotix.adr.service.response.GetConventionResponse;
import com.valnotix.adr.service.response.GetLanguageDetailResponse;
import com.valnotix.adr.service.response.GetLanguagesResponse;
import com.valnotix.adr.util.CacheManager;
import com.valnotix.adr.util.Localizer;
import com.valnotix.adr.util.PreferencesHelper;
import com.valnotix.adr.util.StorageHelper;
import com.valnotix.adr.util.SyncHelper;
import com.valnotix.adr.util.enums.MediaMenuItems;
import com.valnotix.adr.views.SyncView;
import com.valnotix.adr.widgets.ContentTilesFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

/**
 * Registers itself as the delegate for every service call in the metadata chain, so each response
 * returns to one of the *Complete handlers below in the order the calls are started.
 */
public class SyncActivity extends FragmentActivity implements
        IGetLanguagesDelegate, IGetLanguageDetailDelegate, IGetAccountDetailDelegate, IGetContentGroupsDelegate, IGetConventionDelegate {

    private static final String TAG = "com.valnotix.appdataroom";
    /**
     * Indeterminate, non-cancelable dialog shown from onCreate while metadata is fetched;
     * checkStorage, GetContentGroupsComplete, onMetadataFetchComplete and onSyncFailed dismiss it.
     */
    private ProgressDialog pd;
    /**
     * Gates progress updates: stays FetchingMetadata until SyncHelper reports the metadata fetch
     * finished, and only DownloadingContent lets onReportProgress move the bar.
     */
    private CurrentState currentState;
    /**
     * Backing model for the SyncView; setting its theme color, content groups or progress is how
     * this activity updates the screen.
     */
    private SyncModel model;
    SyncHelper syncHelper;
    List<ContentGroup> contentGroups;
    private SyncView view;
    /**
     * Group the user is about to download; set by onGroupSelected and checkStorage, and read later
     * by onStorageSelected and onActivityResult, which run after the user answers a prompt.
     */
    private ContentGroup selectedContentGroup;

    /**
     * Set only when the useGroupSwitcher flag is on, so every use is null-checked.
     */
    FrameLayout groupPicker;

    private enum CurrentState {
        FetchingMetadata,
        DownloadingContent
    }

    /**
     * Receives the two user choices from SyncView: a content group first, then, when checkStorage
     * asks, a storage location. Storage 0 is the external path from StorageHelper, and 1 is the
     * device data directory.
     */
    private final SyncView.ViewListener viewListener = new SyncView.ViewListener() {
        @Override
        public void onStorageSelected(int storage) {

            Log.i(TAG, String.format("User select %d as storage", storage));
            // Stays 0 for any storage value other than 0 or 1, so only a group of size 0 or less
            // could pass the space check below.
            Long availableSpace = 0L;
            File dir = null;
            // Despite its name, true here means no external path exists; it forces the no-storage
            // branch below even though the size check might pass.
            boolean isOK = false;


            if (groupPicker != null) {
                groupPicker.setVisibility(View.GONE);
            }
            if(storage == 0) {

                if(StorageHelper.getExtStoragePath()==null){
                    isOK = true;
                }else {
                    if (android.os.Build.VERSION.SDK_INT >= 19) {

                        // getExternalFilesDirs is called only from API 19, the level that added
                        // it; the loop keeps the last entry whose path contains the external
                        // storage path, ignoring case.
                        File[] sdcards = getExternalFilesDirs(null);

                        if (sdcards != null) {
                            int c =0;
                            for (File sdcard : sdcards) {
                                if (sdcard != null && sdcard.getAbsolutePath().toLowerCase().contains(StorageHelper.getExtStoragePath().toLowerCase())) {
                                    Log.i(TAG, "LTY: it exists");
                                    dir = sdcards[c];
                                }
                                c++;
                            }
                            // No app-specific directory matched, so the path is built from the
                            // external root plus the sdcardDir resource and "files/".
                            if (dir == null) {
                                Log.i(TAG, "LTY: it doesn't exist");
                                dir = new File(StorageHelper.getExtStoragePath() + getResources().getString(R.string.sdcardDir) + "files/");
                            }
                        } else {
                            dir = new File(StorageHelper.getExtStoragePath() + getResources().getString(R.string.sdcardDir) + "files/");
                        }

                    } else {
                        // Below API 19 the directory is the external root plus sdcardDir, with no
                        // "files/" suffix.
                        String sdCardPath = StorageHelper.getExtStoragePath();
                        String sDirectory = getApplicationContext().getResources().getString(R.string.sdcardDir);
                        dir = new File(sdCardPath + sDirectory);
                    }

                    // An existing target directory is emptied before a new download; any failure
                    // is only printed, and the flow carries on.
                    if(dir.exists()){
                        try {
                            FileUtils.cleanDirectory(dir);
                        } catch (Exception ioe) {
                            ioe.printStackTrace();
                        }
                    }
                    // Free space is measured on the external root, not on the target directory.
                    File root2 = new File(StorageHelper.getExtStoragePath());
                    availableSpace = root2.getFreeSpace();
                }

            } else if(storage == 1) {
                File root = Environment.getDataDirectory();
                availableSpace = root.getFreeSpace();
            }

            // Proceeds only when the group fits, for example 500 MB against 2 GB free; otherwise
            // it shows a toast and reloads the group list so the user can choose again.
            if (selectedContentGroup.getSize() <= availableSpace && !isOK) {

                // Above API 19, a missing external directory must be created first. If mkdirs
                // fails and the directory still does not exist, the user is asked to grant a
                // folder through the system document-tree picker.
                if (storage == 0 && !dir.exists() && (Build.VERSION.SDK_INT > 19)) {
                    // mkdirs can return false when the directory already exists, so existence is
                    // checked again before treating it as a failure.
                    if (!dir.mkdirs()) {
                        if (!dir.exists()) {
                            Log.i(TAG, "LTY I AM HERE");
                            AlertDialog.Builder builder = new AlertDialog.Builder(SyncActivity.this);
                            builder.setTitle("WARNING");
                            builder.setMessage("Android OS version greater than 5.0 needs additional configuration. \n Create a directory below in your SD Card to be able to save on SD Card. \n YourSDCard/" + getResources().getString(R.string.sdcardDir) + "files/");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Request code 42 starts the folder picker; its answer arrives
                                    // in onActivityResult, which retries creating the directory.
                                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                    startActivityForResult(intent, 42);
                                }
                            });
                            builder.setCancelable(false);
                            builder.show();
                        } else {
                            // directory exists
                            PreferencesHelper.SaveIntegerPreference("preferencesStorage", storage);
                            // The storage choice is saved before the sync starts, so checkStorage
                            // skips the prompt next time.
                            syncContentGroup(selectedContentGroup);
                        }
                    } else {
                        PreferencesHelper.SaveIntegerPreference("preferencesStorage", storage);
                        syncContentGroup(selectedContentGroup);
                    }
                } else {
                    PreferencesHelper.SaveIntegerPreference("preferencesStorage", storage);
                    syncContentGroup(selectedContentGroup);
                }
            } else {
                Toast.makeText(getApplicationContext(), Localizer.Localize(Localizer.Keys.NO_STORAGE_AVAILABLE_LABEL), Toast.LENGTH_LONG).show();
                // Refills the model from the database so the view can present the groups again
                // after the failed choice.
                model.setContentGroups(DatabaseManager.getInstance().getContentGroups());
            }
        }

        // A picked group goes through checkStorage, which either starts the download or asks for a
        // storage location first.
        @Override
        public void onGroupSelected(ContentGroup group) {
            Log.i(TAG, "Sync Activity group selected");
            selectedContentGroup = group;
            checkStorage(group);
        }
    };

    /**
     * The view is destroyed after the superclass, as the last step of teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        view.destroy();
    }

    /**
     * Sets up the view, dialog and sync helper, then starts either the metadata chain or, when a
     * group id is passed in, goes straight to the storage check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "Entering Sync Activity");


        // The database must be initialised before the session is read on the next line and by
        // every handler afterwards.
        DatabaseManager.init(this);
        Session session = DatabaseManager.getInstance().getSession();
        model = new SyncModel();

        // Theme color precedence: account color if enabled, overridden by the forToro red,
        // overridden in turn by black for forSolar, because later calls replace earlier ones.
        if (session.getSelectedAccount() != null && getResources().getBoolean(R.bool.useThemeColorInSyncView)) {
            model.setThemeColor(session.getSelectedAccount().getTheme_color());
        }

        if (getResources().getBoolean(R.bool.forToro))
            model.setThemeColor(getResources().getString(R.string.toroRed));

        if(getResources().getBoolean(R.bool.forSolar)) {
            model.setThemeColor("000000");
        }


        // The useStandardProgressBarInSyncView flag chooses between two layouts that both inflate
        // to a SyncView.
        if (getResources().getBoolean(R.bool.useStandardProgressBarInSyncView)) {
            view = (SyncView) View.inflate(this, R.layout.sync_horizontal, null);
        } else {
            view = (SyncView) View.inflate(this, R.layout.sync, null);
        }
        view.setModel(model);
        view.setViewListener(viewListener);
        setContentView(view);

        // The picker frame starts hidden and is shown only by showPicker.
        if (getResources().getBoolean(R.bool.useGroupSwitcher)) {
            groupPicker = (FrameLayout) findViewById(R.id.content_frame1);
            groupPicker.setVisibility(View.GONE);
        }

        currentState = CurrentState.FetchingMetadata;

        // The progress listener must be attached before any call to FetchContent, because all
        // completion and failure routing goes through it.
        syncHelper = new SyncHelper(this);
        syncHelper.setProgressListener(progressListener);

        pd = new ProgressDialog(this);
        pd.setTitle(Localizer.Localize(Localizer.Keys.DownloadProgressLabel));
        pd.setMessage(Localizer.Localize(Localizer.Keys.PLEASE_WAIT_ALERT));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        // Not cancelable. It is dismissed in GetContentGroupsComplete on success, in
        // onMetadataFetchComplete, or when a call fails (onSyncFailed).
        pd.show();

        // Set the default last update time here.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Stores the current time as the last update check time when this screen opens.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastUpdateCheckTime", System.currentTimeMillis());
        editor.apply();

        // An id of 0, the default when the extra is absent, means no preselected group, so the
        // full metadata chain runs.
        int contentGroupId = getIntent().getIntExtra("contentGroupId", 0);

        if (contentGroupId != 0) {
            ContentGroup group = DatabaseManager.getInstance().getContentGroup(contentGroupId);
            this.checkStorage(group);

        } else {
            // First call of the chain; its answer arrives in GetLanguagesComplete.
            ServiceHelper.GetLanguages(session.getPlainAccessToken(), this, this);
        }
    }

    /**
     * Handles the answer from the document-tree picker. On RESULT_OK it locates the external files
     * directory the same way onStorageSelected does and creates it; any other result does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            File dir = null;

            File[] sdcards = getExternalFilesDirs(null);

            if (sdcards != null) {
                int c =0;
                for (File sdcard : sdcards) {
                    // Unlike the loop in onStorageSelected, entries are not null-checked here.
                    if (sdcard.getAbsolutePath().toLowerCase().contains(StorageHelper.getExtStoragePath().toLowerCase())) {
                        Log.i(TAG, "LTY: it exists");
                        dir = sdcards[c];
                    }
                    c++;
                }
                if (dir == null) {
                    Log.i(TAG, "LTY: it doesn't exist");
                    dir = new File(StorageHelper.getExtStoragePath() + getResources().getString(R.string.sdcardDir) + "files/");
                }
            } else {
                dir = new File(StorageHelper.getExtStoragePath() + getResources().getString(R.string.sdcardDir) + "files/");
            }

            // mkdirs returns false when the directory already exists, so exists() covers that
            // case; either way external storage (0) is saved and the download starts.
            if (dir.mkdirs() || dir.exists()) {
                // directory exists
                PreferencesHelper.SaveIntegerPreference("preferencesStorage", 0);
                syncContentGroup(selectedContentGroup);
            } else {
                Toast.makeText(getApplicationContext(), "Cannot access your directory", Toast.LENGTH_LONG).show();
                // Creation failed, so the storage choice is offered again.
                view.showStorageOptions();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled.
    }

    /**
     * Shows the group picker frame and puts a fresh tiles fragment with weight 0 into
     * fragmentContainer; a tile tap reaches onGroupSelected through contentTilesListener.
     */
    public void showPicker()
    {
        ((FrameLayout)findViewById(R.id.content_frame1)).setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ContentTilesFragment frag = getContentTilesFragment(0);
        ft.replace(R.id.fragmentContainer, frag);
        ft.commit();
    }

    /**
     * A stored preference of -1 means no storage has been chosen yet. Devices where StorageHelper
     * reports internal media get internal storage (1) without a prompt; the others see the storage
     * options. Any stored value skips straight to the download.
     */
    private void checkStorage(ContentGroup contentGroup) {

        selectedContentGroup = contentGroup;

        boolean hasInternal = StorageHelper.isMediaInternal(getApplicationContext());
        int preferenceStorage = PreferencesHelper.GetIntegerPreference("preferencesStorage", -1);

        if (groupPicker != null) {
            groupPicker.setVisibility(View.GONE);
        }

        // For example, on the first run with internal media, 1 is saved and the sync starts; with
        // no internal media, the dialog is dismissed so the storage options can be seen.
        if (preferenceStorage == -1) {
            if (hasInternal) {
                PreferencesHelper.SaveIntegerPreference("preferencesStorage", 1);
                syncContentGroup(contentGroup);
            } else {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                view.showStorageOptions();
            }
        } else {
            syncContentGroup(contentGroup);
        }

    }

    /**
     * Records the chosen group as the account's selected group and stamps its download time before
     * SyncHelper fetches its content.
     */
    private void syncContentGroup(ContentGroup contentGroup) {
        // Make sure our currently selected account and content group are the correct values

        Account account = DatabaseManager.getInstance().getSession().getSelectedAccount();
        // The account and group are saved before the cache refresh, so the refreshed session sees
        // the new selection when FetchContent and the listener read it.
        account.setSelectedContentGroup(contentGroup);
        DatabaseManager.getInstance().updateAccount(account);

        contentGroup.setLastDownload(System.currentTimeMillis());
        DatabaseManager.getInstance().updateContentGroup(contentGroup);

        // The cached session is reloaded so that code reading it during the download sees the
        // group just saved.
        CacheManager.getInstance().RefreshCurrentSession();

        // Polaris builds show the download label while content is fetched.
        if (getResources().getBoolean(R.bool.forPolaris)) {
            ((TextView) view.findViewById(R.id.downloadLabel)).setVisibility(View.VISIBLE);
        }

        // From here, progress and the outcome arrive only through progressListener.
        syncHelper.FetchContent(contentGroup);
    }

    ////////////////////////////////////////////////////////////////////////////
    // progress listener

    private final SyncHelper.ProgressListener progressListener = new SyncHelper.ProgressListener() {

        // Never reassigned in this listener; onSyncComplete stores it, onSyncIncomplete stores
        // false.
        boolean didComplete = true;

        // Progress reported while still fetching metadata, or above 100, is dropped, so the bar
        // moves only during the content download.
        @Override
        public void onReportProgress(float progressPercent, long downloadedBytes, float totalBytes) {
            if (SyncActivity.this.currentState == CurrentState.DownloadingContent && progressPercent <= 100) {
                model.setSyncProgress(progressPercent);
            }
        }

        // Marks the session's selected group as not fully downloaded and logged in, then leaves
        // for HomeActivity anyway.
        @Override
        public void onSyncIncomplete(ContentGroup contentGroup) {
            Session session = DatabaseManager.getInstance().getSession();
            session.setLoggedIn(true);
            // The group is reread from the session rather than taken from the parameter, matching
            // what syncContentGroup stored.
            ContentGroup group = session.getSelectedAccount().getSelectedContentGroup();
            group.setDownloadComplete(false);
            DatabaseManager.getInstance().updateContentGroup(group);
            DatabaseManager.getInstance().updateSession(session);

            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(intent);
            finish();
        }

        // Marks the session's selected group with didComplete, saves it together with the
        // logged-in session, optionally passes the category trees to SyncHelper, then opens
        // HomeActivity and closes this screen.
        @Override
        public void onSyncComplete(ContentGroup group) {
            Session session = DatabaseManager.getInstance().getSession();
            session.setLoggedIn(true);
            ContentGroup group2 = session.getSelectedAccount().getSelectedContentGroup();
            group2.setDownloadComplete(didComplete);
            DatabaseManager.getInstance().updateContentGroup(group2);
            DatabaseManager.getInstance().updateSession(session);

            // With hideEmptyCategories on, each top-level category of the selected group is passed
            // to SyncHelper.letsgoTree before leaving.
            if (SyncActivity.this.getResources().getBoolean(R.bool.hideEmptyCategories)){
                List<Category> parentCategories = DatabaseManager.getInstance().getParentCategories(DatabaseManager.getInstance().getSession().getSelectedAccount().getSelectedContentGroup());
                for(Category cat: parentCategories) {
                    SyncHelper.letsgoTree(cat);
                }
            }

            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onCheckForUpdatesComplete(int updatesAvailable) {
        }

        // Ends the metadata phase: the waiting dialog goes and progress reports start reaching the
        // model.
        @Override
        public void onMetadataFetchComplete() {
            pd.dismiss();
            SyncActivity.this.currentState = CurrentState.DownloadingContent;
        }

        // Every SyncHelper error ends in the same failure path as a failed service call; the error
        // code itself is not used.
        @Override
        public void onError(String errorCode, String errorDescription) {
            onSyncFailed(errorDescription);
        }
    };

    /**
     * A call the sync needs failed: the progress dialog goes, the user is told, and the app goes
     * back to the log-in screen to try again, since this screen cannot be left otherwise.
     */
    private void onSyncFailed(String message) {
        Log.i(TAG, "Sync failed: " + message);
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        // Falls back to the localized download error text when the server message is null or
        // empty.
        Toast.makeText(this, message != null && !message.isEmpty() ? message : Localizer.Localize(Localizer.Keys.DOWNLOAD_ERROR), Toast.LENGTH_LONG).show();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    ////////////////////////////////////////////////////////////////////////////
    // all the response handlers

    @Override
    public void GetLanguagesComplete(GetLanguagesResponse response) {
        // Every language is stored locally, and the one whose code equals the device locale's
        // language is chosen for the detail call.
        Log.i(TAG, "Sync Activity GetLanguagesComplete");
        // A failed response ends the chain here, so none of the later calls run.
        if (!response.Success) {
            onSyncFailed(response.errorMessage);
            return;
        }
        // Locale.getLanguage returns a code such as "fr"; this only matches when the server uses
        // the same form.
        String localLanguage = Locale.getDefault().getLanguage();
        // Default when no language matches; for example, a German device with no "de" entry
        // requests "en".
        String countryCode = "en";
        apiLanguage deviceLanguage = null;
        Collection<apiLanguage> languages = response.Languages.getLanguages().values();

        for (apiLanguage language : languages) {
            Language newLanguage = ModelMapper.MapLanguage(language);
            DatabaseManager.getInstance().addLanguage(newLanguage);

            if (language.getCode().equals(localLanguage)) {
                deviceLanguage = language;
            }
        }

        Session session = DatabaseManager.getInstance().getSession();

        if (deviceLanguage != null) {
            countryCode = deviceLanguage.getCode();
        }

        // Second call of the chain; it continues in GetLanguageDetailComplete.
        ServiceHelper.GetLanguageDetail(countryCode, session.getPlainAccessToken(), this, this);
    }

    @Override
    public void GetLanguageDetailComplete(GetLanguageDetailResponse response) {
        Log.i(TAG, "Sync Activity GetLanguageDetailComplete");
        if (!response.Success) {
            onSyncFailed(response.errorMessage);
            return;
        }
        Session session = DatabaseManager.getInstance().getSession();

        // The language must already exist from GetLanguagesComplete, since the detail is mapped
        // onto the stored record.
        Language language = DatabaseManager.getInstance().getLanguage((Integer) response.Language.getId());
        ModelMapper.MapLanguage(language, response.Language);
        DatabaseManager.getInstance().updateLanguage(language);

        // The selected language saved here supplies the code GetConventionComplete later uses to
        // request content groups.
        session.setSelectedLanguage(language);
        DatabaseManager.getInstance().updateSession(session);


        ServiceHelper.GetAccountDetail(language.getCode(), session.getPlainAccessToken(), this, this);
    }

    /**
     * Maps the account and stores its theme and header image file records, copies the stored
     * access token over, attaches the user and role ids, saves it, and starts the convention call.
     */
    @Override
    public void GetAccountDetailComplete(GetAccountDetailResponse response) {

        Log.i(TAG, "Sync Activity GetAccountDetailComplete");
        if (response.Success) {
            apiAccount newAccount = response.Account;
            Account account = ModelMapper.MapAccount(newAccount);
            if(account.getThemeImageFile()!=null)
                DatabaseManager.getInstance().addFileRecord(account.getThemeImageFile());
            if(account.getHeaderLogoFile()!=null)
                DatabaseManager.getInstance().addFileRecord(account.getHeaderLogoFile());

            // The stored account's access token is copied onto the mapped account, so the update
            // keeps the token already in the database.
            Account databaseAccount = DatabaseManager.getInstance().getAccount(account.getId());
            if (databaseAccount != null) {
                account.setAccessToken(databaseAccount.getAccessToken());
            }

            // The user's id and role come from the response's user object, not from the account
            // object.
            account.setUser_id(response.User.getId());
            account.setRole_id(response.User.getRole_id());

            DatabaseManager.getInstance().updateAccount(account);
            // Now that the account is known, the screen's theme color can follow it.
            if (getResources().getBoolean(R.bool.useThemeColorInSyncView)) {
                model.setThemeColor(account.getTheme_color());
            }

            Session sess = DatabaseManager.getInstance().getSession();

            ServiceHelper.GetConvention(sess.getPlainAccessToken(), this, this);
        } else {
            Log.i(TAG, "unsuccessful response for GetAccountDetails from SyncActivity");
            onSyncFailed(response.errorMessage);
        }
    }

    /**
     * Upserts every convention with its users, form fields and field options. Unlike the other
     * handlers, a failed response only logs, and content groups are fetched either way.
     */
    @Override
    public void GetConventionComplete(GetConventionResponse response) {
        if (response.Success) {

            apiConventions conventionsList = response.conventionsList;
            // Arrays.asList wraps the array returned by getConventions for the loop.
            List<apiConvention> convList = Arrays.asList(conventionsList.getConventions());

            for (apiConvention c : convList) {
                Convention conv = ModelMapper.MapConvention(c);
                // Saved first, so the users, fields and options below link to a stored convention.
                // An existing convention keeps its local is_selected flag. A new one is read back
                // after insert before the update.
                Convention dbConvention = DatabaseManager.getInstance().getConvention(conv.getConvention_id());
                // A new convention is inserted and read back, so conv carries the stored record
                // and its id.
                if (dbConvention == null) {
                    DatabaseManager.getInstance().addConvention(conv);
                    conv = DatabaseManager.getInstance().getConvention(conv.getConvention_id());
                }
                // An existing convention's local id and selection flag are carried onto the mapped
                // copy, so the final update keeps them.
                if (dbConvention != null) {
                    conv.setId(dbConvention.getId());
                    conv.setIs_selected(dbConvention.getIs_selected());
                }

                // Each admin is looked up by user id alone; a missing one is inserted and read
                // back, and then every one is updated.
                ArrayList<ConventionUser> conventionUsers = new ArrayList<>();
                Collection<apiConventionAdmin> apiConventionAdmins = c.getUsers().values();
                for (apiConventionAdmin admin : apiConventionAdmins) {
                    ConventionUser x = ModelMapper.MapConventionUser(conv, admin);
                    ConventionUser y = DatabaseManager.getInstance().getConventionUser(x.getUser_id());
                    if (y == null) {
                        DatabaseManager.getInstance().addConventionUser(x);
                        x = DatabaseManager.getInstance().getConventionUser(x.getUser_id());
                    }
                    DatabaseManager.getInstance().updateConventionUser(x);
                    conventionUsers.add(x);
                }
                conv.setUsers(conventionUsers);

                // Form fields are keyed by convention id plus form field id, using the same
                // insert, read back and update pattern.
                ArrayList<LeadField> leadFields = new ArrayList<>();
                List<apiFormFields> apiFormFields = c.getForm_fields();
                for (apiFormFields f : apiFormFields) {
                    LeadField x = ModelMapper.MapLeadField(conv,f);
                    LeadField y = DatabaseManager.getInstance().getLeadField(x.getLead_capture_convention_id(),x.getFormfield_id());
                    if(y == null){
                        DatabaseManager.getInstance().addLeadField(x);
                        x = DatabaseManager.getInstance().getLeadField(x.getLead_capture_convention_id(),x.getFormfield_id());
                    }
                    DatabaseManager.getInstance().updateLeadField(x);
                    leadFields.add(x);
                }
                conv.setLeadFields(leadFields);

                ArrayList<LeadFieldOption> leadFieldOptions = new ArrayList<>();
                List<apiFormFieldOptions> apiFormFieldOptions = c.getForm_field_options();
                for (apiFormFieldOptions f : apiFormFieldOptions) {
                    LeadFieldOption x = ModelMapper.MapLeadFieldOption(conv, f);
                    // Only options whose form field id is the string "0" are stored and attached;
                    // all other options in the response are skipped.
                    if(x.getFormfield_id().equals("0")) {
                        LeadFieldOption y = DatabaseManager.getInstance().getLeadFieldOption(x.getLead_capture_convention_id(),x.getFormfield_id(),x.getOption_id());
                        if(y == null){
                            DatabaseManager.getInstance().addLeadFieldOption(x);
                            x = DatabaseManager.getInstance().getLeadFieldOption(x.getLead_capture_convention_id(),x.getFormfield_id(),x.getOption_id());
                        }
                        DatabaseManager.getInstance().updateLeadFieldOption(x);
                        leadFieldOptions.add(x);
                    }
                }
                conv.setLeadFieldOptions(leadFieldOptions);



                // The convention is updated last, carrying the user, field and option lists
                // gathered above.
                DatabaseManager.getInstance().updateConvention(conv);

            }
        } else {
            Log.i(TAG, "Unsuccessful response for GetConvention");
        }

        // Reads the language code saved in GetLanguageDetailComplete to request the content
        // groups.
        Session session = DatabaseManager.getInstance().getSession();
        String languageCode = session.getSelectedLanguage().getCode();
        ServiceHelper.GetContentGroups(languageCode, session.getPlainAccessToken(), this, this);
    }

    /**
     * Stores each returned content group with its theme, then shows the dialog-free group list; a
     * failure goes to onSyncFailed.
     */
    @Override
    public void GetContentGroupsComplete(GetContentGroupsResponse response) {

        Log.i(TAG, "Sync Activity GetContentGroupsComplete");
        if (response.Success) {

            Account account = DatabaseManager.getInstance().getSession().getSelectedAccount();
            Collection<apiContentGroup> apiContentGroups = response.Groups.getGroups().values();

            // Each group is mapped against the selected account, so the stored groups belong to
            // that account.
            for (apiContentGroup c : apiContentGroups) {
                ContentGroup group = ModelMapper.MapContentGroup(c, account);

                Theme theme = group.getTheme();
                // A theme image is stored as a file record and used as both the group's theme
                // image and its thumbnail; a background image is stored and set separately.
                if(theme != null) {
                    if(theme.getImage() != null) {
                        DatabaseManager.getInstance().addFileRecord(theme.getImage());
                        group.setThemeimage(theme.getImage());
                        group.setThumbImage(theme.getImage());
                    }
                    if(theme.getBackground_image() != null) {
                        DatabaseManager.getInstance().addFileRecord(theme.getBackground_image());
                        group.setThemebackground(theme.getBackground_image());
                    }

                    // addTheme returns the stored theme, which replaces the mapped one before the
                    // group is saved.
                    theme = DatabaseManager.getInstance().addTheme(theme);
                    group.setTheme(theme);
                }

                DatabaseManager.getInstance().addContentGroup(group);
            }

            // The model receives every group in the database, not only those in this response.
            List<ContentGroup> DBgroups = DatabaseManager.getInstance().getContentGroups();

            // Dismissed here because metadata fetching is over until the user picks a group.
            pd.dismiss();

            model.setContentGroups(DBgroups);

        } else {
            Log.i(TAG, "unsuccessful response for GetContentGroups");
            onSyncFailed(response.errorMessage);
        }
    }

    // Builds the content tiles fragment used by the group picker

    private ContentTilesFragment getContentTilesFragment(float fragWeight) {
        // Builds a tiles model for picking a group: header shown without its plus button, no left
        // button or back image, group picker on.
        ContentTilesFragment frag = new ContentTilesFragment();
        ContentListModel listModel = new ContentListModel();
        listModel.setThemeColor(getResources().getString(R.string.themeColor));
        listModel.setShowHeader(true);
        listModel.setShowHeaderPlus(false);
        listModel.setFragmentWeight(fragWeight);
        // Delete and Send are removed from the media menu shown in these tiles.
        listModel.addExcludedMediaMenuItem(MediaMenuItems.Delete);
        listModel.addExcludedMediaMenuItem(MediaMenuItems.Send);
        listModel.setFollowUpShowX(false);
        listModel.setShowGroupPicker(true);
        listModel.setShowButtonLeft(false);
        listModel.setShowBackImage(false);
        // A category id of -1 goes to the tiles model together with the full group list from the
        // database.
        listModel.setCategoryID(-1);


        listModel.setContentGroups(DatabaseManager.getInstance().getContentGroups());

        frag.setModel(listModel);
        frag.setViewListener(contentTilesListener);
        return frag;
    }

    /**
     * Only the content group callback does anything: it forwards to onGroupSelected so a tile tap
     * follows the same storage check and download path. All other tile events are ignored.
     */
    public final ContentTilesFragment.ViewListener contentTilesListener = new ContentTilesFragment.ViewListener() {
        @Override
        public void onContentSelected(ContentGroup contentGroup) {
            viewListener.onGroupSelected(contentGroup);
        }

        @Override
        public void onContentSelected(Media media) {
        }

        @Override
        public void onContentSelected(Category category) {
        }

        @Override
        public void onFollowUpSelected(Media media) {
        }

        @Override
        public void onHeaderButtonLeftClicked() {
        }

        @Override
        public void onHeaderPlusClicked() {
        }

        @Override
        public void onHeaderButtonRightClicked(View anchor) {
        }

        @Override
        public void onMediaMenuItemClicked(MediaMenuItems menuItem, Media media) {
        }

        @Override
        public void breadCrumbPressed(int categoryID) {
        }
    };

}
