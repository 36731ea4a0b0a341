package com.valnotix.adr.models;

import android.graphics.drawable.Drawable;

/**
 * An app that can open a media file, as the "Open in" list shows it. Only the file type goes
 * into the intent that opens it.
 */
public class IconItem {
    public final String appName;
    public final Drawable icon;
    public final String intentDataType;

    public IconItem(String appName, Drawable icon, String packageName, String className, String intentDataType) {
        this.appName = appName;
        this.icon = icon;
        this.intentDataType = intentDataType;
    }

    /**
     * The label the list shows.
     */
    @Override
    public String toString() {
        return appName;
    }
}
