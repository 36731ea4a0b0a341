/*
 * Describes a page to be created, as a size, a background colour, a rotation and a line pattern.
 * patternPage starts a Builder with the size and pattern. The optional setters change the colour
 * and rotation. build() packs all of it into one NewPageConfiguration, which the NewPage holds and
 * returns unchanged.
 */
package com.pspdfkit.document.processor;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.jni.NewPageConfiguration;
import com.pspdfkit.framework.jni.NewPageType;
import com.pspdfkit.utils.Size;

/** A page to add to a document: its size, background colour, rotation and line pattern. */
public final class NewPage {

    /** The line pattern a new page is printed with; the spacing is in points. */
    public enum Pattern {
        /**
         * Each constant carries a spacing and two flags, and at most one flag is set. Lines set
         * neither flag, GRID_5MM sets grid and DOTS_5MM sets dots. NONE has zero spacing and no
         * flags, and build() treats it as an empty page.
         */
        NONE(0, false, false),
        LINES_7MM(19.84f, false, false),
        GRID_5MM(14.17f, true, false),
        DOTS_5MM(14.17f, false, true);

        final float spacing;
        final boolean grid;
        final boolean dots;

        Pattern(float spacing, boolean grid, boolean dots) {
            this.spacing = spacing;
            this.grid = grid;
            this.dots = dots;
        }
    }

    /**
     * Built once by Builder.build() and never changed afterwards.
     */
    @NonNull private final NewPageConfiguration configuration;

    private NewPage(@NonNull NewPageConfiguration configuration) {
        this.configuration = configuration;
    }

    @NonNull
    public static Builder patternPage(@NonNull Size pageSize, @NonNull Pattern pattern) {
        return new Builder(pageSize, pattern);
    }

    @NonNull
    public NewPageConfiguration getNewPageConfiguration() {
        return configuration;
    }

    public static final class Builder {
        @NonNull private final Size pageSize;
        @NonNull private final Pattern pattern;
        /**
         * White unless backgroundColor is called. rotation stays 0 unless rotation is called.
         */
        @ColorInt private int backgroundColor = Color.WHITE;
        private int rotation;

        Builder(@NonNull Size pageSize, @NonNull Pattern pattern) {
            this.pageSize = pageSize;
            this.pattern = pattern;
        }

        @NonNull
        public Builder backgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        @NonNull
        public Builder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        @NonNull
        public NewPage build() {
            // NONE is the only pattern that gives an empty page; every other pattern gives a tiled
            // pattern page.
            NewPageType type = pattern == Pattern.NONE ? NewPageType.EMPTYPAGE : NewPageType.TILEDPATTERNPAGE;
            // The pattern's spacing and flags are passed even for NONE, where they are 0, false
            // and false.
            return new NewPage(new NewPageConfiguration(type, pageSize, rotation, backgroundColor, pattern.spacing, pattern.grid, pattern.dots));
        }
    }
}
