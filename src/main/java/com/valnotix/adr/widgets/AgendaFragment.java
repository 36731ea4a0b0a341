/*
 * Shows the current content group's agendas as a drag-sortable list, with a tab pair that switches
 * between the user's own agendas and shared ones, and a web view that shows a placeholder message
 * when the list is empty. setModel must run before the view is created, because onCreateView and
 * the later setup steps all do nothing while the model is null. onActivityCreated then themes the
 * header and builds the list, and wires the buttons, which live in the hosting activity's layout.
 * Add, delete, reorder and select actions are passed to the ViewListener rather than applied here.
 * The init flag, shared by the tab handlers, onResume and the model listener, decides which tab is
 * highlighted and which placeholder appears.
 */
package com.valnotix.adr.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnotix.adr.R;
import com.valnotix.adr.activities.AgendaActivity;
import com.valnotix.adr.adapters.AgendaAdapter;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Agenda;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.events.Event;
import com.valnotix.adr.events.EventListener;
import com.valnotix.adr.models.AgendaModel;
import com.valnotix.adr.util.CacheManager;
import com.valnotix.adr.util.Utility;
import com.valnotix.adr.widgets.dslv.DragSortController;
import com.valnotix.adr.widgets.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class AgendaFragment extends ListFragment{
	private static final String TAG = "com.valnotix.appdataroom";
	AgendaActivity agendaActivity;
	private AgendaModel model;
	private ViewListener viewListener;
	private AgendaAdapter adapter;
	private DragSortListView listView;
	private DragSortController controller;
	private boolean isEditMode = false;
	private PopupMenu popupMenu;
	private PopupWindow newAgendaPopUp ;
	// true while the user's own agendas are shown, false while shared agendas are shown
	private boolean init = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// Returning null when no model is set leaves the fragment without a view, which also makes
		// onActivityCreated and the model listener skip their work.
		LayoutInflater listInflater = (LayoutInflater) inflater.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = null;
       
		if(model != null){
			v = inflater.inflate(R.layout.agenda, container, false);
		}

		return v;
	}   
	/**
	 * Registers for "agendaListChanged" so that later changes to the model's list refresh the
	 * adapter or the placeholder through modelChangeListener.
	 */
	public void setModel(AgendaModel agendaModel){
		model = agendaModel;
		model.addListener("agendaListChanged", modelChangeListener);

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(model != null){
			this.bind();
			this.addClickListeners();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Anything already in the bundle is dropped before the superclass writes its own state,
		// and init and isEditMode are never saved, so a recreated fragment starts on the
		// own-agendas tab, out of edit mode.
		outState.clear();
		super.onSaveInstanceState(outState);
	}

	private void addClickListeners(){
		final ImageView ivHeaderPlus = (ImageView)getActivity().findViewById(R.id.ivHeaderPlus);
		if(model != null){
			if(ivHeaderPlus != null) {
				ivHeaderPlus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						int[] values = new int[2];

						v.getLocationOnScreen(values);

						Point p = new Point();
						p.set(values[0], values[1]);
						// The popup opens as a drop-down anchored under the plus icon.
						showAddAgendaPopup(getActivity(), ivHeaderPlus);                                               
					}
				});
			}

			final Button btnRight = (Button)getActivity().findViewById(R.id.btnRight);
			btnRight.setText(model.getStrLabel().get("edit_agenda_button"));
			
			if(btnRight != null){
				btnRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Edit mode can only be switched on while there are agendas; with an empty
						// or null list, the else branch forces it off and resets the button label.
						if ((model.getAgendas() != null) && (model.getAgendas().size() > 0))
						{
							// Sorting, dragging and removing are enabled or disabled together, and
							// the adapter gets the same flag so its rows can redraw for the new
							// mode.
							isEditMode = !isEditMode;
							if(isEditMode == true)
							{
								controller.setSortEnabled(true);
								listView.setDragEnabled(true);
								controller.setRemoveEnabled(true);
								controller.setDragInitMode(1);
								adapter.isEditMode = isEditMode;
								adapter.notifyDataSetChanged();
								btnRight.setText(model.getStrLabel().get("doneButton"));

							}
							else
							{
								controller.setSortEnabled(false);
								listView.setDragEnabled(false);
								controller.setRemoveEnabled(false);
								adapter.isEditMode = isEditMode;
								adapter.notifyDataSetChanged();
								btnRight.setText(model.getStrLabel().get("edit_agenda_button"));
							}
						}
						else
						{
							// The controller exists only after initializeListView has seen a
							// non-empty list, so with an empty start there is nothing to disable.
							if(controller !=  null)
							{
							 controller.setSortEnabled(false);
							 listView.setDragEnabled(false);
							 controller.setRemoveEnabled(false);
							 adapter.isEditMode = false;
							 isEditMode = false;
                             btnRight.setText(model.getStrLabel().get("edit_agenda_button"));
							 adapter.notifyDataSetChanged();}                    	
								btnRight.setText(model.getStrLabel().get("edit_agenda_button"));

						}
					}
				});
			}

			final Button myAgenda = (Button)getActivity().findViewById(R.id.myAgenda);
			final Button sharedAgenda = (Button)getActivity().findViewById(R.id.sharedAgenda);


			myAgenda.setBackgroundColor(Color.BLACK);
			myAgenda.setTextColor(Color.WHITE);

			sharedAgenda.setBackgroundColor(Color.parseColor("#D3D3D3"));
			sharedAgenda.setTextColor(Color.BLACK);

			myAgenda.setText(model.getStrLabel().get("myButton"));

			myAgenda.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Acts only when the shared tab is showing, so tapping the already active tab
					// does not reload anything.
					if(!init)
					{
						ContentGroup contentGroup = CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup();
						WebView webView = (WebView) getView().findViewById(R.id.webView);

						// Reloads from the local database the agendas of the selected content
						// group that belong to the selected account's user.
						List<Agenda> agendas = DatabaseManager.getInstance().getLocalAgendasForContentGroup(contentGroup, DatabaseManager.getInstance().getSession().getSelectedAccount().getUser_id());

						// The value 0 is View.VISIBLE, which brings back the add and edit controls
						// that the shared tab hid.
						ivHeaderPlus.setVisibility(0);
						btnRight.setVisibility(0);
						myAgenda.setBackgroundColor(Color.BLACK);
						myAgenda.setTextColor(Color.WHITE);

						sharedAgenda.setBackgroundColor(Color.parseColor("#D3D3D3"));
						sharedAgenda.setTextColor(Color.BLACK);
						if ((agendas != null) && (agendas.size() > 0))
						{
							model.setAgendas(agendas);
							// Reapplies the current edit state, so switching back to this tab
							// keeps the edit mode the user had before.
							controller.setSortEnabled(isEditMode);
							listView.setDragEnabled(isEditMode);
							controller.setRemoveEnabled(isEditMode);
							adapter.isEditMode = isEditMode;
							adapter.notifyDataSetChanged();
							webView.setVisibility(View.GONE);
							getListView().setVisibility(View.VISIBLE);
						} else 
						{   			
							model.setAgendas(agendas);
							if(controller !=  null)
							{
							 controller.setSortEnabled(false);
							 listView.setDragEnabled(false);
							 controller.setRemoveEnabled(false);
							 adapter.isEditMode = false;
							 // An empty own list cannot stay in edit mode, so both the fragment
							 // and adapter flags are cleared and the button goes back to its edit
							 // label.
							 isEditMode = false;
							 btnRight.setText(model.getStrLabel().get("edit_agenda_button"));
							 adapter.notifyDataSetChanged();
							}
							getListView().setVisibility(View.GONE);
							webView.setVisibility(View.VISIBLE);
							webView.loadData(model.getStrLabel().get("agenda_placeholder"), "text/html", null);
						}
						init = true;
					}
				}
			});

			sharedAgenda.setText(model.getStrLabel().get("shareButton"));
			sharedAgenda.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Acts only while the own-agendas tab is showing; init is set to false at the
					// end so the own tab can switch back.
					if(init)
					{
					ContentGroup contentGroup = CacheManager.getInstance().getCurrentSession().getSelectedAccount().getSelectedContentGroup();
					WebView webView = (WebView) getView().findViewById(R.id.webView);
					List<Agenda> agendas = DatabaseManager.getInstance().getSharedAgendas(contentGroup);

                    // Adding and editing are hidden on the shared tab, and sorting and removal are
                    // turned off below, so shared agendas cannot be reordered or deleted from
                    // here.
                    ivHeaderPlus.setVisibility(View.GONE);
					btnRight.setVisibility(View.GONE);
					sharedAgenda.setBackgroundColor(Color.BLACK);
					sharedAgenda.setTextColor(Color.WHITE);

					myAgenda.setBackgroundColor(Color.parseColor("#D3D3D3"));
					myAgenda.setTextColor(Color.BLACK);
					if ((agendas != null) && (agendas.size() > 0))
					{
						model.setAgendas(agendas);
						controller.setSortEnabled(false);
						listView.setDragEnabled(false);
						controller.setRemoveEnabled(false);

						adapter.isEditMode = false;
						adapter.notifyDataSetChanged();
						webView.setVisibility(View.GONE);
						getListView().setVisibility(View.VISIBLE);
					} else 
					{
						model.setAgendas(agendas);
						getListView().setVisibility(View.GONE);
						webView.setVisibility(View.VISIBLE);
						webView.loadData(model.getStrLabel().get("share_placeholder"), "text/html", null);
					}
					init = false;
					}

				}
			});

			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	// The row's agenda is taken from the adapter by position and passed on without
                	// any handling here.
                	viewListener.onAgendaSelected(adapter.getItem(position));                	
                }
            });


		}
	}

	/**
	 * Builds the list first, then themes the header; the views are looked up in this fragment's
	 * own layout, not the activity's.
	 */
	private void bind(){
		if(model != null){
			initializeListView();

			TextView tvHeaderText = (TextView)getView().findViewById(R.id.tvHeaderText);
			tvHeaderText.setText(model.getTitle());
			Button btnRight = (Button)getView().findViewById(R.id.btnRight);
			ImageView ivHeaderPlus = (ImageView)getView().findViewById(R.id.ivHeaderPlus);
			int color;
			String themeColor = model.getThemeColor();
			// When the separateColor resource is true, the header uses the headerColor string
			// resource instead of the model's theme color.
			if(getResources().getBoolean(R.bool.separateColor)){
				themeColor = getResources().getString(R.string.headerColor);
			}
			color = Utility.GetTextColor(themeColor);
			tvHeaderText.setTextColor(color);
			Utility.TintButtonBackgroundImage(btnRight, themeColor);

			btnRight.setTextColor(color);
			Utility.TintImageView(ivHeaderPlus, themeColor);
			
			RelativeLayout header = (RelativeLayout) getView().findViewById(R.id.header);
 	  	  	// The theme color is parsed as six hex digits with no '#' prefix; subtracting
 	  	  	// 0x1000000 sets the alpha byte to fully opaque, e.g. "336699" is 0x336699, and
 	  	  	// 0x336699 minus 0x1000000 is the int 0xFF336699.
 	  	  	header.setBackgroundColor(Integer.parseInt(themeColor, 16) - 0x1000000);
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// The tab buttons belong to the activity, so their highlight is reapplied from init
		// whenever the fragment resumes.
		if(model != null){
			Button myAgenda = (Button)getActivity().findViewById(R.id.myAgenda);
			Button sharedAgenda = (Button)getActivity().findViewById(R.id.sharedAgenda);
			
			if(init)
			{
			   myAgenda.setBackgroundColor(Color.BLACK);
			   myAgenda.setTextColor(Color.WHITE);
	
			   sharedAgenda.setBackgroundColor(Color.parseColor("#D3D3D3"));
			   sharedAgenda.setTextColor(Color.BLACK);
			}
			else
			{
			   sharedAgenda.setBackgroundColor(Color.BLACK);
			   sharedAgenda.setTextColor(Color.WHITE);
	
			   myAgenda.setBackgroundColor(Color.parseColor("#D3D3D3"));
			   myAgenda.setTextColor(Color.BLACK);
			}
		}


	}
	/**
	 * Creates the adapter and the drag controller only when the model has at least one agenda;
	 * otherwise it shows the own-agendas placeholder and leaves adapter and controller null, and
	 * the model listener calls this again later.
	 */
	private void initializeListView() 
	{
		WebView webView = (WebView) getView().findViewById(R.id.webView);
		if ((model != null) && (model.getAgendas() != null) && (model.getAgendas().size() > 0))
		{
			webView.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
			// The cast needs the model's list to be an ArrayList at runtime, or it fails with a
			// ClassCastException.
			adapter = new AgendaAdapter(this.getActivity(), (ArrayList<Agenda>)model.getAgendas(), model.getThemeColor(),
					R.layout.category_listitem);
			listView = (DragSortListView) getListView();
			listView.setAdapter(adapter);

			listView.setDropListener(onDrop);
			listView.setRemoveListener(onRemove);

			// The controller receives the list's touch events and supplies the floating row during
			// drags, dragging by the arrow icon and removing by a click on the delete icon.
			controller = new DragSortController(listView);
			controller.setDragHandleId(R.id.ivArrow);
			controller.setClickRemoveId(R.id.ivDelete);
			// Removal starts off, and only edit mode turns on removal and sorting together.
			controller.setRemoveEnabled(false);
			if(isEditMode == true)
			{
				controller.setSortEnabled(true);
				listView.setDragEnabled(true);
				controller.setRemoveEnabled(true);
				controller.setDragInitMode(1);
			}

			controller.setRemoveMode(0);

			listView.setFloatViewManager(controller);
			listView.setOnTouchListener(controller);
			listView.setLongClickable(true);
		}
		else 
		{
			getListView().setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			webView.loadData(model.getStrLabel().get("agenda_placeholder"), "text/html", null);
		}
	}
	private void showAddAgendaPopup(final Activity context, View anchor)
	{
		int OFFSET_X = 0;
		int OFFSET_Y = 10;

		LayoutInflater layoutInflater 
		= (LayoutInflater)context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View layout = layoutInflater.inflate(R.layout.agenda_new_popup, null);
		newAgendaPopUp = new PopupWindow(context);
		newAgendaPopUp.setContentView(layout);

		newAgendaPopUp.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		newAgendaPopUp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup lets the title field take keyboard input and closes when the user
		// touches outside it.
		newAgendaPopUp.setFocusable(true);

		newAgendaPopUp.showAsDropDown(anchor, OFFSET_X, OFFSET_Y);

		Button add = (Button)layout.findViewById(R.id.add);
		if(model != null){
			add.setText(model.getStrLabel().get("addButton"));
		}

		final EditText etAgendaTitle = (EditText)layout.findViewById(R.id.etAgendaTitle);
		if(model != null){
			etAgendaTitle.setHint(model.getStrLabel().get("agendaNamePlaceholder"));
		}



		add.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
					// An empty title is ignored and the popup stays open; a non-empty one is
					// passed to the listener, if one is set, and the popup is dismissed either
					// way.
					if (etAgendaTitle.getText().length() > 0)
					{
						if(viewListener !=  null)
						{
							viewListener.onAgendaAdded(String.valueOf(etAgendaTitle.getText()));
						}						
						newAgendaPopUp.dismiss();                		
					}															
			}
		});
	}
	/**
	 * Reports a completed drag as the agenda at its old position plus its new index; a drop at the
	 * same position is ignored, and the adapter is not reordered here.
	 */
	private DragSortListView.DropListener onDrop =
			new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				Agenda item = adapter.getItem(from);
				viewListener.onAgendaSortOrderChanged(item, to);
			}
		}
	};

	/**
	 * Implemented by the host to perform the actual add, delete, reorder and select operations
	 * that this fragment only reports.
	 */
	public interface ViewListener{
		public void onAgendaAdded(String title);
		public void onAgendaDeleted(Agenda agenda);
		public void onAgendaSortOrderChanged(Agenda agenda, int position);
		public void onAgendaSelected(Agenda agenda);
		 

	}

	public void setViewListener(ViewListener viewListener){
		this.viewListener = viewListener;
	}

	/**
	 * Keeps the list and placeholder in step with the model whenever it signals
	 * "agendaListChanged".
	 */
	private EventListener modelChangeListener = new EventListener(){
		@Override
		public void onEvent(Event event) {
			// Changes that arrive while the fragment has no view are ignored.
			if(getView() == null){
				return;
			}
			// If the list started out empty, no adapter exists yet, and initializeListView creates
			// one only when agendas are now present.
			if(adapter == null){
				initializeListView();
			}
			WebView webView = (WebView) getView().findViewById(R.id.webView);
			if ((model != null) && (model.getAgendas() != null) && (model.getAgendas().size() > 0))
			{
				adapter.setAgendas((ArrayList<Agenda>)model.getAgendas());
				adapter.notifyDataSetChanged();
				webView.setVisibility(View.GONE);
				getListView().setVisibility(View.VISIBLE);
			} else {
				webView.setVisibility(View.VISIBLE);
				getListView().setVisibility(View.GONE);
				// An empty list shows the placeholder for whichever tab is active, as recorded in
				// init.
				if(init)
				{
				   webView.loadData(model.getStrLabel().get("agenda_placeholder"), "text/html", null);
				}
				else
				{
					webView.loadData(model.getStrLabel().get("share_placeholder"), "text/html", null);
				}
			}           

		}
	};
	private DragSortListView.RemoveListener onRemove =
			new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// A click on a row's delete icon is reported as the agenda at that position; nothing
			// is removed from the adapter here.
			viewListener.onAgendaDeleted(adapter.getItem(which));            
		}
	};

	/**
	 * Shows the share result in a dialog titled with the share label; its one button has an empty
	 * handler, so pressing it just closes the dialog.
	 */
	public void onShareAgendaComplete(String message, Activity agendaActivity)
	{
		if(model != null){
			AlertDialog.Builder builder = new AlertDialog.Builder(agendaActivity);
			builder.setTitle(model.getStrLabel().get("shareButton"));
			builder.setMessage(message);

			// Set up the buttons
			builder.setNegativeButton(model.getStrLabel().get("share_agenda_prompt_button"), new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
				}
			});

			final AlertDialog dialog = builder.create();
			dialog.show();
		}


	}
	public void setActivity(AgendaActivity activity) {

		this.agendaActivity = activity;
	}
}
