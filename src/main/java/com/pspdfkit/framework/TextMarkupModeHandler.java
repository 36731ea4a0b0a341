/*
 * Selects text by dragging a rectangle and turns the selected text lines into a text markup
 * annotation; subclasses pick its kind through createAnnotation and getAnnotationType. ACTION_DOWN
 * anchors the rectangle and each ACTION_MOVE extends it. A move then asks the page's text parser
 * for line rects, trims the ends to the selection and stores them as PageRects in page and screen
 * coordinates. ACTION_UP commits them and clears the selection. draw paints the selection and the
 * lines, and onMatrixChanged keeps their screen rects in step with the page matrix. Consecutive
 * commits with the same color and type add to one annotation.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.PageRect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class TextMarkupModeHandler implements PageModeHandler {

    /**
     * Static, so every instance of every subclass shares this one paint for the selection preview.
     */
    @NonNull
    private static final Paint highlightPaint = new Paint();

    static {
        highlightPaint.setColor(Color.argb(0xFD, 0x98, 0xAF, 0xC7));
        highlightPaint.setStyle(Paint.Style.FILL);
        // Multiply blending, so the selection tints the content below it.
        highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    }

    /**
     * Raw drag rectangle. Left and top stay at the ACTION_DOWN point while right and bottom follow
     * the finger, so it can be inverted.
     */
    @NonNull
    private final RectF selectionRect = new RectF();

    /**
     * Sorted copy of selectionRect: dragging from (200, 300) to (50, 100) gives a selection of
     * (200, 300, 50, 100) and a normalized rect of (50, 100, 200, 300).
     */
    @NonNull
    private final RectF normalizedRect = new RectF();

    @NonNull
    private final AnnotationTool host;

    @NonNull
    private PageLayout pageLayout;

    @NonNull
    private EventBus eventBus;

    @NonNull
    private PSPDFDocument document;

    /**
     * Corner radius for the preview, 1 dp in pixels, set in attach.
     */
    private int radius;

    @IntRange(from = 0)
    protected int pageIndex;

    /**
     * Selected text lines with page and screen rects; rebuilt on moves that find text and cleared
     * by reset.
     */
    private List<PageRect> pageRects = new ArrayList<>();

    /**
     * Last committed annotation; later commits with the same color and type add their rects to it.
     */
    @Nullable
    private TextMarkupAnnotation annotation;

    /**
     * Creates a new handler for creating text markup annotations.
     *
     * @param host needs to be set. The annotation creation host.
     */
    public TextMarkupModeHandler(@NonNull AnnotationTool host) {
        this.host = host;
    }

    /**
     * Subclasses build the concrete annotation for pageIndex in the given color; commitAnnotation
     * hands it to the host and adds it to the page.
     */
    protected abstract TextMarkupAnnotation createAnnotation(@ColorInt int color);

    @Override
    public final void attach(@NonNull PageModeContainer parent, @NonNull EventBus eventBus) {
        pageLayout = parent.getParentView();
        PageLayout.PageLayoutState state = pageLayout.getState();
        document = state.document;
        pageIndex = state.pageIndex;
        this.eventBus = eventBus;
        radius = ViewUtils.dpToPx(pageLayout.getContext(), 1);
        host.onAnnotationCreated(this);
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                // Collapses the rectangle onto the touch point.
                selectionRect.left = event.getX();
                selectionRect.top = event.getY();
                selectionRect.bottom = event.getY();
                selectionRect.right = event.getX();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // Commits before reset, because reset clears the pageRects that commitAnnotation
                // reads.
                commitAnnotation();
                reset();
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                reset();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                selectionRect.bottom = event.getY();
                selectionRect.right = event.getX();
                normalizedRect.set(selectionRect);
                normalizedRect.sort();

                Matrix pageMatrix = pageLayout.getPdfToViewMatrix(null);

                RectF pageRect = new RectF();
                // Maps the sorted selection from view to page coordinates with the inverse of the
                // PDF-to-view matrix.
                MatrixUtils.copyAndInverseMapRect(normalizedRect, pageRect, pageMatrix);

                // Get text line rectangles inside the selection rectangle.
                pageRect.left = document.getPageSize(this.pageIndex).width;
                pageRect.right = 0.0f;
                List<RectF> textRects = document.getInternal().getPage(pageIndex).nativePage.getTextParser().textRectsForRect(pageRect, 8, 0);

                // When the parser finds nothing, the previous pageRects are kept and still drawn.
                if (textRects.size() > 0) {
                    pageRects.clear();
                    for (int i = 0, size = textRects.size(); i < size; i++) {
                        PageRect rect = new PageRect(textRects.get(i));
                        // Each text rect comes in page coordinates; its screen rect is derived
                        // from the current matrix and then sorted.
                        rect.updateScreenRect(pageMatrix);
                        rect.getScreenRect().sort();
                        pageRects.add(rect);
                    }

                    if (!pageRects.isEmpty()) {

                        // Sort the rects.
                        Collections.sort(pageRects);

                        // After sorting by PageRect's own ordering, the first and last entries are
                        // treated as the two ends of the selection.
                        PageRect firstPageRect = pageRects.get(0);

                        // Remove the first rect if it doesn't intersect the selection rectangle.
                        if (!RectF.intersects(firstPageRect.getScreenRect(), normalizedRect)) {
                            pageRects.remove(firstPageRect);
                            if (pageRects.isEmpty()) {
                                // If trimming empties the list, the method returns before any
                                // clipping.
                                pageLayout.setModeEnabled(false);
                                return true;
                            }
                        }

                        PageRect lastPageRect = pageRects.get(pageRects.size() - 1);

                        // Remove the last rect if it doesn't intersect the selection rectangle.
                        if (!RectF.intersects(lastPageRect.getScreenRect(), normalizedRect)) {
                            pageRects.remove(lastPageRect);
                            if (pageRects.isEmpty()) {
                                pageLayout.setModeEnabled(false);
                                return true;
                            }
                        }

                        firstPageRect = pageRects.get(0);
                        // The first line starts no further left than the selection. With a
                        // selection left of 120 and a line starting at 40, the line's screen left
                        // becomes 120, and updatePageRect recomputes its page rect from the edited
                        // screen rect.
                        firstPageRect.getScreenRect().left = Math.max(firstPageRect.getScreenRect().left, normalizedRect.left);
                        firstPageRect.updatePageRect(pageMatrix);

                        lastPageRect = pageRects.get(pageRects.size() - 1);
                        // Likewise, the last line ends no further right than the selection's right
                        // edge.
                        lastPageRect.getScreenRect().right = Math.min(lastPageRect.getScreenRect().right, normalizedRect.right);
                        lastPageRect.updatePageRect(pageMatrix);

                        new StringBuilder("Got ").append(textRects.size()).append(" selected rects, see: ")
                                .append(textRects.toString());
                    }

                }

                pageLayout.setModeEnabled(false);
                return true;
            }
        }

        // Other actions, such as extra pointers, are not consumed.
        return false;
    }

    private void reset() {
        // Clears the selection and lines, then requests a redraw on the next animation frame so
        // the preview disappears.
        selectionRect.setEmpty();
        normalizedRect.setEmpty();
        pageRects.clear();
        pageLayout.setModeEnabled(false);
        ViewCompat.postInvalidateOnAnimation(pageLayout);
    }

    @Override
    public final void onMatrixChanged(@NonNull Matrix matrix) {
        // Screen rects are recomputed from the stored page rects whenever the page matrix changes,
        // such as while zooming.
        for (int i = 0; i < pageRects.size(); i++) {
            pageRects.get(i).updateScreenRect(matrix);
        }
    }

    private void commitAnnotation() {
        // A drag that selected no text creates nothing.
        if (pageRects.size() == 0) {
            return;
        }

        // A new annotation is needed when there is none yet, or when the host's color or this
        // handler's type has changed since the last commit.
        if (annotation == null || annotation.getColor() != host.getColor() || annotation.getType() != getAnnotationType()) {
            annotation = createAnnotation(host.getColor());
            host.handleAnnotation(annotation);

            // await() blocks until the annotation is on the page, before its rects are set.
            document.getInternal().getAnnotationProvider()
                .addAnnotationToPageAsync(annotation)
                .await();
        }

        // Add all page rectangles to the annotation.
        final ArrayList<RectF> rectsToAdd = new ArrayList<>(pageRects.size());

        // New rects come first and the annotation's existing rects are appended after them, so
        // repeated drags build up on one annotation.
        for (int i = 0; i < pageRects.size(); i++) {
            rectsToAdd.add(pageRects.get(i).getPageRect());
        }

        if (annotation.getRects() != null) {
            rectsToAdd.addAll(annotation.getRects());
        }

        annotation.setRects(rectsToAdd);
        annotation.prepareForSave();

        // Create a view showing the annotation.
        final AnnotationBitmapView view = new AnnotationBitmapView(pageLayout.getContext());
        view.setAnnotation(annotation);

        // Only a highlight annotation gets a white background and a hardware layer with multiply
        // blending for its preview view.
        if (annotation.getType() == AnnotationType.HIGHLIGHT) {
            final Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            view.setBackgroundColor(Color.WHITE);
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }

        final AnnotationLayout.LayoutParams layoutParams = new AnnotationLayout.LayoutParams(annotation.getBoundingBox(), AnnotationLayout.LayoutParams.SizingMode.BOUNDING_BOX);
        view.setLayoutParams(layoutParams);
        // The preview view is placed at the annotation's bounding box inside the page layout.
        pageLayout.addView(view);

        AnnotationResources.saveAndNotify(pageLayout.getContext(), document.getInternal(), host.getAnnotationManager(), annotation);

        // Remove the annotation view afterwards.
        pageLayout.addPageListener(new PageView.PageListener() {

            @Override
            public final void onPageEvent(@NonNull PageView pageView, @NonNull int pageEventType) {
                // The preview is removed on the next page event; each commit registers its own
                // listener.
                pageLayout.removeView(view);
                pageLayout.setModeEnabled(false);
            }
        });
    }

    @Override
    public final void draw(Canvas canvas) {
        // The selection rectangle is drawn first, then each text line over it with the same paint.
        canvas.drawRoundRect(normalizedRect, radius, radius, highlightPaint);
        for (PageRect rect : pageRects) {
            canvas.drawRoundRect(rect.getScreenRect(), radius, radius, highlightPaint);
        }
    }

    @Override
    public final boolean activate() {
        host.onAnnotationUpdated(this);
        return false;
    }

    @Override
    public final boolean deactivate() {
        host.onAnnotationDeleted(this);
        return false;
    }

    @Override
    @Nullable
    public final ColorAndThicknessPicker.PickerOptions getSettings() {
        ColorAndThicknessPicker.PickerOptions settings = new ColorAndThicknessPicker.PickerOptions();
        settings.hasColorPicker = true;
        settings.useAlternateColors = true;
        // Only the color picker, with alternate colors, is offered; there is no thickness picker.
        settings.hasThicknessPicker = false;

        return settings;
    }
}
