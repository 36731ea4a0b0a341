package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;

/** A PDF action, such as the target of a link. */
public abstract class Action {
    @NonNull
    public abstract ActionType getType();
}
