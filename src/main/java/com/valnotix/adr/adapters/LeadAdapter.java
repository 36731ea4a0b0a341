/*
 * Lists leads as rows built from CategoryListItem values, showing each row's text and one of two
 * sync icons. The icon is picked by looking up the matching Lead in DatabaseManager and checking
 * whether it has been sent to the server. Rows are recycled through convertView, and every call
 * sets the text and both icons so a reused row never keeps the previous lead's state.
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

import com.valnotix.adr.R;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Lead;
import com.valnotix.adr.models.CategoryListItem;

import java.util.List;

public class LeadAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<CategoryListItem> data;
    private final LayoutInflater inflater;
    private final String themeColor;

    public LeadAdapter(Activity a, List<CategoryListItem> d, String themeColor){
        activity = a;
        data = d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.themeColor = themeColor;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A new row is inflated only when the list has none to recycle; otherwise the old row's
        // views are overwritten below.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.lead_listitem, null);
        }
        TextView tvName = (TextView)vi.findViewById(R.id.tvName);
        ImageView syncCheck = (ImageView) vi.findViewById(R.id.syncCheck);
        ImageView syncUncheck = (ImageView) vi.findViewById(R.id.syncUncheck);

        CategoryListItem categoryListItem = data.get(position);
        if (tvName != null){
            tvName.setText(categoryListItem.text);
        }
        // The item's id is converted with intValue() to the int key the lead lookup takes.
        int id = (int)categoryListItem.id.intValue();
        // A database lookup runs on every getView call, so each scroll past a row queries again;
        // the lead must exist, since its flag is read without a null check.
        Lead lead = DatabaseManager.getInstance().getLead(id);
        // Show whether the lead has already been sent to the server
        if (lead.isSentServer()){
            // Both branches set both icons, which keeps a recycled row from showing two icons or
            // the last lead's status.
            syncCheck.setVisibility(View.VISIBLE);
            syncUncheck.setVisibility(View.GONE);
        }
        else {
            syncCheck.setVisibility(View.GONE);
            syncUncheck.setVisibility(View.VISIBLE);
        }
        return vi;
    }
}
