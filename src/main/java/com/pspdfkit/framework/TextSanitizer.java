package com.pspdfkit.framework;

import android.support.annotation.NonNull;

/** Cleans text typed into an annotation so that the PDF can hold it. */
public final class TextSanitizer {
    private TextSanitizer() {
    }

    /** Drops control characters other than line breaks and tabs, and turns "\r\n" and "\r" into "\n". */
    @NonNull
    public static String sanitize(@NonNull String text) {
        String normalized = text.replace("\r\n", "\n").replace('\r', '\n');
        StringBuilder result = new StringBuilder(normalized.length());
        for (int i = 0; i < normalized.length(); i++) {
            char c = normalized.charAt(i);
            if (c == '\n' || c == '\t' || !Character.isISOControl(c)) {
                result.append(c);
            }
        }
        return result.toString();
    }
}
