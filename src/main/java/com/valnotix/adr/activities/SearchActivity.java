package com.valnotix.adr.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.valnotix.adr.R;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.db.models.Session;
import com.valnotix.adr.models.ContentListModel;
import com.valnotix.adr.models.HomeModel;
import com.valnotix.adr.util.CacheManager;
import com.valnotix.adr.util.Localizer;
import com.valnotix.adr.util.MediaHelper;
import com.valnotix.adr.util.enums.MediaMenuItems;
import com.valnotix.adr.widgets.ContentTilesFragment;
import com.valnotix.adr.widgets.MasonryListFragment;

import java.util.ArrayList;
import java.util.List;

/*
    Search results view
 */
public class SearchActivity extends BaseFragmentContainerActivity {

    private View view;
    private ContentListModel contentListModel;
    /**
     * The listeners use this field, so it is assigned in onCreate before any fragment is shown.
     */
    private Activity thisActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("appdataroom", "Entering Search Activity");

        // Refresh the session data
        DatabaseManager.init(this);
        CacheManager.getInstance().RefreshCurrentSession();

        // Set current activity
        thisActivity = this;

        // This database session is used only for the header image. The search itself is scoped by
        // the cached session's selected content group.
        Session currentSession = DatabaseManager.getInstance().getSession();

        Bundle b = getIntent().getExtras();
        // The launching intent must carry a "searchString" extra. With no extras, or without that
        // key, this line throws.
        String searchString = b.getSerializable("searchString").toString();

        HomeModel homeModel = new HomeModel();


        // Set the header image if it's available.
        setHeaderImage(currentSession);

        // In order to reuse widgets, inflate the main view manually
        view = View.inflate(this, R.layout.home, null);

        // Add the generated layout to the current activity
        setContentView(view);

        this.initializeSideMenu(R.id.sideMenuContainer);

