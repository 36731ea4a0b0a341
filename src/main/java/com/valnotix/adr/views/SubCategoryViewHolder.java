/*
 * RecyclerView holder for one tile. It caches the name text, thumbnail and tile layout found in
 * the item view, and turns a tap anywhere on the item into a Category selection. The category is
 * looked up by the holder's position in the list it was given and then passed to the
 * ContentTilesFragment listener.
 */
package com.valnotix.adr.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnotix.adr.R;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.widgets.ContentTilesFragment;

import java.util.List;

public class SubCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView countryName;
    public ImageView countryPhoto;
    List<Category> categoryList;
    public RelativeLayout layout;
    private final ContentTilesFragment.ViewListener viewListener;

    public SubCategoryViewHolder(View itemView, List<Category> categoryList, ContentTilesFragment.ViewListener viewListener) {
        super(itemView);
        itemView.setOnClickListener(this);
        countryName = (TextView) itemView.findViewById(R.id.tvMediaName);
        countryPhoto = (ImageView) itemView.findViewById(R.id.ivMediaTileThumbnail);
        layout = (RelativeLayout) itemView.findViewById(R.id.mediaTileLayout);
        this.viewListener = viewListener;
        this.categoryList = categoryList;
    }

    @Override
    public void onClick(View view) {
        // The list must be in the adapter's order, because the position indexes it directly.
        viewListener.onContentSelected(categoryList.get(getPosition()));
    }
}
