/*
 * Shows a flat list of categories as a grid by handing a list view rows that are each a GridLayout
 * of tiles. At construction it turns the display width, scaled by the fragment weight, into a
 * column count and a tile capacity per row type. The row count reported to the list comes from
 * those capacities, and each requested row maps back to consecutive item indexes. Rows are
 * inflated once and reused through a holder, but are rebuilt when the parent's width yields a
 * different column width. Each tile shows a Picasso-loaded thumbnail or a placeholder picked by
 * file extension, and with the follow-up option its corner icon runs a shrink animation.
 */
package com.valnotix.adr.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.valnotix.adr.R;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.util.GridPosition;
import com.valnotix.adr.util.Localizer;
import com.valnotix.adr.util.StorageHelper;
import com.valnotix.adr.util.Utility;
import com.valnotix.adr.util.enums.MediaMenuItems;
import com.valnotix.adr.util.enums.MediaType;
import com.valnotix.adr.widgets.MasonryListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Positions the list passes in are row indexes, not item indexes; one row covers several
 * consecutive entries of data.
 */
public class MasonryListAdapter extends BaseAdapter {
    private List<Category> category;
    /**
     * Read directly on every count and bind; its size and order decide which item lands in which
     * cell.
     */
    private final List<Category> data;
    private final LayoutInflater inflater;
    private final Activity activity;
    private final Bitmap placeholder;
    private final String themeColor;

    private LruCache<String, Bitmap> mMemoryCache;
    private PopupMenu popupMenu;

    /**
     * Fixed at construction from the display width as 1, 2 or 3 and never recomputed, so a later
     * width change alters only the column width, not the column count.
     */
    private int numberOfColumns;

    /**
     * Items consumed per list row; calculatePosition multiplies the row index by it to find a
     * row's first item.
     */
    private int numberOfItemsInRowSet;
    private int rowType1Capacity; // How many materials can fit in rowType1
    private int rowType2Capacity; // How many materials can fit in rowType2
    private int rowType3Capacity; // How many materials can fit in rowType3

    /**
     * Set to true in initializeLayoutVariables before anything reads it, so every row gets the
     * single-line layout where each row holds exactly numberOfColumns tiles.
     */
    private boolean useBoringLayout;

    private final Integer minimumColumnWidth = 300;
    /**
     * Horizontal space per column outside the tile, equal to the 25 px left and right margins set
     * on each cell in buildView.
     */
    private float columnMargin = 50;
    /**
     * Percentage of the screen width the list occupies, e.g. 60 means 60 %; 0 means the full width
     * is used.
     */
    private final float fragmentWeight;

    private final MasonryListFragment.ViewListener viewListener;
    /**
     * Defaults to an empty list when the shorter constructor is used.
     */
    private List<MediaMenuItems> excludedMediaMenuItems = new ArrayList<MediaMenuItems>();

    private boolean followUpShowX;
    private static final String TAG = "com.valnotix.appdataroom";

    /**
     * The activity must already have a window, since the layout setup reads its default display.
     */
    public MasonryListAdapter(List<Category> data, Activity activity, String themeColor, boolean followUpShowX, float fragmentWeight, MasonryListFragment.ViewListener viewListener) {
        this.data = data;
        this.activity = activity;
        this.themeColor = themeColor;
        this.followUpShowX = followUpShowX;
        this.fragmentWeight = fragmentWeight;
        this.viewListener = viewListener;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.placeholder = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.thumbnail_placeholder);

