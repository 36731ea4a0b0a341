/*
 * Provides one highlight drawable per search result on the requested page. It keeps all added
 * results and the selected one. Every change to either calls notifyDrawablesChanged, so observing
 * pages fetch new drawables through getDrawablesForPage. Each drawable holds its result's rects in
 * PDF coordinates. It only has something to draw after the page passes it a PDF-to-view matrix,
 * which maps those rects into view coordinates.
 */
package com.pspdfkit.ui.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.theming.DocumentThemeConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.search.PSPDFSearchResult;
import com.pspdfkit.ui.drawable.PSPDFDrawable;
import com.pspdfkit.ui.drawable.PSPDFDrawableProvider;

import java.util.ArrayList;
import java.util.List;

/** Marks the text of search results on the pages; the selected result is drawn stronger. */
public class PSPDFSearchResultHighlighter extends PSPDFDrawableProvider {
    /**
     * These default fill and border colors are used only when the configuration has no document
     * theme.
     */
    private static final int DEFAULT_BACKGROUND = 0x66FFEB3B;
    private static final int DEFAULT_BORDER = 0xFFFFA000;

    @NonNull private final PSPDFConfiguration configuration;
    @NonNull private final List<PSPDFSearchResult> searchResults = new ArrayList<>();
    /**
     * This is matched by identity (==) in getDrawablesForPage, so it only gets the thicker border
     * if it is the same instance that was added to searchResults.
     */
    @Nullable private PSPDFSearchResult selectedSearchResult;

    public PSPDFSearchResultHighlighter(@NonNull PSPDFConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Results are appended without checking for duplicates, so adding a result twice draws it
     * twice.
     */
    public void addSearchResults(@NonNull List<PSPDFSearchResult> results) {
        searchResults.addAll(results);
        notifyDrawablesChanged();
    }

    public void clearSearchResults() {
        searchResults.clear();
        // The selection is dropped together with the list, so a result that is no longer listed is
        // not left selected.
        selectedSearchResult = null;
        notifyDrawablesChanged();
    }

    public void setSelectedSearchResult(@Nullable PSPDFSearchResult searchResult) {
        selectedSearchResult = searchResult;
        notifyDrawablesChanged();
    }

    @Nullable
    @Override
    public List<PSPDFDrawable> getDrawablesForPage(@NonNull Context context, @NonNull PSPDFDocument document, int pageNumber) {
        // The theme is read on every call, so a changed theme takes effect the next time pages
        // fetch their drawables.
        DocumentThemeConfiguration theme = configuration.getDocumentThemeConfiguration();
        int background = theme != null ? theme.getSearchResultBackgroundColor() : DEFAULT_BACKGROUND;
        int border = theme != null ? theme.getSearchResultBorderColor() : DEFAULT_BORDER;
        // The selected result gets twice the border width; with the default of 2 it is drawn with
        // a width of 4.
        float borderWidth = theme != null ? theme.getSearchResultBorderWidth() : 2;
        List<PSPDFDrawable> drawables = new ArrayList<>();
        for (PSPDFSearchResult result : searchResults) {
            if (result.pageNumber == pageNumber) {
                drawables.add(new HighlightDrawable(result.textBlock.pageRects, background, border,
                        result == selectedSearchResult ? borderWidth * 2 : borderWidth));
            }
        }
        // When no result is on the page, an empty list is returned rather than null.
        return drawables;
    }

    /** The rects of one result, kept in PDF coordinates and mapped to the page view when drawn. */
    private static final class HighlightDrawable extends PSPDFDrawable {
        @NonNull private final List<RectF> pageRects;
        @NonNull private final List<RectF> screenRects = new ArrayList<>();
        @NonNull private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        @NonNull private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);

        HighlightDrawable(@NonNull List<RectF> pageRects, int background, int border, float borderWidth) {
            this.pageRects = pageRects;
            fill.setColor(background);
            stroke.setColor(border);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(borderWidth);
        }

        @Override
        public void updatePDFToViewTransformation(@NonNull Matrix matrix) {
            // The screen rects are rebuilt from scratch for each new matrix, for example after a
            // zoom, so old mappings never add up.
            screenRects.clear();
            for (RectF rect : pageRects) {
                // mapRect overwrites the rect it is given, so each rect is copied first to keep
                // pageRects in PDF coordinates.
                RectF screen = new RectF(rect);
                matrix.mapRect(screen);
                screenRects.add(screen);
            }
            // This asks the host to redraw with the newly mapped rects.
            invalidateSelf();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // screenRects stays empty until the first updatePDFToViewTransformation call, so
            // nothing is drawn before then. The border is drawn after the fill, so it sits on top.
            for (RectF rect : screenRects) {
                canvas.drawRect(rect, fill);
                canvas.drawRect(rect, stroke);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            fill.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            fill.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // The drawable always reports itself as translucent, whatever its colors are.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
