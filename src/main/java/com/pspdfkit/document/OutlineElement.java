package com.pspdfkit.document;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.actions.Action;

import java.util.List;

/** An entry of the document's outline (bookmarks), with the entries below it. */
public final class OutlineElement {
    @NonNull private final String title;
    @Nullable private final Action action;
    @NonNull private final List<OutlineElement> children;

    public OutlineElement(@NonNull String title, @Nullable Action action, @NonNull List<OutlineElement> children) {
        this.title = title;
        this.action = action;
        this.children = children;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    /** What choosing the entry does, usually a GoToAction. */
    @Nullable
    public Action getAction() {
        return action;
    }

    @NonNull
    public List<OutlineElement> getChildren() {
        return children;
    }
}
