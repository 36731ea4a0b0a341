/*
 * Shows the signed-in user's local agendas for the selected content group and lets the user open
 * an agenda and walk down through its categories, media tiles or both. LoadTask fills the
 * localized labels and builds the agenda list model off the main thread, then either shows the
 * list or restores the last position from a retained navigation stack. The agenda, category and
 * linear-container listeners route header buttons to the follow-up and share actions, which both
 * act on mSelectedAgenda. categoryStack is the shared navigation state: a root entry with id 0 at
 * the bottom, then the open agenda, then each category opened beneath it. It is handed across
 * configuration changes through onRetainCustomNonConfigurationInstance.
 */
package com.valnotix.adr.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valnotix.adr.R;
import com.valnotix.adr.adapters.SlideAdapter;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Agenda;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.db.models.Session;
import com.valnotix.adr.models.AgendaModel;
import com.valnotix.adr.models.CategoryListItem;
import com.valnotix.adr.models.CategoryListModel;
import com.valnotix.adr.models.CategoryModel;
import com.valnotix.adr.models.ContentListModel;
import com.valnotix.adr.service.ServiceHelper;
import com.valnotix.adr.service.interfaces.IPostAgendaDelegate;
import com.valnotix.adr.service.response.PostAgendaResponse;
import com.valnotix.adr.util.CacheManager;
import com.valnotix.adr.util.Localizer;
import com.valnotix.adr.util.MediaHelper;
import com.valnotix.adr.util.MenuHelper;
import com.valnotix.adr.util.enums.AgendaType;
import com.valnotix.adr.util.enums.CategoryType;
import com.valnotix.adr.util.enums.MediaMenuItems;
import com.valnotix.adr.widgets.AgendaFragment;
import com.valnotix.adr.widgets.CategoryFragment;
import com.valnotix.adr.widgets.ContentTilesFragment;
import com.valnotix.adr.widgets.LinearFragmentContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AgendaActivity extends BaseFragmentContainerActivity {
    private ProgressBar loadingProgressBar;
    private View view;
    /**
     * Set to this activity in onCreate so that anonymous listeners and the share callback can pass
     * it where an Activity is needed.
     */
    private Activity thisActivity = null;
    /**
     * Localized UI strings keyed by short names. LoadTask clears and refills the map, and dialogs,
     * headers and the share result message all look their text up here, so a lookup made before
     * loading finishes returns null.
     */
    HashMap<String, String> strLabel = new HashMap<String, String>();
    /**
     * Navigation stack with the top at index 0, since LinkedList.push adds at the front. The
     * bottom entry is a placeholder with id 0 for the agenda list. The entry above it is a
     * Category whose id is the open agenda's id, and any deeper entries are real categories.
     * Example: root, then agenda 3, then category 7 gives [7, 3, 0].
     */
    private LinkedList<Category> categoryStack;
    private AgendaFragment agendaFragment;
    private AgendaModel agendaModel;
    /**
     * The agenda that follow-up and share act on. It is set when an agenda is opened and
     * re-derived from the stack when navigation returns to a category.
     */
    private Agenda mSelectedAgenda;

    private final AgendaFragment.ViewListener agendaViewListener = new AgendaFragment.ViewListener() {
        @Override
        public void onAgendaSelected(Agenda agenda) {
            // Recorded before the view is built so header actions in the new view already target
            // this agenda.
            mSelectedAgenda = agenda;
            showAgenda(agenda, true);
        }

        @Override
        public void onAgendaAdded(String title) {
            // The new agenda's index is set to the current content group's id, and it belongs to
            // the session account's user. The list is then reloaded from the database so the model
            // matches what was stored.
            ContentGroup contentGroup = CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup();
            Agenda agenda = new Agenda();
            agenda.setTitle(title);
            agenda.setIsShared(false);
            agenda.setIndex(contentGroup.getId());
            agenda.setUser_id(DatabaseManager.getInstance().getSession().getSelectedAccount().getUser_id());
            DatabaseManager.getInstance().addAgenda(agenda);
            agendaModel.setAgendas(DatabaseManager.getInstance().getLocalAgendasForContentGroup(contentGroup, DatabaseManager.getInstance().getSession().getSelectedAccount().getUser_id()));
        }

        @Override
        public void onAgendaDeleted(Agenda agenda) {
            // Deletes, then reloads the list for the same content group and user so the model
            // drops the removed agenda.
            ContentGroup contentGroup = CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup();
            DatabaseManager.getInstance().deleteAgenda(agenda);
            agendaModel.setAgendas(DatabaseManager.getInstance().getLocalAgendasForContentGroup(contentGroup, DatabaseManager.getInstance().getSession().getSelectedAccount().getUser_id()));
        }

        @Override
        public void onAgendaSortOrderChanged(Agenda agenda, int newSortOrder) {

            ContentGroup contentGroup = CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup();
            List<Agenda> agendas = DatabaseManager.getInstance().getLocalAgendasForContentGroup(contentGroup, DatabaseManager.getInstance().getSession().getSelectedAccount().getUser_id());
            // Renumbers every other agenda of the list from 0 in list order, skipping the slot
            // newSortOrder so the moved agenda can take it. Example: A, B, C, D at 0..3 with D
            // moved to 1. A stays 0, B becomes 2 because slot 1 is skipped, C becomes 3, and then D
            // is written as 1. If newSortOrder is at or past the end, the others stay 0..n-1 and
            // the moved agenda keeps the requested place.
            int i = 0;
            // fix up the sort order all of the agendas.
            for (Agenda existingAgenda : agendas) {
                if (!existingAgenda.getId().equals(agenda.getId())) {
                    if (i == newSortOrder) {
                        i++;
                    }
                    existingAgenda.setSortOrder(i);
                    DatabaseManager.getInstance().updateAgenda(existingAgenda);
                    Log.i("appdataroom", String.format("Moving agenda %s to index %d", existingAgenda.getTitle(), i));
                    i++;
                }
            }
            // The moved agenda is written last, after the loop has renumbered every other agenda
            // around the free slot.
            agenda.setSortOrder(newSortOrder);
            Log.i("appdataroom", String.format("Moving agenda %s to index %d", agenda.getTitle(), newSortOrder));
            DatabaseManager.getInstance().updateAgenda(agenda);
            // Reloads the list so the model shows the new sort order as read back from the
            // database.
            agendaModel.setAgendas(DatabaseManager.getInstance().getLocalAgendasForContentGroup(contentGroup, DatabaseManager.getInstance().getSession().getSelectedAccount().getUser_id()));
        }
    };
    boolean isShared = false;
    private final ContentTilesFragment.ViewListener contentTilesListener = new ContentTilesFragment.ViewListener() {
        @Override
        public void onContentSelected(ContentGroup contentGroup) {
        }

        @Override
        public void onContentSelected(Media media) {
            // Tapping a media tile opens it through MediaHelper with this activity as context.
            MediaHelper.ShowMedia(media, thisActivity);
        }

        @Override
        public void onContentSelected(Category category) {
        }

        @Override
        public void onFollowUpSelected(Media media) {
            // After one media item is added, the follow-up count is refreshed and the side menu is
            // rebuilt so it shows the new count.
            DatabaseManager.getInstance().addMediaToFollowUp(media);
            CacheManager.getInstance().RefreshFollowUpCount();
            // The menu is rebuilt through whichever form the base activity set up: its side-menu
            // model if present, otherwise the drawer list gets a fresh adapter.
            if(sideMenuModel != null)
                sideMenuModel.setMenuItems(MenuHelper.GetSideMenuItems());
            else
                mDrawerList.setAdapter(new SlideAdapter(AgendaActivity.this.thisActivity, MenuHelper.GetSideMenuItems(), R.layout.menu_drawer_listitem_large));
        }

        @Override
        public void onHeaderPlusClicked() {
            // The header plus and right buttons act on the whole selected agenda, not on the
            // category currently shown.
            addAllToFollowUp();
        }

        @Override
        public void onHeaderButtonRightClicked(View v) {
            shareAgenda();
        }

        @Override
        public void onHeaderButtonLeftClicked() {
        }

        @Override
        public void onMediaMenuItemClicked(MediaMenuItems item, Media media) {

        }

        @Override
        public void breadCrumbPressed(int id) {

        }
    };

    private final CategoryFragment.ViewListener categoryViewListener = new CategoryFragment.ViewListener() {
        @Override
        public void onMenuItemChanged(CategoryListItem menuItem) {
            // Opening a subcategory pushes it onto categoryStack, so Back returns to the current
            // view.
            Log.i("appdataroom", String.format("Category Selected %s", menuItem.text));
            showCategory(menuItem.id, true);
        }

        @Override
        public void onHeaderPlusClicked(ImageView ivHeaderPlus) {
            addAllToFollowUp();
        }

        @Override
        public void onHeaderRightClicked(View rightBtn) {
            shareAgenda();
        }

        @Override
        public void breadCrumbPressed(int id) {

        }
    };

    private final LinearFragmentContainer.ViewListener linearViewListenr = new LinearFragmentContainer.ViewListener() {
        @Override
        public void onHeaderButtonRightClicked(View v) {
            // The linear container's header buttons lead to the same share and add-all actions as
            // the single fragments.
            shareAgenda();
        }

        @Override
        public void onHeaderButtonPlusClicked(View v) {
            addAllToFollowUp();
        }

        @Override
        public void breadCrumbPressed(int id) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("appdataroom", "Entering Agenda Activity");
        // The database manager is initialized before the session and any agenda data are read.
        DatabaseManager.init(this);
        this.thisActivity = this;
        Session session = DatabaseManager.getInstance().getSession();
        setHeaderImage(session);
        view = View.inflate(this, R.layout.home, null);
        setContentView(view);

        this.initializeSideMenu(R.id.sideMenuContainer);

        // Non-null only when this instance replaces one destroyed by a configuration change.
        // LoadTask reads the same value again and uses it to restore the view.
        categoryStack = (LinkedList<Category>) getLastCustomNonConfigurationInstance();
        // strLabel is filled only by LoadTask, so on a new instance it is empty and loading starts
        // here.
        if (strLabel.size() == 0)
            showHomeView(false);
        highlightDrawerNavigation(1);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.clear();
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onBackPressed() {
        // Handles Back inside the activity only while the stack holds at least the root and one
        // more entry.
        if (categoryStack != null && categoryStack.size() > 1) {
            // Drops the current view's entry, then decides from the entry that is now on top.
            categoryStack.pop();
            Category category = categoryStack.peek();
            if (category != null) {
                // Back to the root: the activity is relaunched with its own intent, and the new
                // instance reloads the list from scratch.
                if (category.getId() == 0) {
                    showHomeView(true);
                } else {
                    // With two entries left the top is the agenda placeholder. Its id is an agenda
                    // id, so the agenda is reloaded by id and shown without being pushed again.
                    if (categoryStack.size() == 2) {

                        showAgenda(DatabaseManager.getInstance().getAgendaById(category.getId()), false);
                    } else {
                        // Deeper entries are categories. mSelectedAgenda is restored from the
                        // agenda entry first so header actions still target the right agenda.
                        setSelectedAgenda();
                        showCategory(category.getId(), false);
                    }
                }
            } else {
                showHomeView(true);
            }
        } else {
            // Reached when there is no stack or only the agenda-list placeholder remains.
            super.onBackPressed();
        }
    }

    public void setSelectedAgenda() {
        // Reads the entry just above the root. For [7, 3, 0], size - 2 = 1 gives the agenda entry
        // 3. The stack must hold at least two entries.
        mSelectedAgenda = DatabaseManager.getInstance().getAgendaById(categoryStack.get(categoryStack.size() - 2).getId());
    }

    /**
     * With restart false, the spinner is shown and the list is reloaded through LoadTask in this
     * instance. With restart true, this activity finishes and a new one is started with the same
     * intent, discarding the current stack.
     */
    public void showHomeView(boolean restart) {
        if (!restart) {
            loadingProgressBar = view.findViewById(R.id.pbLoading);
            loadingProgressBar.setVisibility(View.VISIBLE);
            LoadTask loadTask = new LoadTask();
            loadTask.execute();
        } else {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    private void changeList() {
    }
    @Override
    public void onResume() {
        super.onResume();
        highlightSideMenuIndex(1);
        highlightDrawerNavigation(1);
    }
    private AgendaFragment getAgendaFragment(Session session, float weight, boolean showHeader, HashMap<String, String> listLabel) {
        // Builds the agenda list model on the calling thread the way LoadTask does, replacing both
        // the agendaModel and agendaFragment fields.
        ContentGroup contentGroup = CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup();
        agendaModel = new AgendaModel();
        agendaModel.setTitle(strLabel.get("agendaTitle"));
        agendaModel.setThemeColor(DatabaseManager.getInstance().getContentGroup(CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup().getId()).getThemecolor());
        agendaModel.setAgendas(DatabaseManager.getInstance().getLocalAgendasForContentGroup(contentGroup, DatabaseManager.getInstance().getSession().getSelectedAccount().getUser_id()));
        agendaModel.setStrLabel(listLabel);
        agendaFragment = new AgendaFragment();
        agendaFragment.setModel(agendaModel);
        agendaFragment.setViewListener(agendaViewListener);
        return agendaFragment;
    }
    private void showAgenda(Agenda agenda, boolean addToStack) {
        // The agenda type stored in the database chooses the view: media tiles only, a category
        // list only, or both side by side.
        AgendaType agendaType = DatabaseManager.getInstance().getAgendaType(agenda.getId());
        isShared = agenda.isShared();
        mSelectedAgenda = agenda;
        if (addToStack) {
            // Pushes a placeholder Category carrying the agenda's id. onBackPressed and
            // setSelectedAgenda rely on this entry sitting directly above the root.
            Category c = new Category();
            c.setId(agenda.getId());
            categoryStack.push(c);
        }
        switch (agendaType) {
            case Content: // get media for this agenda.
                showAgenda(getContentTilesFragment(DatabaseManager.getInstance().getMediaForAgenda(agenda), agenda.getTitle(), 0, true), true, isShared);
                break;
            case Subcategories: // get categories for this agenda.
                // Category list with its own header, the larger item layout and a divider height
                // of 20.
                showAgenda(getCategoryFragment(DatabaseManager.getInstance().getCategoriesForAgenda(agenda.getId()), agenda.getTitle(), true, R.layout.category_listitem, 20), true, isShared);
                break;
            case ContentAndSubcategories: // get both.
                // Passing -1 gives the container's header model a category id of -1. Both child
                // fragments are built without headers because the container supplies one.
                LinearFragmentContainer fragment = getLinearFragmentContainer(agenda.getTitle(), -1);
                ContentTilesFragment contentTileFragment = getContentTilesFragment(DatabaseManager.getInstance().getMediaForAgenda(agenda), agenda.getTitle(), 67, false);
                CategoryFragment categoryFragment = getCategoryFragment(DatabaseManager.getInstance().getCategoriesForAgenda(agenda.getId()), agenda.getTitle(), false, R.layout.category_listitem_small, 2);
                int apiVersion = android.os.Build.VERSION.SDK_INT;
                int weight1 = 0;
                int weight2 = 0;
                // Splits space between the tiles and categories. In landscape with more than 2
                // media, tiles get 70 and categories 30; with 0 to 2 media it is 30 and 70. In
                // portrait it is always 40 and 60. The 67 passed when building the tiles is
                // replaced by these values.
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Landscape
                    if (contentTileFragment.getModel().getMediaList().size() > 2) {
                        weight1 = 70;
                        weight2 = 30;
                    } else {
                        weight1 = 30;
                        weight2 = 70;
                    }
                } else {
                    weight1 = 40;
                    weight2 = 60;
                }
                contentTileFragment.getModel().setFragmentWeight(weight1);
                categoryFragment.getModel().setFragmentWeight(weight2);
                // On API levels above 21 the category list is added before the tiles; on 21 and
                // below the tiles come first.
                if (apiVersion > 21) {
                    fragment.addFragment(categoryFragment);
                    fragment.addFragment(contentTileFragment);
                } else {
                    fragment.addFragment(contentTileFragment);
                    fragment.addFragment(categoryFragment);
                }
                showAgenda(fragment, true, isShared);
                break;
        }
    }

    private LinearFragmentContainer getLinearFragmentContainer(String title, int catId) {
        LinearFragmentContainer fragment = new LinearFragmentContainer();
        // A header model is set only when a title is given, and it shows the plus and share
        // buttons under the share label.
        if (title != null) {
            CategoryModel model = new CategoryModel();
            model.setCategoryName(title);
            model.setThemeColor(DatabaseManager.getInstance().getContentGroup(CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup().getId()).getThemecolor());
            model.setShowHeaderPlusButton(true);
            model.setShowHeaderRightButton(true);
            model.setHeaderRightButtonText(strLabel.get("shareAgenda"));
            model.setCategoryID(catId);
            fragment.setModel(model);
        }
        // When either of these two boolean resources is true, the container stacks its fragments
        // vertically.
        if (getResources().getBoolean(R.bool.forToro) || getResources().getBoolean(R.bool.forPolaris))
            fragment.setVerticalOrientation(true);
        fragment.setViewListener(linearViewListenr);
        return fragment;
    }

    /**
     * Used for agenda-level lists, so the model's category id is set to -1. The overload below
     * takes a real category id.
     */
    private CategoryFragment getCategoryFragment(List<Category> categoryList, String title, boolean showHeader, int categoryListItemResource, int dividerHeight) {
        CategoryListModel subcategoriesModel = new CategoryListModel();
        subcategoriesModel.setCategoryItems(mapCategoryListItems(categoryList));
        subcategoriesModel.setParentCategoryName(title);
        subcategoriesModel.setThemeColor(DatabaseManager.getInstance().getContentGroup(CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup().getId()).getThemecolor());
        subcategoriesModel.setShowHeader(showHeader);
        subcategoriesModel.setCategoryListItemResource(categoryListItemResource);
        subcategoriesModel.setDividerHeight(dividerHeight);
        subcategoriesModel.setShowHeaderPlus(true);
        subcategoriesModel.setShowHeaderRight(true);
        subcategoriesModel.setHeaderRightString(strLabel.get("shareAgenda"));
        subcategoriesModel.setCategoryID(-1);
        CategoryFragment categoryFragment = new CategoryFragment();
        categoryFragment.setModel(subcategoriesModel);
        categoryFragment.setViewListener(categoryViewListener);
        return categoryFragment;
    }

    private CategoryFragment getCategoryFragment(List<Category> categoryList, String title, boolean showHeader, int categoryListItemResource, int dividerHeight, int categoryId) {
        CategoryListModel subcategoriesModel = new CategoryListModel();
        subcategoriesModel.setCategoryItems(mapCategoryListItems(categoryList));
        subcategoriesModel.setParentCategoryName(title);
        subcategoriesModel.setThemeColor(DatabaseManager.getInstance().getContentGroup(CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup().getId()).getThemecolor());
        subcategoriesModel.setShowHeader(showHeader);
        subcategoriesModel.setCategoryListItemResource(categoryListItemResource);
        subcategoriesModel.setDividerHeight(dividerHeight);
        subcategoriesModel.setShowHeaderPlus(true);
        subcategoriesModel.setShowHeaderRight(true);
        subcategoriesModel.setHeaderRightString(strLabel.get("shareAgenda"));
        subcategoriesModel.setCategoryID(categoryId);
        CategoryFragment categoryFragment = new CategoryFragment();
        categoryFragment.setModel(subcategoriesModel);
        categoryFragment.setViewListener(categoryViewListener);
        return categoryFragment;
    }

    private ContentTilesFragment getContentTilesFragment(List<Media> mediaList, String title, float weight, boolean showHeader) {
        ContentListModel contentListModel = new ContentListModel();
        contentListModel.setMediaList(mediaList);
        contentListModel.setParentCategoryName(title);
        contentListModel.setThemeColor(DatabaseManager.getInstance().getContentGroup(CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup().getId()).getThemecolor());
        contentListModel.setFragmentWeight(weight);
        contentListModel.setShowHeader(showHeader);
        // Delete and Send are removed from each tile's media menu in agenda views.
        contentListModel.addExcludedMediaMenuItem(MediaMenuItems.Delete);
        contentListModel.addExcludedMediaMenuItem(MediaMenuItems.Send);
        contentListModel.setCategoryID(-1);
        // The add-all plus button and the share button appear only when there is at least one
        // media item. With an empty list the plus button is hidden and the share button is left
        // unset.
        if (contentListModel.getMediaList().size() > 0) {
            contentListModel.setShowHeaderPlus(true);
            contentListModel.setShowButtonRight(true);
            contentListModel.setButtonRightText(strLabel.get("shareAgenda"));
        }
        else {
            contentListModel.setShowHeaderPlus(false);
        }
        ContentTilesFragment contentTilesFragment = new ContentTilesFragment();
        contentTilesFragment.setModel(contentListModel);
        contentTilesFragment.setViewListener(contentTilesListener);
        return contentTilesFragment;
    }

    /**
     * Same as the overload above, but records the given category id instead of -1.
     */
    private ContentTilesFragment getContentTilesFragment(List<Media> mediaList, String title, float weight, boolean showHeader, int categoryId) {
        ContentListModel contentListModel = new ContentListModel();
        contentListModel.setMediaList(mediaList);
        contentListModel.setParentCategoryName(title);
        contentListModel.setThemeColor(DatabaseManager.getInstance().getContentGroup(CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup().getId()).getThemecolor());
        contentListModel.setFragmentWeight(weight);
        contentListModel.setShowHeader(showHeader);
        contentListModel.addExcludedMediaMenuItem(MediaMenuItems.Delete);
        contentListModel.addExcludedMediaMenuItem(MediaMenuItems.Send);
        contentListModel.setCategoryID(categoryId);
        if (contentListModel.getMediaList().size() > 0) {
            contentListModel.setShowHeaderPlus(true);
            contentListModel.setShowButtonRight(true);
            contentListModel.setButtonRightText(strLabel.get("shareAgenda"));
        }
        else {
            contentListModel.setShowHeaderPlus(false);
        }
        ContentTilesFragment contentTilesFragment = new ContentTilesFragment();
        contentTilesFragment.setModel(contentListModel);
        contentTilesFragment.setViewListener(contentTilesListener);
        return contentTilesFragment;
    }

    private ArrayList<CategoryListItem> mapCategoryListItems(List<Category> categoryList) {
        ArrayList<CategoryListItem> categoryListItems = new ArrayList<CategoryListItem>();
        for (Category category : categoryList) {
            CategoryListItem item = new CategoryListItem();
            item.text = category.getName();
            item.id = category.getId();
            // The thumbnail is copied only when present, so items without one keep the item's
            // default value.
            if (category.getThumbFile() != null)
                item.thumbnail = category.getThumbFile();
            categoryListItems.add(item);
        }
        return categoryListItems;
    }

    private void showCategory(Integer categoryId, boolean addToStack) {
        // An id of 0 stands for the agenda list, so the list is reloaded in place through
        // LoadTask.
        if (categoryId == 0) {
            // Go back to home view
            showHomeView(false);
        } else {
            // get the category so we can get the category type.
            Category category = DatabaseManager.getInstance().getCategory(categoryId);
            // Pushed only for forward navigation. Calls from Back or restore show the current top
            // without pushing it again.
            if (addToStack)
                categoryStack.push(category);
            CategoryType categoryType = DatabaseManager.getInstance().getCategoryType(categoryId);
            switch (categoryType) {
                case Content: // get media for this category.
                    showAgenda(getContentTilesFragment(DatabaseManager.getInstance().getMedia(categoryId), category.getName(), 0, true, categoryId), false, isShared);
                    break;
                case Subcategories: // get categories under categoryId
                    showAgenda(getCategoryFragment(DatabaseManager.getInstance().getCategories(categoryId), category.getName(), true, R.layout.category_listitem, 20, categoryId), false, isShared);
                    break;
                case ContentAndSubcategories: // get both.
                    Log.i("appdataroom", String.format("Showing category with content and subcategories %s", category.getName()));
                    LinearFragmentContainer fragment = getLinearFragmentContainer(category.getName(), categoryId);
                    int apiVersion1 = android.os.Build.VERSION.SDK_INT;
                    int weight3;
                    int weight4;
                    ArrayList<CategoryListItem> item = mapCategoryListItems(DatabaseManager.getInstance().getCategories(categoryId));
                    // When the category has no subcategories, only a full-width tile view with a
                    // header is shown.
                    if (item.size() == 0) {
                        showAgenda(getContentTilesFragment(DatabaseManager.getInstance().getMedia(categoryId), category.getName(), 0, true, categoryId), false, isShared);
                        break;
                    }
                    ContentTilesFragment contentTileFragment1 = getContentTilesFragment(DatabaseManager.getInstance().getMedia(categoryId), category.getName(), 67, false, categoryId);
                    CategoryFragment categoryFragment1 = getCategoryFragment(DatabaseManager.getInstance().getCategories(categoryId), category.getName(), false, R.layout.category_listitem_small, 2, categoryId);
                    weight3 = 0;
                    weight4 = 0;
                    // Same split as the agenda view, except that in landscape with 2 or fewer
                    // media the split is 40 and 60 instead of 30 and 70.
                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Landscape
                        if (contentTileFragment1.getModel().getMediaList().size() > 2) {
                            weight3 = 70;
                            weight4 = 30;
                        } else {
                            weight3 = 40;
                            weight4 = 60;
                        }
                    } else {
                        weight3 = 40;
                        weight4 = 60;
                    }
                    contentTileFragment1.getModel().setFragmentWeight(weight3);
                    categoryFragment1.getModel().setFragmentWeight(weight4);
                    if (apiVersion1 > 21) {
                        fragment.addFragment(categoryFragment1);
                        fragment.addFragment(contentTileFragment1);
                    } else {
                        fragment.addFragment(contentTileFragment1);
                        fragment.addFragment(categoryFragment1);
                    }
                    showAgenda(fragment, false, isShared);
                    break;
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returns the stack as the retained object so that a recreated instance can restore the
        // same view. When the stack is null, null is retained.
        if (categoryStack != null) {
            Log.i("appdataroom", "retaining category stack");
            return categoryStack;
        } else {
            Log.i("appdataroom", "retaining null");
            return null;
        }
    }

    private void addAllToFollowUp() {
        // Asks for confirmation first. Only the positive button adds the media, and the negative
        // button closes the dialog without doing anything else.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(strLabel.get("add_agenda_to_followup"));
        builder.setPositiveButton(strLabel.get("continue_kiosk"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        addAllToFollowUpImpl();
                    }
                });
        builder.setNegativeButton(strLabel.get("cancelButton"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        builder.show();
    }

    private void addAllToFollowUpImpl()
    {
        List<Media> medias = new ArrayList<>();
        DatabaseManager DBManager = DatabaseManager.getInstance();
        // Needs mSelectedAgenda to be set, which showAgenda and setSelectedAgenda do. The agenda
        // type decides which media are gathered.
        AgendaType agendaType = DBManager.getAgendaType(mSelectedAgenda.getId());
        switch (agendaType)
        {
            case Content: // get media for this agenda.
                medias.addAll(DatabaseManager.getInstance().getMediaForAgenda(mSelectedAgenda));
                break;
            case Subcategories: // get all media under the agenda's categories
                // getAllMediaForAgenda adds its results to the list it is given, rather than
                // returning a new list.
                DBManager.getAllMediaForAgenda(mSelectedAgenda.getId(), medias);
                break;
            case ContentAndSubcategories: // get both.
                // Mixed agendas combine the media collected under their categories with the media
                // attached directly to the agenda.
                DBManager.getAllMediaForAgenda(mSelectedAgenda.getId(), medias);
                medias.addAll(DatabaseManager.getInstance().getMediaForAgenda(mSelectedAgenda));
                break;
        }
        // Each gathered media item is added to follow-up one at a time. The count and side menu
        // are then refreshed once after the loop.
        for (Media media : medias)
        {
            Log.i("appdataroom", String.format("Add media to followup: %s", media.getTitle()));
            DBManager.addMediaToFollowUp(media);
        }

        CacheManager.getInstance().RefreshFollowUpCount();
        if(sideMenuModel != null)
            sideMenuModel.setMenuItems(MenuHelper.GetSideMenuItems());
        else
            mDrawerList.setAdapter(new SlideAdapter(AgendaActivity.this.thisActivity, MenuHelper.GetSideMenuItems(), R.layout.menu_drawer_listitem_large));
        Toast.makeText(this, strLabel.get("media_followup_added"), Toast.LENGTH_LONG).show();
    }

    private void shareAgenda() {
        // Reads the content group, language and access token from the cached session, and the
        // title from mSelectedAgenda, before posting.
        Session session = CacheManager.getInstance().getCurrentSession();
        int groupId = session.getSelectedAccount().getSelectedContentGroup().getId();
        String langCode = session.getSelectedLanguage().getCode();
        String agendaTitle = mSelectedAgenda.getTitle();
        String access_token = session.getPlainAccessToken();

        DatabaseManager DBManager = DatabaseManager.getInstance();
        AgendaType agendaType = DBManager.getAgendaType(mSelectedAgenda.getId());

        // Both arrays start empty, so an agenda type without media or without categories sends an
        // empty array for that part. Example: a Subcategories agenda with categories 4 and 9 sends
        // no media ids and the category ids [4, 9].
        int[] medias = new int[0];
        int[] categories = new int[0];
        switch (agendaType)
        {
            case Content: // get media for this agenda.
                List<Media> listMedias = DatabaseManager.getInstance().getMediaForAgenda(mSelectedAgenda);
                medias = new int[listMedias.size()];
                for(int i=0; i<listMedias.size(); i++)
                    medias[i] = listMedias.get(i).getId();
                break;
            case Subcategories: // get categories for this agenda.
                List<Category> listCategory = DatabaseManager.getInstance().getCategoriesForAgenda(mSelectedAgenda.getId());
                categories = new int[listCategory.size()];
                for(int i=0; i<listCategory.size(); i++)
                    categories[i] = listCategory.get(i).getId();
                break;
            case ContentAndSubcategories: // get both.
                List<Media> listMedias2 = DatabaseManager.getInstance().getMediaForAgenda(mSelectedAgenda);
                medias = new int[listMedias2.size()];
                for(int i=0; i<listMedias2.size(); i++)
                    medias[i] = listMedias2.get(i).getId();
                List<Category> listCategory2 = DatabaseManager.getInstance().getCategoriesForAgenda(mSelectedAgenda.getId());
                categories = new int[listCategory2.size()];
                for(int i=0; i<listCategory2.size(); i++)
                    categories[i] = listCategory2.get(i).getId();
                break;
        }

        // The post goes through ServiceHelper with the application context. The result arrives
        // later in OnPostAgendaComplete.
        ServiceHelper.PostAgenda(getApplicationContext(), access_token, langCode, groupId, agendaTitle, medias, categories, new OnPostAgendaComplete());
    }

    private class OnPostAgendaComplete implements IPostAgendaDelegate {
        @Override
        public void PostAgendaComplete(PostAgendaResponse response) {
            String message = new String();
            // On success the published label is used. On failure the server's error text is
            // appended straight after the error label, with no separator.
            if (response.Success) {
                message = AgendaActivity.this.strLabel.get("sa_published_message");
            } else {
                message = AgendaActivity.this.strLabel.get("sa_published_error") + response.errorMessage;
            }
            // The message is shown through the agenda list fragment that LoadTask or
            // getAgendaFragment most recently built, even when a category view is on screen.
            AgendaActivity.this.agendaFragment.onShareAgendaComplete(message, AgendaActivity.this.thisActivity);
        }
    }

    private class LoadTask extends AsyncTask<String, Void, AgendaModel> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Re-reads the retained stack on the main thread before the background work starts.
            // onPostExecute uses it to choose which view to restore.
            categoryStack = (LinkedList<Category>) getLastCustomNonConfigurationInstance();
        }

        @Override
        protected AgendaModel doInBackground(String... params) {
            // get labels
            AgendaActivity.this.strLabel.clear();
            AgendaActivity.this.strLabel.put("agendaTitle", Localizer.Localize(Localizer.Keys.AgendasTitle));
            AgendaActivity.this.strLabel.put("shareAgenda", Localizer.Localize(Localizer.Keys.SHARE_AGENDA));
            AgendaActivity.this.strLabel.put("add_agenda_to_followup", Localizer.Localize(Localizer.Keys.ADD_AGENDA_TO_FOLLOWUP_BUTTON));
            AgendaActivity.this.strLabel.put("continue_kiosk", Localizer.Localize(Localizer.Keys.CONTINUE_KIOSK));
            AgendaActivity.this.strLabel.put("cancelButton", Localizer.Localize(Localizer.Keys.CancelButton));
            AgendaActivity.this.strLabel.put("media_followup_added", Localizer.Localize(Localizer.Keys.MEDIA_FOLLOWUP_ADDED));
            AgendaActivity.this.strLabel.put("sa_published_message", Localizer.Localize(Localizer.Keys.SHARED_AGENDA_PUBLISHED_MESSAGE));
            AgendaActivity.this.strLabel.put("sa_published_error", Localizer.Localize(Localizer.Keys.SHARED_AGENDA_PUBLISHED_ERROR_MESSAGE));
            AgendaActivity.this.strLabel.put("agenda_placeholder", Localizer.Localize(Localizer.Keys.AgendaListPlaceholderHtml));
            AgendaActivity.this.strLabel.put("share_placeholder", Localizer.Localize(Localizer.Keys.SharedAgendaListPlaceholderHtml));
            AgendaActivity.this.strLabel.put("edit_agenda_button", Localizer.Localize(Localizer.Keys.EDIT_AGENDA_BUTTON));
            AgendaActivity.this.strLabel.put("doneButton", Localizer.Localize(Localizer.Keys.DONE_BUTTON));
            AgendaActivity.this.strLabel.put("myButton", Localizer.Localize(Localizer.Keys.MY_AGENDAS_BUTTON));
            AgendaActivity.this.strLabel.put("shareButton", Localizer.Localize(Localizer.Keys.SHARED_AGENDAS_BUTTON));
            AgendaActivity.this.strLabel.put("addButton", Localizer.Localize(Localizer.Keys.ADD_BUTTON));
            AgendaActivity.this.strLabel.put("agendaNamePlaceholder", Localizer.Localize(Localizer.Keys.AgendaNamePlaceholder));
            AgendaActivity.this.strLabel.put("share_agenda_prompt_button", Localizer.Localize(Localizer.Keys.SHARE_AGENDA_PROMPT_BUTTON));
            // This local model shadows the field. The field is assigned only in onPostExecute,
            // back on the main thread.
            AgendaModel agendaModel = new AgendaModel();
            ContentGroup contentGroup = CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup();
            agendaModel.setTitle(AgendaActivity.this.strLabel.get("agendaTitle"));
            agendaModel.setThemeColor(DatabaseManager.getInstance().getContentGroup(CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup().getId()).getThemecolor());
            agendaModel.setAgendas(DatabaseManager.getInstance().getLocalAgendasForContentGroup(contentGroup, DatabaseManager.getInstance().getSession().getSelectedAccount().getUser_id()));
            // The model receives the activity's label map, which the agenda fragment uses for its
            // buttons and placeholders.
            agendaModel.setStrLabel(AgendaActivity.this.strLabel);
            return agendaModel;
        }

        @Override
        protected void onPostExecute(AgendaModel model) {
            agendaModel = model;
            agendaFragment = new AgendaFragment();
            agendaFragment.setModel(agendaModel);
            agendaFragment.setViewListener(agendaViewListener);
            // The spinner is hidden before any view is shown, whether the list or a restored
            // agenda or category.
            loadingProgressBar.setVisibility(View.GONE);
            if (categoryStack != null) {
                Log.i("appdataroom", "restoring category");
                // Two entries mean the agenda placeholder is on top, so that agenda is reopened by
                // id without being pushed again.
                if (categoryStack.size() == 2) {
                    showAgenda(DatabaseManager.getInstance().getAgendaById(categoryStack.peek().getId()), false);
                } else if (categoryStack.peek().getId() == 0) {
                    showNewFragment(agendaFragment, false);
                } else {
                    // A category is on top: the agenda is restored from the entry above the root,
                    // and then the category is shown without being pushed again.
                    setSelectedAgenda();
                    showCategory(categoryStack.peek().getId(), false);
                }
            } else {
                // On first load the stack starts with the root entry of id 0. Back and
                // showCategory treat that id as the agenda list.
                categoryStack = new LinkedList<Category>();
                Category cat = new Category();
                cat.setId(0);
                categoryStack.push(cat);
                showNewFragment(agendaFragment, false);
            }
        }
    }
}
