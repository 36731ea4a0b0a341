/*
 * Lists content groups with their names and human-readable sizes, marks the current group, and
 * offers a delete button on other groups that have downloaded content. Pressing delete purges the
 * content asynchronously. The callback then resets the last-download time, saves the group through
 * DatabaseManager and refreshes the list, so the button disappears on redraw.
 */
package com.valnotix.adr.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnotix.adr.R;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.util.CodeBlock;
import com.valnotix.adr.util.Utility;

import java.util.List;

public class ContentGroupAdapter extends BaseAdapter {
	private final Activity activity;

	private final List<ContentGroup> data;
	private final LayoutInflater inflater;
	private final String themeColor;

	public ContentGroupAdapter(Activity a, List<ContentGroup> d, String themeColor) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.themeColor = themeColor;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
            vi = inflater.inflate(R.layout.content_group_list_item, null);

		TextView tvName = (TextView) vi.findViewById(R.id.tvName); // title
		TextView tvSize = (TextView) vi.findViewById(R.id.tvSize);
		ImageView ivCurrent = (ImageView) vi.findViewById(R.id.ivCurrent);
        final Button ivDelete = (Button) vi.findViewById(R.id.ivDelete);

		final ContentGroup group = data.get(position);

		if(tvName != null)
			tvName.setText(group.getName());
		if(tvSize != null)
			tvSize.setText(Utility.HumanReadableByteCount(group.getSize().longValue(), false));

		// The current group is matched by id, not by object identity; GetCurrentContentGroup must
		// return a group with an id here.
		if(Utility.GetCurrentContentGroup().getId().equals(group.getId())){
			if(ivDelete != null)
				ivDelete.setVisibility(View.GONE);
			if(ivCurrent != null)
				ivCurrent.setVisibility(View.VISIBLE);
		}else{
			if(ivCurrent != null)
				ivCurrent.setVisibility(View.GONE);

			// Hide delete button when there is no content downloaded
			if(ivDelete != null && group.getLastDownload() == 0L){
				ivDelete.setVisibility(View.GONE);
			} else {
				assert ivDelete != null;
				ivDelete.setVisibility(View.VISIBLE);
				// A focusable button inside a ListView row stops the row from receiving item
				// clicks, so focus is turned off.
				ivDelete.setFocusable(false);
				// The listener is set again on every bind, so a recycled row always purges the
				// group it currently shows.
				ivDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utility.PurgeContentGroupAsync(group, new CodeBlock() {
							@Override
							public void execute() {
								group.setLastDownload(0L);
								DatabaseManager.getInstance().updateContentGroup(group);
								// Calls getView again for visible rows; with lastDownload now 0,
								// the delete button is hidden.
								ContentGroupAdapter.this.notifyDataSetChanged();
							}
						});
					}
				});
			}
		}

		return vi;
	}
}
