/*
 * Shows the home screen's theme pane. onCreateView inflates theme_image and sizes it with
 * LinearLayout weights that complement those of HomeCategoryFragment, and onActivityCreated then
 * fills it from a HomeThemeImageModel. Filling loads the model's image file into an ImageView and
 * formats template.html with the model's theme color, image URL, title and text before loading the
 * result into a WebView. The model must be set through setModel before onActivityCreated, since it
 * is read only then; with a null model the pane stays as inflated.
 */
package com.valnotix.adr.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.valnotix.adr.R;
import com.valnotix.adr.models.HomeThemeImageModel;
import com.valnotix.adr.util.Utility;

import java.io.File;

/**
 * A simple {@link Fragment} subclass.
 * 
 */
public class HomeThemeImageFragment extends Fragment {

	private final static String TAG = "com.valnotix.appdataroom"; // for logcat filtering

	/**
	 * Looked up in populateTemplate rather than onCreateView, so these stay null until the first
	 * bind with a model.
	 */
	private ImageView ivThemeImage;

	private WebView wvWebView; // To Display
								// template.html
	private HomeThemeImageModel model;

	/**
	 * The framework re-creates fragments through this constructor, and the model is not saved in
	 * state, so after re-creation it is null unless setModel is called again.
	 */
	public HomeThemeImageFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup mRootView;
		inflater.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = (ViewGroup) inflater.inflate(R.layout.theme_image,
				container, false);

