package com.pspdfkit.document.sharing;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;

import java.io.File;

/** Serves the files prepared for sharing to the apps they are shared with. */
public class DocumentSharingProvider extends FileProvider {

    /** The authority the manifest registers the provider under. */
    @NonNull
    static String getAuthority(@NonNull Context context) {
        return context.getPackageName() + ".pspdfkit.share";
    }

    @NonNull
    public static Uri getUriForFile(@NonNull Context context, @NonNull File file) {
        return FileProvider.getUriForFile(context, getAuthority(context), file);
    }
}
