package com.pspdfkit.document.sharing;

import android.content.Intent;
import android.support.annotation.NonNull;

/** What the receiving app is asked to do with a shared document. */
public enum ShareAction {
    VIEW(Intent.ACTION_VIEW),
    SEND(Intent.ACTION_SEND);

    @NonNull final String intentAction;

    ShareAction(@NonNull String intentAction) {
        this.intentAction = intentAction;
    }
}
