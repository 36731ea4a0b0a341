/*
 * Shows a category list model either as a list of items or, when it has no items, as an HTML
 * placeholder, and styles the surrounding header and breadcrumb trail. setModel must be called
 * before the view is created, because onCreateView and onActivityCreated skip everything when the
 * model is null. onActivityCreated binds the model and then wires header taps. A model
 * "categoryListCategoryItemsChanged" event runs bind again while the view exists. Item clicks,
 * header taps and breadcrumb taps are passed to the host through ViewListener.
 */
package com.valnotix.adr.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnotix.adr.R;
import com.valnotix.adr.adapters.CategoryAdapter;
import com.valnotix.adr.adapters.LeadAdapter;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.events.Event;
import com.valnotix.adr.events.EventListener;
import com.valnotix.adr.models.CategoryListItem;
import com.valnotix.adr.models.CategoryListModel;
import com.valnotix.adr.util.Localizer;
import com.valnotix.adr.util.Utility;
import com.valnotix.adr.views.ButtonWithFont;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

public class CategoryFragment extends ListFragment {
    private static final String TAG = "com.valnotix.appdataroom";

    private CategoryListModel model;
    private ViewListener viewListener;
    /**
     * Breadcrumb TextViews that the last bind added to the tvPrev layout; they are removed at the
     * start of the next bind so that rebinding does not stack duplicate crumbs.
     */
    private List<View> crumbViews = new ArrayList<View>();

