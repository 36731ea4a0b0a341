/*
 * Holds the new-page dialog's current choices and the tables it picks from: paper sizes in points,
 * page patterns with their title strings, and page colours. The dialog reads options by position
 * through getColor and getPattern, so a position is the enum's declaration order.
 */
package com.pspdfkit.framework;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.pspdfkit.R;
import com.pspdfkit.document.processor.NewPage;
import com.pspdfkit.utils.Size;

/** The choices of the new-page dialog: pattern, colour, orientation and paper size. */
public final class PageCreatorModel {

    public static final class Orientation {
        /**
         * Plain int constants for the orientation field; portrait is the default.
         */
        public static final int PORTRAIT = 0;
        public static final int LANDSCAPE = 1;

        private Orientation() {
        }
    }

    /** Paper sizes in points; the document's own size is that of its first page. */
    public enum PageSize {
        /**
         * Its size is set by the PageCreatorModel constructor; enum constants are shared, so the
         * last model made sets it for all.
         */
        USE_DOCUMENT_SIZE(0, 0),
        A4(595, 842),
        A5(420, 595),
        US_LETTER(612, 792),
        US_LEGAL(612, 1008);

        @NonNull private Size size;

        /**
         * Width and height in points in portrait: A4 is 595 by 842.
         */
        PageSize(float width, float height) {
            this.size = new Size(width, height);
        }

        @NonNull
        public Size getSize() {
            return size;
        }
    }

    public enum PagePattern {
        BLANK(NewPage.Pattern.NONE, R.string.pspdf__page_pattern_none),
        LINES(NewPage.Pattern.LINES_7MM, R.string.pspdf__page_pattern_lines),
        GRID(NewPage.Pattern.GRID_5MM, R.string.pspdf__page_pattern_grid),
        DOTS(NewPage.Pattern.DOTS_5MM, R.string.pspdf__page_pattern_dots);

        @NonNull public final NewPage.Pattern pattern;
        @StringRes public final int titleRes;
        /** A picture of the pattern, -1 when the dialog shows none. */
        @DrawableRes public final int drawableRes = -1;

        PagePattern(@NonNull NewPage.Pattern pattern, @StringRes int titleRes) {
            this.pattern = pattern;
            this.titleRes = titleRes;
        }
    }

    public enum PageColor {
        WHITE(Color.WHITE),
        CREAM(Color.rgb(255, 249, 219)),
        GRAY(Color.rgb(224, 224, 224)),
        BLUE(Color.rgb(227, 242, 253));

        @ColorInt public final int color;

        PageColor(@ColorInt int color) {
            this.color = color;
        }
    }

    public int orientation = Orientation.PORTRAIT;
    @NonNull public PageSize pageSize = PageSize.USE_DOCUMENT_SIZE;
    @NonNull public PagePattern pagePattern = PagePattern.BLANK;
    @NonNull public PageColor pageColor = PageColor.WHITE;

    public PageCreatorModel(@NonNull Size documentSize) {
        // Writes the document size into the shared USE_DOCUMENT_SIZE constant, which is also the
        // default pageSize.
        PageSize.USE_DOCUMENT_SIZE.size = documentSize;
    }

    public void selectColor(int position) {
        pageColor = getColor(position);
    }

    @NonNull
    public static PageColor getColor(int position) {
        // position must be from 0 to getColorCount() - 1, or the array access throws; 1 gives
        // CREAM.
        return PageColor.values()[position];
    }

    public static int getColorCount() {
        return PageColor.values().length;
    }

    @NonNull
    public static PagePattern getPattern(int position) {
        // Same range rule as getColor: 2 gives GRID.
        return PagePattern.values()[position];
    }

    public static int getPatternCount() {
        return PagePattern.values().length;
    }
}
