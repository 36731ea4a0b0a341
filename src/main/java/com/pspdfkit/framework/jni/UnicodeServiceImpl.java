/*
 * Implements UnicodeService with the JDK: regexSearch collects case-insensitive match ranges with
 * java.util.regex, and splitIntoCodepoints cuts text at BreakIterator character boundaries.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnicodeServiceImpl extends UnicodeService {

    @Override
    @NonNull
    public ArrayList<Range> regexSearch(@NonNull String text, @NonNull String pattern) {
        // CASE_INSENSITIVE ignores ASCII case only, since UNICODE_CASE is not set; an invalid
        // pattern makes compile throw PatternSyntaxException.
        final Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        final Matcher m = p.matcher(text);
        ArrayList<Range> result = new ArrayList<Range>();
        while (m.find()) {
            // Range takes start and length: "ab" in "xABab" gives (1,2) and then (3,2).
            result.add(new Range(m.start(), m.end() - m.start()));
        }
        return result;
    }

    @Override
    @NonNull public ArrayList<String> splitIntoCodepoints(@NonNull String text) {
        // A base letter and its combining mark stay in one element; empty text yields an empty
        // list, because next() returns DONE at once.
        final BreakIterator charIterator = BreakIterator.getCharacterInstance();
        charIterator.setText(text);
        int start = charIterator.first();
        int end = charIterator.next();
        ArrayList<String> result = new ArrayList<String>();
        while (end != BreakIterator.DONE) {
            result.add(text.substring(start, end));
            start = end;
            end = charIterator.next();
        }
        return result;
    }
}
