package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * Text operations that UnicodeServiceImpl backs with java.util.regex and BreakIterator.
 */
public abstract class UnicodeService {

    /**
     * This function is used in regex evaluation and returns the searched-for
     * ranges in the text.
     */
    @NonNull
    public abstract ArrayList<Range> regexSearch(@NonNull String text, @NonNull String pattern);

    /**
     * Split a string into codepoints.
     */
    @NonNull
    public abstract ArrayList<String> splitIntoCodepoints(@NonNull String text);
}
