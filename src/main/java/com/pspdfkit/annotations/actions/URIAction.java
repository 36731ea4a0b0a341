/*
 * A link target that opens a URI. The string is stored as given, may be null, and is the only
 * value toString shows.
 */
package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** Opens a web address or another URI. */
public class URIAction extends Action {
    @Nullable private final String uri;

    public URIAction(@Nullable String uri) {
        this.uri = uri;
    }

    @Nullable
    public String getUri() {
        return uri;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.URI;
    }

    @Override
    public String toString() {
        return "URIAction{uri=" + uri + "}";
    }
}
