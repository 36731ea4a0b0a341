/*
 * Binds CategoryListItem rows for a list view using a caller-chosen row layout. Each row hides its
 * selection border, shows the item text, and fills the thumbnail either from a file under the
 * storage directory, loaded by Picasso, or from a tinted drawable resource; with neither, the
 * thumbnail is removed. The first row's header, and the last row's footer when showFooter is set,
 * act as invisible spacers. Boolean resources decide whether the theme color is replaced by a plus
 * color, whether home rows trade the title for the thumbnail, and whether the arrow is tinted.
 */
package com.valnotix.adr.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valnotix.adr.R;
import com.valnotix.adr.models.CategoryListItem;
import com.valnotix.adr.util.StorageHelper;

import java.io.File;
import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
	private static final String TAG = "com.valnotix.appdataroom";

	private boolean showFooter;
	private final Activity activity;
	private final ArrayList<CategoryListItem> data;
	private final LayoutInflater inflater;
	private final int categoryListItemResource;
	private final String themeColor;
	/**
	 * Only the six-argument constructor sets this; getView uses it, together with the forPolaris
	 * flag, for the title-or-thumbnail rule.
	 */
	private boolean homeCategoryFragment = false;

	public CategoryAdapter(Activity activity, ArrayList<CategoryListItem> items,
                           int categoryListItemResource, String themeColor, boolean showFooter) {
		this.activity = activity;
		this.data = items;
		this.showFooter = showFooter;
		this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.categoryListItemResource = categoryListItemResource;
        // When separateColorOfPlus is true the passed themeColor is ignored and the plusColor
        // string is used for every tint in this adapter.
        this.themeColor = this.activity.getResources().getBoolean(R.bool.separateColorOfPlus)?
                this.activity.getResources().getString(R.string.plusColor): themeColor;
	}
    
    public CategoryAdapter(Activity activity, ArrayList<CategoryListItem> items,
                           int categoryListItemResource, String themeColor, boolean showFooter, boolean homeCategoryFragment) {
		this.activity = activity;
		this.data = items;
		this.showFooter = showFooter;
		this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.categoryListItemResource = categoryListItemResource;
        this.themeColor = this.activity.getResources().getBoolean(R.bool.separateColorOfPlus)?
                this.activity.getResources().getString(R.string.plusColor): themeColor;
        this.homeCategoryFragment = homeCategoryFragment;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CategoryListItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(categoryListItemResource, null);
		}

        /**
         * Set header & footer
         */
		ImageView ivHeader = (ImageView) vi.findViewById(R.id.ivHeader);
		ImageView ivFooter = (ImageView) vi.findViewById(R.id.ivFooter);

        if (position != 0) {
			if (ivHeader != null) {
				ivHeader.setVisibility(View.GONE);
			}
        } else {
			if (ivHeader != null) {
				// INVISIBLE with alpha 0 keeps the header's space at the top of the list while
				// drawing nothing, unlike GONE on later rows.
				ivHeader.setVisibility(View.INVISIBLE);
				ivHeader.setAlpha(0);
			}
        }

        if (position != getCount() - 1) {
			if (ivFooter != null) {
				ivFooter.setVisibility(View.GONE);
			}
        } else {
			if (ivFooter != null) {
				if(showFooter){
					// INVISIBLE leaves a blank gap after the last row, while GONE collapses it.
					ivFooter.setVisibility(View.INVISIBLE);
				}
				else{
					ivFooter.setVisibility(View.GONE);
				}
			}
        }

		TextView title = (TextView) vi.findViewById(R.id.tvCategoryText); // title
		ImageView ivSelected = (ImageView) vi.findViewById(R.id.ivRightBorder);
		ImageView ivThumb = (ImageView) vi.findViewById(R.id.ivThumb);
		ImageView ivArrow = (ImageView) vi.findViewById(R.id.ivArrow);

		CategoryListItem listItem = data.get(position);

		if (ivSelected != null){
			ivSelected.setVisibility(View.GONE);
		}
		if (title != null){
			title.setText(listItem.text);
		}
		if (ivThumb != null) {
			ivThumb.setVisibility(View.VISIBLE);
			if (listItem.thumbnail != null) {
				// A recycled row may still carry the tint from the resource branch; clearing it
				// keeps the photo from being drawn tinted.
				ivThumb.clearColorFilter();
				// The thumbnail path is relative to the storage directory: a directory of /data/x
				// and a path of thumbs/a.png give /data/x/thumbs/a.png.
				String thumbLocation = String.format("%s/%s", StorageHelper.getStorageDir(activity), listItem.thumbnail.getPath());
				loadBitmap(thumbLocation, ivThumb, 56, 56);
			} else if (listItem.thumbnailResource != 0){
				ivThumb.setImageResource(listItem.thumbnailResource);
				// Same opaque conversion as for the arrow: "00AAFF" becomes 0xFF00AAFF.
				ivThumb.setColorFilter(Integer.parseInt(themeColor, 16) - 0x1000000);
			} else {
				ivThumb.setVisibility(View.GONE);
			}
		}
		
        // On the home category list, show the title only when there is no thumbnail
        if (activity.getResources().getBoolean(R.bool.forPolaris) && homeCategoryFragment){
            
            // This reads the visibility set in the thumbnail block just above, so it must stay
            // after that block.
            if(ivThumb.getVisibility() == View.GONE){
                title.setVisibility(View.VISIBLE);
            }
            
            else{
                title.setVisibility(View.GONE);
            }
            
        }

        // Evaluates as (forCaterpillar || forSolar) ? true : false; when either flag is on, the
        // arrow keeps its layout color.
        boolean isPlusColorEnabled =
                activity.getResources().getBoolean(R.bool.forCaterpillar) ||
                        activity.getResources().getBoolean(R.bool.forSolar)? true:false;

		if(!isPlusColorEnabled){
			if(ivArrow != null){
				ivArrow.setColorFilter(Integer.parseInt(themeColor, 16) - 0x1000000);
			}
		}

		return vi;
	}

    void loadBitmap(String path, ImageView imageView, int width, int height) {
        // fit() waits until the ImageView has been measured and scales the image to its bounds;
        // the placeholder shows until the file has loaded.
        Picasso.with(activity)
                .load(new File(path))
                .fit()
                .placeholder(R.drawable.thumbnail_placeholder)
                .into(imageView);
    }
}
