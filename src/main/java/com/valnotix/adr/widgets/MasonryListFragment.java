/*
 * Shows a category's media as a list, or an HTML placeholder when there is none, under a
 * configurable header driven by a ContentListModel. setModel subscribes to the model's
 * "contentListMediaChanged" event, so each such change re-runs bind, which rebuilds the list
 * adapter and restyles the header. onCreateView sizes the root by the model's fragment weight for
 * use inside a LinearLayout. onActivityCreated binds the model and then wires header clicks to the
 * ViewListener.
 */
package com.valnotix.adr.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnotix.adr.R;
import com.valnotix.adr.adapters.MasonryListAdapter;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.events.Event;
import com.valnotix.adr.events.EventListener;
import com.valnotix.adr.models.ContentListModel;
import com.valnotix.adr.util.Localizer;
import com.valnotix.adr.util.Utility;
import com.valnotix.adr.util.enums.MediaMenuItems;

public class MasonryListFragment extends ListFragment {
    private static final String TAG = "com.valnotix.appdataroom";

    private ViewListener viewListener;
    private ContentListModel model;

    public MasonryListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        inflater.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup mRootView = (ViewGroup) inflater.inflate(R.layout.masonry_list,
                container, false);
        // Weights of 0 and 100 leave the inflated layout params untouched; any other weight shares
        // the parent LinearLayout with sibling views. The model must be set before the view is
        // created for this to apply.
        if (this.model != null && this.model.getFragmentWeight() != 0.0f && this.model.getFragmentWeight() != 100.0f) {
            int orientation = this.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
                float dpWidth = metrics.widthPixels / metrics.density;
                // Portrait screens under 361 dp split height instead of width, using MATCH_PARENT
                // width and zero height so the weight decides the height. Wider portrait screens
                // and all landscape screens split width.
                if (dpWidth < 361) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, this.model.getFragmentWeight());
                    mRootView.setLayoutParams(params);
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, this.model.getFragmentWeight());
                    mRootView.setLayoutParams(params);
                }
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, this.model.getFragmentWeight());
                mRootView.setLayoutParams(params);
            }
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bind runs first because addClickListeners checks the back image's visibility, which bind
        // may already have set to GONE.
        this.bind();
        this.addClickListeners();
    }

    private void addClickListeners() {
        Activity act = getActivity();

        ImageView ivBack = (ImageView) act.findViewById(R.id.ivBack);

        if (ivBack != null) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }

        TextView tvHeaderText = (TextView) act.findViewById(R.id.tvHeaderText);
        // The title acts as a back button only while the back image is visible, so hiding the back
        // image also drops this click action.
        if (tvHeaderText != null && ivBack != null && ivBack.getVisibility() == View.VISIBLE) {
            tvHeaderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }

        // Unlike the back image and the title, the plus image and the side buttons are looked up
        // in this fragment's own view.
        ImageView ivHeaderPlus = (ImageView) this.getView().findViewById(R.id.ivHeaderPlus);
        if (ivHeaderPlus != null) {
            ivHeaderPlus.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    viewListener.onHeaderPlusClicked();
                }
            });
        }

        Button btnRight = null;
        if (this.getResources().getBoolean(R.bool.enableBtnRight)) {
            btnRight = (Button) this.getView().findViewById(R.id.btnRight);

            if (btnRight != null) {

                btnRight.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        viewListener.onHeaderButtonRightClicked(v);
                    }
                });
            }
        }

        Button btnLeft = (Button) this.getView().findViewById(R.id.btnLeft);
        if (btnLeft != null) {
            btnLeft.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    viewListener.onHeaderButtonLeftClicked();
                }
            });
        }

        // Hide the header right button and the header plus button
        // if this category is a shared category
        Bundle extras = this.getArguments();
        // Runs after bind, so for a shared category it overrides bind's visibility for the plus
        // image and the right button. With no isShared key, or a false value, nothing changes.
        if (extras != null) {
            if (extras.containsKey("isShared")
                    && (Boolean) extras.get("isShared") == true) {
                ivHeaderPlus.setVisibility(View.GONE);

                if (btnRight != null) {
                    btnRight.setVisibility(View.GONE);
                }
            }
        }

    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public ContentListModel getModel() {
        return model;
    }

    /**
     * Kept in a field so that the same listener object is the one registered with the model.
     */
    private EventListener contentModelChangedListener = new EventListener() {
        @Override
        public void onEvent(Event e) {
            // this happens when the model state changes, causing the
            // need to refresh the gui
            bind();
        }
    };

    /**
     * Expects a non-null model, which is dereferenced at once to register the listener. bind is
     * not called here, so the view refreshes on the next change event or in onActivityCreated.
     */
    public void setModel(ContentListModel model) {
        this.model = model;

        // listen to model change events so the screen is refreshed
        this.model.addListener("contentListMediaChanged", contentModelChangedListener);
    }

    // this should be called whenever the model changes
    private void bind() {
        // Does nothing without a model. It calls getView and getListView, so the view must already
        // exist.
        if (this.model != null) {
            WebView webView = (WebView) getView().findViewById(R.id.webView);

            // When there is any media, the list is shown and gets a new adapter built from the
            // model's category list, colors, weight, listener and excluded menu item. A null or
            // empty media list shows the web view instead.
            if (this.model.getMediaList() != null && this.model.getMediaList().size() > 0)
            {
                webView.setVisibility(View.GONE);
                getListView().setVisibility(View.VISIBLE);
                MasonryListAdapter adapter = new MasonryListAdapter(this.model.getCategoryList(),
                        getActivity(),
                        this.model.getThemeColor(),
                        this.model.isFollowUpShowX(),
                        this.model.getFragmentWeight(),
                        this.viewListener, this.model.getExcludedMediaMenuItem());
                this.setListAdapter(adapter);
            }
            else
            {
                this.getListView().setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

                // A model-supplied placeholder is used first; a null or empty one falls back to
                // the localized empty-category HTML.
                if (this.model.getPlaceholderHTML() != null && !this.model.getPlaceholderHTML().isEmpty()) {
                    webView.loadData(this.model.getPlaceholderHTML(), "text/html", null);
                } else {
                    webView.loadData(Localizer.Localize(Localizer.Keys.EmptyCategoryPlaceholderHtml), "text/html", null);
                }
            }

            TextView tvHeaderText = (TextView) this.getView().findViewById(R.id.tvHeaderText);
            tvHeaderText.setText(this.model.getParentCategoryName());

            String themeColor = this.model.getThemeColor();
            RelativeLayout header = (RelativeLayout) this.getView().findViewById(R.id.header);

            if (this.getResources().getBoolean(R.bool.separateColor) == true) {
                themeColor = this.getResources().getString(R.string.headerColor);
            }
            // The background is set only when the model's own theme color is non-empty, even if
            // separateColor has replaced themeColor above. Subtracting 2^24 adds full alpha, so
            // "336699" becomes 0xFF336699.
            if (this.model.getThemeColor() != null && this.model.getThemeColor().length() > 0) {
                header.setBackgroundColor(Integer.parseInt(themeColor, 16) - 16777216);
            }

            // optionally show or hide header components
            if (!this.model.getShowHeader()) {
                header.setVisibility(View.GONE);
            }

            // Like the header, each of these parts is only ever set to GONE here and never back to
            // VISIBLE, so a part hidden by one bind stays hidden after later model changes.
            ImageView ivBack = (ImageView) this.getView().findViewById(R.id.ivBack);
            if (!this.model.isShowBackImage()) {
                ivBack.setVisibility(View.GONE);
            }
            ImageView ivHeaderPlus = (ImageView) this.getView().findViewById(R.id.ivHeaderPlus);

            if (!this.model.isShowHeaderPlus()) {
                ivHeaderPlus.setVisibility(View.GONE);
            }

            Button btnRight = (Button) this.getView().findViewById(R.id.btnRight);
            if (!this.model.isShowButtonRight()) {
                btnRight.setVisibility(View.GONE);
            }
            // The button texts are set even when the buttons are hidden.
            btnRight.setText(this.model.getButtonRightText());

            Button btnLeft = (Button) this.getView().findViewById(R.id.btnLeft);
            if (!this.model.isShowButtonLeft()) {
                btnLeft.setVisibility(View.GONE);
            }
            btnLeft.setText(this.model.getButtonLeftText());

            tvHeaderText.setTextColor(Utility.GetTextColor(themeColor));

            Utility.TintImageView(ivBack, themeColor);
            Utility.TintImageView(ivHeaderPlus, themeColor);
            Utility.TintButtonBackgroundImage(btnRight, themeColor);
            Utility.TintButtonBackgroundImage(btnLeft, themeColor);

            btnLeft.setTextColor(Utility.GetTextColor(themeColor));
            btnRight.setTextColor(Utility.GetTextColor(themeColor));
        }
    }

    /**
     * Callbacks out of this fragment: the header ones are wired here, and the listener is also
     * passed to MasonryListAdapter.
     */
    public interface ViewListener {
        void onContentSelected(Media media);

        void onHeaderButtonRightClicked(View viewObj);

        void onHeaderButtonLeftClicked();

        void onHeaderPlusClicked();

        void onFollowUpSelected(Media media);

        void onMediaMenuItemClicked(MediaMenuItems item, Media media);
    }
}
