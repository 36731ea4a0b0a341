package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;

/** Shows a page of the same document. */
public class GoToAction extends Action {
    private final int page;

    public GoToAction(int page) {
        this.page = page;
    }

    /** The zero-based index of the page to show. */
    public int getPage() {
        return page;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.GOTO;
    }

    @Override
    public String toString() {
        return "GoToAction{page=" + page + "}";
    }
}
