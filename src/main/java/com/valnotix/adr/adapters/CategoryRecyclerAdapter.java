/*
 * Supplies Category tiles to a RecyclerView laid out by a StaggeredGridLayoutManager, where the
 * first item is a full-width tile and the rest are grid cells. onCreateViewHolder inflates the
 * sub-list item layout and registers a one-shot pre-draw listener that makes full-type tiles span
 * every column. onBindViewHolder writes the category name and decodes the thumbnail file into the
 * photo view. The constructor flags, together with the device orientation, decide whether a tile's
 * width is pinned.
 */
package com.valnotix.adr.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.valnotix.adr.R;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.util.StorageHelper;
import com.valnotix.adr.views.SubCategoryViewHolder;
import com.valnotix.adr.widgets.ContentTilesFragment;

import java.io.File;
import java.util.List;

public class CategoryRecyclerAdapter extends RecyclerView.Adapter<SubCategoryViewHolder> {

    private final Activity activity;
    private boolean portraitMode = false;
    private Context context;

    private static final int TYPE_FULL = 0;
    private static final int TYPE_HALF = 1;

    private final ContentTilesFragment.ViewListener viewListener;

    /**
     * Passed to every view holder created here along with the view listener.
     */
    List<Category> categoryList;
    private boolean useWidth;
    private boolean belowPhone;

    public CategoryRecyclerAdapter(Context context, Activity activity, List<Category> categoryList,
                                   ContentTilesFragment.ViewListener viewListener, boolean portraitMode,
                                   boolean setWidth, boolean belowPhone) {
        this.categoryList = categoryList;
        this.activity = activity;
        this.context = context;
        this.viewListener = viewListener;
        this.portraitMode = portraitMode;
        this.useWidth = setWidth;
        this.belowPhone = belowPhone;
    }

    @Override
    public SubCategoryViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself; parent is still
        // passed so the layout manager generates the layout params.
        final View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_sublistitem, parent, false);

        final SubCategoryViewHolder rcv = new SubCategoryViewHolder(layoutView, categoryList, this.viewListener);

        ViewTreeObserver vto = layoutView.getViewTreeObserver();
        // The staggered-grid layout params exist only once the view has been attached and laid
        // out, so the span change waits until just before the first draw.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                ViewGroup.LayoutParams lp = layoutView.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {

                    StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;

                    switch (viewType){
                        case TYPE_FULL:

                            sglp.setFullSpan(true);

                            // When portraitMode is off and belowPhone is set, the measured width
                            // is written into the params, so later layouts keep that width instead
                            // of recomputing it.
                            if(!portraitMode && belowPhone)
                                sglp.width = layoutView.getWidth();

                            break;
                    }

                    layoutView.setLayoutParams(sglp);

                    StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) ((RecyclerView) parent).getLayoutManager();

                    // Without this the layout manager keeps its cached column assignments, and the
                    // new full-span setting would not show until a full relayout.
                    lm.invalidateSpanAssignments();
                }

                // Removing the listener makes the adjustment run once per created view rather than
                // before every draw.
                layoutView.getViewTreeObserver().removeOnPreDrawListener(this);

                return true;
            }
        });


        return rcv;
    }


    @Override
    public int getItemCount() {
        return this.categoryList.size();
    }


    @Override
    public int getItemViewType(int position){
        // Only position 0 is TYPE_FULL, so RecyclerView keeps its holder in a separate recycle
        // pool and binds it only to items of that type.
        return (position == 0) ? TYPE_FULL : TYPE_HALF;
    }

    @Override
    public void onBindViewHolder(SubCategoryViewHolder holder, int position) {

        //TODO: check if thumbnail resource



        holder.countryName.setText(categoryList.get(position).getName());




        // Items without a thumbnail file skip all size changes; only their image is cleared.
        if(null != categoryList.get(position).getThumbFile()){
            File file = new File(String.format("%s/%s", StorageHelper.getStorageDir(activity), categoryList.get(position).getThumbFile().getPath()));


            // Decodes the whole file synchronously on the calling thread; decodeFile returns null
            // for a missing or unreadable file, which leaves the photo view empty.
            Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
            holder.countryPhoto.setImageBitmap(bm);

            if(position == 0)
            {
                ViewGroup.LayoutParams firstItemParam = holder.layout.getLayoutParams();
                StaggeredGridLayoutManager.LayoutParams fullSpanParams =(StaggeredGridLayoutManager.LayoutParams)holder.itemView.getLayoutParams();

                int orientation = context.getResources().getConfiguration().orientation;
                //Check device orientation
                Configuration config = context.getResources().getConfiguration();

                // Every branch below sets full span, so the first item spans all columns whatever
                // the orientation or portraitMode.
                if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                    fullSpanParams.setFullSpan(true);
                }

                else{

                    if(portraitMode){
                        fullSpanParams.setFullSpan(true);
                    }
                    else{
                        fullSpanParams.setFullSpan(true);


                    }



                }

                holder.layout.setTag(position);

                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.layout.getLayoutParams();


            }
            else{

                ViewGroup.LayoutParams params = holder.layout.getLayoutParams();

                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                float density = activity.getResources().getDisplayMetrics().density;
                float dpWidth = displayMetrics.widthPixels/displayMetrics.density;
                float dpHeight = displayMetrics.heightPixels/displayMetrics.density;

                int densityPx = (int) (displayMetrics.density * 160);

                //Get screen orientation
                int orientation = context.getResources().getConfiguration().orientation;
                //Check device orientation
                Configuration config = context.getResources().getConfiguration();

                if(orientation == Configuration.ORIENTATION_LANDSCAPE && !portraitMode && useWidth) {
                    //Tablet mode
                    int itemWidth = displayMetrics.widthPixels/4;
                    params.width = itemWidth;

                }

                // Reapplying the params requests a new layout, so a changed width takes effect.
                holder.layout.setLayoutParams(params);

                holder.layout.setTag(position);

                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.layout.getLayoutParams();
            }

        }
        else{
            // Clearing the image keeps a recycled holder from showing the previous category's
            // photo.
            holder.countryPhoto.setImageDrawable(null);
        }



    }

    void loadBitmap(String path, ImageView imageView) {
        Picasso.with(activity)
                .load(new File(path))
                .placeholder(R.drawable.thumbnail_placeholder)
                .fit()
                .centerInside()
                .into(imageView);
    }
}