		// Width 0 and weight 0 give this pane no space, since for these flags the category pane
		// shows the theme image itself.
		if (getResources().getBoolean(R.bool.forToro)
				|| getResources().getBoolean(R.bool.forFGWilson)
				|| getResources().getBoolean(R.bool.forPolaris)) {
			/*
			 * ***********************************************
			 * HomeThemeImageFragment in home page , no need to set width for
			 * Left side view Width is 0 , weight is 0
			 * ***********************************************
			 */
			mRootView.setLayoutParams(
					new LinearLayout.LayoutParams(0,
							ViewGroup.LayoutParams.MATCH_PARENT, 0));
		} else if (getResources().getBoolean(R.bool.forCaterpillar)
				|| getResources().getBoolean(R.bool.forPerkins)) {
			/*
			 * ***********************************************
			 * HomeThemeImageFragment in home page, weight is 60
			 * ***********************************************
			 */
			int orientation = this.getResources().getConfiguration().orientation;
			// Weight 60 complements 40 in HomeCategoryFragment; landscape splits the width,
			// portrait splits the height.
			if (orientation == this.getResources().getConfiguration().ORIENTATION_LANDSCAPE) {

				mRootView
						.setLayoutParams(
								new LinearLayout.LayoutParams(
										0,
										ViewGroup.LayoutParams.MATCH_PARENT,
										60.0f));
			} else {
				mRootView
						.setLayoutParams(
								new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										0,
										60.0f));
			}

		} else if (getResources().getBoolean(R.bool.forQnet)) {
			/*
			 * ***********************************************
			 * HomeThemeImageFragment in home page, weight is 70
			 * ***********************************************
			 */
			int orientation = this.getResources().getConfiguration().orientation;
			// Weight 70 complements 30 in HomeCategoryFragment for this flag.
			if (orientation == this.getResources().getConfiguration().ORIENTATION_LANDSCAPE) {

				mRootView
						.setLayoutParams(
								new LinearLayout.LayoutParams(
										0,
										ViewGroup.LayoutParams.MATCH_PARENT,
										70.0f));
			} else {
				mRootView
						.setLayoutParams(
								new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										0,
										70.0f));
			}

		} else if (getResources().getBoolean(R.bool.forSolar)) {
			/*
			 * ***********************************************
			 * HomeThemeImageFragment in home page, weight is 65
			 * ***********************************************
			 */
			int orientation = this.getResources().getConfiguration().orientation;
			// Weight 65 complements 35 in HomeCategoryFragment for this flag.
			if (orientation == this.getResources().getConfiguration().ORIENTATION_LANDSCAPE) {

				mRootView
						.setLayoutParams(
								new LinearLayout.LayoutParams(
										0,
										ViewGroup.LayoutParams.MATCH_PARENT,
										65.0f));
			} else {
				mRootView
						.setLayoutParams(
								new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										0,
										65.0f));
			}

		} else {

			if (this.getResources().getConfiguration().orientation == this
					.getResources().getConfiguration().ORIENTATION_PORTRAIT) {
				/*
				 * ***********************************************
				 * portrait home page using list view
				 * ***********************************************
				 */
				DisplayMetrics metrics = getActivity().getResources()
						.getDisplayMetrics();
				// Same dp test as HomeCategoryFragment: below 361 dp the pane stacks at full
				// width, otherwise it sits beside the list with weight 60.
				float Dwidth = metrics.widthPixels / metrics.density;
				if (Dwidth < 361.0f) {
					mRootView.setLayoutParams(
							new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									0, 60.0f));
				} else {
					mRootView
							.setLayoutParams(
									new LinearLayout.LayoutParams(
											0,
											ViewGroup.LayoutParams.MATCH_PARENT,
											60.0f));
				}
			} else {
				/*
				 * ***********************************************
				 * landscape_listview_home in home page using list view
				 * ***********************************************
				 */
				mRootView.setLayoutParams(
						new LinearLayout.LayoutParams(0,
								ViewGroup.LayoutParams.MATCH_PARENT, 60.0f));
			}
		}

		return mRootView;
	}

	public HomeThemeImageModel getModel() {
		return model;
	}

	public void setModel(HomeThemeImageModel model) {
		this.model = model;
	}

	/**
	 * This method binds model data to the UI.
	 */
	private void bind() {

		// A null model skips populateTemplate, leaving the image and WebView empty.
		if (model != null) {
			populateTemplate();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so getView() inside populateTemplate is non-null.
		bind();
		
		
	}

	/**
	 * This method populate template
	 */
	private void populateTemplate() {

		ivThemeImage = (ImageView) getView().findViewById(R.id.ivThemeImage);
		if (model != null && model.getThemeImagePath() != null
				&& ivThemeImage != null) {

			// Arguments are height then width, so this branch yields a 768 wide by 1024 tall image
			// and the other branch 1024 wide by 768 tall.
			if (getResources().getBoolean(R.bool.forGraco)) {
				loadBitmap(model.getThemeImagePath(), ivThemeImage,
						1024, 768);
			} else {
				loadBitmap(model.getThemeImagePath(), ivThemeImage,
						768, 1024);
			}

		}

		// Visibility comes from the showThemeImageView flag whether or not an image path was
		// loaded.
		if (getResources().getBoolean(R.bool.showThemeImageView)) {
			ivThemeImage.setVisibility(View.VISIBLE);
		} else {
			ivThemeImage.setVisibility(View.GONE);
		}

		// The template is a format string: its specifiers receive theme color, image URL, splash
		// title and splash text in that order. Any literal percent sign in it must be written %%
		// or String.format throws.
		String template = Utility.GetContentsOfAssetsFile("template.html");
		wvWebView = (WebView) getView().findViewById(R.id.wvWebView);
		// Set the data in the template and view it in a Web control
		String buff = String.format(template, model.getThemeColor(),
				model.getThemeImageUrl(), model.getSplashTitle(),
				model.getSplashText());

		if (wvWebView != null) {

			if (getResources().getBoolean(R.bool.forCaterpillar)
					|| getResources().getBoolean(R.bool.forFGWilson)
					|| getResources().getBoolean(R.bool.forPerkins)
					|| getResources().getBoolean(R.bool.forSolar)) {
				// A transparent background for these flags lets the pane's own background show
				// behind the HTML.
				wvWebView.setBackgroundColor(Color.TRANSPARENT);
			}

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

				wvWebView.loadDataWithBaseURL(
						"content://"
								+ getResources().getString(R.string.cpURL),
						buff, "text/html; charset=utf-8", "UTF-8", "");
			} else {
				wvWebView.loadDataWithBaseURL(null, buff, "text/html; charset=utf-8", "UTF-8", null);
			}
		}
	}

	/**
	 * Loads the bitmap at the given file path into the image view.
	 */
	void loadBitmap(String path, ImageView imageView, int height, int width) {

		Picasso.with(getActivity()).load(new File(path)).resize(width, height)
				.placeholder(R.drawable.thumbnail_placeholder).into(imageView);

	}

}
