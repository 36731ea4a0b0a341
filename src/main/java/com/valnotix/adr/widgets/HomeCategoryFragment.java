/*
 * Builds the home screen's category pane. onCreateView inflates category_list and sizes it with
 * LinearLayout params chosen by resource flags, orientation and screen width in dp.
 * onActivityCreated then binds the model and applies flag-specific divider, padding, background
 * and width settings. The CategoryListModel must be set through setModel before onActivityCreated,
 * because bind reads it only then and nothing rebinds it later. When the model has items, they
 * fill a CategoryAdapter list; otherwise the list is hidden and a WebView shows placeholder HTML.
 * The ViewListener is told when a category is displayed and when a row is clicked.
 */
package com.valnotix.adr.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valnotix.adr.R;
import com.valnotix.adr.activities.HomeActivity;
import com.valnotix.adr.adapters.CategoryAdapter;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.models.CategoryListItem;
import com.valnotix.adr.models.CategoryListModel;
import com.valnotix.adr.util.CacheManager;
import com.valnotix.adr.util.Localizer;
import com.valnotix.adr.util.Utility;

import java.io.File;

/**
 * Fragment to show the category in a layout along with a placeholder page
 * (if the category has no items). Also shows the individual menu items which
 * are assigned to the category.
 */
public class HomeCategoryFragment extends ListFragment {

	/**
	 * Same tag value as HomeThemeImageFragment, so one logcat filter picks up both fragments.
	 */
	private final static String TAG = "com.valnotix.appdataroom"; // for logcat filtering

	/**
	 * Supplied by the host through setModel; when it is null, onCreateView sends no
	 * onCategoryDisplayed event and bind leaves the list and WebView as inflated.
	 */
	private CategoryListModel model;

	/**
	 * Declared final with value 0, so onSaveInstanceState always writes 0 under curChoice.
	 */
	final int mCurCheckPosition = 0;

	/**
	 * Dereferenced without a null check in onCreateView (when a model is set) and in
	 * onListItemClick, so setViewListener has to run before those calls.
	 */
	private ViewListener viewListener;

	/**
	 * Callbacks to the host: onCategoryDisplayed comes from onCreateView, onMenuItemChanged from
	 * onListItemClick.
	 */
	public interface ViewListener {
		/**
		 * This event is fired when the user clicks a menu item in the category
		 * pane.
		 * 
		 * @param listItem
		 *            the clicked item
		 */
		public void onMenuItemChanged(CategoryListItem listItem);

		/**
		 * Receives model.getParentCategory() each time onCreateView runs with a non-null model.
		 */
		public void onCategoryDisplayed(Category category);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i(TAG, "HomeCategoryFragment onCreateView");

		ViewGroup mRootView;

		// Get our view's primary view
		inflater.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = (ViewGroup) inflater.inflate(R.layout.category_list,
				container, false);

		int orientation;

		// screen width in dp
		DisplayMetrics metrics = getActivity().getResources()
				.getDisplayMetrics();
		// Converts pixels to dp; for example 720 px at density 2.0 gives 360 dp, which is under
		// the 361 threshold below and so counts as a narrow screen.
		float width = metrics.widthPixels / metrics.density;

