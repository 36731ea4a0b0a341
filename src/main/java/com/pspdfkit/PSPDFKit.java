package com.pspdfkit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.jni.PSPDFKitNative;

/**
 * Entry point of the library: it has to be initialized with a licence key before documents are
 * shown.
 */
public final class PSPDFKit {

    private PSPDFKit() {
    }

    /**
     * Checks the licence key with the core and initializes the library for it.
     *
     * @throws PSPDFInvalidLicenseException if the core does not accept the key.
     */
    public static synchronized void initialize(@NonNull Context context, @Nullable String licenseKey) {
        GlobalState.setAppContext(context);
        // A licence accepted once stays in force for the process.
        if (GlobalState.getCache().initialize()) {
            return;
        }
        if (!PSPDFKitNative.checkLicense(context.getPackageName(), licenseKey)) {
            throw new PSPDFInvalidLicenseException("The licence key is not valid for " + context.getPackageName() + ".");
        }
    }
}
