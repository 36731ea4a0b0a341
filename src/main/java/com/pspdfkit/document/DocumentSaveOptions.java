package com.pspdfkit.document;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.EnumSet;

/**
 * How a document is written: the password and permissions it is protected with (no password
 * writes it unprotected) and whether changes are appended to the existing file.
 */
public final class DocumentSaveOptions {
    @Nullable private final String password;
    @NonNull private final EnumSet<DocumentPermission> permissions;
    private boolean incremental;

    public DocumentSaveOptions(@Nullable String password, @NonNull EnumSet<DocumentPermission> permissions, boolean incremental) {
        this.password = password;
        this.permissions = permissions;
        this.incremental = incremental;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    @NonNull
    public EnumSet<DocumentPermission> getPermissions() {
        return permissions;
    }

    public boolean isIncremental() {
        return incremental;
    }

    public void setIncremental(boolean incremental) {
        this.incremental = incremental;
    }
}
