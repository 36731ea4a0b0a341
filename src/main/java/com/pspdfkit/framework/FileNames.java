package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/** File names and copies for documents the viewer writes. */
public final class FileNames {

    private FileNames() {
    }

    /** The name with the characters file systems refuse (/ \ : * ? " < > |, controls) replaced by "_". */
    @NonNull
    public static String sanitizeFileName(@NonNull String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
    }

    /** A path for a new file with the extension in the app's cache folder. */
    @NonNull
    public static String createTempFilePath(@NonNull Context context, @NonNull String extension) {
        return new File(context.getCacheDir(), UUID.randomUUID() + "." + extension).getPath();
    }

    public static void copy(@NonNull InputStream in, @NonNull OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }
}
