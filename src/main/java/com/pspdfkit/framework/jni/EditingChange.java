package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

/** One change a document editor made to its page list. */
public final class EditingChange {
    @NonNull private final EditingOperation operation;
    private final int affectedPageIndex;
    private final int pageIndexDestination;

    public EditingChange(@NonNull EditingOperation operation, int affectedPageIndex, int pageIndexDestination) {
        this.operation = operation;
        this.affectedPageIndex = affectedPageIndex;
        this.pageIndexDestination = pageIndexDestination;
    }

    @NonNull
    public EditingOperation getOperation() {
        return operation;
    }

    public int getAffectedPageIndex() {
        return affectedPageIndex;
    }

    /** Where a moved page went; the affected index for other operations. */
    public int getPageIndexDestination() {
        return pageIndexDestination;
    }
}
