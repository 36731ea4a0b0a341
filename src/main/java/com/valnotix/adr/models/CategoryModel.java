/*
 * Holds a category's name, its id and the settings for two header buttons. None of its own setters
 * dispatch an event, so only the inherited setThemeColor notifies listeners.
 */
package com.valnotix.adr.models;

public class CategoryModel extends BaseModel {

    private String categoryName;
    private int categoryID;
    /**
     * Both header buttons start hidden and the right button's text starts empty, whereas in
     * CategoryListModel the plus starts shown.
     */
    private boolean showHeaderPlusButton = false;
    private boolean showHeaderRightButton = false;
    private String headerRightButtonText = new String();

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public boolean getShowHeaderPlusButton() {
        return this.showHeaderPlusButton;
    }

    public void setShowHeaderPlusButton(boolean showHeaderPlusButton) {
       this.showHeaderPlusButton = showHeaderPlusButton;
    }

    public boolean getShowHeaderRightButton() {
        return this.showHeaderRightButton;
    }

    public void setShowHeaderRightButton(boolean showHeaderRightButton) {
        this.showHeaderRightButton = showHeaderRightButton;
    }

    public String getHeaderRightButtonText() {
        return this.headerRightButtonText;
    }

    /**
     * Stores null as given, so after such a call the getter no longer returns a non-null string.
     */
    public void setHeaderRightButtonText(String headerRightButtonText) {
        this.headerRightButtonText = headerRightButtonText;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }
}
