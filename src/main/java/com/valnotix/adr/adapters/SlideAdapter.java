/*
 * Fills the side menu drawer with SideMenuItem rows using a layout id chosen by the caller,
 * recycling rows through convertView. Each row gets a title, an icon and, when the item asks for
 * it, a colored count badge nudged into place with padding. When the highlightSideMenu resource is
 * true, a marker view is also shown or hidden per item.
 */
package com.valnotix.adr.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnotix.adr.R;
import com.valnotix.adr.models.SideMenuItem;

import java.util.ArrayList;

public class SlideAdapter extends BaseAdapter {
    /**
     * Layout resource id inflated for each new row, supplied by the caller.
     */
    private int menu_drawer_listitem;
    private final ArrayList<SideMenuItem> data;
    /**
     * Static, so all instances share one inflater and each new adapter replaces it with one from
     * its own activity.
     */
    private static LayoutInflater inflater=null;
    public SlideAdapter(Activity a, ArrayList<SideMenuItem> d, int menu_drawer) {
        menu_drawer_listitem = menu_drawer;
        data =d;
        inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SideMenuItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
         if (convertView == null) {
            // Inflates only when there is no recycled row; a reused row has every field below
            // rewritten.
            vi = inflater.inflate(menu_drawer_listitem, null);
        }
        TextView txtCount = (TextView)vi.findViewById(R.id.txtCount);
        ImageView thumb_image=(ImageView)vi.findViewById(R.id.ivMenuItemImage);
        TextView tvMenuItemTitle = (TextView)vi.findViewById(R.id.tvMenuItemTitle);
        SideMenuItem menuData = data.get(position);
        if(menuData.showBadge) {
            txtCount.setVisibility(View.VISIBLE);
            txtCount.setText(Integer.toString(menuData.badgeCount));
            // Color.parseColor takes text such as "#FF0000" and throws IllegalArgumentException
            // for text it does not recognize.
            txtCount.setTextColor(Color.parseColor(menuData.badgeColor));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtCount.getLayoutParams();
            // The badge offset comes from left and top padding; the layout params are read and set
            // back unchanged.
            txtCount.setPadding(menuData.badgeMarginLeft, menuData.badgeMarginTop, 0, 0);
            txtCount.setLayoutParams(params);
        }
        else{
            // Hiding the badge here stops a recycled row from showing another item's count.
            txtCount.setVisibility(View.GONE);
        }
        // The highlight flag is read from the parent's resources and the marker is only changed
        // when that flag is on.
        if(parent.getResources().getBoolean(R.bool.highlightSideMenu)){
            ImageView sideMenuStuff = (ImageView)vi.findViewById(R.id.sideMenuStuff);
            if (menuData.highlight){
                sideMenuStuff.setVisibility(View.VISIBLE);
            }
            else{
                sideMenuStuff.setVisibility(View.GONE);
            }
        }
        if (tvMenuItemTitle != null) {
            tvMenuItemTitle.setText(menuData.text);
        }
        // Every item's image id is applied, so each recycled row gets its own icon.
        thumb_image.setImageResource(menuData.image);

        return vi;
    }


}
