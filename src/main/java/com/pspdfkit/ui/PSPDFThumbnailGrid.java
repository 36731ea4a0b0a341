package com.pspdfkit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailGridThemeConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.ViewUtils;
import com.pspdfkit.framework.CompletionSubscriber;
import com.pspdfkit.framework.PagePlaceholderDrawable;
import com.pspdfkit.framework.FadeInDrawable;
import com.pspdfkit.framework.PageRenderer;
import com.pspdfkit.listeners.OnVisibilityChangedListener;
import com.pspdfkit.listeners.OnVisibilityChangedListenerManager;
import com.pspdfkit.utils.Size;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * View that contains a set of thumbnails of the pages of the PSPDFDocument it is associated with.
 */
public class PSPDFThumbnailGrid extends GridView implements PSPDFViews.PSPDFView {

    public interface OnPageTappedListener {
        void onPageTapped(@NonNull PSPDFThumbnailGrid thumbnailGrid, @IntRange(from=0) int pageIndex);
    }

    /** Log tag used for identifying log messages via logcat. */
    private static final String LOG_TAG = "PSPDFKit.ThumbnailGrid";

    /** The recommended number of thumbnails visible at once in portrait. */
    private static final int THUMBNAILS_PORTRAIT = 3;

    /** The recommended number of thumbnails visible at once in landscape. */
    private static final int THUMBNAILS_LANDSCAPE = 5;

    /** The minimum spacing between thumbnails in dp, used when calculating the thumbnail width. */
    private static final float MIN_THUMBNAIL_SPACING_DP = 12;

    /** The minimum width of thumbnail pages in dp. The height is automatically determined based on the aspect ratio. */
    private static final int MIN_THUMBNAIL_WIDTH_DP = 100;

    /** True if the grid is currently displayed. */
    private boolean isDisplayed;

    /** List of all registered listeners for show/hide events. */
    @NonNull private final OnVisibilityChangedListenerManager listeners = new OnVisibilityChangedListenerManager();

    /** Inflater for layouts when creating grid thumbnails. */
    @NonNull private final LayoutInflater layoutInflater;

    /** Data adapter for the thumbnail grid. */
    @Nullable private ThumbnailGridAdapter adapter;

    /** The width of columns in the grid. Used to keep track of the correct cell size. */
    private int columnWidth;

    /** Dynamic spacing between cells, automatically measured. */
    private int thumbnailGridSpacing;

    /** Listener for page taps. */
    @Nullable
    private OnPageTappedListener onPageTappedListener;

    /** Padding set from outside, without the grid spacing. It is re-applied when {@link #show()} is called. */
    private Rect externalPadding;

    private ThumbnailGridThemeConfiguration themeConfig;

    /**
     * The common constructor for inflating from XML, applying the theme.
     * @param context Context for loading resources and such.
     * @param attrs Dynamic attributes from XML.
     * @param defStyle Style flags from code.
     */
    public PSPDFThumbnailGrid(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        applyTheme(context);
    }

    /**
     * The common constructor for inflating from XML, applying the theme.
     * @param context Context for loading resources and such.
     * @param attrs Dynamic attributes from XML.
     * @param defStyleAttr Style attribute from code.
     * @param defStyleRes Style resource from code.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PSPDFThumbnailGrid(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        applyTheme(context);
    }

    /**
     * Constructor for using the grid view programmatically.
     * @param context Context for loading resources and such.
     */
    public PSPDFThumbnailGrid(@NonNull Context context) {
        this(context, null, 0);
    }

