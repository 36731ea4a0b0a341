package com.pspdfkit.media;

import android.support.annotation.NonNull;

/** A view that plays a media file. */
public interface MediaViewController {
    /** Starts playing the media at the path, with the link's options. */
    void start(String options, @NonNull String mediaSrc);

    /** Stops playing and lets go of the media. */
    void close();
}
