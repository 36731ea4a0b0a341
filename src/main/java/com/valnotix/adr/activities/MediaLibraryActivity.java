/*
 * Shows the media of the selected content group sorted by type: a folder list with one entry per
 * media type that has items and, after a tap, the tiles for that type. onCreate refreshes the
 * session, inflates the home layout, then either restores the type kept across a configuration
 * change or starts LoadTask, which counts media per type off the UI thread and then shows the
 * category fragment. The chosen entry lives in currentMenuItem, which the category listener sets,
 * back press clears and the retain hook hands to the next instance. Follow-up taps from the
 * content fragments store the media and rebuild the side menu or drawer items.
 */
package com.valnotix.adr.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valnotix.adr.R;
import com.valnotix.adr.adapters.SlideAdapter;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.db.models.Session;
import com.valnotix.adr.models.CategoryListItem;
import com.valnotix.adr.models.CategoryListModel;
import com.valnotix.adr.models.ContentListModel;
import com.valnotix.adr.util.CacheManager;
import com.valnotix.adr.util.Localizer;
import com.valnotix.adr.util.MediaHelper;
import com.valnotix.adr.util.MenuHelper;
import com.valnotix.adr.util.enums.MediaMenuItems;
import com.valnotix.adr.util.enums.MediaType;
import com.valnotix.adr.widgets.CategoryFragment;
import com.valnotix.adr.widgets.ContentTilesFragment;
import com.valnotix.adr.widgets.MasonryListFragment;

import java.util.ArrayList;
import java.util.List;

public class MediaLibraryActivity extends BaseFragmentContainerActivity {

    private View view;
    /**
     * Filled by LoadTask on a background thread and read in its onPostExecute; rebuilt each time
     * the folder list is shown again.
     */
    private ArrayList<CategoryListItem> categoryListItems;
    private ProgressBar loadingProgressBar;
    /**
     * Null while the folder list is shown and set to the tapped type otherwise; onCreate,
     * onBackPressed and the retain hook all branch on it.
     */
    private CategoryListItem currentMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("appdataroom", "Entering Home Activity");

        // Refresh the session data
        DatabaseManager.init(this);
        // The database is initialised before the session is refreshed and read; the session's
        // selected content group limits every media query in this class.
        CacheManager.getInstance().RefreshCurrentSession();
        Session currentSession = CacheManager.getInstance().getCurrentSession();

        // Set the header image if it's available.
        setHeaderImage(currentSession);

        // In order to reuse widgets, inflate the main view manually
        view = View.inflate(this, R.layout.home, null);

        // Add the generated layout to the current activity
        setContentView(view);

        this.initializeSideMenu(R.id.sideMenuContainer);

        initializeMediaLibrary(currentSession);

