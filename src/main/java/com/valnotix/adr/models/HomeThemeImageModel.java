/*
 * Plain holder for a theme image path and URL, a theme color, and splash title and text. It
 * dispatches no events, and each field stays null until its setter runs.
 */
package com.valnotix.adr.models;

public class HomeThemeImageModel {

    private String themeImagePath;
    private String themeColor;
    private String themeImageUrl;
    private String splashTitle;
    private String splashText;
    public String getThemeImagePath() {
        return themeImagePath;
    }

    public void setThemeImagePath(String themeImagePath) {
        this.themeImagePath = themeImagePath;
    }

    public String getThemeColor() {
        return themeColor;
    }

    /**
     * Stored as given, with no "000000" fallback, because this class does not extend BaseModel.
     */
    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public String getThemeImageUrl() {
        return themeImageUrl;
    }

    public void setThemeImageUrl(String themeImageUrl) {
        this.themeImageUrl = themeImageUrl;
    }

    public String getSplashTitle() {
        return splashTitle;
    }

    public void setSplashTitle(String splashTitle) {
        this.splashTitle = splashTitle;
    }

    public String getSplashText() {
        return splashText;
    }

    public void setSplashText(String splashText) {
        this.splashText = splashText;
    }
}
