/*
 * Builds grid tiles for a list of Category items. Each tile shows the category name over a
 * thumbnail that Picasso loads from the storage directory, and tapping the thumbnail hands that
 * category to the ContentTilesFragment listener. The layout is chosen on each call from a build
 * flag and the contentOnly setting, the tile is sized from the pixel value given at construction,
 * and the corner and plus overlays are hidden.
 */
package com.valnotix.adr.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valnotix.adr.R;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.util.StorageHelper;
import com.valnotix.adr.util.enums.MediaMenuItems;
import com.valnotix.adr.widgets.ContentTilesFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CategoryTileAdapter extends BaseAdapter {
	private static final String TAG = "com.valnotix.appdataroom";

	private final Activity activity;
	private final List<Category> data;
	private final LayoutInflater inflater;
	private final String themeColor;
	private final ContentTilesFragment.ViewListener viewListener;
    private int pixels;
    private List<MediaMenuItems> excludedMediaMenuItems = new ArrayList<MediaMenuItems>();
    private boolean contentOnly;
	private PopupMenu popupMenu;
	private boolean followUpShowX;
	private boolean showGroupPicker = false;

	@SuppressWarnings("static-access")
	public CategoryTileAdapter(List<Category> categoryList, Activity activity, String themeColor,
                               ContentTilesFragment.ViewListener viewListener, int pixels, Boolean contentOnly) {
		this.data = categoryList;
		this.activity = activity;
        // Same override as the other adapters: when separateColorOfPlus is true, the plusColor
        // string wins over the argument.
        this.themeColor = this.activity.getResources().getBoolean(R.bool.separateColorOfPlus)?
                this.activity.getResources().getString(R.string.plusColor): themeColor;
		this.viewListener = viewListener;
        this.pixels = pixels;
        // contentOnly arrives as a boxed Boolean and is unboxed here, so passing null throws
        // NullPointerException.
        this.contentOnly = contentOnly;
		this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Category getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        int resource_id;


        // The content-only tile layout is used only when both the forSolar flag and contentOnly
        // are set.
        if(this.activity.getResources().getBoolean(R.bool.forSolar) && contentOnly){
            resource_id = R.layout.media_tile_content;
        }

        else{
            resource_id = R.layout.media_tile;
        }


		// A new view is inflated on every call and convertView is not reused, so no state from an
		// earlier row reaches this tile.
		View vi = inflater.inflate(resource_id, null);

		TextView tvMediaName = (TextView) vi.findViewById(R.id.tvMediaName);
		ImageView ivMediaTileThumbnail = (ImageView) vi.findViewById(R.id.ivMediaTileThumbnail);
		ImageView ivMediaTileCorner = (ImageView) vi.findViewById(R.id.ivMediaTileCorner);
        ImageView ivPlus= (ImageView) vi.findViewById(R.id.ivPlus);
        final Category category = data.get(position);
        final int pos = position;

        final RelativeLayout layout = (RelativeLayout) vi.findViewById(R.id.mediaTileLayout);
        // Tiles are pixels wide and 50 px taller than they are wide: pixels = 200 gives a 200 x
        // 250 tile.
        layout.setLayoutParams(new AbsListView.LayoutParams(pixels, pixels + 50));

		if (tvMediaName != null) {
			tvMediaName.setText(category.getName());
			// Names over 45 characters drop to 12 sp to fit the tile; shorter names keep the
			// layout's size.
			if(category.getName().length()>45){
				tvMediaName.setTextSize(12f);
			}
		}

		if (ivMediaTileCorner != null) {
            ivMediaTileCorner.setVisibility(View.GONE);
		}

        if(null != ivPlus){
            //disable plus sign
            ivPlus.setVisibility(View.GONE);
        }

		if (ivMediaTileThumbnail != null) {
			if (category.getThumbFile() != null) {
                String thumbLocation = String.format("%s/%s", StorageHelper.getStorageDir(activity), category.getThumbFile().getPath());
                loadBitmap(thumbLocation, ivMediaTileThumbnail, pixels, pixels + 50);
            }
			
			ivMediaTileThumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pos is a final copy of position so the anonymous listener can capture it;
					// the item is looked up in data on tap, so it reflects the list at that
					// moment.
					viewListener.onContentSelected(data.get(pos));
				}
			});
		}

		return vi;
	}

    void loadBitmap(String path, ImageView imageView, int width, int height) {
        Picasso.with(activity)
                .load(new File(path))
                .placeholder(R.drawable.thumbnail_placeholder)
                .fit()
                .centerCrop()
                .into(imageView);
    }
}
