/*
 * Shows the media the database reports as new as a tile list, loading it on a background task and
 * then placing a tiles fragment in the activity. onCreate sets up the header, layout and side
 * menu, then showHomeView shows the progress bar and starts a LoadTask, which fetches new media
 * and localized labels off the UI thread. Its onPostExecute stores them and builds the fragment
 * through getContentTilesFragment. The tile listener feeds user actions back: the right header
 * button marks every listed item seen, refreshes the menu and reruns the same load.
 */
package com.valnotix.adr.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.valnotix.adr.R;
import com.valnotix.adr.adapters.SlideAdapter;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.db.models.Session;
import com.valnotix.adr.models.ContentListModel;
import com.valnotix.adr.models.SideMenuItem;
import com.valnotix.adr.util.CacheManager;
import com.valnotix.adr.util.Localizer;
import com.valnotix.adr.util.MediaHelper;
import com.valnotix.adr.util.MenuHelper;
import com.valnotix.adr.util.enums.MediaMenuItems;
import com.valnotix.adr.widgets.ContentTilesFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WhatsNewActivity extends BaseFragmentContainerActivity {

	// Local Vars:
	private View view;
	/**
	 * Replaced by each getContentTilesFragment call; the right header button marks the media in
	 * this latest list as seen.
	 */
	private ContentListModel contentListModel;
	private ArrayList<SideMenuItem> sideMenuItems;
	private List<Media> newMedia;
	private ProgressBar loadingProgressBar;

	/**
	 * Kept so the anonymous listener can pass the activity, since this inside it refers to the
	 * listener; assigned in onCreate before any load starts.
	 */
	private Activity thisActivity = null;

	/**
	 * Localized labels. Each load fills its own map on the background thread, which replaces this
	 * one on the UI thread before it is read.
	 */
	HashMap<String, String> strLabel = new HashMap<String, String>();

	//Listeners
	private final ContentTilesFragment.ViewListener contentTilesListener1 = new ContentTilesFragment.ViewListener() {

		@Override
		public void onContentSelected(Media media) {
			MediaHelper.ShowMedia(media, thisActivity);
		}

		@Override
		public void onContentSelected(ContentGroup contentGroup) {}

		@Override
		public void onContentSelected(Category category) {}

		@Override
		public void onFollowUpSelected(Media media) {
			DatabaseManager.getInstance().addMediaToFollowUp(media);
			CacheManager.getInstance().RefreshFollowUpCount();

			// When sideMenuModel is null the drawer list gets a fresh SlideAdapter instead; either
			// way the menu items are rebuilt after the follow-up count refresh.
			if (sideMenuModel!=null)
				sideMenuModel.setMenuItems(MenuHelper.GetSideMenuItems());
			else
				mDrawerList.setAdapter(new SlideAdapter(thisActivity, MenuHelper.GetSideMenuItems(), R.layout.menu_drawer_listitem_large));
		}

		@Override
		public void onHeaderButtonLeftClicked() {

		}

		@Override
		public void onHeaderPlusClicked() {
		}

		// Marks each listed medium seen, one database update at a time, refreshes the what's-new
		// count and menu, then reruns the load through showHomeView so a newly queried list is
		// shown.
		@Override
		public void onHeaderButtonRightClicked(View v) {
			loadingProgressBar =  (ProgressBar)view.findViewById(R.id.pbLoading);
			loadingProgressBar.setVisibility(View.VISIBLE);

			// Mark all as read:
			for(Media media: contentListModel.getMediaList()) {
				media.setSeen(true);
				DatabaseManager.getInstance().updateMedia(media);
			}

			// Refresh the menu:
			CacheManager.getInstance().RefreshWhatsNewCount();
			if (sideMenuModel!=null)
				sideMenuModel.setMenuItems(MenuHelper.GetSideMenuItems());
			else
				mDrawerList.setAdapter(new SlideAdapter(thisActivity, MenuHelper.GetSideMenuItems(), R.layout.menu_drawer_listitem_large));

			// Go home:
			highlightSideMenuIndex(3);
			showHomeView();
		}

		@Override
		public void onMediaMenuItemClicked(MediaMenuItems menuItem, Media media) {

		}

		@Override
		public void breadCrumbPressed(int position) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("appdataroom","Entering WhatsNewActivity");
		DatabaseManager.init(this);
		// Refreshed before any load, since getContentTilesFragment reads the theme colour from the
		// current session's selected account and content group.
		CacheManager.getInstance().RefreshCurrentSession();


		// Init ActionBar:
		thisActivity = this;
		Session session = DatabaseManager.getInstance().getSession();
		setHeaderImage(session);
		view =  View.inflate(this, R.layout.home, null);
		setContentView(view);

		// Construct Side Menu:
		initializeSideMenu(R.id.sideMenuContainer);

		//Construct Home:
		showHomeView();

	}

	/**
	 * Runs on create and again after clearing; each call builds a new LoadTask because an
	 * AsyncTask instance can execute only once.
	 */
	private void showHomeView(){
		// Add the Category Content Tiles Widget:
		loadingProgressBar =  (ProgressBar)view.findViewById(R.id.pbLoading);
		loadingProgressBar.setVisibility(View.VISIBLE);

		LoadTask loadTask = new LoadTask();
		loadTask.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		highlightSideMenuIndex(3);
		highlightDrawerNavigation(3);
	}

	private ContentTilesFragment getContentTilesFragment(String Title, float fragmentWeight, boolean showHeader, List<Media> mediaList){
		contentListModel = new ContentListModel();
		contentListModel.setMediaList(mediaList);
		contentListModel.setParentCategoryName(Title);
		contentListModel.setThemeColor( DatabaseManager.getInstance().getContentGroup(CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup().getId()).getThemecolor() );
		contentListModel.setFragmentWeight(fragmentWeight);
		contentListModel.setShowHeader(showHeader);
		contentListModel.setShowBackImage(false);
		contentListModel.setFollowUpShowX(false);
		contentListModel.setShowHeaderPlus(false);
		contentListModel.setShowButtonLeft(false);
		contentListModel.addExcludedMediaMenuItem(MediaMenuItems.Send);
		contentListModel.addExcludedMediaMenuItem(MediaMenuItems.Delete);

		// No parent category:
		contentListModel.setCategoryID(-1);

		// Right button is shown only when there is media:
		if (contentListModel.getMediaList().size() > 0)
			contentListModel.setShowButtonRight(true);
		else
			contentListModel.setShowButtonRight(false);
		// Labels come from strLabel, which onPostExecute swaps in before calling here; a missing
		// key gives null text.
		contentListModel.setButtonRightText(strLabel.get("clearNewButton"));
		contentListModel.setPlaceholderHTML(strLabel.get("placeHolder"));

		ContentTilesFragment contentTilesFragment = new ContentTilesFragment();
		contentTilesFragment.setModel(contentListModel);
		contentTilesFragment.setViewListener(contentTilesListener1);

		return contentTilesFragment;
	}


	// AsyncTasks:
	private class LoadTask extends AsyncTask<String, Void, String> {
		private List<Media> loadedMedia;
		/**
		 * Filled on the background thread and handed to the activity only in onPostExecute, so the
		 * UI thread never reads a map while it is being written.
		 */
		private final HashMap<String, String> loadedLabels = new HashMap<String, String>();

		@Override
		protected String doInBackground(String... params) {
			// New Media:
			String result = "";
			// Runs off the UI thread; the empty result string carries nothing, as the data travels
			// in the task's fields.
			loadedMedia = DatabaseManager.getInstance().getNewMedia();

			// Also take this opportunity to localize the strings:
			loadedLabels.clear();
			loadedLabels.put("whatsNewTitle", Localizer.Localize(Localizer.Keys.WhatsNewTitle));
			loadedLabels.put("clearNewButton", Localizer.Localize(Localizer.Keys.ClearNewButton));
			loadedLabels.put("placeHolder", Localizer.Localize(Localizer.Keys.EmptyWhatsNewPlaceholderHtml));

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			loadingProgressBar.setVisibility(View.GONE);
			// Order matters: strLabel must hold the new labels before getContentTilesFragment
			// reads them below.
			strLabel = loadedLabels;
			newMedia = loadedMedia;

			// When isActive() is false the loaded data is still stored, but no fragment is shown.
			if (isActive()) {
				ContentTilesFragment newFragment = getContentTilesFragment(strLabel.get("whatsNewTitle"), 0f, true, newMedia);
				showNewFragment(newFragment,false);
			}
		}
	}
}
