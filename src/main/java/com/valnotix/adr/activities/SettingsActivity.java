/*
 * Drives a settings screen: it loads a settings model from the database, preferences and localized
 * labels, hands it to a settings fragment, and reacts to the fragment's events through a view
 * listener. Content actions such as changing group, checking for updates or downloading go through
 * a sync helper, and its progress listener writes the results back into the same model, the
 * database and the cached session. Storage moves and deletions run on plain threads behind a
 * non-cancellable progress dialog. The model, the label map, the progress dialog and the sync
 * helper are shared by all of these paths. Each long action locks the screen orientation until its
 * dialog is dismissed or the path resets it.
 */
package com.valnotix.adr.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valnotix.adr.R;
import com.valnotix.adr.adapters.SlideAdapter;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Account;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.db.models.Convention;
import com.valnotix.adr.db.models.Language;
import com.valnotix.adr.db.models.Session;
import com.valnotix.adr.models.SettingsModel;
import com.valnotix.adr.models.SideMenuItem;
import com.valnotix.adr.util.CacheManager;
import com.valnotix.adr.util.Localizer;
import com.valnotix.adr.util.MenuHelper;
import com.valnotix.adr.util.PreferencesHelper;
import com.valnotix.adr.util.StorageHelper;
import com.valnotix.adr.util.SyncHelper;
import com.valnotix.adr.util.Utility;
import com.valnotix.adr.widgets.SettingsFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class SettingsActivity extends BaseFragmentContainerActivity {
	private final static String TAG = "com.valnotix.appdataroom";
	/**
	 * Cleared whenever a progress dialog locks the orientation, and set back to true when a sync,
	 * update-check or error callback arrives.
	 */
	private boolean orientationChangeAllowed = true;

	// UI
	private ProgressBar loadingProgressBar;
	private View view;

	// Model
	private SettingsModel model;

	// Misc
	private SyncHelper syncHelper;

	private SettingsFragment settingsFragment;
	private ProgressDialog progressDialog;
	public ArrayList<SideMenuItem> sideMenuItems = new ArrayList<SideMenuItem>();
	/**
	 * Maps short keys to localized strings. Both initialization paths refill it and pass it to the
	 * model, and the progress dialogs read their titles and messages from it.
	 */
	HashMap<String, String> strLabel = new HashMap<String, String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// DatabaseManager.init has to run before getInstance() is used, here and in the loading
		// task.
		DatabaseManager.init(this);
		Session session = DatabaseManager.getInstance().getSession();
		setHeaderImage(session);
		// The inflated view is kept in a field because both initializers look up the spinner in
		// it, and the non-threaded one calls setContentView with it again.
		view = View.inflate(this, R.layout.home, null);
		setContentView(view);
		initializeSideMenu(R.id.sideMenuContainer);
		// Only starts the background load; the fragment is attached later, in
		// LoadTask.onPostExecute.
		initializeSettings();
		syncHelper = new SyncHelper(this);
		// The listener registered here receives all download, update-check and error callbacks
		// handled at the end of the class.
		syncHelper.setProgressListener(progressListener);

	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}
	/**
	 * Builds the same model and label map as LoadTask, but synchronously on the calling thread,
	 * and shows the fragment at once when the activity is active; database and localizer reads
	 * block the caller until they return.
	 */
	public void initializeSettingsNonThread() {

		setContentView(view);

		loadingProgressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
		loadingProgressBar.setVisibility(View.VISIBLE);

		Session session = DatabaseManager.getInstance().getSession();
		model = new SettingsModel();
		// The theme color comes from a fresh database read of the group selected in the cached
		// session, while the name and last-updated text come from the database session's selected
		// group.
		model.setThemeColor(DatabaseManager.getInstance().getContentGroup(CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup().getId()).getThemecolor());
		model.setContentGroupName(Utility.trimTextInSquareBrackets(session.getSelectedAccount().getSelectedContentGroup().getName()));
		model.setNumberOfUpdates(0);

		model.setAutoUpdateEnabled(PreferencesHelper.GetBooleanPreference("preferencesAutoUpdate", true));
		model.setShowSalesforceIntegration(getResources().getBoolean(R.bool.showSalesforceIntegration));
		model.setContentGroupLastUpdated(getContentGroupLastUpdatedString(session.getSelectedAccount().getSelectedContentGroup()));
		model.setLanguages(DatabaseManager.getInstance().getLanguages());
		model.setStorageOption(StorageHelper.getStorageType());


		// The integration flag is true only for a non-null, non-empty token; a logout stores null,
		// which lands in the false branch.
		if (session.getSelectedAccount().getSalesforceToken() != null && !session.getSelectedAccount().getSalesforceToken().equals("")) {
			model.setSalesforceIntegration(true);
		} else {
			model.setSalesforceIntegration(false);
		}
		// Cleared first so keys from an earlier fill, such as the lead-capture ones when that flag
		// is now off, do not linger.
		strLabel.clear();
		strLabel.put("settingTitle", Localizer.Localize(Localizer.Keys.SettingsTitle));
		strLabel.put("lastUpdated", Localizer.Localize(Localizer.Keys.LAST_UPDATED_LABEL));
		strLabel.put("Alert", Localizer.Localize(Localizer.Keys.FilesToDownloadAlertTitle));
		strLabel.put("updates", Localizer.Localize(Localizer.Keys.UpdatesLabel));
		strLabel.put("currentGroup", Localizer.Localize(Localizer.Keys.CurrentGroupLabel));
		strLabel.put("changeGroup", Localizer.Localize(Localizer.Keys.ChangeGroupButton));
		strLabel.put("changeStorage", Localizer.Localize(Localizer.Keys.CHANGE_STORAGE_BUTTON));
		strLabel.put("selectLang", Localizer.Localize(Localizer.Keys.SELECT_LANGUAGE_BUTTON));
		strLabel.put("salesForce", Localizer.Localize(Localizer.Keys.SalesForceLoginButton));
		strLabel.put("moreLabel", Localizer.Localize(Localizer.Keys.MORE_LABEL));
		strLabel.put("storageLabel", Localizer.Localize(Localizer.Keys.STORAGE_LABEL));
		strLabel.put("langInfo", Localizer.Localize(Localizer.Keys.LANGUAGE_SELECTION_INFORMATION_LABEL));
		strLabel.put("langSelection", Localizer.Localize(Localizer.Keys.LANGUAGE_SELECTION_LABEL));
		strLabel.put("salesLabel", Localizer.Localize(Localizer.Keys.SalesForceLabel));
		strLabel.put("unavailable", Localizer.Localize(Localizer.Keys.SDCARD_UNAVAILABLE));
		strLabel.put("localLabel", Localizer.Localize(Localizer.Keys.LOCAL_STORAGE_LABEL));

		strLabel.put("sdLabel", Localizer.Localize(Localizer.Keys.SD_CARD_LABEL));
		strLabel.put("updateApp", Localizer.Localize(Localizer.Keys.UpdateAppButton));
		strLabel.put("updateCheck", Localizer.Localize(Localizer.Keys.UpdateCheckButton));
		
		strLabel.put("salesDisable", Localizer.Localize(Localizer.Keys.SALESFORCE_BCC_DISABLED_STATE));
		strLabel.put("selectContentGroup", Localizer.Localize(Localizer.Keys.SELECT_CONTENT_GROUP_TITLE));
		strLabel.put("downloadingStatus", Localizer.Localize(Localizer.Keys.DownloadingStatus));

		strLabel.put("pleaseWait", Localizer.Localize(Localizer.Keys.PLEASE_WAIT_ALERT));
		strLabel.put("switchingStorage", Localizer.Localize(Localizer.Keys.SWITCHING_STORAGE_GROUP));
		// The four lead-capture labels are added only when the enableLeadCapture resource is true.
		if (getResources().getBoolean(R.bool.enableLeadCapture)) {
			strLabel.put("leadLabel", Localizer.Localize(Localizer.Keys.LEAD_CAPTURE_LABEL));
			strLabel.put("leadToggle", Localizer.Localize(Localizer.Keys.LEAD_CAPTURE_TOGGLE_LABEL));
			strLabel.put("viewLead", Localizer.Localize(Localizer.Keys.VIEW_LEADS_BUTTON));
			strLabel.put("mapBadge", Localizer.Localize(Localizer.Keys.MAP_BADGE_BUTTON));
		}
		model.setTranslated(strLabel);
		// Inflate the fragment that will hold our views and pass it the
		// view listener and model
		settingsFragment = new SettingsFragment();
		settingsFragment.setViewListener(viewListener);
		settingsFragment.setModel(model);
		// The fragment is shown only while isActive() returns true.
		if (isActive()) {
			showNewFragment(settingsFragment, false);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 42 is the one the storage warning dialogs pass when they open the
		// document-tree picker. On success this checks the external directory and, if it exists,
		// runs the whole storage switch again; any other result goes to the base class.
		if (resultCode == Activity.RESULT_OK && requestCode == 42) {
			// Path is the external storage root, plus the sdcardDir resource, plus "files/", the
			// same fallback the storage switch uses.
			File file = new File(StorageHelper.getExtStoragePath() + getResources().getString(R.string.sdcardDir) + "files/");
			if (file.exists()) {
				viewListener.onChangeStorage();
			} else {
				Toast.makeText(getApplicationContext(), "Cannot access your directory", Toast.LENGTH_LONG).show();
				if (progressDialog != null)
					progressDialog.dismiss();
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// When the updateFastGroupSwitcher resource is true, the change_group item stays in the
		// menu but is hidden.
		if (getResources().getBoolean(R.bool.updateFastGroupSwitcher)) {
			menu.findItem(R.id.change_group).setVisible(false);
		}
		return true;
	}

	/**
	 * Hands the current model across a configuration change, where
	 * getLastCustomNonConfigurationInstance can return it; it is null if no load has assigned it
	 * yet.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return model;
	}

	/**
	 * Turns the time since the group's last download into a relative label using integer division,
	 * so values truncate. Example: 5,400,000 ms (90 minutes) fails the under-60,000 and
	 * under-3,600,000 tests and passes the under-86,400,000 test. It gives 5,400,000 / 3,600,000 =
	 * 1, followed by the localized hours and ago labels. A negative difference, from a timestamp
	 * in the future, falls into the first branch and reads "Just now"; a last download of 0 yields
	 * the days since the epoch.
	 */
	private String getContentGroupLastUpdatedString(ContentGroup selectedContentGroup) {

		String timeElapasedString;

		long milliseconds = System.currentTimeMillis() - selectedContentGroup.getLastDownload();
		if (milliseconds < 60 * 1000) 
		{		
			timeElapasedString = "Just now";
		} else if (milliseconds >= 60 * 1000 && milliseconds < 60 * 60 * 1000) {
			timeElapasedString = String.format("%s %s", Long.toString(milliseconds / (1000 * 60)), Localizer.Localize(Localizer.Keys.MINUTES_LABEL) + " " + Localizer.Localize(Localizer.Keys.AGO_LABEL));
		} else if (milliseconds >= 60 * 60 * 1000 && milliseconds < 24 * 60 * 60 * 1000) {
			timeElapasedString = String.format("%s %s", Long.toString(milliseconds / (1000 * 60 * 60)), Localizer.Localize(Localizer.Keys.HOURS_LABEL) + " " + Localizer.Localize(Localizer.Keys.AGO_LABEL));
		} else {
			timeElapasedString = String.format("%s %s", Long.toString(milliseconds / (1000 * 60 * 60 * 24)), Localizer.Localize(Localizer.Keys.DAYS_LABEL) + " " + Localizer.Localize(Localizer.Keys.AGO_LABEL));
		}

		return timeElapasedString;
	}

	/**
	 * Shows the spinner and starts LoadTask, which hides the spinner and attaches the fragment
	 * when it finishes.
	 */
	private void initializeSettings() {

		loadingProgressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
		loadingProgressBar.setVisibility(View.VISIBLE);
		
		LoadTask task = new LoadTask();
		task.execute();
	}

	private void updateNow() {
		// showProgressDialog sets change-group texts, which the next two lines replace with the
		// update-check title and downloading message. onSyncComplete later clears the sync flag
		// and dismisses the dialog.
		showProgressDialog();
		progressDialog.setTitle(strLabel.get("updateCheck"));
		progressDialog.setMessage(strLabel.get("downloadingStatus"));
		model.setSyncInProgress(true);
		Log.i(TAG, "Updating now");
		// Uses the content group selected in the cached session.
		syncHelper.DoUpdates(CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup());
	}

	@Override
	public void showProgressDialog() {
		// Locks the requested orientation to the current one while the non-cancellable dialog is
		// up, then shows a horizontal bar from 0 to 100.
		int currentOrientation = getResources().getConfiguration().orientation;
		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		orientationChangeAllowed = false;
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(strLabel.get("pleaseWait"));
		progressDialog.setTitle(strLabel.get("changeGroup"));
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.show();
		// The listener is attached after show(). It releases the orientation lock for this dialog
		// whenever anything dismisses it.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

			}
		});

	}

	/**
	 * Same as showProgressDialog except for the switching-storage title; the storage move and
	 * delete threads dismiss it when they finish.
	 */
	public void showDialogForSwitchingStorage() {
		int currentOrientation = getResources().getConfiguration().orientation;
		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		orientationChangeAllowed = false;
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(strLabel.get("pleaseWait"));
		progressDialog.setTitle(strLabel.get("switchingStorage"));
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.show();
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

			}
		});

	}

	@Override
	public void onConfigurationChanged(final Configuration config) {
		super.onConfigurationChanged(config);
	}

	// Ask the user whether to download the available updates now
	private void showUpdateNowDialog(int numberOfUpdates) {
		// This is the OnClickListener that will handle the user input of the
		// dialog.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Positive dismisses the dialog and starts the download through updateNow;
				// negative only dismisses it.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					updateNow();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);

		// The message and positive label are localized; the negative button uses a literal "No".
		builder.setMessage(Localizer.Localize(Localizer.Keys.FilesToDownloadAlertText)).setPositiveButton(Localizer.Localize(Localizer.Keys.OkButton), dialogClickListener).setNegativeButton("No", dialogClickListener).show();

	}
	@Override
	public void onResume() {
		super.onResume();
		if (model != null) {
			
		}
		
		// Highlights entry index 5 in both the side menu and the navigation drawer each time the
		// screen resumes.
		highlightSideMenuIndex(5);
		highlightDrawerNavigation(5);
	}

	/**
	 * Builds the settings model off the UI thread. doInBackground writes the outer model field and
	 * refills the shared label map directly, then returns that same model. onPostExecute, on the
	 * UI thread, assigns it again, hides the spinner and attaches a new fragment.
	 */
	private class LoadTask extends AsyncTask<String, Void, SettingsModel> {

		@Override
		protected SettingsModel doInBackground(String... urls) {

			Session session = DatabaseManager.getInstance().getSession();
			// Assigns the outer field immediately, so listener code that runs before onPostExecute
			// already sees this partly filled model.
			model = new SettingsModel();
			model.setThemeColor(DatabaseManager.getInstance().getContentGroup(CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup().getId()).getThemecolor());
			model.setContentGroupName(Utility.trimTextInSquareBrackets(session.getSelectedAccount().getSelectedContentGroup().getName()));
			model.setNumberOfUpdates(0);

			model.setAutoUpdateEnabled(PreferencesHelper.GetBooleanPreference("preferencesAutoUpdate", true));
			// Resource booleans and preferences are read here on the worker thread, along with the
			// database.
			model.setShowSalesforceIntegration(getResources().getBoolean(R.bool.showSalesforceIntegration));
			model.setContentGroupLastUpdated(getContentGroupLastUpdatedString(session.getSelectedAccount().getSelectedContentGroup()));
			model.setLanguages(DatabaseManager.getInstance().getLanguages());
			model.setStorageOption(StorageHelper.getStorageType());

			if (session.getSelectedAccount().getSalesforceToken() != null && !session.getSelectedAccount().getSalesforceToken().equals("")) {
				model.setSalesforceIntegration(true);
			} else {
				model.setSalesforceIntegration(false);
			}

			strLabel.clear();
			strLabel.put("settingTitle", Localizer.Localize(Localizer.Keys.SettingsTitle));
			strLabel.put("lastUpdated", Localizer.Localize(Localizer.Keys.LAST_UPDATED_LABEL));
			strLabel.put("Alert", Localizer.Localize(Localizer.Keys.FilesToDownloadAlertTitle));
			strLabel.put("updates", Localizer.Localize(Localizer.Keys.UpdatesLabel));
			strLabel.put("currentGroup", Localizer.Localize(Localizer.Keys.CurrentGroupLabel));
			strLabel.put("changeGroup", Localizer.Localize(Localizer.Keys.ChangeGroupButton));
			strLabel.put("changeStorage", Localizer.Localize(Localizer.Keys.CHANGE_STORAGE_BUTTON));
			strLabel.put("selectLang", Localizer.Localize(Localizer.Keys.SELECT_LANGUAGE_BUTTON));
			strLabel.put("salesForce", Localizer.Localize(Localizer.Keys.SalesForceLoginButton));
			strLabel.put("moreLabel", Localizer.Localize(Localizer.Keys.MORE_LABEL));
			strLabel.put("storageLabel", Localizer.Localize(Localizer.Keys.STORAGE_LABEL));
			strLabel.put("langInfo", Localizer.Localize(Localizer.Keys.LANGUAGE_SELECTION_INFORMATION_LABEL));
			strLabel.put("langSelection", Localizer.Localize(Localizer.Keys.LANGUAGE_SELECTION_LABEL));
			strLabel.put("salesLabel", Localizer.Localize(Localizer.Keys.SalesForceLabel));
			strLabel.put("unavailable", Localizer.Localize(Localizer.Keys.SDCARD_UNAVAILABLE));
			strLabel.put("localLabel", Localizer.Localize(Localizer.Keys.LOCAL_STORAGE_LABEL));

			strLabel.put("sdLabel", Localizer.Localize(Localizer.Keys.SD_CARD_LABEL));
			strLabel.put("updateApp", Localizer.Localize(Localizer.Keys.UpdateAppButton));
			strLabel.put("updateCheck", Localizer.Localize(Localizer.Keys.UpdateCheckButton));

			strLabel.put("salesDisable", Localizer.Localize(Localizer.Keys.SALESFORCE_BCC_DISABLED_STATE));
			strLabel.put("selectContentGroup", Localizer.Localize(Localizer.Keys.SELECT_CONTENT_GROUP_TITLE));
			strLabel.put("downloadingStatus", Localizer.Localize(Localizer.Keys.DownloadingStatus));

			strLabel.put("pleaseWait", Localizer.Localize(Localizer.Keys.PLEASE_WAIT_ALERT));
			strLabel.put("switchingStorage", Localizer.Localize(Localizer.Keys.SWITCHING_STORAGE_GROUP));
			if (getResources().getBoolean(R.bool.enableLeadCapture)) {
				strLabel.put("leadLabel", Localizer.Localize(Localizer.Keys.LEAD_CAPTURE_LABEL));
				strLabel.put("leadToggle", Localizer.Localize(Localizer.Keys.LEAD_CAPTURE_TOGGLE_LABEL));
				strLabel.put("viewLead", Localizer.Localize(Localizer.Keys.VIEW_LEADS_BUTTON));
				strLabel.put("mapBadge", Localizer.Localize(Localizer.Keys.MAP_BADGE_BUTTON));
			}
			model.setTranslated(strLabel);
			
			return model;
			
		}

		@Override
		protected void onPostExecute(SettingsModel model) {
			loadingProgressBar.setVisibility(View.GONE);
			SettingsActivity.this.model = model;
			// Inflate the fragment that will hold our views and pass it the
			// view listener and model
			settingsFragment = new SettingsFragment();
			settingsFragment.setViewListener(viewListener);
			settingsFragment.setModel(SettingsActivity.this.model);
			// If the activity is not active when loading ends, the fragment is built but this task
			// does not show it.
			if (isActive()) {
				showNewFragment(settingsFragment, false);
			}
		}
	}

	// Listen to the events generated by the view
	private SettingsFragment.ViewListener viewListener = new SettingsFragment.ViewListener() {

		@Override
		public void onUpdateNow() {
			
			// Starts a full download only with a network connection. Otherwise it toasts the
			// localized no-network and update-cancelled messages and does nothing else.
			if(Utility.isConnected(thisActivity))
			{
				updateNow();
			}
			else
			{
				Toast.makeText(activity, Localizer.Localize(Localizer.Keys.NETWORK_CONNECTION_REQUIRED_MESSAGE) + " " + Localizer.Localize(Localizer.Keys.UPDATE_CANCELLED), Toast.LENGTH_SHORT).show();
			}
		
		}

		@Override
		public void onCheckForUpdates() {
			
			if(Utility.isConnected(thisActivity))
			{
				// Sets the check-in-progress flag before calling the helper;
				// onCheckForUpdatesComplete clears it again.
				model.setCheckForUpdatesInProgress(true);
				Log.i(TAG, "Checking for updates");
				syncHelper.CheckForUpdates(CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup());
			}
			else
			{
				Toast.makeText(activity, Localizer.Localize(Localizer.Keys.NETWORK_CONNECTION_REQUIRED_MESSAGE) + " " + Localizer.Localize(Localizer.Keys.UPDATE_CANCELLED), Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void onShowPreferences() {

			startActivity(new Intent(activity, ADRPreferencesActivity.class));
		}

		@Override
		public void onChangeStorage() {
			
			 // Moves all app content between the internal files directory and the external path,
			 // depending on the stored storage type. It refuses when external storage isn't
			 // mounted or the SD card isn't reported available, and the else branch at the end
			 // shows the SD-unavailable toast.
			 Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && StorageHelper.isSDCardAvailable();
			if(isSDPresent)
			{
				
				int storage = StorageHelper.getStorageType();
				
				// Type 1 moves getFilesDir() outward, so its total size is compared with the SD
				// card's free space. Type 0 moves the external data inward, so its used size is
				// compared with internal free space. Either refusal only shows the two sizes in a
				// toast.
				if (storage == 1 && (FileUtils.sizeOfDirectory(getFilesDir()) > StorageHelper.getAvailableSizeOfSD()) ) {
					Toast.makeText(getApplicationContext(), "Used size: "+FileUtils.sizeOfDirectory(getFilesDir())+" Available size of SD: "+StorageHelper.getAvailableSizeOfSD(), Toast.LENGTH_LONG).show();
				}
				else if (storage == 0 && (StorageHelper.getAvailableSizeOfInternal() < StorageHelper.getUsedSizeOfPath(StorageHelper.getExtStoragePath()))) {
					Toast.makeText(getApplicationContext(), "Used size: "+StorageHelper.getUsedSizeOfPath(StorageHelper.getExtStoragePath())+" Available size of local: "+StorageHelper.getAvailableSizeOfInternal(), Toast.LENGTH_LONG).show();
				}
				else
				{
					showDialogForSwitchingStorage();
					// Runs on a background thread. Dialogs, toasts and model updates are posted
					// with runOnUiThread, while progress values are set on the dialog directly.
					new Thread() {
						@Override
						public void run() {

							progressDialog.setProgress(0);
							try {
								// Waits 1.5 seconds before reading the storage type and starting
								// the copy.
								sleep(1500);

								int storage = StorageHelper.getStorageType();
								// Type 1 copies internal files out to external storage, then
								// records type 0.
								if (storage == 1) {
									getFilesDir().toString();
									String sdcard = StorageHelper.getExtStoragePath();
									String sdcardDir = getApplicationContext().getResources().getString(R.string.sdcardDir);
									File file = null;

									// From KitKat on, the target is the last app-specific external
									// files directory whose path contains the external storage
									// root, compared case-insensitively. If none matches, or the
									// array is null, it falls back to root + sdcardDir + "files/".
									// Earlier versions use root + sdcardDir without the files
									// suffix.
									if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
										
										
										File[] dirs = SettingsActivity.this.getExternalFilesDirs(null);
										
										if (dirs != null) {

											int i = 0;
											for (File fil : dirs) {

												if (fil.getAbsolutePath().toLowerCase().contains(StorageHelper.getExtStoragePath().toLowerCase())) {
													file = dirs[i];
												}
												i++;
											}
											if (file == null) {
												file = new File(StorageHelper.getExtStoragePath() + getResources().getString(R.string.sdcardDir) + "files/");
											}
										} else {
											file = new File(StorageHelper.getExtStoragePath() + getResources().getString(R.string.sdcardDir) + "files/");
										}

									} else {
										file = new File(sdcard + sdcardDir);
									}

									if (!file.exists()) {
										// When the target can't be created, the dialog is
										// dismissed and a non-cancellable warning asks the user to
										// create the folder. Its OK button opens the document-tree
										// picker with request code 42, which onActivityResult
										// handles.
										if (!file.mkdirs()) {
											if (progressDialog != null)
												progressDialog.dismiss();
											AlertDialog.Builder dialog = new AlertDialog.Builder(SettingsActivity.this);
											dialog.setTitle("WARNING");
											dialog.setMessage("Android OS version greater than 5.0 needs additional configuration. \n Create a directory below in your SD Card to be able to save on SD Card. \n YourSDCard/"
													+ getResources().getString(R.string.sdcardDir) + "files/");
											dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {

													Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
													startActivityForResult(intent, 42);
												}
											});
											dialog.setCancelable(false);
											// The builder's dialog is shown on the UI thread
											// through this post.
											runOnUiThread(dialog::show);

										}
									}

									else {
										// An existing target is emptied before the copy, so files
										// from an earlier move do not remain in it.
										FileUtils.cleanDirectory(file);
									}
									// Stops here when the folder still doesn't exist, leaving the
									// stored type unchanged; the dialog was already dismissed
									// above.
									if (!file.exists()) {
										return;
									}

									Log.i(TAG, "Storage type: " + storage);
									int j = 0;

									// len is the number of entries in the internal files
									// directory; it drives the halfway mark and the empty check
									// below.
									int len = getFilesDir().listFiles().length;
									for (File f : getFilesDir().listFiles()) {
										try {

											// Each file goes into root + sdcardDir + "files/", and
											// that folder is created when first needed.
											File newFolder = new File(sdcard + sdcardDir + "files/");
											if (!newFolder.exists()) {
												newFolder.mkdirs();
											}

											// try-with-resources closes both streams even when the
											// copy throws.
											try (InputStream in = new FileInputStream(f.getAbsolutePath());
													OutputStream out = new FileOutputStream(sdcard + sdcardDir + "files/" + f.getName())) {

												// Copies in 1,024-byte chunks until read returns -1
												// at end of stream. The source is deleted only after
												// the copy block finishes without throwing.
												byte[] buffer = new byte[1024];
												int read;
												while ((read = in.read(buffer)) != -1) {
													out.write(buffer, 0, read);
												}

												// write the output file
												out.flush();
											}
											Log.i(TAG, "LTY file loc: " + f.getAbsolutePath().toString());

											// delete the original file
											new File(f.getAbsolutePath()).delete();

											j++;
											// Progress jumps to 50 once, when the moved count
											// reaches len / 2 by integer division. With 10 files
											// that is after the fifth; with a single file len / 2
											// is 0, so the mark is never hit.
											if (j == len / 2) {
												progressDialog.setProgress(50);
											}


										} catch (Exception e) {
											// A failing entry, such as a subdirectory that
											// FileInputStream can't open, is reported and stays in
											// place, and the loop goes on with the next one.
											e.printStackTrace();
											runOnUiThread(() -> Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_LONG).show());
										}
									}
									// The type switches to 0 when there was nothing to move or at
									// least one file moved; if every file failed, the stored type
									// stays 1.
									if (len == 0 || j > 0) {
										PreferencesHelper.SaveIntegerPreference("preferencesStorage", 0);
										runOnUiThread(() -> model.setStorageOption(0));
									}

								} else if (storage == 0) {
									// Type 0 copies the external files back into getFilesDir(),
									// then records type 1. The external folder is resolved the
									// same way as above but is not emptied first.
									getFilesDir().toString();
									String sdcard = StorageHelper.getExtStoragePath();
									String sdcardDir = getApplicationContext().getResources().getString(R.string.sdcardDir);
									File file = null;

									if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

										File[] dirs = SettingsActivity.this.getExternalFilesDirs(null);
										if (dirs != null) {

											int i = 0;
											for (File fil : dirs) {

												if (fil.getAbsolutePath().toLowerCase().contains(StorageHelper.getExtStoragePath().toLowerCase())) {
													file = dirs[i];
												}
												i++;
											}
											if (file == null) {
												file = new File(StorageHelper.getExtStoragePath() + getResources().getString(R.string.sdcardDir) + "files/");
											}
										} else {
											file = new File(StorageHelper.getExtStoragePath() + getResources().getString(R.string.sdcardDir) + "files/");
										}

									} else {
										file = new File(sdcard + sdcardDir);
									}
									if (!file.exists()) {
										if (!file.mkdirs()) {
											if (progressDialog != null)
												progressDialog.dismiss();
											AlertDialog.Builder dialog = new AlertDialog.Builder(SettingsActivity.this);
											dialog.setTitle("WARNING");
											dialog.setMessage("Android OS version greater than 5.0 needs additional configuration. \n Create a directory below in your SD Card to be able to save on SD Card. \n YourSDCard/"
													+ getResources().getString(R.string.sdcardDir) + "files/");
											dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {

													Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
													startActivityForResult(intent, 42);

												}
											});
											dialog.setCancelable(false);
											runOnUiThread(dialog::show);
										}

									}

									Log.i(TAG, "Storage type: " + storage);
									int j = 0;

									// Files are read from root + sdcardDir + "files". Each is
									// copied into getFilesDir() under the same name, then deleted,
									// with the same halfway mark and per-file error handling as
									// above.
									String dirPath = sdcard + sdcardDir + "files";

									int len = new File(dirPath).listFiles().length;

									File sdCardDir = new File(dirPath);

									for (File f : sdCardDir.listFiles()) {
										try {
											try (InputStream in = new FileInputStream(f.getAbsolutePath());
													OutputStream out = new FileOutputStream(getFilesDir().getAbsolutePath() + "/" + f.getName())) {

												byte[] buffer = new byte[1024];
												int read;
												while ((read = in.read(buffer)) != -1) {
													out.write(buffer, 0, read);
												}

												// write the output file
												out.flush();
											}
											Log.i(TAG, "LTY file loc: " + f.getAbsolutePath().toString());

											// delete the original file
											new File(f.getAbsolutePath()).delete();

											j++;
											if (j == len / 2) {
												progressDialog.setProgress(50);
											} 
										} catch (Exception e) {
											e.printStackTrace();
											runOnUiThread(() -> Toast.makeText(getApplicationContext(), "ERROR", Toast.LENGTH_LONG).show());
										}
									}
									// Here the type becomes 1 as soon as the loop ends, whatever
									// the per-file results were.
									PreferencesHelper.SaveIntegerPreference("preferencesStorage", 1);
									runOnUiThread(() -> model.setStorageOption(1));

								}
							} catch (Exception e) {
								// Any exception from the sleep or the body is logged here under a
								// literal tag; the dialog is still dismissed below.
								Log.e("tag", e.getMessage());
							}

							// Dismissing fires the listener that releases the orientation lock.
							progressDialog.dismiss();

						}
					}.start();
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(), Localizer.Localize(Localizer.Keys.SDCARD_UNAVAILABLE), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onConventionSelected(Convention convention) {

			// Marks the chosen convention selected and clears the previous selection of the same
			// account.
			convention.setIs_selected(true);
			Convention previouslySelectedConvention = DatabaseManager.getInstance().getSelectedConvention(convention.getAccount_id());
			if (previouslySelectedConvention != null) {
				previouslySelectedConvention.setIs_selected(false);
				DatabaseManager.getInstance().updateConvention(previouslySelectedConvention);
			}
			// The chosen convention is saved last, so re-picking the convention that was already
			// selected leaves it selected, not cleared.
			DatabaseManager.getInstance().updateConvention(convention);

			model.setSelected_convention(convention.getConvention_name());
			// Releases any orientation lock; no dialog is involved on this path.
			resetOrientation();
		}

		@Override
		public void onDeleteStorage() {
			// Deletes files from the storage directory on a background thread, behind the
			// switching-storage dialog. Files whose lowercased name contains thumb or theme are
			// kept. Only direct children are visited, and File.delete leaves non-empty directories
			// in place.
			showDialogForSwitchingStorage();

			new Thread() {
				public void run() {
					try {
						sleep(1500);
						// Progress is reset after the 1.5 second wait; no further progress is
						// reported.
						progressDialog.setProgress(0);

						int storage = StorageHelper.getStorageType();
						// With type 0, files are deleted only while external storage is mounted
						// and the SD card is available; any other type deletes without that check.
						if (storage == 0) {

							Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && StorageHelper.isSDCardAvailable();
							if(isSDPresent)
							{
								File path = StorageHelper.getStorageDir(getApplicationContext());

								for (File f : path.listFiles()) {
									try {
										// keep thumbnail and theme files
										if ((!f.getName().toLowerCase().contains("thumb") && (!f.getName().toLowerCase().contains("theme")))) {
											f.delete();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							

						} 
						else {
							File path = StorageHelper.getStorageDir(getApplicationContext());

							for (File f : path.listFiles()) {
								try {
									// keep thumbnail and theme files
									if ((!f.getName().toLowerCase().contains("thumb") && (!f.getName().toLowerCase().contains("theme")))) {
										f.delete();

									} 
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached after both success and a caught failure, and releases the
					// orientation lock through the dismiss listener.
					progressDialog.dismiss();
				}
			}.start();
			
			
			
		}

		// Unlocks orientation on paths that lock it without opening a dialog, or that end without
		// dismissing one.
		public void resetOrientation() {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		@Override
		public void onChangeGroup() {

			// Puts all accounts from the database into the model; onGroupSelected also calls it
			// when a new group won't fit.
			model.setAccounts(DatabaseManager.getInstance().getAccounts());
		}

		@Override
		public void onGroupSelected(ContentGroup contentGroup) {

			// Locks orientation first. The no-space, offline and recently-downloaded branches
			// release the lock with resetOrientation; the branches that start a fetch or check
			// rely on the listener callbacks.
			int orientation = SettingsActivity.this.getResources().getConfiguration().orientation;

			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

			
			// the content group has never been downloaded
			if (contentGroup.getLastDownload() == 0) {

				// A group that was never downloaded needs room for its full size before fetching,
				// and a null storage directory counts as no storage. Example: a group of
				// 500,000,000 bytes with 300,000,000 bytes free gets the no-storage toast.
				long freeSize = 0L;
				Boolean isSDPresent_1 = true;

				File file = StorageHelper.getStorageDir(getApplicationContext());

				if (file == null) {
					isSDPresent_1 = false;
				}

				else {
					freeSize = file.getFreeSpace();

				}
               
                if((contentGroup.getSize() > freeSize) || !isSDPresent_1)
				{
                	Toast.makeText(getApplicationContext(), Localizer.Localize(Localizer.Keys.NO_STORAGE_AVAILABLE_LABEL), Toast.LENGTH_LONG).show();
    				onChangeGroup();
    				resetOrientation();
				}
                else 
                {
                	if(Utility.isConnected(thisActivity))
    				{
    					// The account is not switched here. onSyncComplete selects the group and
    					// stamps its download time once the fetch finishes.
    					showProgressDialog();
    					model.setSyncInProgress(true);
    					model.setContentGroupName(contentGroup.getName());
    					syncHelper.FetchContent(contentGroup);
    					
    				}
    				else
    				{
    					Toast.makeText(activity, Localizer.Localize(Localizer.Keys.NETWORK_CONNECTION_REQUIRED_MESSAGE) + " group change cancelled", Toast.LENGTH_SHORT).show();
    					resetOrientation();
    				}
                }
				
				
			} else {
				// A group that was downloaded before is selected and saved right away, and the
				// cached session refreshed, whether or not an update check follows.
				Account account = CacheManager.getInstance().getCurrentSession().getSelectedAccount();
				account.setSelectedContentGroup(contentGroup);
				DatabaseManager.getInstance().updateAccount(account);
				CacheManager.getInstance().RefreshCurrentSession();
				
				// 14 * 24 * 3600 * 1000 = 1,209,600,000 ms, which fits in an int. Older groups get
				// an update check with a progress dialog; newer ones only trigger the broadcast.
				if (System.currentTimeMillis() - contentGroup.getLastDownload() > 14 * 24 * 3600 * 1000) // 2 weeks
				{
					if(Utility.isConnected(thisActivity))
					{
						showProgressDialog();
						model.setCheckForUpdatesInProgress(true);
						model.setContentGroupLastUpdated(getContentGroupLastUpdatedString(contentGroup));
						model.setContentGroupName(contentGroup.getName());
						syncHelper.CheckForUpdates(contentGroup);
						
					}
					else
					{
						Toast.makeText(activity, Localizer.Localize(Localizer.Keys.NETWORK_CONNECTION_REQUIRED_MESSAGE) + " " + Localizer.Localize(Localizer.Keys.UPDATE_CANCELLED), Toast.LENGTH_SHORT).show();
						resetOrientation();
					}
					

				} else {
					// The group-switch local broadcast goes to receivers registered for that
					// action and carries no extras.
					Intent intent = new Intent("group-switch");
					LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);

					model.setContentGroupLastUpdated(getContentGroupLastUpdatedString(contentGroup));
					model.setContentGroupName(contentGroup.getName());
					resetOrientation();
				}
			}
		}

		@Override
		public void onChangeAutoUpdate(boolean isChecked) {

			PreferencesHelper.SaveBooleanPreference("preferencesAutoUpdate", isChecked);
			// Reads the value back after saving, so the model reflects what the preferences store
			// returns, with true as the default.
			model.setAutoUpdateEnabled(PreferencesHelper.GetBooleanPreference("preferencesAutoUpdate", true));
		}

		@Override
		public void onSalesForceConnectionEstablished(String accessToken, String refreshToken, String instanceUrl) {

			// Stores the three values on the selected account of the database session and saves
			// it. The model flag set afterwards agrees with the token check done at load time.
			Account account = DatabaseManager.getInstance().getSession().getSelectedAccount();
			account.setSalesforceInstanceUrl(instanceUrl);
			account.setSalesforceRefreshToken(refreshToken);
			account.setSalesforceToken(accessToken);
			DatabaseManager.getInstance().updateAccount(account);
			model.setSalesforceIntegration(true);
		}

		@Override
		public void onSalesForceLogout() {

			// A null token makes the load-time check report the integration as off.
			Account account = DatabaseManager.getInstance().getSession().getSelectedAccount();
			account.setSalesforceInstanceUrl(null);
			account.setSalesforceRefreshToken(null);
			account.setSalesforceToken(null);
			DatabaseManager.getInstance().updateAccount(account);
			model.setSalesforceIntegration(false);
		}

		@Override
		public void onLanguagesSelected(SparseBooleanArray checkedItems) {

			// Pairs position i in checkedItems with position i in the model's language list and
			// saves only languages whose flag changed. It then starts a full update with the same
			// dialog as onUpdateNow, but without the connection check.
			List<Language> languages = model.getLanguages();
			for (int i = 0; i < checkedItems.size(); i++) {
				Language language = languages.get(i);
				if (language.getIsSelected() != checkedItems.valueAt(i)) {
					language.setIsSelected(checkedItems.valueAt(i));
					DatabaseManager.getInstance().updateLanguage(language);
				}
			}

			updateNow();
		}

	};

	/**
	 * Receives the sync helper's callbacks. Each writes its result into the shared model and,
	 * where needed, the database, the cached session and the progress dialog.
	 */
	private SyncHelper.ProgressListener progressListener = new SyncHelper.ProgressListener() {
		// Carries an incomplete result into the next onSyncComplete. onSyncIncomplete sets it to
		// false, and onSyncComplete writes its current value to the group before resetting it to
		// true.
		boolean didComplete = true;

		@Override
		public void onReportProgress(float percentage, long numberOfBytesDownloaded, float totalNumberOfBytes) {

			// The percentage drives both the model and the dialog bar, and the int cast truncates,
			// so 42.9 becomes 42.
			model.setProgress(percentage);

			if (progressDialog != null)
				progressDialog.setProgress((int) percentage);

			// The byte text is shown only when both counts are non-zero, with the downloaded bytes
			// capped at the total.
			if (numberOfBytesDownloaded != 0 && totalNumberOfBytes != 0) 
			{
				float bytesDownloaded = numberOfBytesDownloaded;
				if (bytesDownloaded > totalNumberOfBytes)
					bytesDownloaded = totalNumberOfBytes;

				if (progressDialog != null) 
				{
					// When this resource flag is true, the message is just the downloading title.
					// Otherwise it adds sizes in decimal megabytes: 2,500,000 of 10,000,000 bytes
					// reads as 2.50 MB of 10.00 MB.
					if(getResources().getBoolean(R.bool.forGraco)) {
						progressDialog.setMessage(String.format(Localizer.Localize(Localizer.Keys.DOWNLOADING_TITLE)));	
					}
					else {
						progressDialog.setMessage(String.format(Localizer.Localize(Localizer.Keys.DOWNLOADING_TITLE) + " %.2f MB of %.2f MB", bytesDownloaded / 1000000f, totalNumberOfBytes / 1000000f));
					}
					
				}
			}
		}

		@Override
		public void onSyncComplete(ContentGroup contentGroup) {
            Log.i(TAG, "Settings Activity Sync Complete");
			// Finalizes a download on the database copy of the group, looked up by id. It records
			// completion, sets the current time as the last download, makes it the account's
			// selected group and refreshes the cached session.
			ContentGroup dbContentGroup = DatabaseManager.getInstance().getContentGroup(contentGroup.getId());

            orientationChangeAllowed = true;
			model.setSyncInProgress(false);
			dbContentGroup.setDownloadComplete(didComplete);
			didComplete = true;
			model.setContentGroupLastUpdated(getContentGroupLastUpdatedString(dbContentGroup));
			model.setContentGroupName(dbContentGroup.getName());
			Account account = CacheManager.getInstance().getCurrentSession().getSelectedAccount();
			account.setSelectedContentGroup(dbContentGroup);
			DatabaseManager.getInstance().updateAccount(account);
			// The download time is stamped after the model's last-updated text was computed, so
			// that text is based on the previous timestamp.
			dbContentGroup.setLastDownload(System.currentTimeMillis());
			DatabaseManager.getInstance().updateContentGroup(dbContentGroup);
			model.setNumberOfUpdates(0);
			CacheManager.getInstance().RefreshCurrentSession();

			// When hideEmptyCategories is set, SyncHelper.letsgoTree runs on each parent category
			// of the selected group.
			if (getResources().getBoolean(R.bool.hideEmptyCategories)) {
				List<Category> categories = DatabaseManager.getInstance().getParentCategories(DatabaseManager.getInstance().getSession().getSelectedAccount().getSelectedContentGroup());
				for (Category category : categories) {
					SyncHelper.letsgoTree(category);
				}
			}
			// Exceptions from dismissing, for example when the dialog's window is gone, are
			// swallowed so the rest of the completion still runs.
			try{
				if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();	
				}
				catch(IllegalArgumentException e)
				{
					
				}
				catch(Exception e)
				{
					
				}
			
			Intent intent = new Intent("group-switch");
			LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
			CacheManager.getInstance().RefreshWhatsNewCount();

			// Uses the side menu model when one is set; otherwise it rebuilds the drawer adapter
			// with the large list-item layout.
			if (sideMenuModel != null) {
				sideMenuModel.setMenuItems(MenuHelper.GetSideMenuItems());
			} else {
				mDrawerList.setAdapter(new SlideAdapter(thisActivity, MenuHelper.GetSideMenuItems(), R.layout.menu_drawer_listitem_large));
			}
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		@Override
		public void onSyncIncomplete(ContentGroup contentGroup) {
            Log.i(TAG, "Settings Activity Sync Incomplete");
			ContentGroup dbContentGroup = DatabaseManager.getInstance().getContentGroup(contentGroup.getId());

			// Records a partial download the same way as onSyncComplete, with the complete flag
			// false. It leaves the progress dialog, sync flag, update count and orientation lock
			// unchanged, and sends the broadcast before refreshing the session.
			didComplete = false;
			dbContentGroup.setDownloadComplete(didComplete);
			model.setContentGroupLastUpdated(getContentGroupLastUpdatedString(dbContentGroup));
			model.setContentGroupName(dbContentGroup.getName());
			Account ac = CacheManager.getInstance().getCurrentSession().getSelectedAccount();
			ac.setSelectedContentGroup(dbContentGroup);
			DatabaseManager.getInstance().updateAccount(ac);
			dbContentGroup.setLastDownload(System.currentTimeMillis());
			DatabaseManager.getInstance().updateContentGroup(dbContentGroup);
			Intent intent = new Intent("group-switch");
			LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
			CacheManager.getInstance().RefreshCurrentSession();
	
			if (sideMenuModel != null) {
				sideMenuModel.setMenuItems(MenuHelper.GetSideMenuItems());
			} else {
				mDrawerList.setAdapter(new SlideAdapter(thisActivity, MenuHelper.GetSideMenuItems(), R.layout.menu_drawer_listitem_large));
			}
		
			
		}

		@Override
		public void onCheckForUpdatesComplete(int numberOfUpdates) {

			Log.i(TAG, String.format("Settings Activity onCheckForUpdatesComplete, number of updates: %d", numberOfUpdates));
			
            // Clears the check flag and stores the count, then dismisses any dialog, which
            // releases the orientation lock. If the count is above zero, it asks whether to
            // download.
            orientationChangeAllowed = true;
			model.setCheckForUpdatesInProgress(false);
			model.setNumberOfUpdates(numberOfUpdates);

			if (progressDialog != null)
				progressDialog.dismiss();

			if (numberOfUpdates > 0) {
				showUpdateNowDialog(numberOfUpdates);
			}
			Intent intent = new Intent("group-switch");
			LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
		}

		@Override
		public void onMetadataFetchComplete() {
			// Switches the dialog text to the downloading-media message once metadata is done. The
			// next progress report with non-zero byte counts replaces it with the size text.
			if (progressDialog != null)
				progressDialog.setMessage(Localizer.Localize(Localizer.Keys.DOWNLOADING_TITLE) + ": " + Localizer.Localize(Localizer.Keys.MEDIA_TITLE));
		}

		@Override
		public void onError(String errorcode, String errorMessage) {

            // errorcode is compared with equals, so it must not be null. Code 401 shows the
            // expired alert and logs out. Code 452 reports no storage, dismisses the dialog,
            // clears the sync flag and broadcasts group-switch. Other codes only reset
            // orientationChangeAllowed.
            orientationChangeAllowed = true;
			if (errorcode.equals("401")) {
				Toast.makeText(thisActivity, Localizer.Localize(Localizer.Keys.OFFLINE_TIMER_EXPIERED_ALERT_TITLE), Toast.LENGTH_LONG).show();
				doLogout();
			}
			if (errorcode.equals("452")) {
				Toast.makeText(thisActivity, Localizer.Localize(Localizer.Keys.NO_STORAGE_AVAILABLE_LABEL), Toast.LENGTH_LONG).show();
				
				if (progressDialog != null)
					progressDialog.dismiss();
				model.setSyncInProgress(false);
				Intent intent = new Intent("group-switch");
				LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);
			}

		}
		
	};
}
