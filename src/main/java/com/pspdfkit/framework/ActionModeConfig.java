package com.pspdfkit.framework;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.view.ActionMode;
import android.view.MenuItem;

/**
 * Describes one action mode: menu resource, icon tint and listener. actionMode is set while the
 * mode runs and is null otherwise, in which case the item setters do nothing.
 */
public final class ActionModeConfig {

    @MenuRes
    final int menuRes;
    /**
     * Applied to the menu icons only when the mode is created.
     */
    @ColorInt
    int tintColor;
    @Nullable
    public ActionMode actionMode;
    @NonNull
    final ActionModeConfig.ActionModeListener listener;

    /**
     * Receives the mode's lifecycle and clicks through ActionModeCallback. onMenuItemClicked
     * returns whether the click was handled.
     */
    public interface ActionModeListener {
        void onPrepareActionMode();
        void onActionModeCreated();
        boolean onMenuItemClicked(@IdRes int id);
        void onDestroyActionMode();
    }

    public ActionModeConfig(@MenuRes int xmlMenuRes, @ColorInt int tintColor, @NonNull ActionModeListener listener) {
        this.menuRes = xmlMenuRes;
        this.tintColor = tintColor;
        this.listener = listener;
    }

    /**
     * Sets an item icon for the given ID. If the menu item doesn't exist in the current action bar, this method will do nothing.
     * @param id the menu item ID
     * @param iconDrawable the new icon
     */
    public void setItemIcon(@IdRes int id, @NonNull Drawable iconDrawable) {
        // Changes apply only to the running mode's menu. A restarted mode inflates menuRes afresh
        // and loses them.
        if (actionMode != null) {
            MenuItem item = actionMode.getMenu().findItem(id);
            if (item != null) {
                item.setIcon(iconDrawable);
            }
        }
    }

    /**
     * Shows or hides a menu item. If the menu item doesn't exist in the current action bar, this method will do nothing.
     * @param id the menu item ID
     * @param visible whether the item should be visible
     * @return true if the menu item exists and was shown or hidden, false otherwise
     */
    public boolean setItemVisible(@IdRes int id, boolean visible) {
        if (actionMode != null) {
            MenuItem item = actionMode.getMenu().findItem(id);
            if (item != null) {
                item.setVisible(visible);
                return true;
            }
        }
        return false;
    }

    /**
     * Enables or disables a menu item. If the menu item doesn't exist in the current action bar, this method will do nothing.
     *
     * @param id the menu item ID
     * @param enabled whether the item should be enabled or not
     */
    public void setItemEnabled(@IdRes int id, boolean enabled) {
        if (actionMode != null) {
            final MenuItem item = actionMode.getMenu().findItem(id);
            if (item != null) {
                item.setEnabled(enabled);

                if (item.getIcon() != null) {
                    // Dim the icon of a disabled item.
                    item.getIcon().setAlpha(enabled ? 255 : 128);
                }
            }
        }
    }
}