        String headerText = Localizer.Localize(Localizer.Keys.SearchResultsTitle);
        // The useMasonry resource flag picks the layout. Either way the fragment gets weight 100
        // and a header with the localized results title.
        if (this.getResources().getBoolean(R.bool.useMasonry)) {
            showNewFragment(getMasonryListFragment(searchString, headerText, 100.0f, true), false);
        } else {
            showNewFragment(getContentTilesFragment(searchString, headerText, 100.0f, true), false);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * Loads the search results for the selected content group as content tiles
     *
     * @return ContentTilesFragment
     */
    private ContentTilesFragment getContentTilesFragment(String searchString, String headerText, float fragmentWeight, boolean showHeader) {
        // Only one of the two builders runs per onCreate, and it replaces contentListModel.
        contentListModel = new ContentListModel();

        // The search is limited to the cached session's selected content group, while the theme
        // colour comes from the database session's selected account.
        List<Media> mediaList = DatabaseManager.getInstance().getMediaSearch(searchString,CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup());
        contentListModel.setMediaList(mediaList);
        contentListModel.setParentCategoryName(headerText);
        contentListModel.setThemeColor(DatabaseManager.getInstance().getSession().getSelectedAccount().getTheme_color());
        contentListModel.setFragmentWeight(fragmentWeight);
        contentListModel.setShowHeader(showHeader);
        contentListModel.setShowBackImage(false);

        contentListModel.setFollowUpShowX(false);
        contentListModel.setShowHeaderPlus(false);
        contentListModel.setShowButtonLeft(false);
        contentListModel.setShowButtonRight(false);

        // Exclude some of the buttons on the menu
        contentListModel.addExcludedMediaMenuItem(MediaMenuItems.Send);
        contentListModel.addExcludedMediaMenuItem(MediaMenuItems.Delete);

        ContentTilesFragment contentTilesFragment = new ContentTilesFragment();
        contentTilesFragment.setModel(contentListModel);
        contentTilesFragment.setViewListener(contentTilesListener);

        return contentTilesFragment;
    }

    private MasonryListFragment getMasonryListFragment(String searchString, String headerText, float fragmentWeight, boolean showHeader) {
        contentListModel = new ContentListModel();

        List<Media> mediaList = DatabaseManager.getInstance().getMediaSearch(searchString,CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup());
        contentListModel.setMediaList(mediaList);
        contentListModel.setParentCategoryName(headerText);
        contentListModel.setThemeColor(DatabaseManager.getInstance().getSession().getSelectedAccount().getTheme_color());
        contentListModel.setFragmentWeight(fragmentWeight);
        contentListModel.setShowHeader(showHeader);
        contentListModel.setShowBackImage(false);

        contentListModel.setFollowUpShowX(false);
        contentListModel.setShowHeaderPlus(false);
        contentListModel.setShowButtonLeft(false);
        contentListModel.setShowButtonRight(false);

        // Exclude some of the buttons on the menu
        contentListModel.addExcludedMediaMenuItem(MediaMenuItems.Send);
        contentListModel.addExcludedMediaMenuItem(MediaMenuItems.Delete);

        String headerRightText = Localizer.Localize(Localizer.Keys.ClearNewButton);
        contentListModel.setButtonRightText(headerRightText);

        MasonryListFragment masonryListFragment = new MasonryListFragment();
        masonryListFragment.setModel(contentListModel);
        masonryListFragment.setViewListener(masonryViewListener);

        return masonryListFragment;
    }

    // Listens to events from the content fragment
    private final MasonryListFragment.ViewListener masonryViewListener = new MasonryListFragment.ViewListener() {
        @Override
        public void onContentSelected(Media media) {
            MediaHelper.ShowMedia(media, thisActivity);
        }

        @Override
        public void onFollowUpSelected(Media media) {
            DatabaseManager db = DatabaseManager.getInstance();
            db.addMediaToFollowUp(media);

            // Toggle the follow up menu item icon
            CacheManager.getInstance().RefreshFollowUpCount();
            // RefreshFollowUpCount runs first so the rebuilt side menu shows the new count. The
            // whole side menu is initialized again rather than only its items.
            initializeSideMenu(R.id.sideMenuContainer);
        }

        @Override
        public void onHeaderPlusClicked() {
            // No action for header plus button, as it's disabled
        }

        @Override
        public void onHeaderButtonRightClicked(View view) {
            // No action will be taking place for header right, as it's disabled
        }

        @Override
        public void onHeaderButtonLeftClicked() {
            // No action will be taking place for header left, as it's disabled
        }

        @Override
        public void onMediaMenuItemClicked(MediaMenuItems mediaMenuItem, Media media) {
            // Do nothing
        }
    };

    // Listens to events from the content (tiles) fragment
    private final ContentTilesFragment.ViewListener contentTilesListener = new ContentTilesFragment.ViewListener() {
        @Override
        public void onContentSelected(ContentGroup group) {
            // Do nothing
        }

        @Override
        public void onContentSelected(Media media) {
            MediaHelper.ShowMedia(media, thisActivity);
        }

        @Override
        public void onContentSelected(Category url) {
            // Do nothing
        }

        @Override
        public void breadCrumbPressed(int numberPushedIn) {
            // Do nothing
        }

        @Override
        public void onFollowUpSelected(Media media) {
            DatabaseManager db = DatabaseManager.getInstance();
            db.addMediaToFollowUp(media);

            // Toggle the follow up menu item icon
            CacheManager.getInstance().RefreshFollowUpCount();
            // Same order as in the masonry listener: the count refresh first, then the side menu
            // rebuild.
            initializeSideMenu(R.id.sideMenuContainer);
        }

        @Override
        public void onHeaderPlusClicked() {
            // No action will be taking place for header plus, as it's disabled
        }

        @Override
        public void onHeaderButtonRightClicked(View view) {
            // Not used in this view
        }

        @Override
        public void onHeaderButtonLeftClicked() {
            // Not used in this view
        }

        @Override
        public void onMediaMenuItemClicked(MediaMenuItems mediaMenuItem, Media media) {
            // Do nothing
        }
    };
}