    /**
     * bind dereferences getView(), so a model change that arrives before the view exists or after
     * it is gone is ignored.
     */
    private EventListener categoryListModelChangedListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (getView() != null) {
                bind();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        inflater.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup mRootView;

        // Without a model no view is returned at all.
        if(model != null) {

            mRootView = (ViewGroup) inflater.inflate(R.layout.category_list, container, false);


            // A weight of 0 or 100 falls back to a fixed width weight of 33. Any other weight is
            // applied along height or width depending on the screen. The params are LinearLayout
            // ones, so they only take effect in a LinearLayout parent.
            if (model.getFragmentWeight() != 0 && model.getFragmentWeight() != 100) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
                    // density is a float, so this is a dp width. For example, 720 px at density
                    // 2.0 gives 360 dp, which is below 361, so the weight is applied to height.
                    // 1080 px at density 2.625 gives about 411 dp, so the weight goes to width.
                    if (metrics.widthPixels / metrics.density < 361) {

                        mRootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, model.getFragmentWeight()));
                    } else {
                        mRootView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, model.getFragmentWeight()));
                    }
                } else {
                    mRootView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, model.getFragmentWeight()));
                }
            } else {
                mRootView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, (float) 33));
            }



        } else {
            mRootView = null;
        }

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // bind must run first: it may hide ivBack, and addClickListeners reads ivBack's visibility
        // to decide whether the header text also acts as back.
        if(this.model != null) {
            this.bind();
            addClickListeners();
        }
    }

    /**
     * Header views are looked up in the whole activity, not only in this fragment's view.
     */
    private void addClickListeners() {
        final ImageView ivBack = (ImageView)getActivity().findViewById(R.id.ivBack);
        if(ivBack != null) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }

        final TextView tvHeaderText = (TextView)getActivity().findViewById(R.id.tvHeaderText);

        // The title text doubles as a back button only while the back arrow is visible.
        if(tvHeaderText != null && ivBack != null && ivBack.getVisibility() == View.VISIBLE) {
            tvHeaderText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }

        final ImageView ivHeaderPlus = (ImageView)getActivity().findViewById(R.id.ivHeaderPlus);
        if(ivHeaderPlus != null) {
            ivHeaderPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewListener.onHeaderPlusClicked(ivHeaderPlus);
                }
            });
        }

        Button btnRight = null;

        // When the resource flag is off, btnRight stays null, and the shared check below leaves it
        // alone.
        if (getResources().getBoolean(R.bool.enableBtnRight))
        {
            btnRight = (Button) getActivity().findViewById(R.id.btnRight);
            if(btnRight != null) {
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewListener.onHeaderRightClicked(view);
                    }
                });
            }
        }

        // A true "isShared" argument hides the plus icon and the right button, regardless of what
        // the model asks for.
        Bundle b = getArguments();
        if(b != null) {
            if(b.containsKey("isShared")) {
                // Bundle.get returns Object, so this cast unboxes a Boolean.
                boolean isShared = (boolean) b.get("isShared");

                if (isShared == true)
                {
                    ivHeaderPlus.setVisibility(View.GONE);
                    if(btnRight != null) {
                        btnRight.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The position is selected and checked before the default CategoryAdapter is told to
        // refresh. LeadAdapter gets no refresh call.
        getListView().setSelection(position);
        getListView().setItemChecked(position,true);
        if(model.isUseDefault()) {
            ((CategoryAdapter)getListAdapter()).notifyDataSetChanged();
        }

        Log.i(TAG, String.format("Category menu list item click position: %s", position));

        // The row object is cast to CategoryListItem, so both adapters must hand out
        // CategoryListItem rows.
        this.viewListener.onMenuItemChanged((CategoryListItem) getListView().getItemAtPosition(position));
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public CategoryListModel getModel() {
        return this.model;
    }

    /**
     * Registers for the model's item-change event, which later runs bind again.
     */
    public void setModel(CategoryListModel model) {
        this.model = model;

        this.model.addListener("categoryListCategoryItemsChanged", this.categoryListModelChangedListener);
    }

    /**
     * Each call builds a fresh adapter, rebuilds the breadcrumb trail and restyles the header from
     * the current model.
     */
    private void bind() {
        if(this.model != null) {
            WebView webView = (WebView)getView().findViewById(R.id.webView);

            // A null or empty item list shows the WebView placeholder instead of the list.
            if(model.getCategoryItems() != null && model.getCategoryItems().size() > 0) {
                webView.setVisibility(View.GONE);
                getListView().setVisibility(View.VISIBLE);

                ListAdapter adapter;

                if(model.isUseDefault()) {
                    adapter = new CategoryAdapter(getActivity(), model.getCategoryItems(), model.getCategoryListItemResource(), model.getThemeColor(), true);
                } else {
                    adapter = new LeadAdapter(getActivity(), model.getCategoryItems(), model.getThemeColor());
                }

                setListAdapter(adapter);
            } else {
                getListView().setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

                // The model's own placeholder HTML wins. Otherwise the localized empty-category
                // HTML is used.
                if(model.getPlaceholderHTML() != null && !model.getPlaceholderHTML().isEmpty()) {
                    webView.loadData(model.getPlaceholderHTML(), "text/html", null);
                } else {
                    webView.loadData(Localizer.Localize(Localizer.Keys.EmptyCategoryPlaceholderHtml), "text/html", null);
                }
            }

            final TextView tvHeaderText = (TextView)getView().findViewById(R.id.tvHeaderText);

            if (getResources().getBoolean(R.bool.enableBreadCrumb))
            {
                final TextView tvPrev = (TextView)getView().findViewById(R.id.tvPrevOriginal);

                // The root crumb is the selected content group's name followed by " > ".
                tvPrev.setText(DatabaseManager.getInstance().getSession().getSelectedAccount().getSelectedContentGroup().getName() + " > ");

                // For a category ID of -1 or less, the trail is not rebuilt and tvPrev's
                // visibility is not changed here.
                if (model.getCategoryID() > -1)
                {
                    RelativeLayout tvPrevMain = (RelativeLayout)getActivity().findViewById(R.id.tvPrev);
                    tvPrevMain.setVisibility(View.VISIBLE);
                    tvPrev.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewListener.breadCrumbPressed(tvPrev.getId());
                        }
                    });

                    Category cat;
                    // Crumbs are placed in the order they are removed from the queue, each to the
                    // right of the one before.
                    Queue<Category> parentCats = Utility.formText(model.getCategoryID());
                    // The stack never holds more than one view, the previous crumb, which is
                    // popped to anchor the next one.
                    Stack<TextView> tvs = (Stack<TextView>) new Stack();
                    int counter = 0;

                    for (View oldCrumb : crumbViews) {
                        tvPrevMain.removeView(oldCrumb);
                    }
                    crumbViews.clear();

                    while (parentCats != null && parentCats.size() != 0)
                    {
                        cat = parentCats.remove();
                        final TextView tv = new TextView(getActivity().getApplicationContext());

                        tv.setText(cat.getName() + " > ");
                        tv.setTextColor(getResources().getColor(R.color.lightGray));
                        // The category ID does two jobs: it anchors the next crumb's RIGHT_OF
                        // rule, and it is the value passed to breadCrumbPressed. For example,
                        // categories with IDs 5 then 9 give crumb 5 to the right of tvPrevOriginal
                        // and crumb 9 to the right of view 5.
                        tv.setId(cat.getId());

                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewListener.breadCrumbPressed(tv.getId());
                            }
                        });

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);



                        if (counter ==0) //First one we can add off of
                            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tvPrevOriginal);
                        else
                        {
                            TextView lastTV = tvs.pop();
                            layoutParams.addRule(RelativeLayout.RIGHT_OF,lastTV.getId());
                        }

                        tvs.add(tv);

                        tv.setLayoutParams(layoutParams);

                        counter++;
                        tvPrevMain.addView(tv);
                        crumbViews.add(tv);

                    }
                }
            }


            // The breadcrumb TextViews above are created with the application context rather than
            // the activity.
            tvHeaderText.setText(model.getParentCategoryName());
            String mThemeColor = model.getThemeColor();

            // When separateColor is set, the resource header color replaces the model's theme
            // color for all of the tinting below.
            if (getResources().getBoolean(R.bool.separateColor))
            {
                mThemeColor = getResources().getString(R.string.headerColor);
            }



            RelativeLayout header = (RelativeLayout) getView().findViewById(R.id.header);
            // The color must be six hex digits without '#'. For "336699", parseInt gives 0x336699,
            // and subtracting 0x1000000 wraps the int to 0xFF336699, which is fully opaque. Text
            // that is not hex, or eight digits such as "FF336699" (which exceeds int range), makes
            // parseInt throw NumberFormatException.
            header.setBackgroundColor(Integer.parseInt(mThemeColor,16) - 0x1000000);

            ImageView ivBack = (ImageView)getActivity().findViewById(R.id.ivBack);
            ImageView ivHeaderPlus = (ImageView)getActivity().findViewById(R.id.ivHeaderPlus);

            if (getResources().getBoolean(R.bool.enableBtnRight))
            {
                // The right button must be a ButtonWithFont for this cast to succeed.
                ButtonWithFont btnRight = (ButtonWithFont) getActivity().findViewById(R.id.btnRight);

                Utility.TintButtonBackgroundImage(btnRight,mThemeColor);


                if (!model.isShowHeaderRight())
                {
                    btnRight.setVisibility(View.GONE);
                } else
                {
                    btnRight.setVisibility(View.VISIBLE);


                    btnRight.setText(model.getHeaderRightString());
                    btnRight.setTextColor(Utility.GetTextColor(mThemeColor));
                }
            }

            tvHeaderText.setTextColor(Utility.GetTextColor(mThemeColor));

            Utility.TintImageView(ivBack,mThemeColor);
            Utility.TintImageView(ivHeaderPlus,mThemeColor);

            // These checks only hide views and never make them visible again, so a view hidden by
            // one bind stays hidden after later binds.
            if(!model.getShowHeader()){
                header.setVisibility(View.GONE);
            }

            if(!model.getShowBackImage()){
                ivBack.setVisibility(View.GONE);
            }

            if(!model.isShowHeaderPlus()){
                ivHeaderPlus.setVisibility(View.GONE);
            }

            // The group title and its arrow are hidden only when the resource flag is on and the
            // model turns the title off.
            if(getResources().getBoolean(R.bool.showHeaderandFooter)) {
                TextView gHeader = (TextView) getView().findViewById(R.id.gHeader);
                ImageView downArray = (ImageView) getView().findViewById(R.id.downArrow);
                if(!model.isShowTitle()) {
                    gHeader.setVisibility(View.GONE);
                    downArray.setVisibility(View.GONE);
                }
            }

            // Borders are made visible only when both the resource flag and the model allow them.
            // They are never hidden here.
            if (getResources().getBoolean(R.bool.enableBorders))
            {
                if (model.isShowBorders()) {
                    View topBorder =getView().findViewById(R.id.vTopBorder);
                    View leftBorder =getView().findViewById(R.id.vLeftBorder);

                    topBorder.setVisibility(View.VISIBLE);
                    leftBorder.setVisibility(View.VISIBLE);
                }
            }

            getListView().setDividerHeight(model.getDividerHeight());
        }
    }

    /**
     * Implemented by the host to receive list selections, header plus and right-button taps, and
     * breadcrumb taps; a breadcrumb tap passes its category ID, or tvPrevOriginal's view ID for
     * the root crumb.
     */
    public interface ViewListener {
        void onMenuItemChanged(CategoryListItem item);
        void onHeaderPlusClicked(ImageView ivHeaderPlus);
        void breadCrumbPressed(int id);
        void onHeaderRightClicked(View btnRight);
    }
}
