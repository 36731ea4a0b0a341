package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** One of the viewer commands a PDF can name, such as the next page. */
public class NamedAction extends Action {

    /** In the order the core numbers them. */
    public enum NamedActionType {
        NONE, NEXTPAGE, PREVIOUSPAGE, FIRSTPAGE, LASTPAGE, GOBACK, GOFORWARD, GOTOPAGE, FIND, PRINT,
        OUTLINE, SEARCH, BRIGHTNESS, ZOOMIN, ZOOMOUT, SAVEAS, INFO, UNKNOWN
    }

    @NonNull private final NamedActionType namedActionType;
    @Nullable private final String actionString;

    public NamedAction(@NonNull NamedActionType namedActionType, @Nullable String actionString) {
        this.namedActionType = namedActionType;
        this.actionString = actionString;
    }

    @NonNull
    public NamedActionType getNamedActionType() {
        return namedActionType;
    }

    /** The name as the document gives it. */
    @Nullable
    public String getActionString() {
        return actionString;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.NAMED;
    }

    @Override
    public String toString() {
        return "NamedAction{" + namedActionType + ", " + actionString + "}";
    }
}
