/*
 * Shows a pending selection whenever the page reports an event.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

final class ShowSelectionListener implements PageView.PageListener {
    final PendingAddCallback callback;

    ShowSelectionListener(PendingAddCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPageEvent(@NonNull PageView pageView, @NonNull int event) {
        // The event value is ignored; any page event shows the selection.
        callback.showSelection();
    }
}
