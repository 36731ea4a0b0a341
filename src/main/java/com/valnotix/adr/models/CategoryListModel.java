/*
 * Holds a category list's display settings, its parent category and the items to show. Most
 * setters only store their value. Only setParentCategoryName and setCategoryItems dispatch a
 * change through BaseModel.notifyChange, so a listener hears nothing about the other settings.
 * Both events arrive as BaseModel.ChangeEvent objects carrying this class's type strings. The
 * inherited setThemeColor still applies the "000000" fallback and fires its own event.
 */
package com.valnotix.adr.models;

import android.util.Log;

import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.events.SimpleEvent;

import java.util.ArrayList;

public class CategoryListModel extends BaseModel {

    /**
     * Hides BaseModel's TAG with the same value, so log calls here and in the base class share one
     * tag.
     */
    private static final String TAG = "com.valnotix.appdataroom";



    private String parentCategoryName;

    public String getParentCategoryName() {
        return parentCategoryName;
    }

    public void setParentCategoryName(String parentCategoryName) {
        this.parentCategoryName = parentCategoryName;
        notifyChange(ChangeEvent.CATEGORYLIST_PARENTCATEGORYNAME_CHANGED);
    }


    /**
     * Fields without an initializer start at Java defaults (false, 0, 0f or null), so
     * fragmentWeight is 0 unless it is set.
     */
    private boolean showHeader;
    private int categoryListItemResource;
    private int dividerHeight;
    private int leftMargin;
    private int leftPadding;
    /**
     * showBackImage, showHeaderPlus and useDefault start true, while showHeaderRight and showTitle
     * start false and headerRightString starts empty. A freshly built model therefore shows the
     * back image and the plus, but not the right header.
     */
    private boolean showBackImage = true;
    private boolean showHeaderPlus = true;
    private boolean showHeaderRight = false;
    private String headerRightString = new String();
    private float fragmentWeight;
    private boolean showFooter;
    private Category parentCategory;
    private String placeholderHTML;
    private boolean showBorders;
    private boolean showTitle = false;


    private String themeImagePath;
    private boolean useDefault = true;
    private int categoryID;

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

    public int getCategoryListItemResource() {
        return categoryListItemResource;
    }

    public void setCategoryListItemResource(int categoryListItemResource) {
        this.categoryListItemResource = categoryListItemResource;
    }

    public int getDividerHeight() {
        return dividerHeight;
    }

    public void setDividerHeight(int value) {
        this.dividerHeight = value;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(int value) {
        this.leftMargin = value;
    }

    public void setShowBackImage(boolean showBackImage) {
        this.showBackImage = showBackImage;
    }

    public boolean isShowBackImage() {
        return this.showBackImage;
    }

    public boolean getShowBackImage() {
        return this.showBackImage;
    }


    public boolean isShowHeaderPlus() {
        return showHeaderPlus;
    }

    public void setShowHeaderPlus(boolean showHeaderPlus) {
        this.showHeaderPlus = showHeaderPlus;
    }

    public void setShowHeaderRight(boolean showHeaderRight) {
        this.showHeaderRight = showHeaderRight;
    }

    public String getHeaderRightString() {
        return this.headerRightString;
    }

    public boolean isShowHeaderRight() {
        return this.showHeaderRight;
    }


    /**
     * Has no null check, so getHeaderRightString can return null after this call even though the
     * field starts empty.
     */
    public void setHeaderRightString(String headerRightStirng) {
        this.headerRightString = headerRightStirng;
    }



    public String getPlaceholderHTML() {
        return placeholderHTML;
    }

    public void setPlaceholderHTML(String placeholderHTML) {
        this.placeholderHTML = placeholderHTML;

    }

    public void setShowFooter(boolean value) {
        this.showFooter = value;
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    public float getFragmentWeight() {
        return fragmentWeight;
    }

    public void setFragmentWeight(float fragmentWeight) {
        this.fragmentWeight = fragmentWeight;
    }


    public void setParentCategory(Category parentCategory) {
        this.parentCategory = parentCategory;
    }

    public Category getParentCategory() {
        return parentCategory;
    }


    public boolean isShowBorders() {
        return showBorders;
    }

    public void setShowBorders(boolean showBorders) {
        this.showBorders = showBorders;
    }


    /**
     * Null until setCategoryItems is called. The getter hands out the live list, so edits made
     * through it fire no event.
     */
    private ArrayList<CategoryListItem> categoryItems;

    public ArrayList<CategoryListItem> getCategoryItems() {
        return categoryItems;
    }

    public void setCategoryItems(ArrayList<CategoryListItem> categoryItems) {
        this.categoryItems = categoryItems;
        // Logs a fixed message before notifying, so each call writes one log line even when the
        // same list object is passed again.
        Log.i(TAG, String.format("CategoryListModel categoryItems changed"));
        notifyChange(ChangeEvent.CATEGORYLIST_CATEGORYITEMS_CHANGED);
    }

    public String getThemeImagePath() {
        return themeImagePath;
    }

    public void setThemeImagePath(String themeImagePath) {
        this.themeImagePath = themeImagePath;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }


    /**
     * Inside this class, this hides BaseModel.ChangeEvent, so ChangeEvent.CATEGORYLIST_ constants
     * resolve here. The event objects themselves are still built by BaseModel.notifyChange as its
     * own ChangeEvent.
     */
    public static class ChangeEvent extends SimpleEvent {
        public ChangeEvent(String type) {
            super(type);
        }

        public static final String CATEGORYLIST_CATEGORYITEMS_CHANGED = "categoryListCategoryItemsChanged";
        public static final String CATEGORYLIST_PARENTCATEGORYNAME_CHANGED = "categoryListParentCategoryNameChanged";

    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public boolean isUseDefault() {
        return useDefault;
    }

    public void setUseDefault(boolean useDefault) {
        this.useDefault = useDefault;
    }



}
