/*
 * Shows the side-menu items of a SideMenuModel as a checkable list and reports the tapped item to
 * a ViewListener. setModel subscribes to "sideMenuMenuItemsChanged", so each change rebuilds the
 * SlideAdapter through bind, which also runs once the activity is created.
 */
package com.valnotix.adr.widgets;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valnotix.adr.R;
import com.valnotix.adr.adapters.SlideAdapter;
import com.valnotix.adr.events.Event;
import com.valnotix.adr.events.EventListener;
import com.valnotix.adr.models.SideMenuItem;
import com.valnotix.adr.models.SideMenuModel;

public class SideMenuFragment extends ListFragment {
    private static final String TAG = "com.valnotix.appdataroom";

    private SideMenuModel model;
    private ViewListener viewListener;

    boolean mDualPane;
    final int mCurCheckPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup mRootView = (ViewGroup) inflater.inflate(R.layout.side_menu,
                container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.bind();
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    // Save the checked position
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores mCurCheckPosition, which is fixed at 0, under "curChoice"; the tapped position is
        // kept only in the list view's checked state.
        outState.putInt("curChoice", mCurCheckPosition);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Marks the row checked and redraws the rows, then resolves the item at the same position
        // and passes it to viewListener, which must already be set.
        getListView().setItemChecked(position, true);
        ((SlideAdapter) getListAdapter()).notifyDataSetChanged();
        Log.i(TAG, String.format("Home menu list item click position: %s", position));
        SlideAdapter adapter = (SlideAdapter) getListAdapter();
        SideMenuItem item = adapter.getItem(position);
        viewListener.onMenuItemChanged(item);
    }

    public SideMenuModel getModel() {
        return model;
    }

    private EventListener sideMenuChanged = new EventListener() {
        @Override
        public void onEvent(Event e) {
            // this happens when the model state changes, causing the
            // need to refresh the gui
            bind();
        }
    };

    public void setModel(SideMenuModel model) {
        this.model = model;
        // Expects a non-null model. bind is not called here, so the list fills on the next change
        // event or in onActivityCreated.
        this.model.addListener("sideMenuMenuItemsChanged", sideMenuChanged);
    }

    // this should be called whenever the model is initialized or updated
    private void bind() {
        // Each call replaces the adapter with a new one over the model's current items; without a
        // model the list keeps its adapter.
        if (this.model != null) {
            SlideAdapter adapter = new SlideAdapter(this.getActivity(), this.model.getMenuItems(), R.layout.menu_drawer_listitem);
            this.setListAdapter(adapter);
        }
    }

    public void highlightIndex(int index) {
        // Needs the list view to exist, so call it only after the view has been created.
        this.getListView().setItemChecked(index, true);
    }

    public interface ViewListener {
        void onMenuItemChanged(SideMenuItem item);
    }
}
