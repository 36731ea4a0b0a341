package com.pspdfkit.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailBarThemeConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.PDFLog;
import com.pspdfkit.framework.ViewUtils;
import com.pspdfkit.framework.CompletionSubscriber;
import com.pspdfkit.framework.BorderedCheckeredDrawable;
import com.pspdfkit.framework.FadeInDrawable;
import com.pspdfkit.framework.BaseViewGroup;
import com.pspdfkit.framework.PageRenderer;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.listeners.OnVisibilityChangedListener;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * A view that displays scrollable previews of the pages within a {@link com.pspdfkit.document.PSPDFDocument document}.<br>
 */
public class PSPDFThumbnailBar extends BaseViewGroup implements
        PSPDFAnnotationManager.OnAnnotationUpdatedListener, PSPDFViews.PSPDFView, DocumentListener {

    private static final String LOG_TAG = "PSPDFKit.ThumbnailBar";

    /** Constant to represent the absence of a page. */
    private static final int NO_PAGE = -1;

    /** Maximum number of thumbnails to show in the bar at any one time. */
    private static final int MAX_THUMBNAIL_COUNT = 25;

    /** Border and vertical padding around the visible thumbnails. */
    private static final int VIEW_PADDING_DP = 8;

    /** Border and padding around images. */
    private static final int THUMBNAIL_PADDING_DP = 4;

    /** The currently displayed page or NO_PAGE if no page is displayed. */
    private int currentlySelectedPage = 0;

    /** Used to track the target page when a user scrolls. */
    private int lastTargetedPage = NO_PAGE;

    /** The current document. */
    @Nullable
    private PSPDFDocument document;

    /** Background color for pages without content. */
    private int pageColor;

    /** Should pages be drawn with inverted colors. */
    private boolean invertColors;

    /** Should pages be drawn in grayscale. */
    private boolean toGrayscale;

    /** Theme configuration. */
    private ThumbnailBarThemeConfiguration themeConfig;

    private GestureDetector detector;

    /**
     * Render of the large selected image. It is cancelled whenever a new render for it starts.
     */
    @Nullable
    private Subscription currentlySelectedImageSubscription;
    @NonNull
    private CompositeSubscription thumbnailSubscriptions = new CompositeSubscription();

    /** Padding between the edges of the view and the thumbnails in pixels. */
    private int viewPaddingPx;
    /** Padding between thumbnails in pixels. */
    private int thumbnailPaddingPx;
    /** Thumbnail image width in pixels. */
    private int thumbnailWidth;
    /** Thumbnail image height in pixels. */
    private int thumbnailHeight;

    /** Paint used to draw a border around the generated thumbnail images. */
    private Paint thumbnailStrokePaint;

    /**
     * Sorted ascending. Index i is the page shown by child i.
     */
    private List<Integer> shownThumbnailPages;

    /** The large image that is displayed when the thumbnail is selected. */
    @VisibleForTesting
    ImageView currentlySelectedImage;

    /** Simple listener for simple events. */
    public interface OnPageChangedListener {
        /**
         * A thumbnail has been clicked.
         *
         * @param thumbnailBar The reference to the component that is associated with the event.
         * @param page The new page number.
         */
        void onPageChanged(@NonNull PSPDFThumbnailBar thumbnailBar,
                           @IntRange(from = 0) int page);
    }

    @Nullable
    private OnPageChangedListener onPageChangedListener;

    public PSPDFThumbnailBar(@NonNull final Context context) {
        this(context, null);
    }

    public PSPDFThumbnailBar(@NonNull final Context context, final AttributeSet attrs) {
        // Uses the theme's thumbnail bar style attribute as the default style.
        this(context, attrs, R.attr.pspdf__thumbnailBarStyle);
    }

    public PSPDFThumbnailBar(@NonNull final Context context,
                                 final AttributeSet attrs,
                                 final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PSPDFThumbnailBar(@NonNull final Context context,
                                 final AttributeSet attrs,
                                 final int defStyleAttr,
                                 final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(@NonNull final Context context) {
        // Init gesture listeners.
        detector = new GestureDetector(context, new GestureListener());
        // With long press enabled, the detector stops reporting scrolls after a long press.
        // Disabling it keeps a held drag working.
        detector.setIsLongpressEnabled(false);

        final float scale = context.getResources().getDisplayMetrics().density;

        // Create a paint to draw strokes around thumbnail images.
        thumbnailStrokePaint = new Paint();
        thumbnailStrokePaint.setStyle(Paint.Style.STROKE);
        // A 1 dp wide border.
        thumbnailStrokePaint.setStrokeWidth(scale);

        // Calculate the density-scaled border sizes that are used.
        thumbnailPaddingPx = (int) (THUMBNAIL_PADDING_DP * scale);
        // Casting truncates. Example: density 1.5 gives 12 px here and 6 px for thumbnails.
        viewPaddingPx = (int) (VIEW_PADDING_DP * scale);

        // Lets the large selected image, which is taller than a thumbnail, draw into the padding
        // area.
        setClipToPadding(false);

        applyTheme();
    }

    private void applyTheme() {
        // If no theme configuration has been set we default to a default themeconfig.
        if (themeConfig == null) {
            themeConfig = new ThumbnailBarThemeConfiguration.Builder(getContext()).build();
        }
        // Cancels the render that was requested with the old size and border color.
        if (currentlySelectedImageSubscription != null) {
            currentlySelectedImageSubscription.unsubscribe();
            currentlySelectedImageSubscription = null;
        }
        setBackgroundColor(themeConfig.getBackgroundColor());
        thumbnailStrokePaint.setColor(themeConfig.getThumbnailBorderColor());
        thumbnailWidth = themeConfig.getThumbnailWidth();
        thumbnailHeight = themeConfig.getThumbnailHeight();
    }

    /**
     * Registers a listener that is notified when the display page is changed.
     *
     * @param onPageChangedListener {@link OnPageChangedListener}
     */
    public final void setOnPageChangedListener(@Nullable final OnPageChangedListener onPageChangedListener) {
        this.onPageChangedListener = onPageChangedListener;
    }

    @Nullable
    @VisibleForTesting
    OnPageChangedListener getOnPageChangedListener() {
        return onPageChangedListener;
    }

    public void setThemeConfiguration(@NonNull final ThumbnailBarThemeConfiguration themeConfig) {
        this.themeConfig = themeConfig;
        applyTheme();
        requestLayout();
        if (document != null && getWidth() > 0 && getHeight() > 0) {
            createThumbnailsAfterLayout();
            updateCurrentlySelectedPageView(true);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Pass a copy of the insets on platforms older than Lollipop.
        super.fitSystemWindows(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                new Rect(insets) : insets);
        // Returning false leaves the insets unconsumed for other views.
        return false;
    }

    @Override
    public void setDocument(@NonNull final PSPDFDocument psPDFDocument,
            @NonNull PSPDFConfiguration configuration, @NonNull EventBus eventBus) {
        // While GONE the document is not stored, and no thumbnails are built.
        if(getVisibility() == GONE) {
            return;
        }

        this.document = psPDFDocument;

        pageColor = configuration.getBackgroundColor();
        invertColors = configuration.isInvertColors();
        toGrayscale = configuration.isToGrayscale();
        currentlySelectedPage = 0;
        removeChildViews();
        removeAllViews();
        if (getWidth() > 0 && getHeight() > 0) {
            createThumbnailsAfterLayout();
            updateCurrentlySelectedPageView(true);
        } else {
            // The view has no size yet. The listener removes itself, so the thumbnails are built
            // once, on the first layout pass.
            getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewUtils.removeGlobalLayoutListener(getViewTreeObserver(), this);

                    createThumbnailsAfterLayout();
                    updateCurrentlySelectedPageView(true);
                }
            });
        }
    }

    @Override
    public void onAnnotationUpdated(@NonNull final Annotation annotation) {
        onPageUpdated(annotation.getPageNumber());
    }

    @Override
    public void onPageChanged(@NonNull final PSPDFDocument document, final int page) {
        if (page != currentlySelectedPage) {
            currentlySelectedPage = page;
            // Reset this so we can target this page again.
            lastTargetedPage = NO_PAGE;
            updateCurrentlySelectedPageView(true);
        }
    }

    @Override
    public void addOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        // Not yet implemented.
    }

    @Override
    public void removeOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        // Not yet implemented.
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Height is the thumbnail plus the vertical view padding on both sides plus the bottom
        // padding.
        setMeasuredDimension(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
                viewPaddingPx + thumbnailHeight + viewPaddingPx + getPaddingBottom(),
                View.MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Rebuilds only for a real size change with a document set, because the thumbnail count
        // depends on the width.
        if (document != null && w > 0 && h > 0 && (oldw != w || oldh != h)) {
            createThumbnailsAfterLayout();
            updateCurrentlySelectedPageView(true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (document != null) {

            // Calculate the horizontal padding needed to position the images horizontally aligned.
            final int childCount = getChildCount() - 1;
            final int viewWidth = r - l - 2 * viewPaddingPx;
            final int totalPadding = thumbnailPaddingPx * Math.max(childCount - 1, 0);
            final int contentWidth = childCount * thumbnailWidth + totalPadding;
            // Centers the thumbnail row. Example: viewWidth 1000, 10 thumbnails of width 60 with
            // padding 12 give contentWidth 600 + 108 = 708 and margin 146.
            final int margin = (viewWidth - contentWidth) / 2;
            int currentChild = 0;
            for (int i = 0; i < getChildCount(); ++i) {
                final View view = getChildAt(i);
                if (view != currentlySelectedImage) {
                    final int horizontalPadding = margin +
                            currentChild * thumbnailWidth + currentChild * thumbnailPaddingPx;
                    view.layout(viewPaddingPx + horizontalPadding,
                            viewPaddingPx,
                            viewPaddingPx + horizontalPadding + thumbnailWidth,
                            viewPaddingPx + thumbnailHeight);
                    currentChild++;
                }
            }
            if (currentlySelectedImage != null) {
                // The large image sits at x = 0 and is moved by translationX. It extends
                // thumbnailPaddingPx beyond a thumbnail on every side.
                currentlySelectedImage.layout(0,
                        viewPaddingPx - thumbnailPaddingPx,
                        thumbnailWidth + 2 * thumbnailPaddingPx,
                        viewPaddingPx + thumbnailHeight + thumbnailPaddingPx);
                currentlySelectedImage.getLayoutParams().height =
                        thumbnailHeight + 2 * thumbnailPaddingPx;
                currentlySelectedImage.getLayoutParams().width =
                        thumbnailWidth + 2 * thumbnailPaddingPx;
                // Before the first layout every child's left is 0, so getThumbnailPosition
                // returned a negative value and the large image was hidden. Now that the children
                // are placed, its position is recomputed.
                if (currentlySelectedImage.getVisibility() != VISIBLE) {
                    updateCurrentlySelectedPageView(true);
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Keeps the parent from taking over the drag, so dragging along the bar keeps selecting
        // pages.
        getParent().requestDisallowInterceptTouchEvent(true);
        // Once the detector handles the down event, the touch is intercepted from the children and
        // handled here.
        return detector.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return detector.onTouchEvent(event);
    }

    /**
     * Re-render the thumbnail for the given page.
     *
     * @param page The page number to render.
     */
    private void onPageUpdated(final int page) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Every child is an ImageView, including the large image, which also re-renders when
            // it shows this page.
            final ImageView imageView = (ImageView) getChildAt(i);
            final int currentPageNumber = (Integer) imageView.getTag(
                    R.id.pspdf__tag_key_page_number);
            if (currentPageNumber == page) {
                if (imageView == currentlySelectedImage) {
                    if (currentlySelectedImageSubscription != null) {
                        currentlySelectedImageSubscription.unsubscribe();
                    }
                    currentlySelectedImageSubscription =
                            renderThumbnailIntoImageView(imageView, page, false);
                } else {
                    thumbnailSubscriptions.add(renderThumbnailIntoImageView(imageView, page, false));
                }
            }
        }
    }

    /**
     * Add thumbnails after the view has been laid out and has a size.
     */
    private void createThumbnailsAfterLayout() {
        if (document != null) {
            Context context = getContext();

            removeChildViews();

            // Create new thumbnail images and insert them into the view.
            final int maxThumbnailcount =
                    (getWidth() - viewPaddingPx - viewPaddingPx) / (thumbnailWidth + thumbnailPaddingPx);
            shownThumbnailPages = selectThumbnailPages(document.getPageCount(), maxThumbnailcount);
            for (int pageNumber : shownThumbnailPages) {
                final ImageView imageView = new ImageView(context);
                ViewUtils.setLayoutDirectionLtr(imageView);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // Show a checkered placeholder until the thumbnail has been rendered.
                final Size pageSize = document.getInternal().getPageSize(pageNumber);
                // XOR with 0xFFFFFF flips the RGB channels and keeps alpha, so the placeholder
                // matches the inverted render.
                BorderedCheckeredDrawable checkeredDrawable = new BorderedCheckeredDrawable(invertColors ? pageColor ^ 0xFFFFFF :
                        pageColor, (int) pageSize.width, (int) pageSize.height,
                        thumbnailStrokePaint);
                checkeredDrawable.setBounds(0, 0, (int) pageSize.width, (int) pageSize.height);
                imageView.setImageDrawable(checkeredDrawable);
                imageView.setContentDescription(getResources().getString(
                        R.string.pspdf__search_results_page, pageNumber + 1));

                // addViewInLayout does not request a layout for each child. A single requestLayout
                // follows once all children are added.
                addViewInLayout(imageView, getChildCount(), new ViewGroup.LayoutParams(
                        thumbnailWidth, thumbnailHeight), true);

                // Now render the actual thumbnail and replace the placeholder image.
                thumbnailSubscriptions.add(renderThumbnailIntoImageView(imageView, pageNumber, true));
            }

            // Pre-create the large thumbnail view.
            currentlySelectedImage = new ImageView(context);
            currentlySelectedImage.setVisibility(INVISIBLE);
            ViewUtils.setLayoutDirectionLtr(currentlySelectedImage);
            currentlySelectedImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            currentlySelectedImage.setImageDrawable(new ColorDrawable(pageColor));
            currentlySelectedImage.setFocusable(false);
            currentlySelectedImage.setFocusableInTouchMode(false);
            // Must be added last. onLayout, getThumbnailPosition and scrollToPage treat the final
            // child as the large image.
            addViewInLayout(currentlySelectedImage, getChildCount(),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            // Schedule a relayout for the items we have updated.
            requestLayout();
        }
    }

    /**
     * Removes child views from the thumbnailbar and recycles the Bitmaps.
     */
    private void removeChildViews() {
        // Unsubscribe existing thumbnails and create a new CompositeSubscription to keep track.
        thumbnailSubscriptions.unsubscribe();
        // An unsubscribed CompositeSubscription unsubscribes anything added to it later, so a
        // fresh one is needed for the new thumbnails.
        thumbnailSubscriptions = new CompositeSubscription();

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ImageView) {
                ImageView thumbnail = (ImageView) view;
                thumbnail.setImageDrawable(null);
                Bitmap previousBitmap = (Bitmap) view.getTag(R.id.pspdf__tag_key_bitmap);
                if (previousBitmap != null) {
                    GlobalState.getSettings().recycleBitmap(previousBitmap);
                }
                // Marks the view as showing no page.
                view.setTag(R.id.pspdf__tag_key_page_number, NO_PAGE);
            }
        }
        removeAllViewsInLayout();
    }

    /**
     * Returns the horizontal position of the thumbnail for the given page.
     *
     * @param pageIndex The page number of the given page.
     * @return The position on the X axis from which the thumbnail should be drawn.
     */
    @VisibleForTesting
    int getThumbnailPosition(final int pageIndex) {
        int position = 0;
        // Guard against being called when there are no thumbnails.
        if (shownThumbnailPages != null) {
            if (getChildCount() == 0) {
                // no valid thumbnails
            } else {
                final int thumbnailIndex = Collections.binarySearch(shownThumbnailPages, pageIndex);
                if (thumbnailIndex >= 0) {
                    // Child i shows shownThumbnailPages.get(i), because thumbnails are added in
                    // list order and the large image is added after them.
                    position = getChildAt(thumbnailIndex).getLeft() - thumbnailPaddingPx;
                } else {
                    // Index of the last shown page before the given page.
                    int lowerBound = -thumbnailIndex - 2;
                    if (lowerBound >= 0) {
                        if (lowerBound + 1 < shownThumbnailPages.size()) {
                            // Calculate the correct position in between two thumbnails.
                            final int startX = getChildAt(lowerBound).getLeft();
                            final int endX = getChildAt(lowerBound + 1).getLeft();
                            // Interpolates linearly between the two neighbouring thumbnails.
                            // Example: shown pages 0 and 10 with lefts 100 and 150 give step 50 /
                            // 10 = 5, so page 4 maps to 100 + 20 - padding. The integer division
                            // truncates.
                            final int step = (endX - startX)
                                    / (shownThumbnailPages.get(lowerBound + 1) - shownThumbnailPages
                                    .get(lowerBound));
                            position = startX
                                    + step * (pageIndex - shownThumbnailPages.get(lowerBound))
                                    - thumbnailPaddingPx;
                        } else {
                            position = getChildAt(lowerBound).getLeft() - thumbnailPaddingPx;
                        }
                    }
                }
            }
        }
        return position;
    }

    /**
     * Renders the thumbnail of the given page number to the given ImageView.
     *
     * @return {@link Subscription} for unsubscribing from the render process.
     */
    @NonNull
    private Subscription renderThumbnailIntoImageView(@NonNull final ImageView imageView,
                                                      final int page,
                                                      final boolean transitionToVisible) {
        // Without a document there is nothing to render.
        if (document == null) {
            // Returns an already finished subscription, so callers can always store and
            // unsubscribe the result.
            return Observable.empty().subscribe();
        }
        final Size pageSize = document.getInternal().getPageSize(page);
        final double aspectRatio = (double) pageSize.width / pageSize.height;
        final int requestedHeight = thumbnailHeight;
        // Keeps the page's aspect ratio at the thumbnail height, and is at least 1 px for very
        // tall pages. Example: a 612 x 792 page at height 100 gives width 77.
        final int requestedWidth = Math.max((int) (aspectRatio * requestedHeight), 1);
        final long renderStartTime = SystemClock.uptimeMillis();
        final Drawable placeholderDrawable = imageView.getDrawable();

        // Before re-rendering an image, clean up the old bitmap.
        GlobalState.getSettings().recycleBitmap(
                (Bitmap) imageView.getTag(R.id.pspdf__tag_key_bitmap));

        // Fetch the right bitmap from the bitmap pool and render at the size we need.
        final Bitmap bitmap = GlobalState.getSettings().obtainBitmap(requestedWidth, requestedHeight);
        // The tag ties the pooled bitmap to this view so it can be released on the next render or
        // in removeChildViews.
        imageView.setTag(R.id.pspdf__tag_key_bitmap, bitmap);

        // In case this view is being recycled, also update the page number it is displayed for.
        imageView.setTag(R.id.pspdf__tag_key_page_number, page);

        return PageRenderer.renderPage(getContext().getApplicationContext(),
                document.getInternal(), page, bitmap, pageColor, invertColors, toGrayscale)
                .observeOn(Schedulers.computation())
                .map(new Func1<Bitmap, Bitmap>() {
                    @Override
                    @NonNull
                    public Bitmap call(@NonNull Bitmap renderedBitmap) {
                        // Draw a border around the image bitmap.
                        final Canvas canvas = new Canvas(renderedBitmap);
                        canvas.drawRect(0, 0, renderedBitmap.getWidth(),
                                renderedBitmap.getHeight(), thumbnailStrokePaint);
                        return renderedBitmap;
                    }
                })
                .map(new Func1<Bitmap, Drawable>() {
                    @Override
                    @NonNull
                    public Drawable call(Bitmap renderedBitmap) {
                        BitmapDrawable newDrawable;
                        if (transitionToVisible) {
                            // Transition from the previous drawable to the rendered thumbnail.
                            final boolean didLoadSlowly =
                                    (SystemClock.uptimeMillis() - renderStartTime) > 150;

                            newDrawable = new FadeInDrawable(getContext(), renderedBitmap,
                                            placeholderDrawable, didLoadSlowly);
                        } else {
                            newDrawable = new BitmapDrawable(imageView.getResources(),
                                            renderedBitmap);
                        }
                        return newDrawable;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletionSubscriber<Drawable>() {
                    @Override
                    public void onError(Throwable e) {
                        // On failure the placeholder drawable stays in place.
                        PDFLog.logErrorWithThrowable(Log.ERROR, LOG_TAG, e, "Failed to render thumbnail image!");
                    }

                    @Override
                    public void onNext(Drawable drawable) {
                        imageView.setImageDrawable(drawable);
                    }
                });
    }

    /**
     * Update the view that draws the currently used page.
     *
     * @param wipeCurrentImmediately If true, the image is immediately wiped with a checkered
     * pattern. If false, the last rendered thumbnail stays visible until it can be updated
     * with an image for the current page.
     */
    private void updateCurrentlySelectedPageView(final boolean wipeCurrentImmediately) {
        // Nothing to update before a document is set and the views are created.
        if (document == null || currentlySelectedImage == null || getChildCount() == 0) {
            return;
        }

        // Cancels the render for the previously selected page so it cannot replace the image after
        // this newer request.
        if (currentlySelectedImageSubscription != null) {
            currentlySelectedImageSubscription.unsubscribe();
        }

        // Optionally replace the thumbnail with an empty checkered pattern right away.
        final Size pageSize = document.getInternal().getPageSize(currentlySelectedPage);
        // Without a page size nothing is rendered, and the current image is kept.
        if (pageSize == null) {
            return;
        }
        if (wipeCurrentImmediately) {
            currentlySelectedImage.setImageDrawable(new BorderedCheckeredDrawable(
                    invertColors ? pageColor ^ 0xFFFFFF : pageColor, (int) pageSize.width,
                    (int) pageSize.height, thumbnailStrokePaint));
        }

        // Cross-fades only when the old image was kept. A wiped image has just received a fresh
        // checkered placeholder.
        currentlySelectedImageSubscription =
                renderThumbnailIntoImageView(currentlySelectedImage, currentlySelectedPage,
                        !wipeCurrentImmediately);

        final float thumbnailPosition = getThumbnailPosition(currentlySelectedPage);
        currentlySelectedImage.setContentDescription(getResources().getString(
                R.string.pspdf__search_results_page, currentlySelectedPage + 1));
        currentlySelectedImage.setTranslationX(thumbnailPosition);
        // Hidden while the page is negative or the position is negative, for example before the
        // thumbnails are laid out.
        currentlySelectedImage.setVisibility(currentlySelectedPage < 0 || thumbnailPosition < 0 ?
                INVISIBLE : VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unsubscribe remaining thumbnails and replace the thumbnailSubscriptions
        // object so that later thumbnails can be tracked again.
        thumbnailSubscriptions.unsubscribe();
        // Same reason as in removeChildViews: the old composite would cancel any later thumbnail
        // immediately.
        thumbnailSubscriptions = new CompositeSubscription();

        // Cancel current Subscription.
        if (currentlySelectedImageSubscription != null) {
            currentlySelectedImageSubscription.unsubscribe();
        }
    }

    /**
     * Calculate indexes of pages which will be represented by thumbnails in thumbnail
     * bar.
     *
     * @return The thumbnail pages (never null).
     */
    @NonNull
    static List<Integer> selectThumbnailPages(final int documentPageCount,
                                              final int pagesToSelect) {
        List<Integer> thumbnailPages;
        // Returns an empty list when no slot fits or the document has no pages.
        if (pagesToSelect == 0 || documentPageCount == 0) {
            PDFLog.logErrorNoCode(LOG_TAG, "Tried to render thumbnails before layout!");
            thumbnailPages = Collections.emptyList();
        } else {
            // Limit to the maximum number of thumbnails.
            final int minPagesToSelect = Math.min(pagesToSelect, MAX_THUMBNAIL_COUNT);

            thumbnailPages = new ArrayList<>(minPagesToSelect);

            // Show every page if all of them fit.
            if (documentPageCount <= minPagesToSelect) {
                for (int i = 0; i < documentPageCount; i++) {
                    thumbnailPages.add(i);
                }
            } else if (minPagesToSelect == 1) {
                // Take first.
                thumbnailPages.add(0);
            } else {
                // Select equally distributed indexes.
                final float selectionStep = (float) documentPageCount / (minPagesToSelect - 1);
                for (int i = 0; i < minPagesToSelect - 1; ++i) {
                    thumbnailPages.add((int) Math.ceil(i * selectionStep));
                }
                // Last element gets the document's last index.
                if (!thumbnailPages.contains(documentPageCount - 1)) {
                    thumbnailPages.add(documentPageCount - 1);
                }
            }
        }
        return thumbnailPages;
    }

    @Override
    public void clearDocument() {
        document = null;
        removeChildViews();
        removeAllViews();
        if (currentlySelectedImageSubscription != null) {
            currentlySelectedImageSubscription.unsubscribe();
            currentlySelectedImageSubscription = null;
        }
    }

    @Override
    public boolean isDisplayed() {
        // Not yet implemented.
        return false;
    }

    @Override
    public void show() {
        // Not yet implemented.
    }

    @Override
    public void hide() {
        // Not yet implemented.
    }

    @Override
    public PSPDFViews.Type getPSPDFViewType() {
        return PSPDFViews.Type.VIEW_THUMBNAIL_BAR;
    }

    @NonNull
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        savedState.themeConfig = this.themeConfig;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            final SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            // The restored theme is stored and applied right away.
            setThemeConfiguration(savedState.themeConfig);
        }
    }

    static class SavedState extends BaseSavedState {
        ThumbnailBarThemeConfiguration themeConfig;

        SavedState(final Parcelable superState) {
            super(superState);
        }

        SavedState(@NonNull final Parcel source) {
            super(source);
            themeConfig = source.readParcelable(
                    ThumbnailBarThemeConfiguration.class.getClassLoader());
        }

        @Override
        public void writeToParcel(@NonNull final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            // Flags 0: the theme configuration is written in full.
            out.writeParcelable(themeConfig, 0);
        }

        @SuppressWarnings("unused") // Used reflective by Android classes.
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @NonNull
            public SavedState createFromParcel(@NonNull final Parcel source) {
                return new SavedState(source);
            }

            @NonNull
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * A simple gesture listener that allows the user to switch between pages by touching
     * or dragging on the thumbnail bar.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private GestureListener() {
        }

        /**
         * Change the current page depending on the touch location.
         *
         * @param startX The location on the x axis where the touch event started.
         * @return True if the touch was handled, false if there is no document or no thumbnails.
         */
        private boolean scrollToPage(final int startX) {
            if (document == null || getChildCount() == 0) {
                return false;
            }
            // Excludes the large selected image, which is the last child.
            final int lastChild = getChildCount() - 1;
            final int spaceBetweenThumbnails = thumbnailPaddingPx * Math.max(lastChild - 1, 0) ;
            final int visibleThumbnailWidth = lastChild * thumbnailWidth + spaceBetweenThumbnails;
            final int margin = (getWidth() - visibleThumbnailWidth) / 2;
            final int documentPageCount = document.getPageCount();
            // Maps x linearly over all document pages, not just the shown ones, clamped to 0 to
            // pageCount - 1. Example: a 700 px wide row and 100 pages give 7 px per page, so x =
            // margin + 350 selects page 50.
            final int targetPage = (int) Math.min((float) Math.max(startX - margin, 0)
                            / ((float) visibleThumbnailWidth / documentPageCount)
                    , documentPageCount - 1);
            // lastTargetedPage suppresses repeated notifications while a drag stays over the same
            // page. onPageChanged resets it once the page actually changes.
            if (targetPage != currentlySelectedPage && targetPage != lastTargetedPage) {
                lastTargetedPage = targetPage;
                if (onPageChangedListener != null) {
                    onPageChangedListener.onPageChanged(PSPDFThumbnailBar.this, targetPage);
                }
            }
            return true;
        }

        @Override
        public boolean onDown(final MotionEvent e) {
            return scrollToPage((int) e.getX());
        }

        @Override
        public boolean onScroll(
                final MotionEvent e1, @NonNull final MotionEvent e2, final float distanceX,
                final float distanceY) {
            return scrollToPage((int) e2.getX());
        }
    }
}
