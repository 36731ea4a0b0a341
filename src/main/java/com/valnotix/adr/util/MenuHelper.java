/*
 * Builds the ordered list of entries for the side menu: Home, Agenda, Follow Up, What's New and
 * Media Library, then Settings only when the showSettingInSideMenu boolean resource is true. Each
 * entry has a selector drawable, localized text and the AppSection it leads to. Follow Up and
 * What's New also show badges, with counts read from CacheManager, and they are highlighted
 * whenever their count is above zero. The database manager is initialized with the application
 * context at the start of every call.
 */
package com.valnotix.adr.util;

import com.valnotix.adr.AppDataRoom;
import com.valnotix.adr.R;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.models.SideMenuItem;
import com.valnotix.adr.util.enums.AppSection;

import java.util.ArrayList;

public class MenuHelper {
	public static ArrayList<SideMenuItem> GetSideMenuItems(){
		
		// This runs on every call, before any entry is built.
		DatabaseManager.init(AppDataRoom.getInstance().getApplicationContext());
		ArrayList<SideMenuItem> menuDatas = new ArrayList<SideMenuItem>();

		// Home
		SideMenuItem homeMenuItem = new SideMenuItem();
		homeMenuItem.image = R.drawable.home_side_menu_selector;
		homeMenuItem.text = Localizer.Localize(Localizer.Keys.MainMenuTitle);
		homeMenuItem.showBadge = false;
		homeMenuItem.appSection = AppSection.Home;
		menuDatas.add(homeMenuItem);
				
		// Agenda
		SideMenuItem agendaMenuItem = new SideMenuItem(); 
		agendaMenuItem.image = R.drawable.agenda_side_menu_selector;
		agendaMenuItem.text = Localizer.Localize(Localizer.Keys.AgendasTitle);
		agendaMenuItem.appSection = AppSection.Agenda;
		agendaMenuItem.showBadge = false;
		
		menuDatas.add(agendaMenuItem);

        // Follow Up
        SideMenuItem followUpMenuItem = new SideMenuItem();
        followUpMenuItem.image = R.drawable.followup_side_menu_selector;
        followUpMenuItem.text = Localizer.Localize(Localizer.Keys.FollowUpTitle);
        followUpMenuItem.appSection = AppSection.FollowUp;
        // Follow Up and What's New are the only entries that set a badge color, count and margins.
        followUpMenuItem.showBadge = true;
        followUpMenuItem.badgeColor = "#333333";
        // The count comes from CacheManager; for example 3 sets highlight to true, while 0 sets it
        // to false.
        followUpMenuItem.badgeCount = getFollowUpCount();
        if (followUpMenuItem.badgeCount > 0) {
            followUpMenuItem.highlight = true;
        } else {
            followUpMenuItem.highlight = false;
        }
        // getDimension returns pixels as a float; the cast drops the fraction, so 12.75 px becomes
        // 12.
        followUpMenuItem.badgeMarginTop = (int)AppDataRoom.getInstance().getApplicationContext().getResources().getDimension(R.dimen.followUpMarginTop);
        followUpMenuItem.badgeMarginLeft = (int)AppDataRoom.getInstance().getApplicationContext().getResources().getDimension(R.dimen.followUpMarginLeft);
        menuDatas.add(followUpMenuItem);

        // Whats New
        SideMenuItem whatsNewItem = new SideMenuItem();
		whatsNewItem.image = R.drawable.whatsnew_side_menu_selector;
		whatsNewItem.text = Localizer.Localize(Localizer.Keys.WhatsNewTitle);
		whatsNewItem.appSection = AppSection.WhatsNew;
		whatsNewItem.showBadge = true;
		whatsNewItem.badgeColor = "#333333";
        whatsNewItem.badgeCount = getWhatsNewBadgeCount();
        if(whatsNewItem.badgeCount > 0){
            whatsNewItem.highlight = true;
        } else{
            whatsNewItem.highlight = false;
        }
		whatsNewItem.badgeMarginTop = (int)AppDataRoom.getInstance().getApplicationContext().getResources().getDimension(R.dimen.whatsNewMarginTop);
		whatsNewItem.badgeMarginLeft = (int)AppDataRoom.getInstance().getApplicationContext().getResources().getDimension(R.dimen.whatsNewMarginLeft);
		menuDatas.add(whatsNewItem);
		
		// Media Library
		SideMenuItem mediaLibraryItem = new SideMenuItem();
		mediaLibraryItem.image = R.drawable.medialibrary_side_menu_selector;
		mediaLibraryItem.text = Localizer.Localize(Localizer.Keys.LibraryTitle);
		mediaLibraryItem.appSection = AppSection.MediaLibrary;
		mediaLibraryItem.showBadge = false;
		menuDatas.add(mediaLibraryItem);
		
		// Setting
        if(AppDataRoom.getInstance().getApplicationContext().getResources().getBoolean(R.bool.showSettingInSideMenu)){
            SideMenuItem settingItem = new SideMenuItem();
            settingItem.image = R.drawable.settings_side_menu_selector;
            settingItem.text = Localizer.Localize(Localizer.Keys.SettingsTitle);
            settingItem.showBadge = false;
            settingItem.appSection = AppSection.Setting;
            menuDatas.add(settingItem);
        }

		
		return menuDatas;
	}

    private static int getWhatsNewBadgeCount() {
        return CacheManager.getInstance().getWhatsNewCount();
    }
    private static int getFollowUpCount() {
        return CacheManager.getInstance().getFollowUpCount();
    }
}
