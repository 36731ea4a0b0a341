package com.pspdfkit.media;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Reads media links of the form "[autoplay:true,offset:30]path": an optional bracketed list of
 * key:value options, then the media's path or URL.
 */
public final class MediaLinkUtils {

    /** How a video starts: at once or not, and at which second. */
    public static final class VideoSettings {
        public final boolean autoplay;
        public final int offset;

        public VideoSettings(boolean autoplay, int offset) {
            this.autoplay = autoplay;
            this.offset = offset;
        }
    }

    private MediaLinkUtils() {
    }

    /** The option text (empty when the link has none) at 0 and the path at 1. */
    @NonNull
    public static String[] extractOptionsAndPath(@NonNull String link) {
        if (link.startsWith("[") && link.indexOf(']') > 0) {
            int end = link.indexOf(']');
            return new String[]{link.substring(1, end), link.substring(end + 1)};
        }
        return new String[]{"", link};
    }

    /** Parses "autoplay:true,offset:30"; unknown keys are ignored, and no options mean no autoplay from 0. */
    @NonNull
    public static VideoSettings getVideoSettingsFromOptions(@Nullable String options) {
        boolean autoplay = false;
        int offset = 0;
        if (options != null) {
            for (String option : options.split(",")) {
                String[] pair = option.split(":", 2);
                if (pair.length != 2) {
                    continue;
                }
                String key = pair[0].trim();
                String value = pair[1].trim();
                if ("autoplay".equals(key)) {
                    autoplay = Boolean.parseBoolean(value);
                } else if ("offset".equals(key)) {
                    try {
                        offset = Integer.parseInt(value);
                    } catch (NumberFormatException ignored) {
                        // Keep the current offset when the value is not a whole number.
                    }
                }
            }
        }
        return new VideoSettings(autoplay, offset);
    }
}