		// Branches are tested in order and the first true flag decides the layout, so if several
		// flags were set the earlier branch wins.
		if (getResources().getBoolean(R.bool.forToro)
				|| getResources().getBoolean(R.bool.forFGWilson)
				|| getResources().getBoolean(R.bool.forPolaris)) {
			/*
			 * *********************************************** for category
			 * view (left) in list view home page
			 * ***********************************************
			 */
			if (width < 361.0f) {
				// Narrow screens get a fixed 100 px base width plus weight 100, while wider ones
				// start from width 0 and take their size only from the weight.
				mRootView.setLayoutParams(
						new LinearLayout.LayoutParams(100,
								ViewGroup.LayoutParams.MATCH_PARENT, 100.0f));

			} else {
				mRootView
						.setLayoutParams(
								new LinearLayout.LayoutParams(
										0,
										ViewGroup.LayoutParams.MATCH_PARENT, 100.0f));
			}

		} else if (getResources().getBoolean(R.bool.forCaterpillar)
				|| getResources().getBoolean(R.bool.forPerkins)) {
			/*
			 * *********************************************** // for category
			 * view (left) in list view home page
			 * ***********************************************
			 */
			orientation = this.getResources().getConfiguration().orientation;
			// Landscape places this pane beside its sibling with width 0 and weight 40; portrait
			// stacks it with height 0 and weight 40. HomeThemeImageFragment uses weight 60 for the
			// same flags, so in a shared parent this pane takes 40 of 100 parts.
			if (orientation == this.getResources().getConfiguration().ORIENTATION_LANDSCAPE) {

				mRootView.setLayoutParams(
						new LinearLayout.LayoutParams(
								0,
								ViewGroup.LayoutParams.MATCH_PARENT, 40.0f));
			} else {
				mRootView
						.setLayoutParams(
								new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										0,
										40.0f));
			}

		} else if (getResources().getBoolean(R.bool.forQnet)) {
			/*
			 * *********************************************** // for category
			 * view in home page
			 * ***********************************************
			 */
			orientation = this.getResources().getConfiguration().orientation;
			// Weight 30 pairs with weight 70 in HomeThemeImageFragment for the same flag, giving
			// this pane 30 percent when both sit in one parent.
			if (orientation == this.getResources().getConfiguration().ORIENTATION_LANDSCAPE) {

				mRootView.setLayoutParams(
						new LinearLayout.LayoutParams(
								0,
								ViewGroup.LayoutParams.MATCH_PARENT, 30.0f));
			} else {
				mRootView
						.setLayoutParams(
								new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										0,
										30.0f));
			}
		} else if (getResources().getBoolean(R.bool.forSolar)) {
			/*
			 * *********************************************** // for category
			 * view in home page
			 * ***********************************************
			 */
			orientation = this.getResources().getConfiguration().orientation;
			// Weight 35 pairs with 65 in HomeThemeImageFragment for this flag.
			if (orientation == this.getResources().getConfiguration().ORIENTATION_LANDSCAPE) {

				mRootView.setLayoutParams(
						new LinearLayout.LayoutParams(
								0,
								ViewGroup.LayoutParams.MATCH_PARENT, 35.0f));
			} else {
				mRootView
						.setLayoutParams(
								new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										0,
										35.0f));
			}
		} else {
			orientation = this.getResources().getConfiguration().orientation;
			// Fallback: only a portrait screen narrower than 361 dp stacks the pane vertically at
			// full width; wider portrait screens and every landscape screen put it side by side
			// with weight 40.
			if (orientation == this.getResources().getConfiguration().ORIENTATION_PORTRAIT) {
				if (width < 361.0f) {
					/*
					 * *********************************************** // portrait
					 * page for category view in the list home page
					 * ***********************************************
					 */
					mRootView
							.setLayoutParams(
									new LinearLayout.LayoutParams(
											ViewGroup.LayoutParams.MATCH_PARENT,
											0,
											40.0f));
				} else {
					/*
					 * *********************************************** // portrait
					 * page for category view in the list home page
					 * ***********************************************
					 */
					mRootView
							.setLayoutParams(
									new LinearLayout.LayoutParams(
											0,
											ViewGroup.LayoutParams.MATCH_PARENT,
											40.0f));
				}

			} else {
				/*
				 * *********************************************** //landscape
				 * page for category view in the list home page
				 * ***********************************************
				 */
				mRootView.setLayoutParams(
						new LinearLayout.LayoutParams(
								0,
								ViewGroup.LayoutParams.MATCH_PARENT, 40.0f));
			}
		}

		// This check is separate from the sizing chain above, so the black background applies in
		// either orientation.
		if (getResources().getBoolean(R.bool.forCaterpillar)) {
			mRootView.setBackgroundColor(Color.BLACK);
		}

		// Inform others that a category is being displayed to allow them to
		// update themselves appropriately (if necessary).
		if (model != null) {
			// Fires before the list is bound in onActivityCreated, so the listener learns of the
			// category before its items appear.
			viewListener.onCategoryDisplayed(model.getParentCategory());
		}

		/*
		 * for Graco, Need to set the special header
		 */
		if (getResources().getBoolean(R.bool.forGraco)) {
			// Transparent background plus a header filled with the selected content group name
			// from CacheManager's current session, passed through
			// Utility.trimTextInSquareBrackets.
			mRootView.setBackgroundColor(Color.TRANSPARENT);
			TextView tvHeader = (TextView) mRootView
					.findViewById(R.id.graco_homecategorylist_header);
			tvHeader.setText(Utility.trimTextInSquareBrackets(CacheManager
					.getInstance().getCurrentSession().getSelectedAccount()
					.getSelectedContentGroup().getName()));
			// The header is made visible only when the host is HomeActivity; in any other activity
			// it keeps the visibility set in the layout.
			if (getActivity() instanceof HomeActivity) {
				tvHeader.setVisibility(View.VISIBLE);

			}

		}

		return mRootView;
	}

	/**
	 * Set the event listener
	 * 
	 * @param viewListener
	 *            the listener to notify
	 */
	public void setViewListener(ViewListener viewListener) {
		this.viewListener = viewListener;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores mCurCheckPosition under curChoice; nothing in this class reads it back.
		outState.putInt("curChoice", mCurCheckPosition);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// The row is selected and checked, and the adapter is then notified so it can redraw the
		// rows with the new checked state before the listener is told.
		getListView().setSelection(position);
		getListView().setItemChecked(position, true);
		((CategoryAdapter) getListAdapter()).notifyDataSetChanged();
		Log.i(TAG,
				String.format("Category menu list item click position: %s",
						position));

		// The item at the clicked position is cast to CategoryListItem and handed to the listener;
		// the cast relies on the adapter built in bind returning such items.
		viewListener.onMenuItemChanged((CategoryListItem) getListView()
				.getItemAtPosition(position));

	}

	public CategoryListModel getModel() {
		return model;
	}

	public void setModel(CategoryListModel model) {
		this.model = model;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// bind needs getView(), which is available here because onActivityCreated runs after
		// onCreateView has returned the root view.
		bind();
		// The header row from the layout is hidden for every flag before the flag-specific styling
		// below.
		RelativeLayout rl = (RelativeLayout) getView().findViewById(R.id.header);
		rl.setVisibility(RelativeLayout.GONE);
	
		
		// Flags are tested in order and only the first true branch applies; the final else gives a
		// 2 px divider.
		if (getResources().getBoolean(R.bool.forGraco)) {
			getListView().setDividerHeight(1);
			getListView().setPadding(40, 0, 20, 0);
		}

		else if (getResources().getBoolean(R.bool.forToro)
				|| getResources().getBoolean(R.bool.forPolaris)) {

			/*
			 * *********************************************** //for category
			 * view divider ***********************************************
			 */
			getListView().setDividerHeight(3);
			// The title here comes from DatabaseManager's session rather than CacheManager's,
			// unlike the header set in onCreateView.
			if (getResources().getBoolean(R.bool.forToro)) {
				/*
				 * ***********************************************
				 * header title in home page
				 * ***********************************************
				 */
				TextView textViewTitle = (TextView) getView().findViewById(
						R.id.gHeader);
				textViewTitle.setText(DatabaseManager.getInstance()
						.getSession().getSelectedAccount()
						.getSelectedContentGroup().getName());
				textViewTitle.setPadding(10, 0, 0, 0);
			}

			/*
			 * ***********************************************
			 * category(left) view width in home page
			 * ***********************************************
			 */
			View view_instance = (View) getView().findViewById(R.id.linID);
			DisplayMetrics metrics = getActivity().getResources()
					.getDisplayMetrics();

			int width = 0;
			float Dwidth = metrics.widthPixels / metrics.density;
			int orientation = this.getResources().getConfiguration().orientation;
			if (orientation == this.getResources().getConfiguration().ORIENTATION_PORTRAIT) {
				// Narrow portrait screens (under 361 dp) give the pane the full pixel width.
				if (Dwidth < 361.0f) {
					width = metrics.widthPixels;

				} else {
					// Each division truncates: 1200 px gives 600 + 300 = 900 px, three quarters of
					// the screen, and 1202 px gives 601 + 300 = 901.
					width = (metrics.widthPixels / 2) + (metrics.widthPixels / 4);
				}

			} else {
				// Landscape uses half the pixel width; for example 1920 px gives 960 px.
				width = metrics.widthPixels / 2;
			}
			// The width is written straight into linID's existing layout params, in pixels, not
			// dp.
			view_instance.getLayoutParams().width = width;
		} else if (getResources().getBoolean(R.bool.forCaterpillar)
				|| getResources().getBoolean(R.bool.forSolar)) {
			super.onActivityCreated(savedInstanceState);

			bind();
			getListView().setDividerHeight(2);
			getListView().setPadding(40, 40, 40, 0);
			getListView().setDivider(
					new ColorDrawable(getResources().getColor(
							R.color.homecategorylist_divider)));

			// Setting the height after setDivider matters because setDivider resets the divider
			// height from the drawable's intrinsic height, which a ColorDrawable lacks; this also
			// overrides the 2 set above.
			getListView().setDividerHeight(3);

			((RelativeLayout) getView().findViewById(R.id.categorylist_layout)).setBackgroundColor(
					Color.BLACK);

		}

		else if (getResources().getBoolean(R.bool.forQnet)) {

			/*
			 * *********************************************** //for category
			 * view divider ***********************************************
			 */
			getListView().setDividerHeight(10);
			/*
			 * *********************************************** //for category
			 * view (left) in list view home page
			 * ***********************************************
			 */
			getListView().setPadding(0, 40, 0, 0);

			RelativeLayout rltmp = (RelativeLayout) getView().findViewById(
					R.id.categorylist_layout);
			// Replaces the layout background with a drawable for this flag, after the list gets 40
			// px top padding and 10 px dividers.
			rltmp.setBackgroundResource(R.drawable.cat_home_category_bg);

		}

		else if (getResources().getBoolean(R.bool.forFGWilson)) {

			/*
			 * *********************************************** //For fgwilson
			 * all divider height required is 10 ,
			 */
			getListView().setDividerHeight(10);
			getListView().setPadding(0, 40, 0, 0);
			// The cast requires the list view to sit inside a RelativeLayout in category_list; its
			// width is then forced to 550 px.
			android.widget.RelativeLayout.LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) getListView()
					.getLayoutParams();
			rlp.width = 550;

		} else if (getResources().getBoolean(R.bool.forPerkins)) {
			/*
			 * *********************************************** //For Perkins all
			 * divider height required is 10 ,
			 */
			getListView().setDividerHeight(10);
			getListView().setPadding(0, 40, 0, 0);
			RelativeLayout rltmp = (RelativeLayout) getView().findViewById(
					R.id.categorylist_layout);
			// Same padding and divider as the branch above, with this flag's own background
			// drawable.
			rltmp.setBackgroundResource(R.drawable.perkins_home_category_bg);

		} else {
			getListView().setDividerHeight(2); // default
		}
	}

	/**
	 * Binds data in the model to the view elements.
	 */
	private void bind() {
		// The layout holds both a list and a WebView; exactly one is made visible, depending on
		// whether the model has items.
		WebView webView = (WebView) getView().findViewById(R.id.webView);

		if (model != null) {
			if (model.getCategoryItems() != null
					&& model.getCategoryItems().size() > 0) {
				webView.setVisibility(View.GONE);
				getListView().setVisibility(View.VISIBLE);

				// A new adapter is created on each call, replacing any earlier one, with the
				// model's items and theme color.
				CategoryAdapter categoryAdapter = new CategoryAdapter(
						getActivity(), model.getCategoryItems(),
						R.layout.homecategory_listitem,
						model.getThemeColor(),

						false, true);
				setListAdapter(categoryAdapter);
				// Only these three flags show a theme image inside the category pane; for them
				// HomeThemeImageFragment takes weight 0.
				if (getResources().getBoolean(R.bool.forToro)
						|| getResources().getBoolean(R.bool.forFGWilson)
						|| getResources().getBoolean(R.bool.forPolaris)) {
					ImageView ivThemeImage = (ImageView) getView()
							.findViewById(R.id.ivCategoryBackgroundImage);

					if (model != null && model.getThemeImagePath() != null
							&& ivThemeImage != null) {
						// Passed as height 768 and width 1024, so loadBitmap resizes the image to
						// 1024 wide by 768 tall.
						loadBitmap(model.getThemeImagePath(), ivThemeImage,
								768,
								1024);
					}
					// Visibility follows the showThemeImageView resource flag even when no image
					// path was loaded.
					if (getResources().getBoolean(R.bool.showThemeImageView)) {
						ivThemeImage.setVisibility(View.VISIBLE);

					} else {
						ivThemeImage.setVisibility(View.GONE);
					}

				}
			} else {
				getListView().setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);

				// A null or empty placeholder falls back to the localized
				// EmptyCategoryPlaceholderHtml text.
				if (model.getPlaceholderHTML() != null
						&& !model.getPlaceholderHTML().isEmpty()) {
					webView.loadData(model.getPlaceholderHTML(), "text/html",
							null);
				} else {
					webView.loadData(
							Localizer.Localize(Localizer.Keys.EmptyCategoryPlaceholderHtml),
							"text/html", null);
				}
			}

			// The model's left margin is applied in both the list and placeholder cases, except
			// for two flags; the cast requires the list's parent to be a RelativeLayout.
			if (!getResources().getBoolean(R.bool.forToro)
					&& !getResources().getBoolean(R.bool.forPolaris)) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getListView()
						.getLayoutParams();
				lp.setMargins(model.getLeftMargin(), 0, 0, 0);
			}
		}

	}

	/**
	 * Loads the bitmap at the given file path into the image view.
	 */
	void loadBitmap(String path, ImageView imageView, int height, int width) {

		// Picasso reads the file, scales it to width by height (the reverse of this method's
		// parameter order) and shows thumbnail_placeholder until the image is ready.
		Picasso.with(getActivity()).load(new File(path)).resize(width, height)
				.placeholder(R.drawable.thumbnail_placeholder).into(imageView);

	}

}
