/*
 * Feeds a list view with one row per Agenda, inflating the layout resource passed to the
 * constructor and reusing recycled rows. getView shows the header image only on the first row and
 * the footer only on the last, writes the agenda title, hides the thumbnail, and tints the arrow
 * with the theme color. The public isEditMode flag swaps the arrow for the pancakes drawable and
 * reveals the delete icon. Callers that change the flag or replace the list through setAgendas
 * need notifyDataSetChanged so visible rows are rebuilt.
 */
package com.valnotix.adr.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnotix.adr.R;
import com.valnotix.adr.db.models.Agenda;

import java.util.ArrayList;

public class AgendaAdapter extends BaseAdapter {
	private static final String TAG = "com.valnotix.appdataroom";

	private final Activity activity;
	/**
	 * Not final because setAgendas replaces it; getCount, getItem and getView all read whichever
	 * list is current.
	 */
	private ArrayList<Agenda> data;
	private final LayoutInflater inflater;
	public boolean isEditMode;
	private final String themeColor;
	private int category_listitem;

	public void setAgendas(ArrayList<Agenda> data) {
		this.data = data;
	}

	public AgendaAdapter(Activity a, ArrayList<Agenda> d, String themeColor, int category_listitem) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.themeColor = themeColor;
        this.category_listitem = category_listitem;
        isEditMode = false;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Agenda getItem(int position) {
		return data.get(position);
	}

	public void remove(Agenda listItem) {

	}

	public void insert(Agenda listItem, int position) {

	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id follows the slot and not the agenda when the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
            // A layout is inflated only when no recycled row is offered; a reused row keeps its
            // earlier visibilities, which is why every branch below sets visibility explicitly.
            vi = inflater.inflate(category_listitem, null);
        }

		//region Set header & footer
		ImageView ivHeader = (ImageView) vi.findViewById(R.id.ivHeader);
		ImageView ivFooter = (ImageView) vi.findViewById(R.id.ivFooter);
		if (position != 0) {
			if (ivHeader != null) {

				ivHeader.setVisibility(View.GONE);
			}
		} else {
			if (ivHeader != null) {

				ivHeader.setVisibility(View.VISIBLE);
			}
		}
		if (position != getCount() - 1) {
			Log.i(TAG,"CategoryAdapter Trying to hide footer");
			if (ivFooter != null) {

				ivFooter.setVisibility(View.GONE);
			}
		} else {
			Log.i(TAG,"CategoryAdapter Trying to show footer");
			if (ivFooter != null) {
				Log.i(TAG,"CategoryAdapter Showing footer");

				ivFooter.setVisibility(View.VISIBLE);
			}
		}
		//endregion

		TextView title = (TextView) vi.findViewById(R.id.tvCategoryText); // title
		ImageView ivThumb = (ImageView) vi.findViewById(R.id.ivThumb);
		ImageView ivArrow = (ImageView) vi.findViewById(R.id.ivArrow);
		ImageView ivDelete = (ImageView) vi.findViewById(R.id.ivDelete);

		Agenda agenda = data.get(position);

		// Setting all values in listview
		if (title != null) {
			title.setText(agenda.getTitle());
		}
		if (ivThumb != null) {
			ivThumb.setVisibility(View.GONE);
			//hide for now
		}

		if(ivArrow != null){

			// Turns the six-digit hex theme color into an opaque ARGB int: for "FF0000", 0xFF0000
			// - 0x1000000 wraps to 0xFFFF0000. A leading '#' or non-hex text makes parseInt throw.
			ivArrow.setColorFilter(Integer.parseInt(themeColor, 16) - 0x1000000);

			if (isEditMode){
				ivArrow.setImageResource(R.drawable.pancakes);
				ivDelete.setVisibility(View.VISIBLE);

			}
			else{
				ivArrow.setImageResource(R.drawable.category_list_right_arrow);
				ivDelete.setVisibility(View.GONE);
			}

		}
		return vi;
	}
}
