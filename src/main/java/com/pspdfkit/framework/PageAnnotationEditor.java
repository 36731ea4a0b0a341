/*
 * Keeps one page's touchable annotations and, while editing, shows the selected ones as views
 * inside a selection overlay added to the page layout. The inner gesture listener captures the
 * PDF-to-view matrix on touch down and hit-tests annotations with it. It then picks a resize
 * direction from the overlay handles and shifts the overlay, its child views and the annotation
 * bounding boxes while scrolling, saving on up or cancel. addAnnotations builds one view per
 * editable annotation and waits through PendingAdd until every view is ready; PendingAddCallback
 * then saves if needed and reveals the overlay. exitEditMode reverses this: it moves the views
 * back to the page layout, saves editable annotations and reports deselection. The editing flag,
 * dragState, pageMatrix and editableTypes are shared by all of these, and editableTypes stays
 * empty until updateEditableTypes runs.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PSPDFAnnotationManager;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Completable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Handles selection and editing of annotations on a page. Selected annotations are shown as
 * {@link AnnotationView}s inside the {@link SelectionOverlay}, which is added to the page layout
 * while editing. Gestures are handled by
 * {@link com.pspdfkit.framework.PageAnnotationEditor.AnnotationGestureListener}. Also see
 * {@link com.pspdfkit.framework.PageAnnotationEditor#exitEditMode(boolean)} and
 * {@link com.pspdfkit.framework.PageAnnotationEditor#addAnnotations(Annotation...)}.
 */
