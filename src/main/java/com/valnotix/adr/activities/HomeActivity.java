/*
 * Runs the home screen and category browsing. On creation it builds a home view from a category
 * list fragment and a theme image fragment, then replaces it with category, content or combined
 * fragments as the user drills down. Navigation state lives in categoryStack: its top is the
 * category on screen and its bottom is a placeholder Category with id 0 that stands for the home
 * view. showCategory pushes onto the stack, and back presses and breadcrumb taps pop it. A local
 * "group-switch" broadcast rebuilds the home fragments and resets the stack, and the stack is kept
 * across configuration changes through the retained non-configuration instance.
 */
package com.valnotix.adr.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.valnotix.adr.R;
import com.valnotix.adr.adapters.SlideAdapter;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.db.models.Session;
import com.valnotix.adr.models.CategoryListItem;
import com.valnotix.adr.models.CategoryListModel;
import com.valnotix.adr.models.CategoryModel;
import com.valnotix.adr.models.ContentListModel;
import com.valnotix.adr.models.HomeThemeImageModel;
import com.valnotix.adr.util.AgendaHelper;
import com.valnotix.adr.util.CacheManager;
import com.valnotix.adr.util.MediaHelper;
import com.valnotix.adr.util.MenuHelper;
import com.valnotix.adr.util.StorageHelper;
import com.valnotix.adr.util.enums.CategoryType;
import com.valnotix.adr.util.enums.MediaMenuItems;
import com.valnotix.adr.views.HomeView;
import com.valnotix.adr.widgets.CategoryFragment;
import com.valnotix.adr.widgets.ContentTilesFragment;
import com.valnotix.adr.widgets.HomeCategoryFragment;
import com.valnotix.adr.widgets.HomeThemeImageFragment;
import com.valnotix.adr.widgets.LinearFragmentContainer;
import com.valnotix.adr.widgets.MasonryListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HomeActivity extends BaseFragmentContainerActivity {
    private HomeThemeImageFragment homeThemeImageFragment;
    private HomeCategoryFragment homeCategoryFragment;
    /**
     * Category whose screen is showing. It is set by showCategory, onCategoryDisplayed, back
     * navigation and stack restore, and cleared by a group switch. The agenda popups read its id
     * and name, and initializeHome passes it as the parent category.
     */
    private Category currentCategory;

    private PopupWindow agendaPopUp;

    private HomeView view;
    private boolean hasSideMenu;
    /**
     * Set by the group-switch receiver only while isActivityVisible is false, and cleared in
     * onResume after the home view has been rebuilt.
     */
    private boolean didGroupChangeHappenWhileInvisible;
    /**
     * True between onResume and onPause, so the receiver can tell whether a group switch arrived
     * while the screen was hidden.
     */
    private boolean isActivityVisible;
    /**
     * Navigation history with the shown category on top. Each time it is created in this class,
     * the bottom entry is a new Category with id 0; showCategory treats that id as "show the home
     * view", so popping back to it returns home.
     */
    private LinkedList<Category> categoryStack;

    /**
     * Listener for the home category list. A tap pushes the chosen category, so back returns to
     * the previous screen.
     */
    private final HomeCategoryFragment.ViewListener homeCategoryViewListener = new HomeCategoryFragment.ViewListener() {
        @Override
        public void onMenuItemChanged(final CategoryListItem menuItem) {
            Log.i("appdataroom", String.format("Category Selected %s", menuItem.text));
            showCategory(menuItem.id, true);
        }

        @Override
        public final void onCategoryDisplayed(Category category) {
            // Lets the fragment report which category it shows, so header actions use that
            // category.
            currentCategory = category;
        }
    };

    /**
     * Listener for subcategory list fragments: taps push the category, the header plus opens the
     * agenda popup, and breadcrumbs unwind the stack.
     */
    private final CategoryFragment.ViewListener categoryViewListener = new CategoryFragment.ViewListener() {
        @Override
        public void onMenuItemChanged(final CategoryListItem menuItem) {
            Log.i("appdataroom", String.format("Category Selected %s", menuItem.text));
            showCategory(menuItem.id, true);
        }

        @Override
        public void onHeaderPlusClicked(ImageView ivHeaderPlus) {
            // Anchors the agenda popup to the tapped header view and passes the current category's
            // id and name. This needs currentCategory to be set.
            AgendaHelper.ShowAddToAgendaPopup(thisActivity, ivHeaderPlus, currentCategory.getId(), 0, currentCategory.getName());
        }

        @Override
        public void onHeaderRightClicked(View rightBtn) {
        }

        @Override
        public void breadCrumbPressed(int id) {
            // Pops until the top entry's id equals the tapped id. Example: stack 7, 4, 0 (top
            // first) and tap 4: pop 7, top is 4, showCategory(4, false) runs with no push because
            // 4 is already on top. Tapping 0 pops 7 and 4, leaves the placeholder, and
            // showCategory(0, false) shows home.
            if (categoryStack != null && !categoryStack.isEmpty()) {

                while (categoryStack != null && !categoryStack.isEmpty() && categoryStack.peek().getId() != id) {
                    categoryStack.pop();
                }
                // If the id was never on the stack, the loop empties it. The stack is then rebuilt
                // with only the id-0 placeholder, and the home view is shown.
                if (categoryStack != null && !categoryStack.isEmpty()) {
                    showCategory(id, false);
                } else {
                    categoryStack = new LinkedList<Category>();
                    Category cat = new Category();
                    cat.setId(0);
                    categoryStack.push(cat);
                    showHomeView(false);
                }
            }
        }
    };

    /**
     * Listener for masonry content lists. Selecting media opens it through MediaHelper, and the
     * follow-up action stores the media and refreshes the side menu count.
     */
    private final MasonryListFragment.ViewListener masonryViewListener = new MasonryListFragment.ViewListener() {
        @Override
        public void onContentSelected(Media media) {
            MediaHelper.ShowMedia(media, thisActivity);
        }

        @Override
        public void onFollowUpSelected(com.valnotix.adr.db.models.Media media) {
            // The media is written to the database first, and then the cached follow-up count is
            // refreshed, so the menu items built next include the new count.
            DatabaseManager.getInstance().addMediaToFollowUp(media);
            CacheManager.getInstance().RefreshFollowUpCount();

            // The side menu is refreshed through whichever form was set up: the side menu model if
            // present, otherwise a new adapter on the drawer list.
            if (sideMenuModel != null)
                sideMenuModel.setMenuItems(MenuHelper.GetSideMenuItems());
            else
                mDrawerList.setAdapter(new SlideAdapter(thisActivity, MenuHelper.GetSideMenuItems(), R.layout.menu_drawer_listitem_large));
        }

        @Override
        public void onHeaderButtonLeftClicked() {

        }

        @Override
        public void onHeaderPlusClicked() {
            AgendaHelper.ShowAddToAgendaPopup(thisActivity, null, currentCategory.getId(), 0, currentCategory.getName());
        }

        @Override
        public void onHeaderButtonRightClicked(View v) {
        }

        @Override
        public void onMediaMenuItemClicked(MediaMenuItems item, com.valnotix.adr.db.models.Media media) {

        }
    };

    /**
     * Listener for content and category tile fragments. It opens media, drills into categories,
     * adds follow-ups and handles breadcrumbs the same way as the category list listener.
     */
    private final ContentTilesFragment.ViewListener contentTilesListener = new ContentTilesFragment.ViewListener() {

        @Override
        public void onContentSelected(ContentGroup contentGroup) {

        }

        @Override
        public void onContentSelected(Media media) {
            MediaHelper.ShowMedia(media, thisActivity);
        }

        @Override
        public void onContentSelected(Category category) {
            // A tapped category tile is pushed, like a list selection.
            showCategory(category.getId(), true);
        }

        @Override
        public void onFollowUpSelected(Media media) {
            DatabaseManager.getInstance().addMediaToFollowUp(media);
            CacheManager.getInstance().RefreshFollowUpCount();

            if (sideMenuModel != null)
                sideMenuModel.setMenuItems(MenuHelper.GetSideMenuItems());
            else
                mDrawerList.setAdapter(new SlideAdapter(thisActivity, MenuHelper.GetSideMenuItems(), R.layout.menu_drawer_listitem_large));
        }

        @Override
        public void onHeaderPlusClicked() {
            AgendaHelper.ShowAddToAgendaPopup(thisActivity, null, currentCategory.getId(), 0, currentCategory.getName());
        }

        @Override
        public void onHeaderButtonRightClicked(View v) {
        }

        @Override
        public void onHeaderButtonLeftClicked() {

        }

        @Override
        public void onMediaMenuItemClicked(MediaMenuItems item, Media media) {

        }

        @Override
        public void breadCrumbPressed(int id) {
            // Same unwinding as the category list breadcrumb: pop to the matching id and show it
            // without pushing, or reset to the home placeholder if the id is not on the stack.
            if (categoryStack != null && !categoryStack.isEmpty()) {

                while (categoryStack != null && !categoryStack.isEmpty() && categoryStack.peek().getId() != id) {
                    categoryStack.pop();
                }
                if (categoryStack != null && !categoryStack.isEmpty()) {
                    showCategory(id, false);
                } else {
                    categoryStack = new LinkedList<Category>();
                    Category cat = new Category();
                    cat.setId(0);
                    categoryStack.push(cat);
                    showHomeView(false);
                }
            }
        }
    };

    /**
     * Listener for the container that holds the combined content-and-subcategory screen. Its
     * header plus and breadcrumbs act on categoryStack and currentCategory like the other
     * listeners.
     */
    private final LinearFragmentContainer.ViewListener linearViewListener = new LinearFragmentContainer.ViewListener() {

        @Override
        public void onHeaderButtonRightClicked(View v) {

        }

        @Override
        public void onHeaderButtonPlusClicked(View headerPlus) {
            AgendaHelper.ShowAddToAgendaPopup(thisActivity, headerPlus, currentCategory.getId(), 0, currentCategory.getName());
        }

        @Override
        public void breadCrumbPressed(int id) {
            // Pops until the tapped id is on top. An id that is not on the stack empties it, and
            // navigation falls back to a fresh placeholder stack and the home view.
            if (categoryStack != null && !categoryStack.isEmpty()) {
                while (categoryStack != null && !categoryStack.isEmpty() && categoryStack.peek().getId() != id) {
                    categoryStack.pop();
                }
                if (categoryStack != null && !categoryStack.isEmpty()) {
                    showCategory(id, false);
                } else {
                    categoryStack = new LinkedList<Category>();
                    Category cat = new Category();
                    cat.setId(0);
                    categoryStack.push(cat);
                    showHomeView(false);
                }
            }
        }
    };

    /**
     * Startup order matters. The database manager is initialized before any getInstance call, and
     * the session is refreshed before initializeHome reads the selected account. The home
     * fragments must exist before showHomeView places them, and the category stack is restored or
     * created last.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("appdataroom", "Entering Home Activity");

        // Every later DatabaseManager.getInstance() call in this class depends on this
        // initialization.
        DatabaseManager.init(this);

        // Reloads the session so that the account, content group and theme read below are current.
        CacheManager.getInstance().RefreshCurrentSession();
        Session session = CacheManager.getInstance().getCurrentSession();

        setHeaderImage(session);

        // Create and add the view
        View myView = View.inflate(this, R.layout.home, null);

        setContentView(myView);

        hasSideMenu = false;

        // The side menu flag depends on whether the inflated layout variant contains the side menu
        // container.
        if (myView.findViewById(R.id.sideMenuContainer) != null) {
            hasSideMenu = true;
        }

        initializeSideMenu(R.id.sideMenuContainer);

        // initializeHome sets homeCategoryFragment and homeThemeImageFragment, which showHomeView
        // adds to its container. On a fresh start currentCategory is still null here, so the home
        // list gets a null parent.
        initializeHome(session);
        showHomeView(false);
        LinearLayout linearContainer = (LinearLayout) findViewById(R.id.linearFragmentContainer);

        // restore the category stack retained across a configuration change
        categoryStack = (LinkedList<Category>) getLastCustomNonConfigurationInstance();
        // A stack is returned here only after a configuration change. Its top is shown without
        // pushing. If the top is the id-0 placeholder, showCategory shows the home view again.
        if (categoryStack != null) {
            Log.i("appdataroom", "restoring category");
            currentCategory = categoryStack.peek();
            showCategory(currentCategory.getId(), false);
        }
        else {
            // First launch: start with the home placeholder as the only entry, so that a back
            // press from the home view pops it and reaches the else branch of onBackPressed.
            categoryStack = new LinkedList<Category>();
            Category cat = new Category();
            cat.setId(0);
            categoryStack.push(cat);
        }

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("group-switch"));
    }

    /**
     * Builds a container with the two home fragments and orders them by the brand resource flags,
     * the orientation, the screen width in dp and the API level. On API 22 and above the category
     * list is added first wherever the theme image comes first on older levels, and the other way
     * round. forceShow is passed unchanged to showNewFragment.
     */
    private void showHomeView(boolean forceShow) {
        LinearFragmentContainer fragment = new LinearFragmentContainer();
        // The "> 21" checks below are true on API 22 and higher.
        Integer apiVersion = Build.VERSION.SDK_INT;
        // Caterpillar, Perkins, Solar: vertical layout
        if (getResources().getBoolean(R.bool.forCaterpillar) || getResources().getBoolean(R.bool.forPerkins) || getResources().getBoolean(R.bool.forSolar)) {
            fragment.setVerticalOrientation(true);
            if (apiVersion > 21) {
                fragment.addFragment(homeCategoryFragment);
                fragment.addFragment(homeThemeImageFragment);
            } else {
                fragment.addFragment(homeThemeImageFragment);
                fragment.addFragment(homeCategoryFragment);
            }

        }
        // only the categories are shown, regardless of orientation
        else if (getResources().getBoolean(R.bool.forToro) || getResources().getBoolean(R.bool.forFGWilson) || getResources().getBoolean(R.bool.forPolaris)) {
            // Only the category fragment is added for these flags. initializeHome puts the theme
            // image path and colour into the category model for this case.
            fragment.setVerticalOrientation(false);
            fragment.addFragment(homeCategoryFragment);
        }
        // Qnet orders the fragments according to orientation
        else if (getResources().getBoolean(R.bool.forQnet)) {
            fragment.setVerticalOrientation(true);

            // For this flag the container stays vertical in both orientations, and only the
            // fragment order changes with orientation.
            int orientation = getResources().getConfiguration().orientation;

            // Landscape
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (apiVersion > 21) {
                    fragment.addFragment(homeThemeImageFragment);
                    fragment.addFragment(homeCategoryFragment);
                } else {
                    fragment.addFragment(homeCategoryFragment);
                    fragment.addFragment(homeThemeImageFragment);
                }
            }

            // Portrait
            else {
                if (apiVersion > 21) {
                    fragment.addFragment(homeCategoryFragment);
                    fragment.addFragment(homeThemeImageFragment);
                }
                else {
                    fragment.addFragment(homeThemeImageFragment);
                    fragment.addFragment(homeCategoryFragment);
                }
            }

        } else {
            // LANDSCAPE MODE
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (apiVersion > 21) {
                    fragment.addFragment(homeThemeImageFragment);
                    fragment.addFragment(homeCategoryFragment);
                } else {
                    fragment.addFragment(homeCategoryFragment);
                    fragment.addFragment(homeThemeImageFragment);
                }
            } else {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                float density = metrics.density;
                // Converts the pixel width to dp. Example: 1080 px at density 3.0 gives 360 dp,
                // which is under 361, so the narrow branch runs. On API 23 that adds the category
                // list first and then the theme image.
                float dpWidth = metrics.widthPixels / density;
                // narrow screens
                if (dpWidth < 361) {
                    if (apiVersion > 21) {
                        fragment.addFragment(homeCategoryFragment);
                        fragment.addFragment(homeThemeImageFragment);
                    } else {
                        fragment.addFragment(homeThemeImageFragment);
                        fragment.addFragment(homeCategoryFragment);
                    }
                } else {
                    if (apiVersion > 21) {
                        fragment.addFragment(homeThemeImageFragment);
                        fragment.addFragment(homeCategoryFragment);
                    } else {
                        fragment.addFragment(homeCategoryFragment);
                        fragment.addFragment(homeThemeImageFragment);
                    }
                }


            }
        }
        // Passes false for the second argument and forceShow for the third.
        showNewFragment(fragment, false, forceShow);
    }

    /**
     * Pops the current category and shows the entry below it. Example: stack 5, 0: back pops 5,
     * the placeholder is shown as home. The next back pops the placeholder, peek returns null on
     * the empty LinkedList, and the else branch runs.
     */
    @Override
    public void onBackPressed() {
        if (categoryStack != null && !categoryStack.isEmpty()) {
            categoryStack.pop();
            currentCategory = categoryStack.peek();
            if (currentCategory != null) {
                showCategory(currentCategory.getId(), false);
            }
            else {
                // With the inherited mate flag set, an empty stack rebuilds and force-shows the
                // home view, clears the flag, and reseeds the placeholder instead of leaving the
                // activity. Otherwise the default back handling runs.
                if (mate) {
                    initializeHome(CacheManager.getInstance().getCurrentSession());
                    showHomeView(true);
                    mate = false;

                    categoryStack = new LinkedList<Category>();
                    Category cat = new Category();
                    cat.setId(0);
                    categoryStack.push(cat);
                }
                else
                    super.onBackPressed();
            }
        }
        else
            super.onBackPressed();
    }

    /**
     * Builds homeCategoryFragment and homeThemeImageFragment from the session's selected account,
     * with the selected content group's theme taking over field by field. The second branch serves
     * the brand flags whose home view holds only the category fragment, so that fragment's model
     * also gets the title, colour, full weight and theme image.
     */
    private void initializeHome(Session session) {
        Log.i("appdataroom", "Initializing Home");
        // add top level
        if (!getResources().getBoolean(R.bool.forToro) && !getResources().getBoolean(R.bool.forFGWilson) && !getResources().getBoolean(R.bool.forPolaris)) {
			// The list holds the top-level categories of the selected content group, with no
			// footer, borders or left margin.
			CategoryListModel homeCategoryModel = new CategoryListModel();
			homeCategoryModel.setCategoryItems(getCategoryItems(session.getSelectedAccount()
					.getSelectedContentGroup()));
			// currentCategory is null on first build and after a group switch.
			homeCategoryModel.setParentCategory(currentCategory);
			homeCategoryModel.setLeftMargin(0);
			homeCategoryModel.setShowFooter(false);
			homeCategoryModel.setShowBorders(false);
			homeCategoryFragment = new HomeCategoryFragment();

			homeCategoryFragment.setModel(homeCategoryModel);
			homeCategoryFragment.setViewListener(homeCategoryViewListener);

			// add image fragment
			HomeThemeImageModel homeThemeImageModel = new HomeThemeImageModel();

			// account theme, overridden by the selected group's theme
			String themeImageFile = session.getSelectedAccount().getThemeImageFile()
					.getPath();
			String themeCopy = session.getSelectedAccount().getTheme_copy();
			String themeCopyTitle = "";
			String themeColor = session.getSelectedAccount().getTheme_color();
			// Account theme values are the defaults. The group is reloaded from the database, and
			// each group field replaces the account value only when the group has a theme and that
			// field is non-null. A group without a theme leaves every account value as it is.
			if (session.getSelectedAccount().getSelectedContentGroup() != null) {
				ContentGroup selectedGroup = DatabaseManager.getInstance().getContentGroup(
						session.getSelectedAccount().getSelectedContentGroup().getId());
				if(selectedGroup.getTheme() != null){
                    Log.i("appdataroom", String.format("Showing group theme for group %s", selectedGroup.getName()));
                    if (selectedGroup.getThemecopy() != null) {
                        themeCopy = selectedGroup.getThemecopy();
                    }
                    if (selectedGroup.getThemecopy_heading() != null) {
                        themeCopyTitle = selectedGroup.getThemecopy_heading();
                    }
                    if (selectedGroup.getThemecolor() != null) {
                        themeColor = selectedGroup.getThemecolor();
                    }
                    if (selectedGroup.getThemeimage() != null) {
                        themeImageFile = selectedGroup.getThemeimage().getPath();
                    }
                }
			}
            // The theme path is relative to the app storage directory. The model gets both the
            // absolute path and a content URI.
            File qualifiedFile = new File(StorageHelper.getStorageDir(this), themeImageFile);
			Log.i("appdataroom", "Initializing Home: "+themeCopy+" "+themeCopyTitle);
			homeThemeImageModel.setThemeImagePath(qualifiedFile.getPath());
            // The URI is the content scheme, the provider prefix from the cpURL string resource,
            // and only the file's last name segment, so any directories in the theme path are
            // dropped from the URI.
            String appContentUri = String.format("content://" + getResources().getString(R.string.cpURL) + "%s", qualifiedFile.getName());
            homeThemeImageModel.setThemeImageUrl(appContentUri);

			homeThemeImageModel.setSplashText(themeCopy);
			homeThemeImageModel.setSplashTitle(themeCopyTitle);
			
			homeThemeImageModel.setThemeColor(themeColor);
			// The category list tints its arrows with the same colour.
			homeCategoryModel.setThemeColor(themeColor);
			homeThemeImageFragment = new HomeThemeImageFragment();
			homeThemeImageFragment.setModel(homeThemeImageModel);
		}
		else {
			// Same theme resolution as above, done before the models are built because the
			// category model here also needs the colour and image path.
			String themeImageFile = session.getSelectedAccount().getThemeImageFile()
					.getPath();

			String themeCopy = session.getSelectedAccount().getTheme_copy();
			String themeCopyTitle = "";
			String themeColor = session.getSelectedAccount().getTheme_color();
			if (session.getSelectedAccount().getSelectedContentGroup() != null) {
				ContentGroup selectedGroup = DatabaseManager.getInstance().getContentGroup(
						session.getSelectedAccount().getSelectedContentGroup().getId());
				if(selectedGroup.getTheme() != null){
                    Log.i("appdataroom", String.format("Showing group theme for group %s", selectedGroup.getName()));
                    if (selectedGroup.getThemecopy() != null) {
                        themeCopy = selectedGroup.getThemecopy();
                    }
                    if (selectedGroup.getThemecopy_heading() != null) {
                        themeCopyTitle = selectedGroup.getThemecopy_heading();
                    }
                    if (selectedGroup.getThemecolor() != null) {
                        themeColor = selectedGroup.getThemecolor();
                    }
                    if (selectedGroup.getThemeimage() != null) {
                        themeImageFile = selectedGroup.getThemeimage().getPath();
                    }
                }
			}

            final File qualifiedFile = new File(StorageHelper.getStorageDir(this), themeImageFile);

			CategoryListModel homeCategoryModel = new CategoryListModel();
			homeCategoryModel.setCategoryItems(getCategoryItems(session.getSelectedAccount()
					.getSelectedContentGroup()));
			homeCategoryModel.setParentCategory(currentCategory);
			homeCategoryModel.setLeftMargin(0);
			homeCategoryModel.setShowFooter(false);
			homeCategoryModel.setShowBorders(false);
			
			// This category model carries the title, the theme colour, a weight of 100 and the
			// theme image path, because showHomeView adds only this fragment for these flags.
			homeCategoryModel.setShowTitle(true);
			homeCategoryModel.setThemeColor(themeColor);
			homeCategoryModel.setFragmentWeight(100);

			homeCategoryModel.setThemeImagePath(qualifiedFile.getPath());

			homeCategoryFragment = new HomeCategoryFragment();
			
			homeCategoryFragment.setModel(homeCategoryModel);
			
			homeCategoryFragment.setViewListener(homeCategoryViewListener);

			// add image fragment
			HomeThemeImageModel homeThemeImageModel = new HomeThemeImageModel();

			Log.i("appdataroom", "Initializing Home: "+themeCopy+" "+themeCopyTitle);
			homeThemeImageModel.setThemeImagePath(qualifiedFile.getPath());
            // In this branch the provider prefix is a fixed string instead of the cpURL resource.
            // It is still followed by the file's last name segment.
            String appContentUri = String.format("content://com.valnotix.appdataroom.cp.files/%s", qualifiedFile.getName());
			homeThemeImageModel.setThemeImageUrl(appContentUri);
			homeThemeImageModel.setSplashText(themeCopy);
			homeThemeImageModel.setSplashTitle(themeCopyTitle);

			homeThemeImageModel.setThemeColor(themeColor);
			
			homeThemeImageFragment = new HomeThemeImageFragment();
			homeThemeImageFragment.setModel(homeThemeImageModel);

			
		}
	}

	/**
	 * Loads the top-level categories of the given content group and maps them to list items. A
	 * null group is passed straight to the database manager.
	 */
	private ArrayList<CategoryListItem> getCategoryItems(
			ContentGroup selectedContentGroup) {
		
		List<Category> categoryList = DatabaseManager.getInstance()
        .getTopLevelCategories(selectedContentGroup);
		
		ArrayList<CategoryListItem> categoryListItems = mapCategoryListItems(categoryList);
		
		return categoryListItems;
	}

	/**
	 * Copies name, id and, when present, the thumbnail of each category into a new list item, in
	 * input order. An empty input gives an empty list.
	 */
	private ArrayList<CategoryListItem> mapCategoryListItems(List<Category> categoryList) {
        ArrayList<CategoryListItem> categoryListItems = new ArrayList<CategoryListItem>();
        for (Category category : categoryList) {
            CategoryListItem item = new CategoryListItem();
            item.text = category.getName();
            item.id = category.getId();
            // With no thumbnail the item keeps whatever default its thumbnail field has.
            if (category.getThumbFile() != null) {
                item.thumbnail = category.getThumbFile();
            }
            categoryListItems.add(item);
        }
        return categoryListItems;
    }

	/**
	 * Shows the screen for a category. Id 0 is the home placeholder and only shows the home view.
	 * Any other id is loaded from the database, optionally pushed, and shown according to its
	 * CategoryType. categoryId must be non-null, because the comparison with 0 unboxes it.
	 */
	private void showCategory(Integer categoryId, boolean pushToStack) {
		// The id-0 path neither pushes nor changes currentCategory.
		if (categoryId == 0) {
			showHomeView(false);
		}
		else {
      // Kept so the single-media case below can put the current category back.
      Category previousCategory = currentCategory;
      currentCategory = DatabaseManager
              .getInstance().getCategory(categoryId);

      // Breadcrumb, back and restore calls pass false because the category is already on top of
      // the stack.
      if (pushToStack) {
          categoryStack.push(currentCategory);
      }

      CategoryType categoryType = DatabaseManager.getInstance()
              .getCategoryType(categoryId);

      // Content shows the media as masonry or tiles, and Subcategories shows subcategory tiles or
      // a list. ContentAndSubcategories combines media and subcategories in a
      // LinearFragmentContainer.
      switch (categoryType) {
          case Content:
              // A content category with exactly one media item opens that media directly instead
              // of a list. The category is then taken off the stack again and the previous
              // current category is restored.
              if (DatabaseManager.getInstance().getMedia(categoryId)
                      .size() == 1) {
                  MediaHelper.ShowMedia(DatabaseManager
                          .getInstance().getMedia(categoryId).get(0), thisActivity);
                  // Opening the media does not leave a category screen behind, so the push is
                  // undone. Otherwise the next back would try to return to a category that was
                  // never shown.
                  if (pushToStack) {
                      categoryStack.pop();
                  }
                  currentCategory = previousCategory;
              } else {
                  //Check which type of 'layout' use for content (masonry or tiles)
                  if (getResources().getBoolean(R.bool.useMasonry))
                      showNewFragment(getMasonryListFragment(categoryId, currentCategory, 0, true), false);
                  else
                      showNewFragment(getContentTilesFragment(categoryId, currentCategory, 0, true), false);
              }
              break;
          case Subcategories:
              // The full-screen list uses the large item layout, a divider height of 20, a header,
              // a footer, a weight of 100 and no borders.
              if (getResources().getBoolean(R.bool.useCategoryTiles))
                  showNewFragment(getCategoryTileFragment(categoryId, currentCategory, 0, true), false);
              else
                  showNewFragment(getCategoryFragment(categoryId, currentCategory, true,
                          R.layout.category_listitem, 20, true, 100, false), false);
              break;
          case ContentAndSubcategories:
              Log.i("appdataroom", String.format("Showing category with content and subcategories %s", currentCategory.getName()));
              // The container gets a header model with the category name, the group theme colour
              // and the plus button.
              LinearFragmentContainer fragment = getLinearFragmentContainer(currentCategory);

              Integer apiVersion = Build.VERSION.SDK_INT;
              int orientation = getResources().getConfiguration().orientation;

              // Under this flag the subcategories are loaded once, here, so the empty check and
              // the category fragment use the same list.
              if (getResources().getBoolean(R.bool.forToro)) {
                  ArrayList<CategoryListItem> subcategoryItems = mapCategoryListItems(DatabaseManager.getInstance().getCategories(categoryId));

                  // With no subcategories only the content tiles are shown, with a header. The
                  // break leaves the switch, so the combined container is not shown.
                  if (subcategoryItems.size() == 0) {
                      showNewFragment(getContentTilesFragment(categoryId, currentCategory, 0, true), false);
                      break;
                  }

                  ContentTilesFragment contentTileFragment = getContentTilesFragment(categoryId, currentCategory, 0, false);
                  CategoryFragment categoryFragment = getCategoryFragment(categoryId, currentCategory, false,
                          R.layout.category_listitem_small,
                          2, true, 50, true, subcategoryItems);

                  // The weights split the container between media and categories. They are 40/60
                  // by default, and 70/30 only in landscape with more than two media. Example:
                  // landscape with 3 media gives 70/30, landscape with 2 media keeps 40/60, and
                  // portrait always keeps 40/60.
                  int fragmentWeightForMedia = 40;
                  int fragmentWeightForCategories = 60;

                  if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                      if (contentTileFragment.getModel().getMediaList().size() >2) {
                          fragmentWeightForMedia = 70;
                          fragmentWeightForCategories = 30;
                      }
                  }

                  contentTileFragment.getModel().setFragmentWeight(fragmentWeightForMedia);
                  categoryFragment.getModel().setFragmentWeight(fragmentWeightForCategories);

                  // On API 22 and above the subcategory list is placed before the tiles, and the
                  // other way round below that.
                  if (apiVersion > 21) {
                      fragment.addFragment(categoryFragment);
                      fragment.addFragment(contentTileFragment);
                  } else {
                      fragment.addFragment(contentTileFragment);
                      fragment.addFragment(categoryFragment);
                  }

                  showNewFragment(fragment, false);
              } else {
                  // With masonry the split is a fixed 50/50, media first, whatever the orientation
                  // or API level.
                  if (getResources().getBoolean(R.bool.useMasonry)) {
                      //Using Masonry for Content
                      fragment.addFragment(getMasonryListFragment(categoryId, currentCategory, 50, false));
                      fragment.addFragment(getCategoryFragment(categoryId, currentCategory, false, R.layout.category_listitem_small, 2, true, 50, true));
                      showNewFragment(fragment, false);
                  } else {
                      //Using ContentTiles for Content

                      ContentTilesFragment contentTileFragment = getContentTilesFragment(categoryId, currentCategory, 0, false);
                      CategoryFragment categoryFragment = getCategoryFragment(categoryId, currentCategory, false,
                              R.layout.category_listitem_small,
                              2, true, 50, true);

                      int fragmentWeightForMedia = 40;
                      int fragmentWeightForCategories = 60;

                      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                          if (contentTileFragment.getModel().getMediaList().size() >2) {
                              fragmentWeightForMedia = 70;
                              fragmentWeightForCategories = 30;
                          }
                      }

                      contentTileFragment.getModel().setFragmentWeight(fragmentWeightForMedia);
                      categoryFragment.getModel().setFragmentWeight(fragmentWeightForCategories);

                      if (apiVersion > 21) {
                          fragment.addFragment(categoryFragment);
                          fragment.addFragment(contentTileFragment);
                      } else {
                          fragment.addFragment(contentTileFragment);
                          fragment.addFragment(categoryFragment);
                      }

                      showNewFragment(fragment, false);
                  }
              }
              break;

      }
    }
	}
	
	/**
	 * Makes the container for combined category screens. A null category gives a container with no
	 * model. A non-null category needs a selected content group in the current session to read the
	 * theme colour.
	 */
	private LinearFragmentContainer getLinearFragmentContainer(Category category) {
		LinearFragmentContainer fragment = new LinearFragmentContainer();
		if (category != null) {
			// content group themecolor, show plus
			CategoryModel model = new CategoryModel();
			model.setCategoryName(category.getName());
			model.setThemeColor(DatabaseManager
					.getInstance()
					.getContentGroup(
							CacheManager.getInstance().getCurrentSession()
									.getSelectedAccount()
									.getSelectedContentGroup().getId())
					.getThemecolor());
			fragment.setModel(model);
			model.setShowHeaderPlusButton(true);
			model.setCategoryID(category.getId());
		}
		// Two brand flags stack the parts vertically. Elsewhere the orientation is left at the
		// container's default.
		if (getResources().getBoolean(R.bool.forToro) || getResources().getBoolean(R.bool.forPolaris)) {
			fragment.setVerticalOrientation(true);
		}

		// view listener for this parent fragment
		fragment.setViewListener(linearViewListener);
		return fragment;
	}

	/**
	 * Loads the subcategories of categoryId itself and builds a list fragment from the given
	 * display options. The theme colour comes from the selected content group, and the parent name
	 * comes from category, which must be non-null.
	 */
	private CategoryFragment getCategoryFragment(Integer categoryId,
			Category category, boolean showHeader, int categoryListItemResource, int dividerHeight,
			boolean showFooter, float weight, boolean showBorders) {

		CategoryListModel subcategoriesModel = new CategoryListModel();

		// subcategories for breadcrumb id
		List<Category> categoryList = DatabaseManager.getInstance()
				.getCategories(categoryId);
		ArrayList<CategoryListItem> categoryListItems = mapCategoryListItems(categoryList);
		subcategoriesModel.setCategoryItems(categoryListItems);

		subcategoriesModel.setParentCategoryName(category.getName());
		subcategoriesModel.setThemeColor(DatabaseManager
				.getInstance()
				.getContentGroup(
						CacheManager.getInstance().getCurrentSession()
								.getSelectedAccount()
								.getSelectedContentGroup().getId())
				.getThemecolor());
		subcategoriesModel.setShowHeader(showHeader);
		subcategoriesModel.setCategoryListItemResource(categoryListItemResource);
		subcategoriesModel.setDividerHeight(dividerHeight);
		subcategoriesModel.setShowFooter(showFooter);
		subcategoriesModel.setShowBorders(showBorders);
		subcategoriesModel.setFragmentWeight(weight);
		subcategoriesModel.setCategoryID(categoryId);

		CategoryFragment categoryFragment = new CategoryFragment();
		categoryFragment.setModel(subcategoriesModel);

		categoryFragment.setViewListener(categoryViewListener);
		return categoryFragment;
	}
    /**
     * Overload for callers that already hold the mapped subcategory items. The items are used as
     * passed, with no second database query.
     */
    private CategoryFragment getCategoryFragment(Integer categoryId,
			Category category, boolean showHeader, int categoryListItemResource, int dividerHeight,
			boolean showFooter, float weight, boolean showBorders, ArrayList<CategoryListItem> item) {

		CategoryListModel subcategoriesModel = new CategoryListModel();

		// subcategories for breadcrumb id, already mapped by the caller
		ArrayList<CategoryListItem> categoryListItems = item;
		subcategoriesModel.setCategoryItems(categoryListItems);

		subcategoriesModel.setParentCategoryName(category.getName());
		// Unlike the other overload, the colour here is the selected account's theme colour, not
		// the content group's.
		subcategoriesModel.setThemeColor(CacheManager.getInstance().getCurrentSession().getSelectedAccount().getTheme_color());
		subcategoriesModel.setShowHeader(showHeader);
		subcategoriesModel.setCategoryListItemResource(categoryListItemResource);
		subcategoriesModel.setDividerHeight(dividerHeight);
		subcategoriesModel.setShowFooter(showFooter);
		subcategoriesModel.setShowBorders(showBorders);
		subcategoriesModel.setFragmentWeight(weight);
		subcategoriesModel.setCategoryID(categoryId);

		CategoryFragment categoryFragment = new CategoryFragment();
		categoryFragment.setModel(subcategoriesModel);

		categoryFragment.setViewListener(categoryViewListener);
		return categoryFragment;
	}
	
	/**
	 * Builds a masonry list of the category's media, with the group theme colour, the given weight
	 * and header flag, and the header plus shown. Delete and Send are excluded from each media
	 * item's menu.
	 */
	private MasonryListFragment getMasonryListFragment(Integer categoryId, Category category,
			 float weight, boolean showHeader)
	{	 
		ContentListModel contentListModel = new ContentListModel();

		// media for breadcrumb id
		contentListModel.setMediaList(DatabaseManager.getInstance().getMedia(categoryId));

		contentListModel.setParentCategoryName(category.getName());
		contentListModel.setThemeColor(DatabaseManager
							  			.getInstance()
							  			.getContentGroup(CacheManager.getInstance().getCurrentSession().getSelectedAccount()
								  		.getSelectedContentGroup().getId())
								  		.getThemecolor());
		contentListModel.setFragmentWeight(weight);
		contentListModel.setShowHeader(showHeader);
		contentListModel.setShowHeaderPlus(true);
		
		//Send & delete menu options disabled		
		contentListModel.addExcludedMediaMenuItem(MediaMenuItems.Delete);
		contentListModel.addExcludedMediaMenuItem(MediaMenuItems.Send);
		
		MasonryListFragment masonryListFragment = new MasonryListFragment();
		masonryListFragment.setModel(contentListModel);
		masonryListFragment.setViewListener(masonryViewListener);
		return masonryListFragment;
			
	}
	
	private MasonryListFragment getCategoryList(Integer categoryId, Category category,
			 float weight, boolean showHeader)
	{	 
		ContentListModel contentListModel = new ContentListModel();

		// categories list for breadcrumb id
		contentListModel.setCategoryList(DatabaseManager.getInstance().getCategories(categoryId));
		
		contentListModel.setParentCategoryName(category.getName());
		contentListModel.setThemeColor(DatabaseManager
							  			.getInstance()
							  			.getContentGroup(CacheManager.getInstance().getCurrentSession().getSelectedAccount()
								  		.getSelectedContentGroup().getId())
								  		.getThemecolor());
		contentListModel.setFragmentWeight(weight);
		contentListModel.setShowHeader(showHeader);
		contentListModel.setShowHeaderPlus(true);
		
		//Send & delete menu options disabled		
		contentListModel.addExcludedMediaMenuItem(MediaMenuItems.Delete);
		contentListModel.addExcludedMediaMenuItem(MediaMenuItems.Send);
		
		MasonryListFragment masonryListFragment = new MasonryListFragment();
		masonryListFragment.setModel(contentListModel);
		masonryListFragment.setViewListener(masonryViewListener);
		return masonryListFragment;
			
	}
	
	/**
	 * Builds content tiles for the category's media. It uses the same colour and menu exclusions
	 * as the masonry list, hides the group picker, and stores the category id on the model.
	 */
	private ContentTilesFragment getContentTilesFragment(Integer categoryId, Category category, float weight, boolean showHeader)
	{
		 
		ContentListModel contentListModel = new ContentListModel();

		// media for breadcrumb id
		contentListModel.setMediaList(DatabaseManager.getInstance().getMedia(categoryId));

		contentListModel.setParentCategoryName(category.getName());
		contentListModel.setThemeColor(DatabaseManager
							  			.getInstance()
							  			.getContentGroup(CacheManager.getInstance().getCurrentSession().getSelectedAccount()
								  		.getSelectedContentGroup().getId())
								  		.getThemecolor());
		contentListModel.setShowHeader(showHeader);
		contentListModel.setShowHeaderPlus(true);
		contentListModel.setFragmentWeight(weight);
		
		//Send & delete menu options disabled		
		contentListModel.addExcludedMediaMenuItem(MediaMenuItems.Delete);
		contentListModel.addExcludedMediaMenuItem(MediaMenuItems.Send);
		contentListModel.setShowGroupPicker(false);
		contentListModel.setCategoryID(categoryId);
		
		ContentTilesFragment contentTilesFragment = new ContentTilesFragment();
		contentTilesFragment.setModel(contentListModel);
		
		contentTilesFragment.setViewListener(contentTilesListener);
		return contentTilesFragment;
	}

	/**
	 * Builds tiles for the subcategories of categoryId, with the same header, colour and menu
	 * settings as the content tiles.
	 */
	private ContentTilesFragment getCategoryTileFragment(Integer categoryId, Category category, float weight, boolean showHeader)
	{

		ContentListModel contentListModel = new ContentListModel();

		// subcategories for breadcrumb id
		contentListModel.setCategoryList(DatabaseManager.getInstance().getCategories(categoryId));

		contentListModel.setParentCategoryName(category.getName());
		contentListModel.setThemeColor(DatabaseManager
				.getInstance()
				.getContentGroup(CacheManager.getInstance().getCurrentSession().getSelectedAccount()
						.getSelectedContentGroup().getId())
				.getThemecolor());
		contentListModel.setShowHeader(showHeader);
		contentListModel.setShowHeaderPlus(true);
		contentListModel.setFragmentWeight(weight);

		//Send & delete menu options disabled
		contentListModel.addExcludedMediaMenuItem(MediaMenuItems.Delete);
		contentListModel.addExcludedMediaMenuItem(MediaMenuItems.Send);
		contentListModel.setShowGroupPicker(false);
		contentListModel.setCategoryID(categoryId);
		// A category whose parent id is non-zero is marked as a subcategory. A parent id of 0
		// marks a top-level one.
		if (category.getParent_id() != 0){
			contentListModel.setSubCategory(true);
		}
		else {
			contentListModel.setSubCategory(false);
		}

		ContentTilesFragment contentTilesFragment = new ContentTilesFragment();
		contentTilesFragment.setModel(contentListModel);

		contentTilesFragment.setViewListener(contentTilesListener);
		return contentTilesFragment;
	}

	/**
	 * The object returned here is what onCreate gets from getLastCustomNonConfigurationInstance
	 * after a configuration change. It is the stack itself, not a copy.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance(){
		if(categoryStack != null) {
			Log.i("appdataroom","retaining category stack");
			return categoryStack;
		}
		else{
			Log.i("appdataroom","retaining null");
			return null;
		}
	}
	/**
	 * Marks the activity visible and highlights the first side menu and drawer entries. If a group
	 * switch arrived while the activity was hidden, the home view is rebuilt here and force-shown.
	 */
	@Override
	public void onResume(){
		super.onResume();
		isActivityVisible = true;
		String catName = "nothing";
		if(currentCategory != null)
			catName = currentCategory.getName();
        Log.i("appdataroom", String.format("Home Activity OnResume, current category title: %s",catName));
        // Index 0 is highlighted on every resume, whatever category is on screen.
        highlightSideMenuIndex(0);
        // The receiver has already rebuilt the home, but while hidden. This second build passes
        // true as forceShow, then clears the flag so the next resume does not repeat it.
        if(didGroupChangeHappenWhileInvisible){
            initializeHome(CacheManager.getInstance().getCurrentSession());
            showHomeView(true);
            didGroupChangeHappenWhileInvisible = false;
        }
        highlightDrawerNavigation(0);
	}

    /**
     * Cleared before super.onPause, so any broadcast that arrives from here on sets
     * didGroupChangeHappenWhileInvisible.
     */
    @Override
    protected void onPause() {
        isActivityVisible = false;
        super.onPause();
    }

    /**
     * Pairs with the registration in onCreate.
     */
    @Override protected void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    // Handler for received Intents for the "group-switch" event
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Set only when the broadcast arrives while the activity is not visible. The next
            // onResume then rebuilds the home once more and forces it shown.
            if (!isActivityVisible) {
                didGroupChangeHappenWhileInvisible = true;
            }
            Log.d("receiver", "Got message: ");
            // Rebuilds the home fragments from the current session and shows the home view, then
            // drops the current category.
            Session session = CacheManager.getInstance().getCurrentSession();
            initializeHome(session);
            showHomeView(false);
            // The old stack belongs to the previous group, so it is replaced by a stack holding
            // only the home placeholder.
            currentCategory = null;
            categoryStack = new LinkedList<Category>();
            Category cat = new Category();
            cat.setId(0);
            categoryStack.push(cat);
        }
    };


}