        // Restore the selected category after a configuration change
        CategoryListItem menuItem = (CategoryListItem) getLastCustomNonConfigurationInstance();
        // A retained item skips LoadTask and opens that type's tiles at once; otherwise the folder
        // list is loaded from scratch.
        if (menuItem != null) {
            currentMenuItem = menuItem;
            showMediaForType(currentMenuItem.id, currentMenuItem.text);
        } else {
            showHomeView();
        }
    }

    /**
     * Show the home view
     */
    private void showHomeView() {
        // Show a loading icon as the datasource may take a moment to load.
        loadingProgressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
        // Kept in a field because LoadTask's onPostExecute hides it once loading ends.
        loadingProgressBar.setVisibility(View.VISIBLE);
        // A new task is made on every call because an AsyncTask instance can be executed only
        // once.
        MediaLibraryActivity.LoadTask task = new MediaLibraryActivity.LoadTask();
        task.execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Highlight the current index
        this.highlightSideMenuIndex(4);
        // The side menu and the drawer get the same index, just as the follow-up handlers update
        // whichever of the two is present.
        this.highlightDrawerNavigation(4);
    }

    /**
     * Hands the current selection to the instance created after a configuration change, where
     * onCreate reads it back; null means the folder list was showing.
     */
    public Object onRetainCustomNonConfigurationInstance() {
        if (currentMenuItem != null) {
            return currentMenuItem;
        } else {
            return null;
        }
    };

    @Override
    public void onBackPressed() {
        // If there's a currently selected category, then pressing back should take you back
        // to the non-category folder view
        if (currentMenuItem != null) {
            // Clearing the selection before reloading keeps a later rotation from restoring the
            // type that was just left.
            currentMenuItem = null;
            showHomeView();
        } else {
            super.onBackPressed();
        }
    }

    private class LoadTask extends AsyncTask<String, Void, String> {
        /**
         * The work here is the per-type database counting in mapMediaTypes, kept off the UI
         * thread; the result goes into categoryListItems rather than the returned string.
         */
        protected String doInBackground(String... urls) {
            String response = "";
            categoryListItems = mapMediaTypes();
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            loadingProgressBar.setVisibility(View.GONE);
            // Runs on the UI thread after the counts finish; rows use the category_listitem layout
            // with a divider height of 20.
            showNewFragment(getCategoryFragment(R.layout.category_listitem, 20, categoryListItems), false);
        }
    }

    private void initializeMediaLibrary(Session currentSession){
    }

    /**
     * Builds the folder-list model: the title is the localised library title, and the colour comes
     * from the selected content group as read again from the database by its id.
     */
    private CategoryFragment getCategoryFragment(int categoryListItemResource, int dividerHeight, ArrayList<CategoryListItem> categoryListItems) {
        CategoryListModel model = new CategoryListModel();
        model.setCategoryItems(categoryListItems);
        model.setParentCategoryName(Localizer.Localize(Localizer.Keys.LibraryTitle));

        Session session = CacheManager.getInstance().getCurrentSession();
        DatabaseManager db = DatabaseManager.getInstance();
        ContentGroup group = db.getContentGroup(session.getSelectedAccount().getSelectedContentGroup().getId());

        model.setThemeColor(group.getThemecolor());
        model.setShowHeader(true);
        model.setShowBackImage(false);
        model.setCategoryListItemResource(categoryListItemResource);
        model.setDividerHeight(dividerHeight);
        model.setShowHeaderPlus(false);

        // Set the unique id for media library folder view
        model.setCategoryID(-1);

        CategoryFragment categoryFragment = new CategoryFragment();
        categoryFragment.setModel(model);
        // Selection events come back through categoryViewListener, which switches the screen to
        // the tiles of the tapped type.
        categoryFragment.setViewListener(categoryViewListener);
        return categoryFragment;
    }

    // Listens to events from the category fragment
    private final CategoryFragment.ViewListener categoryViewListener = new CategoryFragment.ViewListener() {
        @Override
        public void onMenuItemChanged(CategoryListItem item) {
            Log.i("appdataroom", String.format("Category Selected %s", item.text));

            // Storing the item before showing tiles lets back press and rotation know that a type
            // is open.
            currentMenuItem = item;

            // When a category item is clicked, show the media for the given type
            showMediaForType(item.id, item.text);
        }

        @Override
        public void breadCrumbPressed(int categoryID) {
            // Do nothing for breadcrumbs in this screen
        }

        @Override
        public void onHeaderRightClicked(View view) {
            // No action will be taking place for header right
        }

        @Override
        public void onHeaderPlusClicked(ImageView imageView) {
            // No action for header plus in this view
        }
    };

    /** Maps the media types to CategoryListItem items */
    private ArrayList<CategoryListItem> mapMediaTypes() {
        // The call order below sets the display order; for example, if only Image and PDF have
        // media the result is [Image, PDF], and it is empty when no type has any.
        ArrayList<CategoryListItem> mappedItems = new ArrayList<CategoryListItem>();

        addCategoryListItem(mappedItems, MediaType.Video);
        addCategoryListItem(mappedItems, MediaType.Document);
        addCategoryListItem(mappedItems, MediaType.Presentation);
        addCategoryListItem(mappedItems, MediaType.Image);
        addCategoryListItem(mappedItems, MediaType.PDF);
        addCategoryListItem(mappedItems, MediaType.Text);
        addCategoryListItem(mappedItems, MediaType.WebBundle);
        addCategoryListItem(mappedItems, MediaType.Website);
        addCategoryListItem(mappedItems, MediaType.Other);

        return mappedItems;
    }

    private void addCategoryListItem(ArrayList<CategoryListItem> mappedItems, MediaType mediaType) {
        DatabaseManager db = DatabaseManager.getInstance();
        // Counts media of this type in the selected content group, keyed by the type's ordinal;
        // only types with at least one item get an entry.
        int size = db.getMediaByType(mediaType.ordinal(),CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup()).size();
        if (size > 0) {
            CategoryListItem item = getCategoryListItem(mediaType);
            if (item != null) {
                mappedItems.add(item);
            }
        }
    }

    private CategoryListItem getCategoryListItem(MediaType mediaType) {
        CategoryListItem item = new CategoryListItem();
        // The same ordinal comes back through onMenuItemChanged as the id that showMediaForType
        // passes to the same media query.
        item.id = mediaType.ordinal();
        item.text = getMediaTypeText(mediaType);
        item.thumbnailResource = getMediaTypeThumbnailResource(mediaType);
        return item;
    }

    private int getMediaTypeThumbnailResource(MediaType mediaType) {
        int thumbnailResource = 0;
        switch (mediaType) {
            case Video:
                thumbnailResource = R.drawable.media_library_video;
                break;
            case Document:
                thumbnailResource = R.drawable.media_library_documents;
                break;
            case Presentation:
                thumbnailResource = R.drawable.media_library_powerpoint;
                break;
            case Image:
                thumbnailResource = R.drawable.media_library_images;
                break;
            case PDF:
                thumbnailResource = R.drawable.media_library_pdf;
                break;
            case Text:
                thumbnailResource = R.drawable.media_library_text;
                break;
            case WebBundle:
                thumbnailResource = R.drawable.media_library_bundle;
                break;
            case Website:
                thumbnailResource = R.drawable.media_library_website;
                break;
            // Any type not listed here, Other included, leaves the resource at 0.
            default:
                break;
        }
        return thumbnailResource;
    }

    private String getMediaTypeText(MediaType mediaType) {
        String categoryTitle = "";
        switch (mediaType) {
            case Video:
                categoryTitle = Localizer.Localize(Localizer.Keys.VideoTitle);
                break;
            case Document:
                categoryTitle = Localizer.Localize(Localizer.Keys.WordTitle);
                break;
            case Presentation:
                categoryTitle = Localizer.Localize(Localizer.Keys.PowerpointTitle);
                break;
            case Image:
                categoryTitle = Localizer.Localize(Localizer.Keys.ImageTitle);
                break;
            case PDF:
                categoryTitle = Localizer.Localize(Localizer.Keys.PDFTitle);
                break;
            case Text:
                categoryTitle = Localizer.Localize(Localizer.Keys.TextTitle);
                break;
            case WebBundle:
                categoryTitle = Localizer.Localize(Localizer.Keys.WebBundleTitle);
                break;
            case Website:
                categoryTitle = Localizer.Localize(Localizer.Keys.WebBookmarkTitle);
                break;
            default:
                // Other and any unlisted type fall here and get the generic other title.
                categoryTitle = Localizer.Localize(Localizer.Keys.OtherTitle);
                break;
        }
        return categoryTitle;
    }

    /**
     * Replaces the shown fragment with tiles for one type, using weight 0.0f and a visible header
     * titled with the type's text.
     */
    private void showMediaForType(Integer parentCategoryID, String parentCategoryName) {
        // The tiles fragment is used for both phone and tablet
        showNewFragment(getContentTilesFragment(parentCategoryID, parentCategoryName, 0.0f, true), false);
    }

    /**
     * Builds a masonry list for one media type the same way getContentTilesFragment builds tiles,
     * without the group picker and category id settings.
     */
    private MasonryListFragment getMasonryListFragment(int parentCategoryID, String parentCategoryName, float fragmentWeight, boolean showHeader) {
        ContentListModel masonryListModel = new ContentListModel();

        DatabaseManager db = DatabaseManager.getInstance();
        List<Media> mediaList = db.getMediaByType(parentCategoryID,CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup());
        masonryListModel.setMediaList(mediaList);
        masonryListModel.setParentCategoryName(parentCategoryName);

        Session session = CacheManager.getInstance().getCurrentSession();
        ContentGroup group = db.getContentGroup(session.getSelectedAccount().getSelectedContentGroup().getId());

        masonryListModel.setThemeColor(group.getThemecolor());
        masonryListModel.setFragmentWeight(fragmentWeight);
        masonryListModel.setShowHeader(showHeader);

        // Exclude delete and send to friend buttons
        masonryListModel.addExcludedMediaMenuItem(MediaMenuItems.Delete);
        masonryListModel.addExcludedMediaMenuItem(MediaMenuItems.Send);

        MasonryListFragment masonryListFragment = new MasonryListFragment();
        masonryListFragment.setModel(masonryListModel);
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
            // The media is stored first so that RefreshFollowUpCount sees the new entry before the
            // menu items are rebuilt.
            db.addMediaToFollowUp(media);

            // Toggle the follow up menu item icon
            CacheManager.getInstance().RefreshFollowUpCount();
            // When a side menu model exists its items are replaced; otherwise the drawer list gets
            // a new adapter holding freshly built items.
            if (sideMenuModel != null ) {
                sideMenuModel.setMenuItems(MenuHelper.GetSideMenuItems());
            } else {
                mDrawerList.setAdapter(new SlideAdapter(thisActivity, MenuHelper.GetSideMenuItems(), R.layout.menu_drawer_listitem_large));
            }
        }

        @Override
        public void onHeaderPlusClicked() {
            // Do nothing
        }

        @Override
        public void onHeaderButtonRightClicked(View v) {
            // Do nothing
        }

        @Override
        public void onHeaderButtonLeftClicked() {
            // Do nothing
        }

        @Override
        public void onMediaMenuItemClicked(MediaMenuItems mediaMenuItem, Media media) {
            // Do nothing
        }
    };

    /**
     * Loads the media of one type in the selected content group into a tiles model; category id -1
     * is the same folder-view marker that getCategoryFragment sets.
     */
    private ContentTilesFragment getContentTilesFragment(Integer parentCategoryID, String parentCategoryName, float fragmentWeight, boolean showHeader) {
        ContentListModel contentTilesModel = new ContentListModel();

        DatabaseManager db = DatabaseManager.getInstance();
        List<Media> mediaList = db.getMediaByType(parentCategoryID,CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup());

        contentTilesModel.setMediaList(mediaList);
        contentTilesModel.setParentCategoryName(parentCategoryName);

        Session session = CacheManager.getInstance().getCurrentSession();
        ContentGroup group = db.getContentGroup(session.getSelectedAccount().getSelectedContentGroup().getId());

        contentTilesModel.setThemeColor(group.getThemecolor());
        contentTilesModel.setShowHeader(showHeader);
        // The header is shown without its plus button, and Delete and Send are removed from the
        // menu of every media item.
        contentTilesModel.setShowHeaderPlus(false);
        contentTilesModel.setFragmentWeight(fragmentWeight);

        // Exclude delete and send to friend buttons
        contentTilesModel.addExcludedMediaMenuItem(MediaMenuItems.Delete);
        contentTilesModel.addExcludedMediaMenuItem(MediaMenuItems.Send);

        // Disable the group picker
        contentTilesModel.setShowGroupPicker(false);
        // Unique id for Media Library Folder View
        contentTilesModel.setCategoryID(-1);

        ContentTilesFragment contentTilesFragment = new ContentTilesFragment();
        contentTilesFragment.setModel(contentTilesModel);
        contentTilesFragment.setViewListener(contentTilesListener);

        return contentTilesFragment;
    }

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
            // Same steps as the masonry follow-up handler: store the media, refresh the count,
            // then rebuild the side menu or drawer items.
            db.addMediaToFollowUp(media);

            // Toggle the follow up menu item icon
            CacheManager.getInstance().RefreshFollowUpCount();
            if (sideMenuModel != null ) {
                sideMenuModel.setMenuItems(MenuHelper.GetSideMenuItems());
            } else {
                mDrawerList.setAdapter(new SlideAdapter(thisActivity, MenuHelper.GetSideMenuItems(), R.layout.menu_drawer_listitem_large));
            }
        }

        @Override
        public void onHeaderPlusClicked() {
            // Do nothing
        }

        @Override
        public void onHeaderButtonRightClicked(View view) {
            // Do nothing
        }

        @Override
        public void onHeaderButtonLeftClicked() {
            // Do nothing
        }

        @Override
        public void onMediaMenuItemClicked(MediaMenuItems mediaMenuItem, Media media) {
            // Do nothing
        }
    };
}
