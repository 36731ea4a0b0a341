package com.pspdfkit.configuration.rendering;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * How a page is rendered to a bitmap: the paper colour, colour filters, whether the page cache is
 * used, an optional bitmap to draw into, and an optional region of the page.
 */
public final class PageRenderConfiguration {

    /** Drawn into instead of a new bitmap; it must have the requested size. */
    @Nullable public final Bitmap reuseBitmap;
    @ColorInt public final int paperColor;
    public final boolean invertColors;
    public final boolean toGrayscale;
    public final boolean useCache;
    /**
     * With a region, the page is drawn at regionFullPageWidth × regionFullPageHeight with its
     * top-left corner at regionX, regionY of the bitmap; negative values show a part further right
     * or down.
     */
    public final boolean renderRegion;
    public final int regionX;
    public final int regionY;
    public final int regionFullPageWidth;
    public final int regionFullPageHeight;

    private PageRenderConfiguration(Builder builder) {
        reuseBitmap = builder.reuseBitmap;
        paperColor = builder.paperColor;
        invertColors = builder.invertColors;
        toGrayscale = builder.toGrayscale;
        useCache = builder.useCache;
        renderRegion = builder.renderRegion;
        regionX = builder.regionX;
        regionY = builder.regionY;
        regionFullPageWidth = builder.regionFullPageWidth;
        regionFullPageHeight = builder.regionFullPageHeight;
    }

    public static class Builder {
        private Bitmap reuseBitmap;
        private int paperColor = Color.WHITE;
        private boolean invertColors;
        private boolean toGrayscale;
        private boolean useCache = true;
        private boolean renderRegion;
        private int regionX;
        private int regionY;
        private int regionFullPageWidth;
        private int regionFullPageHeight;

        @NonNull
        public Builder reuseBitmap(@Nullable Bitmap bitmap) {
            reuseBitmap = bitmap;
            return this;
        }

        @NonNull
        public Builder paperColor(@ColorInt int color) {
            paperColor = color;
            return this;
        }

        @NonNull
        public Builder invertColors(boolean invert) {
            invertColors = invert;
            return this;
        }

        @NonNull
        public Builder toGrayscale(boolean grayscale) {
            toGrayscale = grayscale;
            return this;
        }

        @NonNull
        public Builder useCache(boolean use) {
            useCache = use;
            return this;
        }

        /** Renders only a region; regions never go through the page cache. */
        @NonNull
        public Builder region(int x, int y, int fullPageWidth, int fullPageHeight) {
            renderRegion = true;
            regionX = x;
            regionY = y;
            regionFullPageWidth = fullPageWidth;
            regionFullPageHeight = fullPageHeight;
            return this;
        }

        @NonNull
        public PageRenderConfiguration build() {
            return new PageRenderConfiguration(this);
        }
    }
}