        initializeLayoutVariables();
    }

    /**
     * Same setup as the other constructor, but also stores the menu items to exclude.
     */
    public MasonryListAdapter(List<Category> data, Activity activity, String themeColor, boolean followUpShowX, float fragmentWeight, MasonryListFragment.ViewListener viewListener, List<MediaMenuItems> excludedMediaMenuItems) {
        this.data = data;
        this.activity = activity;
        this.themeColor = themeColor;
        this.followUpShowX = followUpShowX;
        this.fragmentWeight = fragmentWeight;
        this.viewListener = viewListener;
        this.excludedMediaMenuItems = excludedMediaMenuItems;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.placeholder = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.thumbnail_placeholder);

        initializeLayoutVariables();
    }

    /**
     * Converts the screen width to dp and picks columns from it, e.g. 1920 px at density 2 gives
     * 960 dp, and a weight of 60 reduces that to 576 dp, giving 2 columns.
     */
    private void initializeLayoutVariables() {
        useBoringLayout = true;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = activity.getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth = outMetrics.widthPixels / density;

        Point size = new Point();
        display.getSize(size);
        int screenWidthPx = size.x;

        // Weight is applied to the dp width before the thresholds below, so a narrow fragment on a
        // wide screen still gets fewer columns.
        if (this.fragmentWeight != 0) {
            dpWidth = dpWidth * (this.fragmentWeight / 100F);

        }

        // Thresholds are in dp: below 500 gives one column, below 800 gives two, anything wider
        // gives three.
        if (dpWidth < 500) {
            numberOfColumns = 1;
        } else if (dpWidth < 800) {
            numberOfColumns = 2;
        } else {
            numberOfColumns = 3;
        }

        // Each case first sets the mixed masonry capacities, then overrides them with the
        // single-line values where every capacity and the set size equal the column count.
        switch (numberOfColumns) {
            case 1:
                numberOfItemsInRowSet = 2;
                rowType1Capacity = 1;
                rowType2Capacity = 1;
                rowType3Capacity = 1;
                if (useBoringLayout) {
                    numberOfItemsInRowSet = 1;
                }
                break;
            case 2:
                numberOfItemsInRowSet = 4;
                rowType1Capacity = 3;
                rowType2Capacity = 1;
                rowType3Capacity = 2;
                if (useBoringLayout) {
                    numberOfItemsInRowSet = 2;
                    rowType1Capacity = 2;
                    rowType2Capacity = 2;
                    rowType3Capacity = 2;
                }
                break;
            case 3:
                numberOfItemsInRowSet = 7;
                rowType1Capacity = 5;
                rowType2Capacity = 2;
                rowType3Capacity = 3;
                if (useBoringLayout) {
                    numberOfItemsInRowSet = 3;
                    rowType1Capacity = 3;
                    rowType2Capacity = 3;
                    rowType3Capacity = 3;
                }
                break;
            default:
                break;
        }
        Log.i(TAG, String.format("Masonry Adapter initialize layout vars complete, list width: %f, numberOfColumns: %d", dpWidth, numberOfColumns));
    }

    @Override
    public int getCount() {
        // Turns the item count into a row count. With 3 columns in the single-line layout and 7
        // items, that is 7 / 3 = 2 full rows plus remainder 1, which is below the capacity of 3,
        // so 3 rows. In the masonry layout a remainder at or above rowType1Capacity adds two rows,
        // e.g. 2 columns with 7 items gives 1 set, remainder 3, 3 rows.
        int rowSets = data.size() / numberOfItemsInRowSet;
        int remainder = data.size() % numberOfItemsInRowSet;

        if (remainder != 0) {
            if (remainder < rowType1Capacity) {
                rowSets += 1;
            } else {
                rowSets += 2;
            }
        }

        return rowSets;
    }

    @Override
    public Category getItem(int position) {
        // Indexes data with the given position as it stands, without the row-to-item mapping that
        // getView applies.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 gets type 2, other rows alternate 1 and 0, which keeps every value below the count
        // of 3 returned above, so the list recycles row 0 separately from the rest.
        return position == 0 ? 2 : position % 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i(TAG, String.format("Masonry adapter fetching view for position %d", position));
        View vi = convertView;

        int rowType = determineRowType(position);

        // A recycled convertView is used as is; only a missing one is inflated here.
        if (convertView == null) {
            // No row exists here yet, build one
            Log.i(TAG, String.format("Masonry adapter building view for position %d", position));
            vi = buildView(parent, rowType);
        }

        // Reuse an existing view
        ViewHolder holder = (ViewHolder) vi.getTag();

        // Same formula as buildView, so equal widths mean the cached cells were sized for the
        // current parent; e.g. 1080 px wide with 3 columns gives (1080 - 150) / 3 = 310.
        int columnWidth = (int) ((parent.getWidth() - columnMargin * holder.layout.getColumnCount()) / holder.layout.getColumnCount());
        if (holder.columnWidth != columnWidth) {
            Log.i(TAG, String.format("Column width mismatch, rebuilding view; Holder %d ; found %d", holder.columnWidth, columnWidth));
            vi = buildView(parent, rowType);
            holder = (ViewHolder) vi.getTag();
        }


        // Only the first row shows the header image, so a recycled view must have it switched back
        // on or off every time.
        if (position != 0) {
            if (holder.ivHeader != null) {
                holder.ivHeader.setVisibility(View.GONE);
            }
        } else {
            if (holder.ivHeader != null) {
                holder.ivHeader.setVisibility(View.VISIBLE);
            }
        }

        // Tiles may be left scaled to zero, faded or shifted by the follow-up animation; resetting
        // them here keeps a reused row from showing an invisible or displaced tile.
        for (int c = 0; c < holder.layout.getChildCount(); c++) {
            View child = holder.layout.getChildAt(c);
            child.animate().cancel();
            child.setAlpha(1f);
            child.setScaleX(1f);
            child.setScaleY(1f);
            child.setTranslationX(0f);
            child.setTranslationY(0f);
        }

        int rowCapacity = calculateRowCapacity(rowType);

        for (int i = 1; i <= rowCapacity; i++) {
            CellHolder cellHolder = holder.cells.get(i - 1);

            // Cell i of row r holds item r * numberOfItemsInRowSet + i - 1, e.g. row 2 with 3
            // columns covers items 6, 7 and 8.
            int realPosition = calculatePosition(position, i);

            // With one column each row holds a single tile, so the item index is the row index
            // itself.
            if (numberOfColumns == 1 && useBoringLayout) {
                realPosition = position; // Hax
            }

            // The last row can be partly empty; cells past the end of data are hidden rather than
            // removed so the row keeps its grid shape.
            if (realPosition < data.size()) {
                // There is a material to fill this
                cellHolder.ivMediaTileThumbnail.setVisibility(View.VISIBLE);
                cellHolder.tvMediaName.setVisibility(View.VISIBLE);
                cellHolder.ivMediaTileCorner.setVisibility(View.VISIBLE);
                cellHolder.ivPlus.setVisibility(View.VISIBLE);
                Category media = data.get(realPosition);
                Log.i(TAG, String.format("Masonry adapter getView: position %d, realPosition: %d, media title: %s", position, realPosition, media.getName()));
                hydrateMediaTileView(realPosition, media, cellHolder);
            } else {
                cellHolder.ivMediaTileThumbnail.setVisibility(View.GONE);
                cellHolder.tvMediaName.setVisibility(View.GONE);
                cellHolder.ivMediaTileCorner.setVisibility(View.GONE);
                cellHolder.ivPlus.setVisibility(View.GONE);
            }
        }

        return vi;
    }

    /**
     * Build a view insided of a row (GridLayout of media tiles)
     */
    private View buildView(ViewGroup parent, int rowType) {
        // Inflates a fresh row and creates one cell per slot of the row type, placing each cell by
        // its grid position and recording the column width it was built for.
        View vi = inflater.inflate(R.layout.masonry_row, null);
        ViewHolder holder = new ViewHolder();
        holder.ivHeader = (ImageView) vi.findViewById(R.id.ivHeader);
        holder.layout = (GridLayout) vi.findViewById(R.id.masonryrow_layout);

        // Clears whatever the row layout inflated with, so the grid holds only the cells added
        // below and their order matches holder.cells.
        holder.layout.removeAllViews();
        holder.layout.setColumnCount(numberOfColumns);
        int columns = holder.layout.getColumnCount();

        Log.i(TAG, String.format("Calculating column width; parent width: %d, columnCount: %d", parent.getWidth(), columns));

        // Integer truncation can drop up to columns - 1 pixels, e.g. a 1081 px parent with 3
        // columns gives 310, so the rebuilt total is 1080.
        int columnWidth = (int) ((parent.getWidth() - columnMargin * columns) / columns);
        int rowCapacity = calculateRowCapacity(rowType);

        // Height of one grid row in pixels; a tile spanning two rows also absorbs one 50 px gap
        // between them.
        int rowHeight = 200;


        holder.columnWidth = columnWidth;
        float calculatedWidth = (columnWidth * columns) + (columns * columnMargin);
        // Only logs when truncation or an unmeasured parent leaves the columns short of the parent
        // width; the row is still built.
        if (calculatedWidth != parent.getWidth()) {
            Log.wtf(TAG, String.format("Mismatched widths in grid layout: Parent width: %d; Calculated width: %f; Column width: %d; Column margin: %f", parent.getWidth(), calculatedWidth, columnWidth, columnMargin));
        }

        holder.cells = new LinkedList<CellHolder>();

        // Populate layout of the row with media tiles
        for (int i = 1; i <= rowCapacity; i++) {
            GridLayout.LayoutParams param = new GridLayout.LayoutParams();

            GridPosition gp = getGridPosition(rowType, i);

            // With RowSpan 2 this gives 2 * 200 + 50 = 450 px, the height every single-line tile
            // gets.
            param.height = gp.RowSpan * (rowHeight) + ((gp.RowSpan - 1) * 50);
            // A tile spanning two columns also covers the margin between them, e.g. 2 * 310 + 50 =
            // 670 px.
            param.width = (int) (gp.ColumnSpan * columnWidth + ((gp.ColumnSpan - 1) * columnMargin));
            param.setGravity(Gravity.FILL);

            param.setMargins(25, 25, 25, 25);

            param.columnSpec = GridLayout.spec(gp.StartColumn, gp.ColumnSpan);
            param.rowSpec = GridLayout.spec(gp.StartRow, gp.RowSpan);

            CellHolder cellHolder = new CellHolder();
            // The inflated tile's own layout params are replaced by the grid params on the next
            // line, so the grid span and margins are what the row measures with.
            View mediaTileView = populateCellHolder(cellHolder, param.width, param.height);
            mediaTileView.setLayoutParams(param);

            holder.layout.addView(mediaTileView);
            holder.cells.add(cellHolder);
        }

        // Tag this element with a response holder
        vi.setTag(holder);
        return vi;
    }

    private void hydrateMediaTileView(int position, Category category, final CellHolder cellHolder) {
        // The item index is stored on the corner and thumbnail views so their click handlers can
        // find which item was tapped.
        cellHolder.ivMediaTileCorner.setTag(position);
        cellHolder.ivMediaTileThumbnail.setTag(position);
        cellHolder.tvMediaName.setText(category.getName());
        boolean tileLoaded = true;

        // A thumbnail is loaded only when the category names a thumb file that exists under the
        // storage directory; otherwise the placeholder path below runs.
        if (category.getThumbFile() != null) {
            String thumbPath = String.format("%s/%s", StorageHelper.getStorageDir(activity), category.getThumbFile().getPath());
            File thumbFile = new File(thumbPath);
            if (thumbFile.exists()) {
                tileLoaded = false;
                loadBitmap(thumbPath, cellHolder.ivMediaTileThumbnail, cellHolder.thumbnailHeight, cellHolder.thumbnailWidth);
            }
        }

        // The flag stays true when no thumbnail load started. Cancelling any pending Picasso
        // request stops an earlier row's image from landing in this reused ImageView after the
        // placeholder is set.
        if (tileLoaded) {
            Picasso.with(activity).cancelRequest(cellHolder.ivMediaTileThumbnail);
            cellHolder.ivMediaTileThumbnail.setImageResource(R.drawable.thumbnail_placeholder);
        }

        // Matching is case-sensitive, since String.contains compares characters exactly.
        if (tileLoaded && category.getThumbFile() != null) {
            String ext = category.getThumbFile().getExt();

            // These are substring checks, so "xls" also covers "xlsx" and "ppt" covers "pptx". If
            // nothing matches, the generic placeholder set above stays.
            if (ext.contains("xls") || ext.contains("xlsx")) {
                cellHolder.ivMediaTileThumbnail.setImageResource(R.drawable.excel_placeholder);
            } else if (ext.contains("png") || ext.contains("jpg") || ext.contains("jpeg") || ext.contains("gif")) {
                cellHolder.ivMediaTileThumbnail.setImageResource(R.drawable.image_placeholder);
            } else if (ext.contains("pdf")) {
                cellHolder.ivMediaTileThumbnail.setImageResource(R.drawable.pdf_placeholder);
            } else if (ext.contains("ppt") || ext.contains("pptx")) {
                cellHolder.ivMediaTileThumbnail.setImageResource(R.drawable.powerpoint_placeholder);
            } else if (ext.contains("mp4") || ext.contains("mpeg") || ext.contains("avi") || ext.contains("mov")) {
                cellHolder.ivMediaTileThumbnail.setImageResource(R.drawable.video_placeholder);
            } else if (ext.contains("zip")) {
                cellHolder.ivMediaTileThumbnail.setImageResource(R.drawable.webbundle_placeholder);
            }
        }
    }

    /**
     * Hydrate the given media tile with as much content as possible
     */
    private void hydrateMediaTileView(int position, Media media, final CellHolder cellHolder) {
        // Same binding as the category version, but the placeholder is chosen from the media
        // file's extension rather than the thumb file's.
        cellHolder.ivMediaTileCorner.setTag(position);
        cellHolder.ivMediaTileThumbnail.setTag(position);
        cellHolder.tvMediaName.setText(media.getTitle());

        boolean tileLoaded = true;
        if (media.getThumbFile() != null) {
            String thumbPath = String.format("%s/%s", StorageHelper.getStorageDir(activity), media.getThumbFile().getPath());
            File thumbFile = new File(thumbPath);
            if (thumbFile.exists()) {
                tileLoaded = false;
                loadBitmap(thumbPath, cellHolder.ivMediaTileThumbnail, cellHolder.thumbnailHeight, cellHolder.thumbnailWidth);
            }
        }

        if (tileLoaded) {
            Picasso.with(activity).cancelRequest(cellHolder.ivMediaTileThumbnail);
            cellHolder.ivMediaTileThumbnail.setImageResource(R.drawable.thumbnail_placeholder);
            // Reads the extension from the media's main file, which is dereferenced here without a
            // null check.
            String ext = media.getFile().getExt();

            if (ext.contains("xls") || ext.contains("xlsx")) {
                cellHolder.ivMediaTileThumbnail.setImageResource(R.drawable.excel_placeholder);
            } else if (ext.contains("png") || ext.contains("jpg") || ext.contains("jpeg") || ext.contains("gif")) {
                cellHolder.ivMediaTileThumbnail.setImageResource(R.drawable.image_placeholder);
            } else if (ext.contains("pdf")) {
                cellHolder.ivMediaTileThumbnail.setImageResource(R.drawable.pdf_placeholder);
            } else if (ext.contains("ppt") || ext.contains("pptx")) {
                cellHolder.ivMediaTileThumbnail.setImageResource(R.drawable.powerpoint_placeholder);
            } else if (ext.contains("mp4") || ext.contains("mpeg") || ext.contains("avi") || ext.contains("mov")) {
                cellHolder.ivMediaTileThumbnail.setImageResource(R.drawable.video_placeholder);
            } else if (ext.contains("zip")) {
                cellHolder.ivMediaTileThumbnail.setImageResource(R.drawable.webbundle_placeholder);
            } else if (Utility.DetermineMediaType(media) == MediaType.Website) {
                cellHolder.ivMediaTileThumbnail.setImageResource(R.drawable.link_placeholder);
            }
        }
    }


    /**
     * Any type other than 1 or 2 falls through to the type 3 capacity, which is the type every row
     * gets in the single-line layout.
     */
    private int calculateRowCapacity(int rowType) {
        int rowCapacity;

        if (rowType == 1) {
            rowCapacity = rowType1Capacity;
        } else if (rowType == 2) {
            rowCapacity = rowType2Capacity;
        } else {
            rowCapacity = rowType3Capacity;
        }

        return rowCapacity;
    }

    /**
     * Get the GridPosition for a slot at the index, within a row of the given type
     */
    private GridPosition getGridPosition(int rowType, int index) {

        // Indexes without a matching case return the GridPosition as it was constructed.
        GridPosition gp = new GridPosition();

        // In the single-line layout all three row types map the same way: slot i sits in column i
        // - 1 and spans two grid rows.
        if (useBoringLayout) {
            if (rowType == 1) {
                switch (index) {
                    // First column
                    case 1:
                        gp.StartColumn = 0;
                        gp.ColumnSpan = 1;
                        gp.StartRow = 0;
                        gp.RowSpan = 2;
                        break;
                    // Second column
                    case 2:
                        gp.StartColumn = 1;
                        gp.ColumnSpan = 1;
                        gp.StartRow = 0;
                        gp.RowSpan = 2;
                        break;
                    // Third column
                    case 3:
                        gp.StartColumn = 2;
                        gp.ColumnSpan = 1;
                        gp.StartRow = 0;
                        gp.RowSpan = 2;
                        break;
                    default:
                        break;
                }
            } else if (rowType == 2) {
                switch (index) {
                    // First column
                    case 1:
                        gp.StartColumn = 0;
                        gp.ColumnSpan = 1;
                        gp.StartRow = 0;
                        gp.RowSpan = 2;
                        break;
                    // Second column
                    case 2:
                        gp.StartColumn = 1;
                        gp.ColumnSpan = 1;
                        gp.StartRow = 0;
                        gp.RowSpan = 2;
                        break;
                    // Third column
                    case 3:
                        gp.StartColumn = 2;
                        gp.ColumnSpan = 1;
                        gp.StartRow = 0;
                        gp.RowSpan = 2;
                        break;
                    default:
                        break;
                }
            } else {
                switch (index) {
                    // First column
                    case 1:
                        gp.StartColumn = 0;
                        gp.ColumnSpan = 1;
                        gp.StartRow = 0;
                        gp.RowSpan = 2;
                        break;
                    // Second column
                    case 2:
                        gp.StartColumn = 1;
                        gp.ColumnSpan = 1;
                        gp.StartRow = 0;
                        gp.RowSpan = 2;
                        break;
                    // Third column
                    case 3:
                        gp.StartColumn = 2;
                        gp.ColumnSpan = 1;
                        gp.StartRow = 0;
                        gp.RowSpan = 2;
                        break;
                    default:
                        break;
                }
            }
        } else {
            // Type 1 in the masonry layout puts one tall tile in column 0 and two stacked
            // half-height tiles in each of columns 1 and 2.
            if (rowType == 1) {
                switch (index) {
                    // First column
                    case 1:
                        gp.StartColumn = 0;
                        gp.ColumnSpan = 1;
                        gp.StartRow = 0;
                        gp.RowSpan = 2;
                        break;
                    // Second column
                    case 2:
                        gp.StartColumn = 1;
                        gp.ColumnSpan = 1;
                        gp.StartRow = 0;
                        gp.RowSpan = 1;
                        break;
                    // Second column
                    case 3:
                        gp.StartColumn = 1;
                        gp.ColumnSpan = 1;
                        gp.StartRow = 1;
                        gp.RowSpan = 1;
                        break;
                    // Third column
                    case 4:
                        gp.StartColumn = 2;
                        gp.ColumnSpan = 1;
                        gp.StartRow = 0;
                        gp.RowSpan = 1;
                        break;
                    // Third column
                    case 5:
                        gp.StartColumn = 2;
                        gp.ColumnSpan = 1;
                        gp.StartRow = 1;
                        gp.RowSpan = 1;
                        break;
                    default:
                        break;
                }
            } else if (rowType == 2) {
                switch (index) {
                    // First column
                    case 1:
                        gp.StartColumn = 0;
                        // Capped by the column count so the wide tile never asks the grid for more
                        // columns than the row has.
                        gp.ColumnSpan = Math.min(2, numberOfColumns);
                        gp.StartRow = 0;
                        gp.RowSpan = 2;
                        break;
                    // Second column
                    case 2:
                        gp.StartColumn = 2;
                        gp.ColumnSpan = 1;
                        gp.StartRow = 0;
                        gp.RowSpan = 2;
                        break;
                    default:
                        break;
                }
            } else {
                // Type 3 in the masonry layout is one full-height tile per column, like the
                // single-line layout.
                switch (index) {
                    // First column
                    case 1:
                        gp.StartColumn = 0;
                        gp.ColumnSpan = 1;
                        gp.StartRow = 0;
                        gp.RowSpan = 2;
                        break;
                    // Second column
                    case 2:
                        gp.StartColumn = 1;
                        gp.ColumnSpan = 1;
                        gp.StartRow = 0;
                        gp.RowSpan = 2;
                        break;
                    // Third column
                    case 3:
                        gp.StartColumn = 2;
                        gp.ColumnSpan = 1;
                        gp.StartRow = 0;
                        gp.RowSpan = 2;
                        break;
                    default:
                        break;
                }
            }
        }
        return gp;
    }

    /**
     * Given a row of index 0, and a materials of index 2, determine the index of the cooresponding materials
     */
    private int calculatePosition(int rowIndex, int materialInRow) {
        // Because remainingRows starts at 0, currentRow is 0 and the result is rowIndex *
        // numberOfItemsInRowSet + materialInRow - 1, e.g. row 1, slot 2, set size 3 gives item 4.
        int rowSets = rowIndex;
        int remainingRows = 0; //0 if we are presently adding to a full row set

        int rows = rowSets * numberOfItemsInRowSet;

        int currentRow = remainingRows == 0 ? 0 : rowType1Capacity;

        int position = rows + currentRow + materialInRow - 1;

        return position;
    }

    /**
     * Build the layout and corresponding holder for a media tile.
     */
    private View populateCellHolder(CellHolder cellHolder, int width, int height) {
        Log.i(TAG, String.format("Getting media tile view width: %d height %d", width, height));
        // Inflates one tile, keeps references to its views and its pixel size in the cell holder,
        // and wires its click listeners.
        final View tile = inflater.inflate(R.layout.media_tile, null);
        tile.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        TextView tvMediaName = (TextView) tile.findViewById(R.id.tvMediaName);
        ImageView ivMediaTileThumbnail = (ImageView) tile.findViewById(R.id.ivMediaTileThumbnail);
        final ImageView ivMediaTileCorner = (ImageView) tile.findViewById(R.id.ivMediaTileCorner);
        final ImageView ivPlus = (ImageView) tile.findViewById(R.id.ivPlus);

        cellHolder.tvMediaName = tvMediaName;
        cellHolder.ivMediaTileCorner = ivMediaTileCorner;
        cellHolder.ivPlus = ivPlus;
        cellHolder.ivMediaTileThumbnail = ivMediaTileThumbnail;
        cellHolder.thumbnailHeight = height;
        cellHolder.thumbnailWidth = width;

        // The follow-up corner is tinted and made clickable only when followUpShowX is set;
        // otherwise the corner has no listener.
        if (ivMediaTileCorner != null && followUpShowX) {
            ivPlus.setImageResource(R.drawable.media_tile_upper_right_x);
            // themeColor must be a hex string without a leading sign or '#' that fits in an int,
            // or Integer.parseInt throws NumberFormatException and the tile is not built.
            ivMediaTileCorner.setColorFilter(Integer.parseInt(themeColor, 16) - 2412496);

            ivMediaTileCorner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToFollowUp(v, tile, ivMediaTileCorner, ivPlus);
                }
            });
        }

        if (ivMediaTileThumbnail != null) {
            ivMediaTileThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer index = (Integer) v.getTag();
                }
            });
        }
        return tile;
    }

    /**
     * Add the materials at the given index to the Follow-Up List
     */
    private void addToFollowUp(View v, final View tile, ImageView ivMediaTileCorner, ImageView ivPlus) {

        // v is the corner view, whose tag holds the item index set during binding.
        final Integer index = (Integer) v.getTag();

        // Left and top are relative to the grid row, which is what x() and y() later expect, so
        // animating back to them clears the translation.
        final int[] originalTileLocation = {tile.getLeft(), tile.getTop()};

        int[] absoluteTileLocation = new int[2];
        tile.getLocationOnScreen(absoluteTileLocation);
        final int absoluteTileLocationLeft = absoluteTileLocation[0];
        final int absoluteTileLocationTop = absoluteTileLocation[1];

        int targetDestinationLeft = 0;
        int targetDestinationTop = 200;

        // Offsets from the tile's screen position to the screen point (0, 200), e.g. a tile at
        // (400, 800) moves by -400 and -600.
        final int deltaXCoord = targetDestinationLeft - absoluteTileLocationLeft;
        final int deltaYCoord = targetDestinationTop - absoluteTileLocationTop;

        // Raised so the moving tile draws over its siblings in the row instead of sliding under
        // them.
        tile.bringToFront();

        try {
            if (followUpShowX) {
                try {
                    // Shrinks and fades the tile to nothing over 450 ms; it stays hidden until
                    // getView resets the row's tiles.
                    tile.animate()
                            .alpha(0f)
                            .scaleX(0f)
                            .scaleY(0f)
                            .setDuration(450)
                            .setInterpolator(new AnticipateInterpolator());
                } catch (Exception e) {
                    Log.e(TAG, "Exception removing from follow up", e);
                }
            } else {
                // withEndAction needs API 16, so API 15 and lower get a toast naming the item
                // instead of the animation.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    Toast.makeText(activity, String.format("%s " + Localizer.Localize(Localizer.Keys.MEDIA_FOLLOWUP_ADDED), data.get(index).getName()), Toast.LENGTH_SHORT).show();
                } else {
                    // Three chained steps: fly to the target while shrinking, then snap back to
                    // the original spot invisible in 1 ms, then fade back in over 600 ms.
                    tile.animate()
                            .xBy(deltaXCoord)
                            .yBy(deltaYCoord)
                            .setInterpolator(new AnticipateInterpolator())
                            .scaleX(0f)
                            .scaleY(0f)
                            .setDuration(600)
                            .withEndAction(new Runnable() {
                                public void run() {
                                    // x() and y() set absolute positions within the parent,
                                    // undoing the xBy and yBy offsets from the first step.
                                    tile.animate()
                                            .x(originalTileLocation[0])
                                            .y(originalTileLocation[1])
                                            .scaleX(1f)
                                            .scaleY(1f)
                                            .alpha(0f)
                                            .setDuration(1)
                                            .withEndAction(new Runnable() {
                                                public void run() {
                                                    tile.animate()
                                                            .alpha(1F)
                                                            .setDuration(600);
                                                }
                                            });
                                }
                            });
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in animation", e);
        }
    }

    /**
     * Load the bitemap at the given path, and associate it with the provided ImageView.
     */
    void loadBitmap(String path, ImageView imageView, int height, int width) {
        // Picasso decodes the file off the main thread and shows the placeholder until it is
        // ready; binding a new load to the same ImageView replaces the earlier request.
        Picasso
                .with(activity)
                .load(new File(path))
                .placeholder(R.drawable.thumbnail_placeholder)
                .into(imageView);
    }

    /**
     * Determine the layout type for the row at the given index.
     *
     * @param index Index of the row whose layout type is to be calculated
     * @return the type of layout to be used for this row, indexed from 1 to 3, where layout type 1 takes up two rows.
     */
    private int determineRowType(int index) {
        // Returns 3 whenever the single-line layout is on; otherwise even rows get type 1 and odd
        // rows get type 2.
        int rowType = 1;

        if (useBoringLayout) {
            rowType = 3;
        } else {
            int rowSet = index % 2;
            if (rowSet == 0) {
                return 1;
            } else {
                return 2;
            }
        }

        return rowType;

    }

    /**
     * ViewHolder for a particular row element
     */
    static class CellHolder {
        /**
         * Views of one tile plus the pixel size it was built with.
         */
        public TextView tvMediaName;
        public ImageView ivMediaTileCorner;
        public ImageView ivMediaTileThumbnail;
        public ImageView ivPlus;
        public int thumbnailHeight;
        public int thumbnailWidth;
        GridLayout layout;
        ImageView ivHeader;
    }

    /**
     * Cached on each row view's tag; columnWidth is compared in getView to decide whether the row
     * must be rebuilt, and cells holds the tiles in slot order.
     */
    static class ViewHolder {
        GridLayout layout;
        ImageView ivHeader;
        public int columnWidth;
        List<CellHolder> cells;
    }
}
