package com.pspdfkit.framework;

/** Something that holds resources (bitmaps, renders in flight) it can let go of when unused. */
public interface Recyclable {
    void recycle();
}
