/*
 * Renders one list that mixes section headers and content-group entries, both taken from a single
 * ArrayList of SectionedListItem. Each getView call inflates a new row, choosing the header or
 * entry layout by isSection. Entry rows show the name, an optional size, and either a marker for
 * the group Utility reports as current or a delete button. Tapping delete shows a progress bar and
 * purges the group's data asynchronously; the callback resets lastDownload, clears the entry's
 * showDelete flag, saves the group through DatabaseManager and hides the button.
 */
package com.valnotix.adr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnotix.adr.R;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.models.SectionedListEntry;
import com.valnotix.adr.models.SectionedListItem;
import com.valnotix.adr.models.SectionedListSection;
import com.valnotix.adr.util.CodeBlock;
import com.valnotix.adr.util.Utility;

import java.util.ArrayList;

public class SectionedListAdapter extends ArrayAdapter<SectionedListItem> {
        private Context context;
        /**
         * The same list given to the ArrayAdapter superclass; getView reads from it directly by
         * position.
         */
        private ArrayList<SectionedListItem> items;
        private LayoutInflater vi;

        public SectionedListAdapter(Context context,ArrayList<SectionedListItem> items) {
            // Resource 0 is passed because getView is overridden and inflates its own layouts.
            super(context,0, items);

            this.context = context;
            this.items = items;
            vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // If the item at this position is null, convertView is returned unchanged, even when
            // it is null.
            SectionedListItem i = items.get(position);
            if (i != null) {
                if (i.isSection()) {
                    SectionedListSection si = (SectionedListSection)i;
                    // Rows are never reused, so a header view is never handed an entry's data or
                    // the other way round.
                    v = vi.inflate(R.layout.sectioned_list_section, null);

                    // Section headers are not clickable
                    v.setOnClickListener(null);
                    v.setOnLongClickListener(null);
                    v.setLongClickable(false);

                    TextView sectionView = (TextView) v.findViewById(R.id.list_item_section_text);
                    sectionView.setText(si.getTitle());
                } else {
                    final SectionedListEntry ei = (SectionedListEntry)i;
                    v = vi.inflate(R.layout.content_group_list_item, null);
                    TextView tvName = (TextView)v.findViewById(R.id.tvName);
                    TextView tvSize = (TextView)v.findViewById(R.id.tvSize);
                    final ImageView ivDelete = (ImageView)v.findViewById(R.id.ivDelete);
                    final ImageView ivCurrent = (ImageView)v.findViewById(R.id.ivCurrent);
                    final ProgressBar pbProgress = (ProgressBar)v.findViewById(R.id.pbProgress);
                    // The row's tag carries the content group, letting code that handles row
                    // clicks get the group from the view.
                    v.setTag(ei.getContentGroup());

                    // The progress bar starts hidden on every new row and appears only after a
                    // delete tap.
                    pbProgress.setVisibility(View.GONE);

                    if (tvName != null){
                        tvName.setText(ei.getTitle());
                    }
                    if (tvSize != null){
                        // The size text is filled only when the showDataSize resource is true;
                        // otherwise the layout's default text stays.
                        if (context.getResources().getBoolean(R.bool.showDataSize))
                            tvSize.setText(Utility.HumanReadableByteCount(ei.getSize(), false));
                    }

                    // The current group is matched by id with equals(); that row gets the current
                    // marker and no delete button.
                    if (Utility.GetCurrentContentGroup() != null && Utility.GetCurrentContentGroup().getId().equals(ei.getContentGroup().getId())) {
                        if (ivDelete != null)
                        ivDelete.setVisibility(View.GONE);
                        if (ivCurrent != null)
                        ivCurrent.setVisibility(View.VISIBLE);
                    }
                    else {
                        if (ivCurrent != null)
                        ivCurrent.setVisibility(View.GONE);
                        // The delete button shows only when the entry's showDelete flag allows it.
                        if (ivDelete != null && ei.showDelete == false)
                            ivDelete.setVisibility(View.GONE);
                        else {
                            assert ivDelete != null;
                            ivDelete.setVisibility(View.VISIBLE);
                            // Making the button non-focusable keeps the list row itself clickable
                            // despite having a clickable child.
                            ivDelete.setFocusable(false);
                            ivDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pbProgress.setVisibility(View.VISIBLE);
                                    // The callback runs once the purge finishes, and updates the
                                    // same views this row captured when it was built.
                                    Utility.PurgeContentGroupAsync(ei.getContentGroup(), new CodeBlock() {
                                        @Override
                                        public void execute() {
                                            pbProgress.setVisibility(View.GONE);
                                            ContentGroup group = ei.getContentGroup();
                                            group.setLastDownload(0L);
                                            // Clearing the flag on the entry means a row rebuilt
                                            // later for this entry also hides the delete button.
                                            ei.showDelete = false;
                                            DatabaseManager.getInstance().updateContentGroup(group);
                                            ivDelete.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            }

            return v;
        }
    }
