/*
 * Builds square grid tiles for a list of ContentGroup objects. Each getView call inflates a fresh
 * media_tile layout, sizes it to pixels by pixels, fills in the group name, loads a thumbnail
 * through Picasso and routes a tap on the thumbnail to the ViewListener. The corner and plus icons
 * that the shared tile layout also holds are hidden for groups.
 */
package com.valnotix.adr.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valnotix.adr.R;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.widgets.ContentTilesFragment;

import java.util.List;

public class GroupTileAdapter extends BaseAdapter {

    private final List<ContentGroup> data;
    private final Activity activity;
    private final LayoutInflater inflater;
    private final ContentTilesFragment.ViewListener viewListener;
    /**
     * Side length in pixels given to every tile, used for both width and height.
     */
    private int pixels;


    public GroupTileAdapter(List<ContentGroup> data, Activity activity, ContentTilesFragment.ViewListener viewListener, int pixels) {
        this.data = data;
        this.activity = activity;
        this.viewListener = viewListener;
        this.pixels = pixels;
        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ContentGroup getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the index rather than the group if the list
        // is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call builds a new tile and no state from another
        // position can carry over.
        View vi = inflater.inflate(R.layout.media_tile, null);
        TextView tvMediaName = (TextView)vi.findViewById(R.id.tvMediaName);
        ImageView ivMediaTileThumbnail = (ImageView)vi.findViewById(R.id.ivMediaTileThumbnail);
        final ImageView ivMediaTileCorner = (ImageView) vi.findViewById(R.id.ivMediaTileCorner);
        ImageView ivPlus = (ImageView) vi.findViewById(R.id.ivPlus);
        final ContentGroup contentGroup = data.get(position);

        RelativeLayout layout = (RelativeLayout)vi.findViewById(R.id.mediaTileLayout);
        // The root was inflated without a parent, so it gets list-style layout params here, making
        // a 200-pixel setting a 200 by 200 tile.
        layout.setLayoutParams(new AbsListView.LayoutParams(pixels, pixels));

        if (tvMediaName != null){
            tvMediaName.setText(contentGroup.getName());
            // Long names shrink the text: a 50-character name is shown at size 12, while a
            // 45-character one keeps the layout's size.
            if(contentGroup.getName().length() > 45){
                tvMediaName.setTextSize(12);
            }
        }
        tvMediaName.setTextColor(Color.WHITE);
        final int pos = position;
        if (ivMediaTileThumbnail != null){
            // A thumbnail is requested only when getThumbImage is non-null, but the image itself
            // is fetched from the thumb_url value.
            if(contentGroup.getThumbImage() != null){
                String thumb_url = contentGroup.getThumb_url();
                loadBitmap(thumb_url, ivMediaTileThumbnail, 200, 200);
            }
            ivMediaTileThumbnail.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The group is read from the list when the tap happens, so the listener gets
                    // whatever group sits at this index at that moment.
                    viewListener.onContentSelected(data.get(pos));
                }
            });
        }
        // Group tiles have no corner menu
        ivMediaTileCorner.setVisibility(View.GONE);
        ivPlus.setVisibility(View.GONE);


        return vi;
    }

    /**
     * Picasso loads the path as a URL or URI, shows the placeholder until it arrives, and fit()
     * scales the result to the ImageView's measured size once it is laid out.
     */
    void loadBitmap(String path, ImageView imageView, int height, int width){
    	Picasso.with(activity).load(path).placeholder(R.drawable.thumbnail_placeholder).fit().into(imageView);
    }
}
