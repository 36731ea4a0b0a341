package com.pspdfkit.media;

/** Told whether a media view could play its content. */
public interface MediaViewListener {
    void onContentReady();

    void onContentError();
}
