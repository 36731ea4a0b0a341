/*
 * Builds grid tiles for Media items and wires their corner button, thumbnail and menu actions.
 * getView picks a layout, sizes the tile, sets the title, tints the corner with the theme color
 * and, depending on followUpShowX, makes the corner either call addToFollowUp directly or open a
 * PopupMenu of media actions minus the excluded ones. Thumbnail taps and the Send and Delete
 * actions go to the ViewListener, while agenda and open-in actions go to helper popups.
 * addToFollowUp notifies the listener first and then animates the tile. Resource flags switch the
 * corner color source, the tile layout and a video play badge.
 */
package com.valnotix.adr.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.valnotix.adr.R;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.util.AgendaHelper;
import com.valnotix.adr.util.Localizer;
import com.valnotix.adr.util.MediaHelper;
import com.valnotix.adr.util.StorageHelper;
import com.valnotix.adr.util.enums.MediaMenuItems;
import com.valnotix.adr.util.enums.MediaType;
import com.valnotix.adr.widgets.ContentTilesFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaTileAdapter extends BaseAdapter {

    private static final String TAG = "com.valnotix.appdataroom";
    /**
     * Hex RRGGBB text parsed in base 16 for the corner tint; when separateColorOfPlus is true the
     * plusColor resource replaces the color passed in.
     */
    private final String themeColor;
    private final List<Media> data;
    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * When true the corner shows an X and a tap acts at once, playing the shrink-and-fade
     * animation instead of opening a menu.
     */
    private boolean followUpShowX;
    private final ContentTilesFragment.ViewListener viewListener;
    /**
     * Starts empty, so an adapter made with the shorter constructor shows every menu option
     * MediaHelper returns.
     */
    private List<MediaMenuItems> excludedMediaMenuItems = new ArrayList<>();
    /**
     * One field for all tiles; each corner tap builds a new menu and replaces the reference.
     */
    private PopupMenu popupMenu;
    private boolean showGroupPicker = false;
    /**
     * Tile width in pixels, with the tile's height being pixels + 50; the five-argument
     * constructor leaves it at 0.
     */
    private int pixels;
    /**
     * Only matters together with the forSolar resource flag, where it selects the content-only
     * tile layout.
     */
    private boolean contentOnly;

    public MediaTileAdapter(List<Media> data, Activity activity, String themeColor, ContentTilesFragment.ViewListener viewListener, boolean followUpShowX) {
        this.data = data;
        this.activity = activity;
        this.themeColor = activity.getResources().getBoolean(R.bool.separateColorOfPlus) ? activity.getResources().getString(R.string.plusColor) : themeColor;
        this.followUpShowX = followUpShowX;
        this.viewListener = viewListener;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Same setup as the constructor above, plus menu exclusions, tile size and the content-only
     * layout choice.
     */
    public MediaTileAdapter(List<Media> data, Activity activity, String themeColor, ContentTilesFragment.ViewListener viewListener, boolean followUpShowX, List<MediaMenuItems> excludedMediaMenuItems, int pixels, boolean contentOnly){
        this.data = data;
        this.activity = activity;
        this.themeColor = activity.getResources().getBoolean(R.bool.separateColorOfPlus) ? activity.getResources().getString(R.string.plusColor) : themeColor;
        this.followUpShowX = followUpShowX;
        this.viewListener = viewListener;
        this.excludedMediaMenuItems = excludedMediaMenuItems;
        this.pixels = pixels;
        this.contentOnly = contentOnly;
        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Media getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int resource_id;
        // The content layout is used only when both the forSolar resource and contentOnly are
        // true; all other cases use media_tile.
        if (activity.getResources().getBoolean(R.bool.forSolar) && contentOnly){
            resource_id = R.layout.media_tile_content;
        }
        else {
            resource_id = R.layout.media_tile;
        }
        // A new tile is inflated on every call, and it is final so the listeners below can hand it
        // to addToFollowUp as the view to animate.
        final View vi = inflater.inflate(resource_id, null);
        TextView tvMediaName = (TextView)vi.findViewById(R.id.tvMediaName);
        ImageView ivMediaTileThumbnail = (ImageView)vi.findViewById(R.id.ivMediaTileThumbnail);
        final ImageView ivMediaTileCorner = (ImageView) vi.findViewById(R.id.ivMediaTileCorner);
        final ImageView ivPlus = (ImageView) vi.findViewById(R.id.ivPlus);
        final Media media = data.get(position);
        final int pos = position;

        RelativeLayout layout = (RelativeLayout)vi.findViewById(R.id.mediaTileLayout);
        // The tile is 50 pixels taller than wide, for example 300 by 350 when pixels is 300.
        layout.setLayoutParams(new AbsListView.LayoutParams(pixels, pixels + 50));

        if (tvMediaName != null){
            tvMediaName.setText(media.getTitle());
            // Titles longer than 45 characters drop to size 12.
            if(media.getTitle().length() > 45){
                tvMediaName.setTextSize(12);
            }
        }
        if (ivMediaTileCorner != null) {
            // Subtracting 0x1000000 from an RRGGBB value yields an opaque ARGB color
            ivMediaTileCorner.setColorFilter(Integer.parseInt(themeColor, 16) - 0x1000000);
            if (followUpShowX) {
                ivPlus.setImageResource(R.drawable.media_tile_upper_right_x);
                // In follow-up mode this tint replaces the one set just above, using a different
                // offset from the parsed theme value.
                ivMediaTileCorner.setColorFilter(Integer.parseInt(themeColor, 16) - 0x24CFD0);
                // In follow-up mode a corner tap goes straight to addToFollowUp with no menu.
                ivMediaTileCorner.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        addToFollowUp(v, vi, ivMediaTileCorner, ivPlus, pos);
                    }
                });
            } else {
                ivPlus.setImageResource(R.drawable.media_tile_upper_right_plus);
                if (themeColor != null && themeColor.length() > 0) {
                    // For example "3366CC" parses to 0x3366CC, and subtracting 0x1000000 wraps to
                    // the int 0xFF3366CC.
                    ivMediaTileCorner.setColorFilter(Integer.parseInt(themeColor, 16) - 0x1000000);
                }
                ivMediaTileCorner.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Integer index = (Integer) v.getTag();
                        // Menu options are computed at tap time for the item now at this index;
                        // each added entry uses the enum ordinal as its id so the click handler
                        // can map it back.
                        List<MediaMenuItems> menuItems = MediaHelper.GetMenuOptions(data.get(pos));
                        popupMenu = new PopupMenu(activity, ivMediaTileCorner);
                        for (MediaMenuItems menuItem : menuItems) {
                            if (!excludedMediaMenuItems.contains(menuItem))
                                popupMenu.getMenu().add(0, menuItem.ordinal(), 0, Localizer.GetMediaMenuItemTitle(menuItem));
                        }
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Turns the menu id back into the enum through values(), which
                                // works because the id was set to the ordinal when the menu was
                                // built.
                                MediaMenuItems menuItem = MediaMenuItems.values()[item.getItemId()];
                                switch (menuItem) {
                                    case AddToFollowUp:
                                        // Passes the corner view that opened the menu as v, along
                                        // with the tile to animate.
                                        addToFollowUp(v, vi, ivMediaTileCorner, ivPlus, pos);
                                        break;
                                    case AddToAgenda:
                                        AgendaHelper.ShowAddToAgendaPopup(activity, ivMediaTileCorner, 0, data.get(pos).getId(), data.get(pos).getTitle());
                                        break;
                                    case OpenIn:
                                        MediaHelper.ShowOpenInPopup(activity, ivMediaTileCorner, data.get(pos), data.get(pos).getTitle());
                                        break;
                                    case Send:
                                        // Send and Delete are left to the listener; any other enum
                                        // value falls to the default branch and does nothing.
                                        viewListener.onMediaMenuItemClicked(MediaMenuItems.Send, data.get(pos));
                                        break;
                                    case Delete:
                                        viewListener.onMediaMenuItemClicked(MediaMenuItems.Delete, data.get(pos));
                                        break;
                                    default:
                                        break;
                                }
                                // Returns false, reporting the click as not consumed, after the
                                // chosen action has already run.
                                return false;
                            }
                        });
                        popupMenu.show();
                        }
                });
            }
        }
        if (ivMediaTileThumbnail != null){
            if(media.getThumbFile() != null){
                // The thumbnail path joins the storage directory and the file's relative path, for
                // example "/data/app" and "thumbs/a.jpg" give "/data/app/thumbs/a.jpg".
                String thumbLocation = String.format("%s/%s", StorageHelper.getStorageDir(activity), media.getThumbFile().getPath());
                // The image is decoded at the tile's own size, width pixels and height pixels +
                // 50.
                loadBitmap(thumbLocation, ivMediaTileThumbnail, pixels, pixels + 50);
            }
            ivMediaTileThumbnail.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    viewListener.onContentSelected(data.get(pos));
                }
            });
        }
        // With forToro set, the play badge is a third of the tile width (100 by 100 for a
        // 300-pixel tile) and shows only when the media type id equals the Video ordinal.
        if(activity.getResources().getBoolean(R.bool.forToro)){
            ImageView imgView =  (ImageView)vi.findViewById(R.id.videoPlayButton);
            imgView.getLayoutParams().width = pixels / 3;
            imgView.getLayoutParams().height = pixels / 3;
            if( media.getMediaTypeId() == MediaType.Video.ordinal()){
                imgView.setVisibility(View.VISIBLE);
            }
            else{
                imgView.setVisibility(View.GONE);
            }
        }

        return vi;
    }

    /**
     * The listener is told first, so the follow-up change happens even if the animation below
     * fails or is skipped.
     */
    private void addToFollowUp(View v, View tile, ImageView ivMediaTileCorner, ImageView ivPlus, int pos){
        viewListener.onFollowUpSelected(data.get(pos));
        // The position within the parent is saved so the end action can put the tile back where it
        // started.
        int currentTileLocation[]={tile.getLeft(),tile.getTop()};
        int[] locationTarget = new int[2];
        // Screen coordinates give the distance to the target point (0, 200); a tile at (400, 600)
        // moves by -400 and -400.
        tile.getLocationOnScreen(locationTarget);
        int currentXCoordinateOnScreen = locationTarget[0];
        int currentYCoordinateOnScreen = locationTarget[1];
        int targetXCoordinate = 0;
        int targetYCoordinate = 200;
        int deltaX = targetXCoordinate - currentXCoordinateOnScreen;
        try {
            int deltaY = targetYCoordinate - currentYCoordinateOnScreen;
            if (this.followUpShowX) {
                // Shrink and fade the tile out when removing it from follow up
                try {
                    tile.animate()
                            .alpha(0.0f)
                            .scaleX(0)
                            .scaleY(0)
                            .setDuration(450)
                            .setInterpolator(new AnticipateInterpolator());
                } catch (Exception e) {
                    Log.e(TAG, "Exception removing from follow up", e);
                }
            }else if(Build.VERSION.SDK_INT > 15){
                // Fly the tile toward the target, then put it back in place and fade it in
                tile.animate()
                        .xBy(deltaX)
                        .yBy(deltaY)
                        .setInterpolator(new AnticipateInterpolator())
                        .scaleX(0)
                        .scaleY(0)
                        .setDuration(600)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // After the flight the tile jumps back to its saved spot at full
                                // scale but invisible within 1 ms, then fades back in over 600 ms.
                                tile.animate()
                                        .x(currentTileLocation[0])
                                        .y(currentTileLocation[1])
                                        .scaleX(1)
                                        .scaleY(1)
                                        .alpha(0f)
                                        .setDuration(1)
                                        .withEndAction(new Runnable() {
                                            @Override
                                            public void run() {
                                                tile.animate().
                                                        alpha(1f)
                                                        .setDuration(600);
                                            }
                                        });
                            }
                        });
            } else {
                // The toast text is the media title followed by the localized follow-up message.
                Toast.makeText(activity, String.format("%s " + Localizer.Localize(Localizer.Keys.MEDIA_FOLLOWUP_ADDED), data.get(pos).getTitle()), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure while setting up the animation is logged and swallowed, so the tap never
            // crashes the list.
            Log.e(TAG, "Exception in animation", e);
        }
    }


    /**
     * Loads a local file rather than a URL and resizes it to exactly width by height before
     * placing it in the view.
     */
    void loadBitmap(String path, ImageView imageView, int width, int height){
        Picasso.with(activity).load(new File(path)).placeholder(R.drawable.thumbnail_placeholder).resize(width, height).into(imageView);
    }
}
