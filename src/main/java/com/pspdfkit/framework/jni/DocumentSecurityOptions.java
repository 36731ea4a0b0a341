/*
 * Holds the password and permission set given to the constructor and hands them back through two
 * getters, with no checks of its own.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.EnumSet;

/** The password and permissions a saved document is protected with. */
public final class DocumentSecurityOptions {
    @Nullable final String mPassword;
    @NonNull final EnumSet<DocumentPermissions> mPermissions;

    public DocumentSecurityOptions(@Nullable String password, @NonNull EnumSet<DocumentPermissions> permissions) {
        this.mPassword = password;
        // The set is kept by reference, not copied, so later changes the caller makes to it show
        // through getPermissions.
        this.mPermissions = permissions;
    }

    @Nullable
    public String getPassword() {
        return mPassword;
    }

    @NonNull
    public EnumSet<DocumentPermissions> getPermissions() {
        return mPermissions;
    }
}
