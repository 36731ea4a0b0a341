/*
 * Builds the activity's action bar items from the activity configuration, dims and disables them
 * when no document is loaded, and tints their icons with the theme colors. Item selections are
 * passed on to an ActivityMenuListener. The menu item fields are filled by onCreateOptionsMenu and
 * then read by updateMenuIcons, so tinting only affects items from a menu that has already been
 * built. hideMenu and showMenu flip a flag and invalidate the options menu, which makes the
 * activity call onCreateOptionsMenu again and rebuild the items.
 */
package com.pspdfkit.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.pspdfkit.R;
import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.configuration.theming.ActionBarIconsThemeConfiguration;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.TextEllipsis;

/**
 * Manages the action bar menu of the activity.
 */
public class ActivityMenuManager {

    /**
     * Callbacks that onOptionsItemSelected invokes for each selected item; the delayed toggleView
     * overload is used only for search.
     */
    public interface ActivityMenuListener {
        void toggleView(PSPDFViews.Type view);
        void toggleView(PSPDFViews.Type view, long delayMs);
        void startEditingAnnotations();
        void performShareAction();
        void performOpenAction();
    }

    /**
     * These ids are used both when items are added to the menu and when a selection is matched, so
     * the two must stay in sync.
     */
    public static final @IdRes int MENU_OPTION_THUMBNAIL_GRID = R.id.pspdf__menu_option_thumbnail_grid;
    public static final @IdRes int MENU_OPTION_SEARCH = R.id.pspdf__menu_option_search;
    public static final @IdRes int MENU_OPTION_OUTLINE = R.id.pspdf__menu_option_outline;
    public static final @IdRes int MENU_OPTION_EDIT_ANNOTATIONS = R.id.pspdf__menu_option_edit_annotations;
    public static final @IdRes int MENU_OPTION_SHARE_MENU = R.id.pspdf__menu_option_share_menu;
    public static final @IdRes int MENU_OPTION_SHARE = R.id.pspdf__menu_option_share;
    public static final @IdRes int MENU_OPTION_OPEN = R.id.pspdf__menu_option_open;

    private @NonNull final ActivityMenuListener listener;
    private @NonNull final PSPDFActivityConfiguration activityConfiguration;

    /**
     * Drawables are loaded once in the constructor and reused on every menu rebuild, so the alpha
     * and color filter set on them carry over from one build to the next.
     */
    @Nullable private final Drawable thumbnailGridIcon;
    @Nullable private final Drawable thumbnailGridIconActivated;
    @Nullable private final Drawable outlineIcon;
    @Nullable private final Drawable outlineIconActivated;
    @Nullable private final Drawable searchIcon;
    @Nullable private final Drawable searchIconActivated;
    @Nullable private final Drawable editAnnotationsIcon;
    @Nullable private final Drawable shareIcon;

    @NonNull private final Activity owner;
    @NonNull private ActionBarIconsThemeConfiguration abThemeConfig;

    /**
     * Assigned in onCreateOptionsMenu and read by updateMenuIcons; each stays null until its
     * feature's item has been added at least once.
     */
    @Nullable private MenuItem miThumbnailGrid;
    @Nullable private MenuItem miSearch;
    @Nullable private MenuItem miOutline;
    @Nullable private MenuItem miEditAnnotations;
    @Nullable private SubMenu miShare;

    /**
     * Starts true so the first menu build shows the items.
     */
    private boolean showingMenu = true;

    public ActivityMenuManager(@NonNull Activity activity, @NonNull ActivityMenuListener listener, @NonNull PSPDFActivityConfiguration activityConfiguration) {
        owner = activity;
        this.listener = listener;
        this.activityConfiguration = activityConfiguration;

        // With no icon theme in the configuration, a default one built from the activity is used,
        // so abThemeConfig is never null.
        ActionBarIconsThemeConfiguration configuration = this.activityConfiguration.getActionBarIconsThemeConfiguration();
        if (configuration == null)
            configuration = new ActionBarIconsThemeConfiguration.Builder(activity).build();
        this.abThemeConfig = configuration;

        // Get menu icons.
        thumbnailGridIcon = ContextCompat.getDrawable(activity, abThemeConfig.getThumbnailGridIcon());
        thumbnailGridIconActivated = ContextCompat.getDrawable(activity, abThemeConfig.getThumbnailGridIconActivated());
        outlineIcon = ContextCompat.getDrawable(activity, abThemeConfig.getOutlineIcon());
        outlineIconActivated = ContextCompat.getDrawable(activity, abThemeConfig.getOutlineIconActivated());
        searchIcon = ContextCompat.getDrawable(activity, abThemeConfig.getSearchIcon());
        searchIconActivated = ContextCompat.getDrawable(activity, abThemeConfig.getSearchIconActivated());
        editAnnotationsIcon = ContextCompat.getDrawable(activity, abThemeConfig.getEditAnnotationsIcon());
        shareIcon = ContextCompat.getDrawable(activity, abThemeConfig.getShareIcon());
    }

