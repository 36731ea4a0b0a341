/*
 * Base for the model classes. It is an EventDispatcher, and notifyChange wraps a type string in a
 * ChangeEvent and dispatches it; subclasses call notifyChange from their setters.
 */
package com.valnotix.adr.models;

import com.valnotix.adr.events.EventDispatcher;
import com.valnotix.adr.events.SimpleEvent;

public class BaseModel  extends EventDispatcher {

    protected static final String TAG = "com.valnotix.appdataroom";

    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {

        // A null value or one shorter than six characters becomes "000000": "fff" gives "000000",
        // "ff8800" is kept, and longer strings are kept whole. The event fires on every call, even
        // when the value is unchanged.
        this.themeColor = themeColor == null || themeColor.length() < 6 ? "000000" : themeColor;
        notifyChange(ChangeEvent.THEMECOLOR_CHANGED);

    }

    protected String themeColor;

    protected void notifyChange(String type) {
        dispatchEvent(new ChangeEvent(type));
    }

    public static class ChangeEvent extends SimpleEvent {
        public ChangeEvent(String type) {
            super(type);
        }

        public static final String THEMECOLOR_CHANGED = "categoryListThemeColorChanged";

    }
}