public final class PageAnnotationEditor
        implements FreeTextEditText.EditTextListener, PSPDFAnnotationManager.OnAnnotationSelectedListener {

    /**
     * Fallback used by updateEditableTypes when the configuration lists no editable types; in that
     * case editableTypes is set to this same instance.
     */
    public static final EnumSet<AnnotationType> DEFAULT_EDITABLE_TYPES = EnumSet.noneOf(AnnotationType.class);

    static {
        DEFAULT_EDITABLE_TYPES.add(AnnotationType.INK);
        DEFAULT_EDITABLE_TYPES.add(AnnotationType.FREETEXT);
        DEFAULT_EDITABLE_TYPES.add(AnnotationType.NOTE);
    }

    /**
     * Reads and writes the editor's editing flag, dragState and pageMatrix, so onDown must run
     * first in each gesture to refresh the matrix that the hit tests and scroll conversion use.
     */
    final class AnnotationGestureListener extends BaseGestureHandler {

        private AnnotationGestureListener() {
        }

        @Override
        public void onDown(MotionEvent event) {
            // The matrix has to be filled before hit testing, because findAnnotationAt maps
            // bounding boxes through it and onScroll later uses it to turn view-pixel distances
            // into PDF units.
            pageLayout.getPdfToViewMatrix(pageMatrix);
            // Non-editable types count here too, so canStartGesture and onResizeStart still claim
            // a gesture that begins on any annotation.
            this.touchedAnnotation = findAnnotationAt(event, true) != null;
        }

        @Override
        public void onUp(MotionEvent event) {
            // Up and cancel both persist every selected annotation, so bounds changed by a drag
            // are saved however the gesture ends.
            commitAnnotationChanges();
        }

        @Override
        public void onCancel(MotionEvent event) {
            commitAnnotationChanges();
        }

        @Override
        public boolean canStartGesture(MotionEvent event) {
            // Outside edit mode, a gesture is only started when the down event hit an annotation;
            // otherwise the page keeps it.
            return editing || touchedAnnotation;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // A tap inside the current selection ends any drag and is always consumed; it becomes
            // a click on the view only for a single selection that is not interacting.
            if (editing && selectionOverlay.containsTouch(event)) {
                dragState = null;
                if (!selectionOverlay.isInteracting() && selectionOverlay.getChildCount() == 1) {
                    selectionOverlay.getChildAt(0).performClick();
                }
                return true;
            }

            // Tap outside the selection: edit mode is left first, with tappedOnAnnotation true
            // only when the tap hit another annotation, and the result starts as whether editing
            // was active.
            Annotation newSelection = findAnnotationAt(event, true);
            boolean result = exitEditMode(newSelection != null);

            if (newSelection != null) {
                // An editable hit becomes the new single selection. A note only reaches the else
                // branch when NOTE is not editable, and its editor is opened only when
                // GlobalState.getCache().initialize() returns true.
                if (editableTypes.contains(newSelection.getType())) {
                    addAnnotations(newSelection);
                    result = true;
                } else if (newSelection.getType() == AnnotationType.NOTE) {
                    if (GlobalState.getCache().initialize()) {
                        // Open the editor for the note.
                        eventBus.post(new Commands.ShowAnnotationEditor(newSelection, false, true));
                    }
                }
            }

            return result;
        }

        @Override
        public boolean canDragSelection(MotionEvent event) {
            // Dragging the whole selection is allowed only for exactly one selected view, touched
            // inside the overlay.
            return editing && selectionOverlay.containsTouch(event) && selectionOverlay.getChildCount() == 1;
        }

        @Override
        public boolean onSingleSelectionTap(MotionEvent event) {
            // Only a single selected note view that is not interacting opens the annotation
            // editor; returning false lets other handlers react to the tap.
            if (editing && selectionOverlay.containsTouch(event)
                    && selectionOverlay.getChildCount() == 1
                    && !selectionOverlay.isInteracting()
                    && selectionOverlay.getChildAt(0) instanceof NoteAnnotationView) {
                // Single tap shows annotation editor for a single selection.
                eventBus.post(new Commands.ShowAnnotationEditor(
                        ((NoteAnnotationView) selectionOverlay.getChildAt(0)).getAnnotation(), false));
                return true;
            }
            return false;
        }

        @Override
        public boolean isTouchingAnnotation() {
            return touchedAnnotation;
        }

        @Override
        public boolean onLongPressAnnotation(MotionEvent event) {
            // Long press looks only at editable types, so non-editable annotations can never be
            // picked up this way.
            Annotation annotation = findAnnotationAt(event, false);

            // Unless interaction is locked, the pressed annotation replaces the selection and a
            // move-only drag starts at once; the parent is told not to intercept so the following
            // scroll events reach onScroll.
            if (annotation != null && !selectionOverlay.interactionLocked) {
                exitEditMode(true);
                addAnnotations(annotation);
                pageLayout.requestDisallowInterceptTouchEvent(true);
                dragState = SelectionOverlay.ResizeDirection.moveOnly();
            }

            // Any hit consumes the long press, even when the locked overlay prevents selecting it.
            return annotation != null;
        }

        @Override
        public boolean onResizeStart(MotionEvent event) {
            // Cleared first so that a touch missing both the handles and the overlay leaves no
            // drag active.
            dragState = null;

            // When the overlay is not present, the user can still start dragging when touching
            // an annotation.
            if (editing) {
                SelectionOverlay overlay = selectionOverlay;
                SelectionOverlay.ResizeDirection direction;
                if (!overlay.interactionLocked) {
                    // Find the resize handle under the touch point, skipping disabled directions.
                    SelectionOverlay.Handle handle = null;
                    // Handles are only tested when the overlay is resizable and shows them;
                    // otherwise a touch inside the overlay can only move it.
                    if (!overlay.interactionLocked && overlay.resizable && overlay.handlesVisible) {
                        // handlePositions are relative to the overlay, so the touch point is
                        // shifted into the overlay's own coordinates.
                        float x = event.getX() - overlay.getLeft();
                        float y = event.getY() - overlay.getTop();
                        for (Map.Entry<SelectionOverlay.Handle, Point> entry : overlay.handlePositions.entrySet()) {
                            SelectionOverlay.Handle key = entry.getKey();
                            // Edge-centre handles on an axis with resizing disabled are skipped,
                            // so a touch there falls through to the move case or to another
                            // handle.
                            if (!overlay.verticalResizeEnabled
                                    && (key == SelectionOverlay.Handle.TopCenter || key == SelectionOverlay.Handle.BottomCenter)
                                    || !overlay.horizontalResizeEnabled
                                    && (key == SelectionOverlay.Handle.CenterLeft || key == SelectionOverlay.Handle.CenterRight)) {
                                continue;
                            }
                            Point position = entry.getValue();
                            // Each handle is hit inside a half-open square of side 2 ×
                            // handleTouchRadius centred on it; with radius 20 and a handle at
                            // (100, 50), x must be in [80, 120) and y in [30, 70).
                            if (x >= position.x - overlay.handleTouchRadius && x < position.x + overlay.handleTouchRadius
                                    && y >= position.y - overlay.handleTouchRadius
                                    && y < position.y + overlay.handleTouchRadius) {
                                handle = key;
                                break;
                            }
                        }
                    }

                    if (handle != null) {
                        // Each handle maps to a fixed set of four flags: corner handles pass two
                        // true flags and edge-centre handles three, while the default case uses
                        // moveOnly like a touch on the body.
                        switch (handle) {
                            case TopLeft:
                                direction = new SelectionOverlay.ResizeDirection(false, true, false, true);
                                break;
                            case TopCenter:
                                direction = new SelectionOverlay.ResizeDirection(false, true, true, true);
                                break;
                            case TopRight:
                                direction = new SelectionOverlay.ResizeDirection(false, false, true, true);
                                break;
                            case CenterLeft:
                                direction = new SelectionOverlay.ResizeDirection(true, true, false, true);
                                break;
                            case CenterRight:
                                direction = new SelectionOverlay.ResizeDirection(true, false, true, true);
                                break;
                            case BottomLeft:
                                direction = new SelectionOverlay.ResizeDirection(true, true, false, false);
                                break;
                            case BottomCenter:
                                direction = new SelectionOverlay.ResizeDirection(true, true, true, false);
                                break;
                            case BottomRight:
                                direction = new SelectionOverlay.ResizeDirection(true, false, true, false);
                                break;
                            default:
                                direction = SelectionOverlay.ResizeDirection.moveOnly();
                                break;
                        }
                    } else if (overlay.containsTouch(event)) {
                        direction = SelectionOverlay.ResizeDirection.moveOnly();
                    } else {
                        direction = null;
                    }
                } else {
                    direction = null;
                }

                dragState = direction;
                // Once a drag direction is set, the parent is stopped from intercepting so the
                // scroll stream stays with this handler.
                if (dragState != null) {
                    pageLayout.requestDisallowInterceptTouchEvent(true);
                    return true;
                }
            }

            // While editing, a touch that misses the handles and the overlay is not claimed;
            // outside edit mode the gesture is claimed when the down event hit an annotation.
            return !editing && touchedAnnotation;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean result = false;

            if (dragState != null) {
                // Android's scroll distance is the previous position minus the current one, so x
                // is negated to follow the finger, while y keeps its sign because PDF y grows
                // upward; a finger moving 10 px right gives distanceX -10 and a positive dx.
                float dx = -MatrixUtils.inverseScaleFloat(distanceX, pageMatrix);
                float dy = MatrixUtils.inverseScaleFloat(distanceY, pageMatrix);

                SelectionOverlay overlay = selectionOverlay;
                SelectionOverlay.ResizeDirection direction = dragState;
                // Without a parent nothing moves, yet the scroll is still reported as handled
                // while a drag is active.
                if (overlay.getParent() != null) {
                    // pageRect is the overlay's bounds in PDF units with top above bottom (height
                    // is top minus bottom), and pdfRect is the whole page, which bounds every
                    // edge.
                    RectF pageRect = overlay.getLayoutParams().bounds.getPageRect();
                    RectF pdfRect = overlay.pageBounds.getPageRect();
                    float left = pageRect.left;
                    float right = pageRect.right;
                    float bottom = pageRect.bottom;
                    float top = pageRect.top;
                    // The minimum size is capped at the current size so each clamp range stays
                    // valid; with a minimum width of 30 and a current width of 20, the left edge's
                    // upper bound right - 20 - left is 0, so it cannot move inward.
                    float minWidth = Math.min(overlay.minimumSize.width, right - left);
                    float minHeight = Math.min(overlay.minimumSize.height, top - bottom);

                    // Clamp each edge so it stays on the page and keeps the minimum size.
                    float leftDelta = MathUtils.clampFloat(dx, pdfRect.left - left, right - minWidth - left);
                    float rightDelta = MathUtils.clampFloat(dx, left + minWidth - right, pdfRect.right - right);
                    float bottomDelta = MathUtils.clampFloat(dy, pdfRect.bottom - bottom, top - minHeight - bottom);
                    float topDelta = MathUtils.clampFloat(dy, bottom + minHeight - top, pdfRect.top - top);

                    // With all four edges unlocked this is a move: rightward motion takes the
                    // right edge's clamp and leftward motion the left edge's, and both edges then
                    // get that delta. With the overlay right at 150, page right 160 and dx 20,
                    // both deltas become 10, so the size is kept and the overlay stops at the
                    // border; y works the same way with top and bottom.
                    if (!direction.lockLeft && !direction.lockRight && !direction.lockTop && !direction.lockBottom) {
                        // Moving: all edges are shifted by the same delta.
                        if (!(dx >= 0.0F)) {
                            rightDelta = leftDelta;
                        }
                        if (!(dy >= 0.0F)) {
                            topDelta = bottomDelta;
                        }
                        leftDelta = rightDelta;
                        bottomDelta = topDelta;
                    } else {
                        // When resizing, locked edges stay in place and each free edge uses its
                        // own clamped delta.
                        leftDelta = direction.lockLeft ? 0.0F : leftDelta;
                        rightDelta = direction.lockRight ? 0.0F : rightDelta;
                        bottomDelta = direction.lockBottom ? 0.0F : bottomDelta;
                        topDelta = direction.lockTop ? 0.0F : topDelta;
                    }

                    // The overlay rect is changed in place, and requestLayout makes the parent
                    // position it again at the new bounds.
                    SelectionOverlay.offsetEdges(pageRect, leftDelta, topDelta, rightDelta, bottomDelta);
                    overlay.getParent().requestLayout();

                    for (int i = 0, len = overlay.getChildCount(); i < len; i++) {
                        AnnotationView view = (AnnotationView) overlay.getChildAt(i);
                        // Every child's layout rect and its annotation's bounding box get the same
                        // four deltas, so views and annotations stay aligned with the overlay.
                        SelectionOverlay.offsetEdges(
                                ((AnnotationLayout.LayoutParams) view.getView().getLayoutParams()).bounds.getPageRect(),
                                leftDelta, topDelta, rightDelta, bottomDelta);
                        Annotation annotation = view.getAnnotation();
                        RectF boundingBox = annotation.getBoundingBox();
                        RectF newBoundingBox = new RectF(boundingBox);
                        SelectionOverlay.offsetEdges(newBoundingBox, leftDelta, topDelta, rightDelta, bottomDelta);
                        // Called with both the new and the current box before setBoundingBox
                        // replaces the current one.
                        annotation.updateTransformationProperties(newBoundingBox, boundingBox);
                        annotation.setBoundingBox(newBoundingBox);
                    }
                }
                // Any scroll during an active drag is consumed, even when the overlay had no
                // parent.
                result = true;
            }

            return result;
        }

        /**
         * Two passes: first every attached annotation is prepared, then every selected annotation,
         * attached or not, is saved and reported through the annotation manager.
         */
        private void commitAnnotationChanges() {
            for (int i = 0, len = selectionOverlay.getChildCount(); i < len; i++) {
                AnnotationView view = (AnnotationView) selectionOverlay.getChildAt(i);
                if (view.getAnnotation().isAttached()) {
                    view.getAnnotation().prepareForSave();
                }
            }

            InternalDocument document = pageLayout.getState().document.getInternal();
            Context context = pageLayout.getContext();

            for (int i = 0, len = selectionOverlay.getChildCount(); i < len; i++) {
                Annotation annotation = ((AnnotationView) selectionOverlay.getChildAt(i)).getAnnotation();
                AnnotationResources.saveAndNotify(context, document, annotationManager, annotation);
            }
        }

        /**
         * Returns the annotation under the touch point, using an enlarged touch area for small annotations.
         * Unless {@code includeNonEditable} is set, only annotations of editable types are considered.
         */
        private Annotation findAnnotationAt(MotionEvent event, boolean includeNonEditable) {
            // Returns the first match in list order, or null when the list is empty or nothing is
            // hit.
            if (!annotations.isEmpty()) {
                RectF boundingBox = new RectF();
                RectF touchRect = new RectF();
                // The minimum touch size is in pixels, which is why each bounding box is first
                // mapped into view coordinates with pageMatrix.
                int minTouchSize = pageLayout.getResources()
                        .getDimensionPixelSize(R.dimen.pspdf__min_editable_annotation_touch_size);
                for (Annotation annotation : annotations) {
                    if (!includeNonEditable && !editableTypes.contains(annotation.getType())) {
                        continue;
                    }
                    MatrixUtils.copyAndMapRect(annotation.getBoundingBox(), touchRect, pageMatrix);
                    Size size = new Size(minTouchSize, minTouchSize);
                    // Small boxes grow equally on both sides; with a minimum of 48 px and a mapped
                    // width of 20 px, 14 px is added left and right.
                    float missingWidth = size.width - touchRect.width();
                    if (missingWidth > 0.0F) {
                        touchRect.left -= missingWidth / 2.0F;
                        touchRect.right = missingWidth / 2.0F + touchRect.right;
                    }
                    float missingHeight = size.height - touchRect.height();
                    if (missingHeight > 0.0F) {
                        touchRect.top -= missingHeight / 2.0F;
                        touchRect.bottom = missingHeight / 2.0F + touchRect.bottom;
                    }
                    float x = event.getX();
                    float y = event.getY();
                    // Mapping from PDF space can flip the vertical order, so the half-open test
                    // accepts either order of top and bottom.
                    boolean hit = touchRect.bottom > touchRect.top
                            ? x >= touchRect.left && x < touchRect.right && y >= touchRect.top && y < touchRect.bottom
                            : x >= touchRect.left && x < touchRect.right && y >= touchRect.bottom && y < touchRect.top;
                    if (hit) {
                        return annotation;
                    }
                }
            }
            return null;
        }

        /**
         * Whether ACTION DOWN was on an annotation hit.
         */
        private boolean touchedAnnotation;
    }

    /**
     * Counts views that are not yet ready for display. Every add() must come before onReady is
     * assigned (add throws otherwise), and the callback fires once, when the last pending view
     * reports ready, then clears itself.
     */
    static final class PendingAdd {
        interface ReadyCallback {
            void onReady();
        }

        @Nullable
        ReadyCallback onReady;

        @NonNull
        final Set<AnnotationView> pendingViews =
                Collections.synchronizedSet(new HashSet<AnnotationView>());

        void add(AnnotationView view) {
            if (onReady != null) {
                throw new IllegalStateException("Calling add() not allowed after callOnReady().");
            }
            pendingViews.add(view);
            // Each ready callback unregisters itself and removes its view, so a view that reports
            // ready more than once cannot fire the callback twice.
            view.setOnReadyForDisplayCallback(new AnnotationView.ReadyCallback() {
                @Override
                public void onReadyForDisplay(@NonNull AnnotationView view) {
                    view.setOnReadyForDisplayCallback(null);
                    pendingViews.remove(view);
                    // While onReady is still null, the last view becoming ready triggers nothing
                    // here; addAnnotations handles that case by checking for an empty set after it
                    // assigns the callback.
                    if (onReady != null && pendingViews.isEmpty()) {
                        onReady.onReady();
                        onReady = null;
                    }
                }
            });
        }
    }

    /**
     * The underlying {@link PageLayout}.
     */
    @NonNull
    final PageLayout pageLayout;

    /**
     * Annotations of the page that can be hit by touches.
     */
    @NonNull
    public List<Annotation> annotations;

    /**
     * Handles moving, resizing, multiple selection.
     */
    @NonNull
    final SelectionOverlay selectionOverlay;

    /**
     * Gesture handler for selecting, moving and resizing annotations.
     */
    public final GestureHandler gestureListener;

    /**
     * Types of annotations that can be edited (selected).
     */
    @NonNull
    private EnumSet<AnnotationType> editableTypes;

    /**
     * Page matrix of the page layout, filled when a touch starts.
     */
    @NonNull
    private final Matrix pageMatrix = new Matrix();

    /**
     * Resize direction of the current drag, or {@code null} when not dragging.
     */
    @Nullable
    private SelectionOverlay.ResizeDirection dragState;

    /**
     * Whether we are editing at the moment.
     */
    private boolean editing;

    /**
     * Read both in the constructor and in updateEditableTypes to get the annotation editing
     * configuration.
     */
    @NonNull
    private final PSPDFConfiguration configuration;

    /**
     * For posting commands.
     */
    public EventBus eventBus;

    /**
     * Notifies about selection and deselection.
     */
    @NonNull
    PSPDFAnnotationManager annotationManager;

    /**
     * Creates the selection overlay and the gesture listener for the {@code pageLayout}.
     */
    public PageAnnotationEditor(
            @NonNull final PageLayout pageLayout,
            @NonNull final PSPDFConfiguration configuration,
            @NonNull final PSPDFAnnotationManager annotationManager) {
        // annotations starts empty, so no touch hits anything until a caller fills the list.
        this.pageLayout = pageLayout;
        this.annotations = new ArrayList<>();
        this.configuration = configuration;
        this.annotationManager = annotationManager;

        final AnnotationEditingConfiguration annotationEditingConfiguration =
                CollectionUtils.getAnnotationEditingConfig(pageLayout.getContext(), configuration);
        selectionOverlay = new SelectionOverlay(pageLayout, annotationEditingConfiguration);
        gestureListener = new AnnotationGestureListener();
        // Starts empty, so no type is editable until updateEditableTypes adds some.
        editableTypes = EnumSet.noneOf(AnnotationType.class);
    }

    /**
     * Selects the given annotations for editing. Annotations of non-editable types are skipped.
     * @param annotation The annotations to add.
     */
    public final void addAnnotations(Annotation... annotation) {
        // Selection made from code: listeners receive annotationCreated = false.
        addAnnotations(false, annotation);
    }

    /**
     * Selects the given annotations for editing. Annotations of non-editable types are skipped.
     * @param fromUi Passed on to the selection listeners as {@code annotationCreated}.
     * @param annotations The annotations to add.
     */
    public final void addAnnotations(boolean fromUi, Annotation... annotations) {
        // Only one selection exists at a time; the previous one is exited, saved and reported as
        // deselected with tappedOnAnnotation false.
        if (editing) {
            exitEditMode(false);
        }
        editing = true;
        final PendingAdd pending = new PendingAdd();
        final List<AnnotationView> views = new ArrayList<>(annotations.length);
        boolean needsSave = false;
        for (Annotation annotation : annotations) {

            // Non-editable annotations get no view, but they are still in the array that
            // PendingAddCallback later reports as selected.
            if (!editableTypes.contains(annotation.getType())) continue;

            // First try creating the editor per type.
            AnnotationView view = null;
            final Context context = pageLayout.getContext();
            switch (annotation.getType()) {
                case NOTE:
                    // Reuse the note view of the page or create a new one.
                    view = pageLayout.getNoteView((NoteAnnotation) annotation);
                    if (view == null) {
                        view = pageLayout.createNoteView((NoteAnnotation) annotation);
                    }
                    // Move the view to the selection overlay.
                    pageLayout.removeView(view.getView());
                    break;
                case FREETEXT:
                    // Free text is edited in place: the edit text shares pageMatrix and reports
                    // text changes back through onSelectionChanged and onContentChanged.
                    view = new FreeTextEditText(context, pageMatrix, this);
                    view.setAnnotation(annotation);
                    view.getView().setLayoutParams(
                            new AnnotationLayout.LayoutParams(
                                    annotation.getBoundingBox(), AnnotationLayout.LayoutParams.SizingMode.FIXED));
                    break;
                default:
                    break;
            }

            // Otherwise fall back to a rendered view.
            if (view == null) {
                view = new AnnotationBitmapView(context);
                view.setAnnotation(annotation);
                view.getView().setLayoutParams(
                        new AnnotationLayout.LayoutParams(
                                annotation.getBoundingBox(), AnnotationLayout.LayoutParams.SizingMode.FIXED));
            }

            views.add(view);
            // Registered so that showing the selection waits until this view is ready to display.
            pending.add(view);

            // When any view is editable, the page is saved before the selection is shown.
            if (view.isEditable()) {
                needsSave = true;
            }
        }

        // The overlay is only attached when at least one view was created.
        if (!views.isEmpty()) {
            pageLayout.bringToFront();
            // Added hidden; PendingAddCallback.showSelection makes it visible once all views are
            // ready and any required save has completed.
            selectionOverlay.setVisibility(View.INVISIBLE);
            selectionOverlay.setSelectedViews(views.toArray(new AnnotationView[views.size()]));
            pageLayout.addView(selectionOverlay);

            if (fromUi) {
                selectionOverlay.isInteracting();
            }

            // Assigned only after every view has been added, as PendingAdd requires.
            pending.onReady = new PendingAddCallback(this, needsSave, views, annotations, fromUi);

            // When every view was already ready, no view callback will fire again, so the callback
            // runs here and is cleared.
            if (pending.pendingViews.isEmpty()) {
                pending.onReady.onReady();
                pending.onReady = null;
            }
        }
    }

    @Override
    public void onAnnotationSelected(@NonNull Annotation annotation, boolean tappedOnAnnotation) {
        try {
            // Edit mode is left when the newly selected annotation is on another page or is not
            // among the current selection; an IllegalStateException thrown by these checks also
            // exits, but with tappedOnAnnotation false.
            if (annotation.getPageNumber() != pageLayout.getState().pageIndex ||
                !getAnnotations().contains(annotation)) {
                // An annotation that is not being edited here was selected, so exit edit mode.
                exitEditMode(true);
            }
        } catch (IllegalStateException e) {
            exitEditMode(false);
        }
    }

    /**
     * @return A list of annotations that are currently being edited.
     */
    public final List<Annotation> getAnnotations() {
        // Built from the overlay's children, so the list is empty once exitEditMode has cleared
        // the overlay.
        final List<AnnotationView> views = getSelectedViews();
        final List<Annotation> annotations = new ArrayList<>(views.size());
        for (AnnotationView view : views) {
            annotations.add(view.getAnnotation());
        }
        return annotations;
    }

    @NonNull
    public final List<AnnotationView> getSelectedViews() {
        // Children that are not AnnotationViews are skipped, so the result can be shorter than the
        // child count.
        final List<AnnotationView> views = new ArrayList<>(selectionOverlay.getChildCount());

        for (int i = 0; i < selectionOverlay.getChildCount(); ++i) {
            View selectedView = selectionOverlay.getChildAt(i);

            if (selectedView instanceof AnnotationView) {
                views.add((AnnotationView) selectedView);
            }
        }

        return views;
    }

    /**
     * Applies the per-edge change between two rects to the overlay and the child layout rects
     * only; annotation bounding boxes are left alone. A left edge going from 10 to 15 shifts each
     * left edge by +5. Nothing happens outside edit mode.
     */
    public final void applyBoundsDelta(@NonNull RectF oldBounds, @NonNull RectF newBounds) {
        if (editing) {
            float leftDelta = newBounds.left - oldBounds.left;
            float rightDelta = newBounds.right - oldBounds.right;
            float topDelta = newBounds.top - oldBounds.top;
            float bottomDelta = newBounds.bottom - oldBounds.bottom;
            SelectionOverlay.offsetEdges(selectionOverlay.getLayoutParams().bounds.getPageRect(),
                    leftDelta, topDelta, rightDelta, bottomDelta);
            for (int i = 0, len = selectionOverlay.getChildCount(); i < len; i++) {
                SelectionOverlay.offsetEdges(
                        ((AnnotationLayout.LayoutParams) ((AnnotationView) selectionOverlay.getChildAt(i))
                                .getView().getLayoutParams()).bounds.getPageRect(),
                        leftDelta, topDelta, rightDelta, bottomDelta);
            }
            // Layout is only requested when the overlay is attached.
            if (selectionOverlay.getParent() != null) {
                selectionOverlay.getParent().requestLayout();
            }
        }
    }

    public final boolean cancelEditing() {
        // Cancelling is the same as exiting without a tap on an annotation, which still saves and
        // notifies.
        return exitEditMode(false);
    }

    /**
     * Leaves edit mode: moves the views back to the page layout, saves editable annotations
     * and notifies about the deselection.
     * @param tappedOnAnnotation Passed on to the deselection listeners.
     * @return Whether we were editing. If this returns {@code false}, there is nothing to commit.
     */
    public final boolean exitEditMode(final boolean tappedOnAnnotation) {
        // A repeated call does nothing and returns false.
        if (!editing) return false;

        editing = false;
        // The children are copied into an array before removeAllViews empties the overlay, because
        // each view must be detached from the overlay before it can be added to the page layout.
        pageLayout.removeView(selectionOverlay);
        boolean hasEditableAnnotation = false;

        // Copy the child views, unlock interaction and remove the views from the overlay.
        final int childCount = selectionOverlay.getChildCount();
        final AnnotationView[] views = new AnnotationView[childCount];
        for (int i = 0; i < childCount; i++) {
            views[i] = (AnnotationView) selectionOverlay.getChildAt(i);
        }
        // Unlocked so the next selection accepts interaction again.
        selectionOverlay.interactionLocked = false;
        selectionOverlay.removeAllViews();
        for (final AnnotationView view : views) {
            // Commit any changes from the selection overlay to the annotation
            // object before we persist them to the document.
            view.commit();

            // Remove the annotation from the page state's object numbers.
            final PageLayout.PageLayoutState pageState = pageLayout.getState();
            // Removes one matching entry, the counterpart of PendingAddCompletion adding this
            // object number when an editable view is selected.
            final int objectNumber = view.getAnnotation().getObjectNumber();
            for (int i = 0, len = pageState.annotationObjectNumbers.size(); i < len; ++i) {
                if (objectNumber == pageState.annotationObjectNumbers.get(i)) {
                    pageState.annotationObjectNumbers.remove(i);
                    break;
                }
            }

            // Move the view back to the page layout.
            pageLayout.addView(view.getView());

            // Only attached annotations are prepared, and a save is needed only if one of them
            // sits in an editable view.
            if (view.getAnnotation().isAttached()) {
                // Notify the annotation that it is about to be saved.
                view.getAnnotation().prepareForSave();
                if (view.isEditable()) {
                    hasEditableAnnotation = true;
                }
            }

            // Notify that the annotations were deselected.
            annotationManager.notifyAnnotationDeselected(view.getAnnotation(), tappedOnAnnotation);
        }

        // Save the annotations if any of them is editable.
        Completable saved;
        // When no save is needed, an already completed Completable lets the same continuation run.
        if (hasEditableAnnotation) {
            saved = saveAnnotations();
        } else {
            saved = Completable.complete();
        }
        saved.subscribe(new CompletionSubscriber<Void>() {
            @Override
            public void onCompleted() {
                // After the save, a page listener removes every non-note view from the page layout
                // on a page event; note views stay because they belong to the page.
                pageLayout.addPageListener(new PageView.PageListener() {
                    @Override
                    public void onPageEvent(@NonNull PageView pageView, @NonNull int action) {
                        for (AnnotationView view : views) {
                            if (!(view instanceof NoteAnnotationView)) {
                                pageLayout.removeView(view.getView());
                            }
                        }
                    }
                });
            }
        });

        // True tells callers that a selection existed and has been committed.
        return true;
    }

    /**
     * Persists the annotations of this page on a background scheduler.
     */
    Completable saveAnnotations() {
        // Used by exitEditMode and by PendingAddCallback.onReady, each of which subscribes and
        // continues in its completion.
        Completable saved = GlobalState.getManager(pageLayout.getContext())
                .saveAnnotations(pageLayout.getState().document.getInternal(), pageLayout.getState().pageIndex);

        // The work runs on the scheduler only once the returned Completable is subscribed; its
        // completion comes back on the main thread, where the page's views and state live.
        return saved.subscribeOn(GlobalState.getConfig().threadPool.getScheduler(10)).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Delegates touch events to the selection overlay while editing.
     */
    public final boolean dispatchSelectionTouch(MotionEvent event) {
        // Short-circuits, so the overlay receives nothing unless editing is active and the touch
        // falls inside it.
        return editing && selectionOverlay.containsTouch(event) && selectionOverlay.dispatchTouchEvent(event);
    }

    @Override
    public void onSelectionChanged(int start, int end) {
        // Only a non-empty text selection in the free-text editor posts the ToggleSystemBars
        // command.
        if (end - start > 0) {
            eventBus.post(new Commands.ToggleSystemBars(1));
        }
    }

    @Override
    public void onContentChanged() {
        // Only the free-text annotations in the current selection are reported as updated when the
        // edited text changes.
        List<Annotation> annotations = getAnnotations();
        for (Annotation annotation : annotations) {
            if (annotation instanceof FreeTextAnnotation) {
                annotationManager.notifyAnnotationUpdated(annotation);
            }
        }
    }

    /**
     * editableTypes can only grow or be replaced by the defaults here. When editing is disabled or
     * the document lacks the annotations-and-forms permission, the set is left unchanged; when the
     * configuration lists INK, INK is added to whatever is already there.
     */
    public final void updateEditableTypes(@NonNull PSPDFDocument document) {
        AnnotationEditingConfiguration annotationEditingConfiguration =
                CollectionUtils.getAnnotationEditingConfig(pageLayout.getContext(), configuration);

        if (GlobalState.getCache().isAnnotationEditingEnabled(pageLayout.getContext(), configuration)
                && document.hasPermission(DocumentPermission.ANNOTATIONS_AND_FORMS)) {
            if (annotationEditingConfiguration.getEditableAnnotationTypes().size() > 0) {
                for (AnnotationType type : annotationEditingConfiguration.getEditableAnnotationTypes()) {
                    editableTypes.add(type);
                }
            } else {
                editableTypes = DEFAULT_EDITABLE_TYPES;
            }
        }
    }
}