    public boolean onCreateOptionsMenu(@NonNull Menu menu, @Nullable PSPDFDocument document) {
        // Clearing first keeps repeated rebuilds from duplicating items and leaves a hidden menu
        // empty.
        menu.clear();

        // If not showingMenu just clear the menu and return false.
        if (!this.showingMenu) {
            // Returning false tells the activity not to display the options menu.
            return false;
        }

        Resources res = this.owner.getResources();

        // Add the menu items to the action bar.
        boolean result = false;
        if (GlobalState.getCache().isAnnotationEditingEnabled(owner, activityConfiguration.getConfiguration())) {
            miEditAnnotations = menu.add(Menu.NONE, MENU_OPTION_EDIT_ANNOTATIONS, Menu.NONE, res.getString(R.string.pspdf__annotations));
            // Annotation editing needs a loaded document with the annotations-and-forms
            // permission; without it the item stays visible but disabled, with a half-transparent
            // icon.
            boolean enabled = document != null && document.hasPermission(DocumentPermission.ANNOTATIONS_AND_FORMS);

            if (editAnnotationsIcon != null) {
                editAnnotationsIcon.setAlpha(enabled ? 255 : 128); // 255 means opaque icon, 128 is half transparent.
            }
            if (miEditAnnotations != null) {
                miEditAnnotations.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miEditAnnotations.setEnabled(enabled);
            }
            result = true;
        }

        // Add code block for "Outline" button.
        if (activityConfiguration.isOutlineEnabled() || activityConfiguration.isAnnotationListEnabled()) {
            miOutline = menu.add(Menu.NONE, MENU_OPTION_OUTLINE, Menu.NONE, res.getString(R.string.pspdf__activity_menu_outline));
            boolean noOutlines = document == null || document.getInternal().outline.isEmpty();
            // Available when a document exists and it is not the case that the outline is empty
            // while the annotation list is off. Example: an empty outline with the annotation list
            // enabled gives !(true && false) = true; an empty outline with the list disabled gives
            // false, and the title switches to the no-outline text.
            boolean isAvailable = document != null && !(noOutlines && !activityConfiguration.isAnnotationListEnabled());

            if (outlineIcon != null) {
                outlineIcon.setAlpha(isAvailable ? 255 : 128); // 255 means opaque icon, 128 is half transparent.
            }
            if (miOutline != null) {
                if (!isAvailable) {
                    miOutline.setTitle(R.string.pspdf__activity_menu_no_outline);
                }
                miOutline.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miOutline.setEnabled(isAvailable);
            }
            result = true;
        }

        // Add code block for "Search" button.
        if (activityConfiguration.isSearchEnabled()) {
            // Search and the thumbnail grid both depend only on whether a document is loaded.
            miSearch = menu.add(Menu.NONE, MENU_OPTION_SEARCH, Menu.NONE, res.getString(R.string.pspdf__activity_menu_search));

            if (searchIcon != null) {
                searchIcon.setAlpha(document == null ? 128 : 255); // 255 means opaque icon, 128 is half transparent.
            }

            if (miSearch != null) {
                miSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miSearch.setEnabled(document != null);
            }
            result = true;
        }

        // Add code block for "Share" button.
        if (activityConfiguration.isShareEnabled()) {
            // Share is a submenu holding Share and Open entries; only its parent item goes on the
            // action bar, and it is enabled only when a document is loaded.
            miShare = menu.addSubMenu(Menu.NONE, MENU_OPTION_SHARE_MENU, Menu.NONE, res.getString(R.string.pspdf__share));
            boolean enabled = document != null;
            if (shareIcon != null) shareIcon.setAlpha(enabled ? 255 : 128); // 255 means opaque icon, 128 is half transparent.

            if (miShare != null) {
                // Entry labels are built with TextEllipsis rather than the plain resource strings
                // used for the other items.
                miShare.add(Menu.NONE, ActivityMenuManager.MENU_OPTION_SHARE, Menu.NONE, TextEllipsis.getEllipsizedString(this.owner, R.string.pspdf__share));
                miShare.add(Menu.NONE, ActivityMenuManager.MENU_OPTION_OPEN, Menu.NONE, TextEllipsis.getEllipsizedString(this.owner, R.string.pspdf__open));
                miShare.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miShare.getItem().setEnabled(enabled);
            }
            result = true;
        }

        // Add code block for thumbnail grid button.
        if (activityConfiguration.isThumbnailGridEnabled()) {
            miThumbnailGrid = menu.add(Menu.NONE, MENU_OPTION_THUMBNAIL_GRID, Menu.NONE, res.getString(R.string.pspdf__activity_menu_pagegrid));

            if (thumbnailGridIcon != null) {
                thumbnailGridIcon.setAlpha(document == null ? 128 : 255); // 255 means opaque icon, 128 is half transparent.
            }

            if (miThumbnailGrid != null) {
                miThumbnailGrid.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                miThumbnailGrid.setEnabled(document != null);
            }
            result = true;
        }

        return result;
    }

    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int itemId = item.getItemId();
        // View toggles return true to mark the event as consumed; the edit, share and open
        // branches call the listener but still fall through to return false.
        if (itemId == MENU_OPTION_THUMBNAIL_GRID) {
            listener.toggleView(PSPDFViews.Type.VIEW_THUMBNAIL_GRID);
            return true;
        }
        else if (itemId == MENU_OPTION_SEARCH) {
            // Search type 1 delays the toggle by 300 ms; any other search type toggles
            // immediately.
            listener.toggleView(PSPDFViews.Type.VIEW_SEARCH, activityConfiguration.getSearchType() == 1 ? 300L : 0L);
            return true;
        }
        else if (itemId == MENU_OPTION_OUTLINE) {
            listener.toggleView(PSPDFViews.Type.VIEW_OUTLINE);
            return true;
        }
        else if (itemId == MENU_OPTION_EDIT_ANNOTATIONS) {
            // Switches the displayed view to VIEW_NONE before annotation editing starts.
            listener.toggleView(PSPDFViews.Type.VIEW_NONE);
            listener.startEditingAnnotations();
        }
        else if (itemId == MENU_OPTION_SHARE) {
            listener.performShareAction();
        }
        else if (itemId == MENU_OPTION_OPEN) {
            listener.performOpenAction();
        }
        return false;
    }

    /**
     * Change the menu buttons colors based on the current state we're in.
     * The menu on the action bar is not natively color-aware, so we manually have to change the icons.
     */
    public void updateMenuIcons(PSPDFViews.Type displayedView) {
        // Each view-backed item shows its activated icon when its view is the one displayed;
        // annotation editing and share have no activated variant and always use the normal tint.
        int iconsColor = this.abThemeConfig.getIconsColor();
        int iconsColorActivated = this.abThemeConfig.getIconsColorActivated();
        updateMenuIconState(this.miOutline, displayedView == PSPDFViews.Type.VIEW_OUTLINE, iconsColor, iconsColorActivated, this.outlineIcon, this.outlineIconActivated);
        updateMenuIconState(this.miSearch, displayedView == PSPDFViews.Type.VIEW_SEARCH, iconsColor, iconsColorActivated, this.searchIcon, this.searchIconActivated);
        updateMenuIconState(this.miThumbnailGrid, displayedView == PSPDFViews.Type.VIEW_THUMBNAIL_GRID, iconsColor, iconsColorActivated, this.thumbnailGridIcon, this.thumbnailGridIconActivated);
        updateMenuIconState(this.miEditAnnotations, false, iconsColor, iconsColorActivated, this.editAnnotationsIcon, null);
        updateMenuIconState(this.miShare != null ? this.miShare.getItem() : null, false, iconsColor, iconsColorActivated, this.shareIcon, null);
    }

    /**
     * Null items are skipped, so calling this before the menu is built does nothing. If an item is
     * activated but has no activated drawable, it falls back to the normal icon with the normal
     * color. SRC_ATOP fills only the drawable's opaque pixels with the color, so the icon keeps
     * its shape.
     */
    private void updateMenuIconState(@Nullable MenuItem item, boolean activated, @ColorInt int iconsColor, @ColorInt int activatedColor, @Nullable Drawable icon, @Nullable Drawable activatedIcon) {
        if (item != null) {
            if (activated && activatedIcon != null) {
                activatedIcon.setColorFilter(activatedColor, PorterDuff.Mode.SRC_ATOP);
                item.setIcon(activatedIcon);
            } else {
                if (icon != null) {
                    icon.setColorFilter(iconsColor, PorterDuff.Mode.SRC_ATOP);
                }
                // setIcon is called even when the drawable is null.
                item.setIcon(icon);
            }
        }
    }

    /**
     * Hides the menu.
     */
    public void hideMenu() {
        // Invalidation makes the activity call onCreateOptionsMenu again, which sees the flag,
        // clears the menu and returns false.
        this.showingMenu = false;
        owner.invalidateOptionsMenu();
    }

    /**
     * Shows the menu.
     */
    public void showMenu() {
        // Rebuilding through onCreateOptionsMenu restores the items, with enablement recomputed
        // for the document passed at that point.
        this.showingMenu = true;
        this.owner.invalidateOptionsMenu();
    }

    /**
     * Colors come from the resolved theme, so a default theme's colors are returned when none was
     * configured.
     */
    @ColorInt
    public int getIconsColor() {
        return this.abThemeConfig.getIconsColor();
    }

    @ColorInt
    public int getActiveIconsColor() {
        return this.abThemeConfig.getIconsColorActivated();
    }
}
