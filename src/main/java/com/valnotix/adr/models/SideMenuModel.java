/*
 * Keeps the side menu's item list and the selected item, and announces each replacement through
 * EventDispatcher with a ChangeEvent naming which of the two changed. Both setters log an info
 * line and dispatch on every call, even when the same object is set again.
 */
package com.valnotix.adr.models;

import android.util.Log;

import com.valnotix.adr.events.EventDispatcher;
import com.valnotix.adr.events.SimpleEvent;

import java.util.ArrayList;

public class SideMenuModel extends EventDispatcher {
    private static final String TAG = "com.valnotix.appdataroom";
    /**
     * setSelectedMenuItem does not check that its item is in this list, and replacing the list
     * leaves the selection as it was.
     */
    private ArrayList<SideMenuItem> menuItems;
    private SideMenuItem selectedMenuItem;

    public ArrayList<SideMenuItem> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(ArrayList<SideMenuItem> menuItems) {
        this.menuItems = menuItems;
        Log.i(TAG, String.format("SideMenuModel menuItems changed"));
        notifyChange(ChangeEvent.SIDEMENU_MENUITEMS_CHANGED);
    }

    public SideMenuItem getSelectedMenuItem() {
        return selectedMenuItem;
    }

    public void setSelectedMenuItem(SideMenuItem selectedMenuItem) {
        this.selectedMenuItem = selectedMenuItem;
        Log.i(TAG, String.format("SideMenuModel selectedMenuItem changed"));
        notifyChange(ChangeEvent.SIDEMENU_SELECTEDMENUITEM_CHANGED);
    }

    /**
     * Wraps the type string in a ChangeEvent so dispatchEvent delivers it to listeners registered
     * on this model.
     */
    private void notifyChange(String type) {
        super.dispatchEvent(new ChangeEvent(type));
    }

    public static class ChangeEvent extends SimpleEvent {
        public ChangeEvent(String type) {
            super(type);
        }

        public static final String SIDEMENU_MENUITEMS_CHANGED = "sideMenuMenuItemsChanged";
        public static final String SIDEMENU_SELECTEDMENUITEM_CHANGED = "sideMenuSelectedMenuItemChanged";
    }
}
