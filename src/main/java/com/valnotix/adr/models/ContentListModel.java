/*
 * Holds a content list's media, header and button settings, content groups, categories and
 * side-menu items. It extends EventDispatcher directly rather than BaseModel. The only
 * notification is a ContentListModel.ChangeEvent, fired when setMediaList replaces the media.
 * Every other setter only stores its value.
 */
package com.valnotix.adr.models;

import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.events.EventDispatcher;
import com.valnotix.adr.events.SimpleEvent;
import com.valnotix.adr.util.enums.MediaMenuItems;

import java.util.ArrayList;
import java.util.List;

public class ContentListModel extends EventDispatcher {

    private static final String TAG = "com.valnotix.appdataroom";
    private List<Media> mediaList;
    private String placeholderHTML;


    private String parentCategoryName;
    private String themeColor;
    /**
     * Starts at 100, unlike CategoryListModel, whose weight defaults to 0.
     */
    private float fragmentWeight = 100;


    private boolean showHeader;
    private boolean followUpShowX;

    /**
     * The back image starts shown. The plus and both side buttons start hidden, and the button
     * texts stay null until set.
     */
    private boolean showBackImage = true;
    private boolean showHeaderPlus = false;
    private boolean showButtonRight  = false;
    private boolean showButtonLeft =false;


    private String buttonLeftText;
    private String buttonRightText;

    /**
     * Starts empty and only grows here. addExcludedMediaMenuItem appends without checking for
     * duplicates, and entries can be removed only by editing the live list that the getter
     * returns.
     */
    private List<MediaMenuItems> excludedMediaMenuItems = new ArrayList<MediaMenuItems>();

    /**
     * Starts as an empty list, but setContentGroups stores whatever it receives, null included.
     */
    private List<ContentGroup>  contentGroups = new ArrayList<ContentGroup>();
    private boolean showGroupPicker = false;
    private boolean subCategory = false;
    private ArrayList<SideMenuItem> sideMenuItems =  new ArrayList<SideMenuItem>();


    /**
     * categoryID is 0 and categoryList is null until their setters run.
     */
    private int categoryID;
    private List<Category> categoryList;


    public String getPlaceholderHTML() {
        return placeholderHTML;
    }

    public void setPlaceholderHTML(String placeholderHTML) {
        this.placeholderHTML = placeholderHTML;
    }

    public List<Media> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<Media> mediaList) {
        this.mediaList = mediaList;
        // Fires on every call, including when the same list is set again; in-place edits to the
        // list fire nothing.
        notifyChange(ChangeEvent.CONTENTLIST_MEDIA_CHANGED);
    }

    public static class ChangeEvent extends SimpleEvent {
        public ChangeEvent(String type) {
            super(type);
        }

        public static final String CONTENTLIST_MEDIA_CHANGED = "contentListMediaChanged";

    }

    public String getParentCategoryName() {
        return parentCategoryName;
    }

    public void setParentCategoryName(String parentCategoryName) {
        this.parentCategoryName = parentCategoryName;
    }

    public String getThemeColor() {
        return themeColor;
    }

    /**
     * Has no length check or fallback, so "fff" or null is stored as given;
     * BaseModel.setThemeColor would turn both into "000000".
     */
    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public float getFragmentWeight() {
        return fragmentWeight;
    }

    public void setFragmentWeight(float fragmentWeight) {
        this.fragmentWeight = fragmentWeight;
    }

    public void setShowHeader(boolean value) {
        this.showHeader = value;
    }

    public boolean isShowHeader() {
        return this.showHeader;
    }

    /**
     * Returns the same field as isShowHeader.
     */
    public boolean getShowHeader() {
        return this.showHeader;
    }

    public void setFollowUpShowX(boolean followUpShowX) {
        this.followUpShowX = followUpShowX;
    }

    public boolean isFollowUpShowX() {
        return followUpShowX;
    }

    public boolean isShowBackImage() {
        return showBackImage;
    }

    public void setShowBackImage(boolean showBackImage) {
        this.showBackImage = showBackImage;
    }

    public boolean isShowHeaderPlus() {
        return showHeaderPlus;
    }

    public void setShowHeaderPlus(boolean showHeaderPlus) {
        this.showHeaderPlus = showHeaderPlus;
    }

    public boolean isShowButtonRight() {
        return showButtonRight;
    }

    public void setShowButtonRight(boolean showButtonRight) {
        this.showButtonRight = showButtonRight;
    }

    public boolean isShowButtonLeft() {
        return showButtonLeft;
    }

    public void setShowButtonLeft(boolean showButtonLeft) {
        this.showButtonLeft = showButtonLeft;
    }

    public String getButtonLeftText() {
        return buttonLeftText;
    }

    public void setButtonLeftText(String buttonLeftText) {
        this.buttonLeftText = buttonLeftText;
    }

    public String getButtonRightText() {
        return buttonRightText;
    }

    public void setButtonRightText(String buttonRightText) {
        this.buttonRightText = buttonRightText;
    }

    /**
     * Private here, and ChangeEvent resolves to this class's nested type, so listeners receive a
     * ContentListModel.ChangeEvent rather than BaseModel's.
     */
    private void notifyChange(String type) {
        dispatchEvent(new ChangeEvent(type));
    }

    public void addExcludedMediaMenuItem(MediaMenuItems item) {
        this.excludedMediaMenuItems.add(item);
    }

    public List<MediaMenuItems> getExcludedMediaMenuItem() {
        return excludedMediaMenuItems;
    }

    public boolean isShowGroupPicker() {
        return showGroupPicker;
    }

    public void setShowGroupPicker(boolean showGroupPicker) {
        this.showGroupPicker = showGroupPicker;
    }

    public List<ContentGroup> getContentGroups() {
        return contentGroups;
    }

    public void setContentGroups(List<ContentGroup> contentGroups) {
        this.contentGroups = contentGroups;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public List<Category> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<Category> categoryList) {
        this.categoryList = categoryList;
    }

    public boolean isSubCategory() {
        return subCategory;
    }

    public void setSubCategory(boolean subCategory) {
        this.subCategory = subCategory;
    }

    public ArrayList<SideMenuItem> getSideMenuItems() {
        return sideMenuItems;
    }

    public void setSideMenuItems(ArrayList<SideMenuItem> sideMenuItems) {
        // Replaces the initial empty list; passing null makes getSideMenuItems return null.
        this.sideMenuItems = sideMenuItems;
    }




}