    /**
     * Constructor for loading this view from XML.
     * @param context Context for loading resources and such.
     * @param attrs Dynamic attributes from XML.
     */
    public PSPDFThumbnailGrid(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Applies the PSPDF theme to this instance.
     *
     * @param context Context for loading resources and such.
     */
    private void applyTheme(@NonNull Context context) {
        // Keeps a configuration given through setThemeConfiguration(). Only the constructor call,
        // where the field is still null, builds the default.
        if (themeConfig == null) {
            themeConfig = new ThumbnailGridThemeConfiguration.Builder(context).build();
        }
        setBackgroundColor(themeConfig.getBackgroundColor());

        // Determine the column width.
        final Resources resources = context.getResources();
        final float displayDensity = resources.getDisplayMetrics().density;

        // Use the current screen width in dp.
        final float thumbnailWidthDp = getThumbnailWidthDp(resources.getConfiguration().screenWidthDp, resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? THUMBNAILS_PORTRAIT : THUMBNAILS_LANDSCAPE);
        // Widths below 100 dp are raised to 100 dp before the dp-to-px conversion. For example,
        // 104 dp at density 2 gives 208 px.
        final int thumbnailWidthPx = (int)(Math.max(thumbnailWidthDp, MIN_THUMBNAIL_WIDTH_DP) * displayDensity);

        // Set the width so that we can correctly calculate the height for each page thumbnail.
        columnWidth = thumbnailWidthPx;
        // columnWidth is kept in a field because the adapter sizes every cell and bitmap from it.
        setColumnWidth(columnWidth);
        // With AUTO_FIT the column count follows the view width, and the leftover width is spread
        // as horizontal spacing. show() later reads that spacing back.
        setStretchMode(STRETCH_SPACING_UNIFORM);
        setNumColumns(AUTO_FIT);
    }

    /** Make sure we adopt to padding that comes sometimes on fullscreen to make room for UI elements in the status bar. */
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Before Lollipop the superclass receives a copy, so changes it makes to the rect stay out
        // of the caller's insets.
        super.fitSystemWindows(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? new Rect(insets) : insets);

        // Store the current padding as external padding if none was set yet.
        if (this.externalPadding == null) {
            this.externalPadding = new Rect();
            this.externalPadding.set(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }

        // Don't consume the insets.
        return false;
    }

    /** Proxy method so we make space for the dynamic flexible-grid instead of a specific margin. */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Top and bottom get the measured grid spacing added, while externalPadding stores the
        // values without it. Re-applying externalPadding therefore never adds the spacing twice.
        // Before the first layout pass the spacing is 0.
        super.setPadding(left, top+thumbnailGridSpacing, right, bottom+thumbnailGridSpacing);
        if (this.externalPadding == null) {
            this.externalPadding = new Rect();
        }
        this.externalPadding.set(left, top, right, bottom);
    }

    @Override
    public void show() {
        if (!isDisplayed) {
            // Set state and notify listeners.
            isDisplayed = true;
            listeners.onShow(this);

            // Refresh data.
            setAdapter(adapter);

            // Update grid spacing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onGlobalLayout() {
                        // Removed at once so the measurement runs once per show(). Each show()
                        // registers a fresh listener.
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Update the spacing to make sure it fits.
                        thumbnailGridSpacing = getHorizontalSpacing();
                        final int minThumbnailSpacingPx = (int)(thumbnailGridSpacing);
                        setVerticalSpacing(minThumbnailSpacingPx);

                        // Re-set the original padding.
                        if (externalPadding == null) {
                            externalPadding = new Rect();
                        }

                        // Re-applied so the top and bottom padding pick up the newly measured
                        // spacing.
                        setPadding(externalPadding.left, externalPadding.top, externalPadding.right, externalPadding.bottom);
                    }
                });
            } else {
                // Without the global layout listener API, the spacing is not measured. A fixed 100
                // dp vertical spacing is used and the padding is left as is.
                final int minThumbnailSpacingPx = (int)(100 * getResources().getDisplayMetrics().density);
                setVerticalSpacing(minThumbnailSpacingPx);
            }

            // Finally, display everything.
            setVisibility(VISIBLE);
            // Restores full opacity after a previous hide() faded the view to 0.
            animate().alpha(1.f);
        }
    }

    @Override
    public void hide() {
        if (isDisplayed) {
            // Indicate what we want.
            isDisplayed = false;
            listeners.onHide(this);

            // Animate out, waiting for our animation to finish.
            animate().alpha(0.f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Before doing anything, make sure we didn't trigger a show call in the meantime.
                    if (!isDisplayed) {
                        // The hide listener stays registered on the shared animator. This check
                        // keeps a show() that arrived during the fade from being undone.
                        super.onAnimationEnd(animation);
                        // Hide the view and release the adapter.
                        setVisibility(INVISIBLE);
                        // Clears the hide listener so later show() animations do not run the hide
                        // path.
                        animate().setListener(null);
                        // Releases the cells after the fade. show() sets the adapter again.
                        setAdapter(null);
                    }
                }
            });
        }
    }

    @Override
    public boolean isDisplayed() {
        return isDisplayed;
    }

    /** Calculates how much width each thumbnail can take given the available width, reserving the minimum
        spacing on both sides and between the thumbnails of a row. */
    private float getThumbnailWidthDp(float widthDp, int numberOfThumbnailsInRow) {
        // Reserves n+1 gaps for n thumbnails. For example, 360 dp in portrait gives (360 − 4 × 12)
        // / 3 = 104 dp, and 640 dp in landscape gives (640 − 6 × 12) / 5 = 113.6 dp.
        return (widthDp - (numberOfThumbnailsInRow+1)*MIN_THUMBNAIL_SPACING_DP)/numberOfThumbnailsInRow;
    }

    @Override
    public void setDocument(@Nullable PSPDFDocument document, @NonNull PSPDFConfiguration pspdfConfiguration, EventBus theEventBus) {
        if (document == null) {
            adapter = null;
            setAdapter(null);
        } else {
            adapter = new ThumbnailGridAdapter(getContext().getApplicationContext(), document, pspdfConfiguration);
            // While hidden, the adapter is only stored. show() attaches it.
            if (isDisplayed) {
                setAdapter(adapter);
            }
        }
    }

    /**
     * Sets the theme configuration for this {@link PSPDFThumbnailGrid}.
     * @param themeConfig The theme configuration to be used.
     */
    public void setThemeConfiguration(ThumbnailGridThemeConfiguration themeConfig)
    {
        this.themeConfig = themeConfig;
        applyTheme(getContext());
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (onPageTappedListener != null) {
            // Item positions equal page indexes, since getItem() and getItemId() return the
            // position itself.
            onPageTappedListener.onPageTapped(this, position);
        }
        return super.performItemClick(view, position, id);
    }

    @Override
    public void clearDocument() {
        // Clears the view and removes the adapter.
        hide();
        // Drops the adapter right away. hide() does nothing when already hidden, and otherwise
        // releases the adapter only after its fade ends.
        setAdapter(null);
    }

    @Override
    public PSPDFViews.Type getPSPDFViewType() {
        return PSPDFViews.Type.VIEW_THUMBNAIL_GRID;
    }

    @Override
    public void addOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        listeners.addOnVisibilityChangedListener(listener);
    }

    @Override
    public void removeOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        listeners.removeOnVisibilityChangedListener(listener);
    }

    /**
     * Set to register a listener to be called back when the user taps a page.
     * @param onPageTappedListener Listener that wants to be notified.
     */
    public void setOnPageTappedListener(@Nullable OnPageTappedListener onPageTappedListener) {
        this.onPageTappedListener = onPageTappedListener;
    }

    /**
     * Adapter for displaying page grid information.
     */
    class ThumbnailGridAdapter extends BaseAdapter {
        /** Context used for resources and rendering. */
        private final Context context;
        /** Document that wants to display data. */
        private final PSPDFDocument document;
        /** Color of the paper (background) of the PDF pages. */
        private final int paperColor;
        /** True when colors should be inverted. */
        private final boolean invertColors;
        /** True when rendered pages should be drawn in gray scale. */
        private final boolean toGrayscale;

        /**
         * This binds the data from the document to the cells in the grid.
         * @param ctx Context used for resources and rendering.
         * @param document The document this grid should be based on.
         * @param configuration The configuration settings to configure the style of the adapter.
         */
        public ThumbnailGridAdapter(Context ctx, PSPDFDocument document, @NonNull PSPDFConfiguration configuration) {
            context = ctx;
            this.document = document;

            paperColor = configuration.getBackgroundColor();
            invertColors = configuration.isInvertColors();
            toGrayscale = configuration.isToGrayscale();
        }

        @Override
        public int getCount() {
            return document.getPageCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Nullable
        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, @Nullable final View convertViewReuse, @Nullable final ViewGroup parent) {
            // Reuse an existing view, we use a view holder which is attached as the views tag.
            final ThumbnailGridHolder viewHolder;
            final View convertView;
            if (convertViewReuse == null) {
                // Inflate a new view.
                convertView = layoutInflater.inflate(R.layout.pspdf__grid_thumbnail, parent, false);

                // Create our view holder.
                viewHolder = new ThumbnailGridHolder(convertView);

                // Set back the tag again.
                convertView.setTag(viewHolder);

            } else {
                convertView = convertViewReuse;
                // Fetch the view holder from the convertView.
                viewHolder = (ThumbnailGridHolder)convertView.getTag();
                // We need to clear potential highlights.
                viewHolder.clearHighlight();
            }

            // Cancel any previous rendering for this holder.
            viewHolder.unsubscribe();

            viewHolder.pageLabel.setText(document.getPageLabel(position, true));

            // Fetch the size of the page.
            Size pageSize = document.getInternal().getPageSize(position);
            // A zero width or height would divide by zero in the scale factors below, so such
            // pages get a plain white drawable instead. The page label has already been set above
            // either way.
            if (pageSize.width != 0 && pageSize.height != 0) {
                // Calculate the optimal size for the height (align to the maximum cell size at a fixed column width).
                final int maximumThumbnailHeight = (int)(columnWidth*(1.4f));

                // Calculate the thumbnail height.
                int thumbnailWidth;
                int thumbnailHeight;
                // Picks the smaller of the two scale factors so the page fits inside a box of
                // columnWidth by 1.4 × columnWidth. With columnWidth 300 (box 300×420), a 595×842
                // portrait page gives 420/842 ≈ 0.499 against 300/595 ≈ 0.504, so height limits
                // it: 420 high, about 296 wide. An 842×595 landscape page gives 0.706 against
                // 0.356, so width limits it: 300 wide, about 212 high.
                if (maximumThumbnailHeight / pageSize.height < (float)columnWidth / pageSize.width) {
                    // Maximum thumbnail height is above the max.
                    thumbnailHeight = maximumThumbnailHeight;
                    thumbnailWidth = (int)(pageSize.width * ((double)maximumThumbnailHeight / pageSize.height));
                } else {
                    // The width is above the max thumbnail width. Scale by width instead.
                    thumbnailWidth = columnWidth;
                    thumbnailHeight = (int)(pageSize.height * ((double)columnWidth / pageSize.width));
                }

                // Size the cell to the column width and the maximum thumbnail height.
                final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)viewHolder.thumbnailView.getLayoutParams();
                if (params.width != thumbnailWidth || params.height != thumbnailHeight) {
                    params.width = columnWidth;
                    params.height = maximumThumbnailHeight;
                    viewHolder.thumbnailView.setLayoutParams(params);
                }

                // Set a placeholder and start rendering the thumbnail.
                Drawable placeholderDrawable = new PagePlaceholderDrawable(invertColors ? (paperColor ^ 0x00FFFFFF) : paperColor, (int) pageSize.width, (int) pageSize.height);
                viewHolder.thumbnailView.setImageDrawable(placeholderDrawable);
                viewHolder.thumbnailView.setContentDescription(context.getString(R.string.pspdf__search_results_page, position + 1));
                // This tag on the image view is separate from the holder tag on the cell view.
                // onNext compares against it so a render that finishes after the cell was recycled
                // for another page is dropped.
                viewHolder.thumbnailView.setTag(position);

                final long startTime = SystemClock.uptimeMillis();
                // Reads back the placeholder just set, for the crossfade in the rendered drawable.
                final Drawable finalPlaceholderDrawable = viewHolder.thumbnailView.getDrawable();

                // Let the Global state handle recycling our previous bitmap.
                GlobalState.getSettings().recycleBitmap(viewHolder.pageBitmap);
                viewHolder.pageBitmap = GlobalState.getSettings().obtainBitmap(thumbnailWidth, thumbnailHeight);
                viewHolder.subscription = PageRenderer.renderPage(context,
                        document.getInternal(),
                        position,
                        viewHolder.pageBitmap,
                        paperColor,
                        invertColors,
                        toGrayscale)
                        .map(new Func1<Bitmap, FadeInDrawable>() {
                            @NonNull
                            @Override
                            public FadeInDrawable call(Bitmap bitmap) {
                                final long endTime = SystemClock.uptimeMillis();
                                // The last flag is true only when rendering took more than 200 ms
                                // since this cell was bound. The placeholder captured above is
                                // passed along with the rendered bitmap.
                                return new FadeInDrawable(context, bitmap, finalPlaceholderDrawable, endTime - startTime > 200);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletionSubscriber<FadeInDrawable>() {
                                       @Override
                                       public void onError(Throwable throwable) {
                                           // Rendering errors are ignored, the placeholder stays visible.
                                       }

                                       @Override
                                       public void onNext(FadeInDrawable fadingDrawable) {
                                           final Integer viewTag = (Integer)viewHolder.thumbnailView.getTag();
                                           // Integer unboxes, so this is a value comparison. A
                                           // mismatch means the cell now shows a different page.
                                           if (viewTag == position) {
                                               viewHolder.thumbnailView.setImageDrawable(fadingDrawable);
                                           }
                                       }
                                   }
                        );
                // Position the label below the thumbnail, keeping at least 6 dp to the bottom of the cell.
                final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)viewHolder.pageLabel.getLayoutParams();
                // The thumbnail is centered in a box of maximumThumbnailHeight, so half the unused
                // height plus 6 dp lifts the label to just below it. For example, a 420 px box
                // holding a 212 px thumbnail gives 104 px + 6 dp.
                int pageLabelOffset = (int)(ViewUtils.dpToPx(PSPDFThumbnailGrid.this.getContext(), 6) + (maximumThumbnailHeight - thumbnailHeight) / 2.0f);
                layoutParams.setMargins(0, 0, 0, pageLabelOffset);
            } else {
                viewHolder.thumbnailView.setImageDrawable(new ColorDrawable(0xFFFFFFFF));
            }
            return convertView;
        }

        /**
         * This holds the views of an individual grid cell.
         */
        class ThumbnailGridHolder {
            /** Image drawable which we assign the generated bitmap to. */
            @NonNull final ImageView thumbnailView;

            /** The current page bitmap backing the imageView {@link #thumbnailView}. */
            public Bitmap pageBitmap;

            /** Label with page index. */
            @NonNull final TextView pageLabel;

            /** Subscription of the running thumbnail rendering, if any. */
            @Nullable Subscription subscription;

            private ThumbnailGridHolder(@NonNull View view) {
                thumbnailView = (ImageView) view.findViewById(R.id.pspdf__thumbnail_image);
                pageLabel = (TextView) view.findViewById(R.id.pspdf__thumbnail_page_label);
            }

            /**
             * Clears highlights for this view holder.
             */
            public void clearHighlight() {
                thumbnailView.clearColorFilter();
            }

            /**
             * Helper method to unsubscribe potentially previous tasks.
             */
            public void unsubscribe() {
                // Nulling the field makes repeated calls no-ops.
                if (subscription != null) {
                    subscription.unsubscribe();
                    subscription = null;
                }
            }
        }
    }
}
