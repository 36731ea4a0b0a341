/*
 * Shows a content list as tiles inside a fragment, drawing its data from a ContentListModel that
 * must be set through setModel before the view is created. onCreateView picks a sub-category or
 * tile layout and sizes the root by the model's fragment weight. onActivityCreated then calls
 * bind, which fills the grid or RecyclerView, the placeholder WebView, the breadcrumb row and the
 * themed header, and afterwards wires the header clicks to the ViewListener. A
 * "contentListMediaChanged" event from the model runs bind again, so bind must be able to run many
 * times over the same views.
 */
package com.valnotix.adr.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnotix.adr.R;
import com.valnotix.adr.adapters.CategoryRecyclerAdapter;
import com.valnotix.adr.adapters.CategoryTileAdapter;
import com.valnotix.adr.adapters.GroupTileAdapter;
import com.valnotix.adr.adapters.MediaTileAdapter;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.events.Event;
import com.valnotix.adr.events.EventListener;
import com.valnotix.adr.models.ContentListModel;
import com.valnotix.adr.util.Localizer;
import com.valnotix.adr.util.Utility;
import com.valnotix.adr.util.enums.MediaMenuItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

public class ContentTilesFragment extends Fragment {
    private static final String TAG = "com.valnotix.appdataroom";

    /**
     * Set only through setModel; while it is null the fragment creates no view and binds nothing.
     */
    private ContentListModel model;

    /**
     * Replaced by a new adapter on each sub-category bind rather than reused.
     */
    CategoryRecyclerAdapter rcAdapter;

    /**
     * Kept so the next bind can remove the previous decoration before adding a new one; otherwise
     * each rebind would stack one more left offset on every tile.
     */
    private ViewItemDecoration itemDecoration;

    /**
     * Breadcrumb TextViews added by the last bind, removed on the next bind so a rebind does not
     * leave duplicate crumbs in the holder.
     */
    private List<TextView> crumbViews = new ArrayList<TextView>();

    /**
     * Registered in setModel, so every change event from the model rebuilds the whole view through
     * bind.
     */
    private EventListener contentModelChangedListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            bind();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // The service returned here is not stored; inflation below uses the supplied inflater.
        inflater.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup mRootView = null;
        // Without a model the method returns null, so setModel has to run before the fragment is
        // added.
        if (model != null) {
            if (model.isSubCategory()) {
                mRootView = (ViewGroup) inflater.inflate(R.layout.category_sublist, container, false);
            } else {
                mRootView = (ViewGroup) inflater.inflate(R.layout.media_tiles, container, false);
            }

            // A weight of 0 or 100 keeps the inflated layout params; any other weight makes the
            // root share its parent LinearLayout with other fragments.
            if (model.getFragmentWeight() != 0 && model.getFragmentWeight() != 100)
                if (getResources().getConfiguration().orientation == getResources().getConfiguration().ORIENTATION_PORTRAIT) {
                    DisplayMetrics displayMetrics = this.getActivity().getResources().getDisplayMetrics();
                    float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
                    // In portrait a screen narrower than 361dp stacks fragments vertically, so the
                    // weight splits height (height 0); wider screens and landscape split width
                    // instead. For example 1080px at density 3.0 gives 360dp, which stacks.
                    if (dpWidth < 361) {
                        mRootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, model.getFragmentWeight()));
                    } else {
                        mRootView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, model.getFragmentWeight()));
                    }
                } else
                    mRootView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, model.getFragmentWeight()));
        }

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // bind runs before addClickListeners on purpose, since the header-text click is only wired
        // when the back arrow is still visible after bind has applied isShowBackImage.
        super.onActivityCreated(savedInstanceState);

        if (model != null) {
            bind();
            addClickListeners();
        }
    }

    /**
     * Hooks header views to back navigation or to the ViewListener; the back arrow and header text
     * are looked up through the activity, the other buttons through this fragment's view.
     */
    private void addClickListeners() {
        ImageView ivBack = (ImageView) getActivity().findViewById(R.id.ivBack);
        if (ivBack != null) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }

        TextView tvHeaderText = (TextView) getActivity().findViewById(R.id.tvHeaderText);
        // The title acts as a second back button only while the back arrow is shown.
        if (tvHeaderText != null && ivBack != null && ivBack.getVisibility() == View.VISIBLE) {
            tvHeaderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }

        ImageView ivHeaderPlus = (ImageView) getView().findViewById(R.id.ivHeaderPlus);
        if (ivHeaderPlus != null) {
            ivHeaderPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewListener.onHeaderPlusClicked();
                }
            });
        }

       Button btnRight = null;

        // The right button is wired only when the enableBtnRight resource is true, so btnRight
        // stays null otherwise.
        if (getResources().getBoolean(R.bool.enableBtnRight)) {
           btnRight = (Button) getView().findViewById(R.id.btnRight);
            if (btnRight != null) {
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewListener.onHeaderButtonRightClicked(v);
                    }
                });
            }
        }
        Button btnLeft = (Button) getView().findViewById(R.id.btnLeft);
        if (btnLeft != null) {
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewListener.onHeaderButtonLeftClicked();
                }
            });
        }

        // Arguments with isShared set to true hide the plus icon and the right button; this runs
        // after bind, so it overrides the model's visibility choices.
        final Bundle extras = getArguments();
        if(extras != null){
            if(extras.containsKey("isShared")){
                if((boolean)extras.get("isShared")){
                    ivHeaderPlus.setVisibility(View.GONE);
                    if(btnRight != null) {
                        btnRight.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Implemented by the host to receive tile selections, breadcrumb taps, header button clicks
     * and media menu actions; the adapters also receive it from bind.
     */
    public interface ViewListener {
        void onContentSelected(ContentGroup contentGroup);

        void onContentSelected(Category category);

        void onContentSelected(Media media);

        void onFollowUpSelected(Media media);

        void breadCrumbPressed(int itemId);

        void onHeaderButtonLeftClicked();

        void onHeaderButtonRightClicked(View v);

        void onHeaderPlusClicked();

        void onMediaMenuItemClicked(MediaMenuItems item, Media media);
    }

    private ViewListener viewListener;

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public ContentListModel getModel() {
        return model;
    }

    /**
     * Besides storing the model, subscribes to its "contentListMediaChanged" event; calling this
     * again with another model adds the listener to that model too.
     */
    public void setModel(ContentListModel model) {
        this.model = model;
        model.addListener("contentListMediaChanged",
                contentModelChangedListener);
    }

    /**
     * Fills the views from the model along one of three paths: a staggered RecyclerView of
     * sub-categories, a GridView of content groups for the group picker, or a GridView of
     * categories or media, falling back to an HTML placeholder when both lists are empty. The
     * breadcrumb and header styling are applied on every path.
     */
    private void bind() {
        boolean showWebView = false;

        if (model != null) {
            if (model.isSubCategory()) {
                RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.subcategory_list);
                recyclerView.setHasFixedSize(true);
                int colno = 2;
                boolean iPortrait = false;
                // Stays true in portrait and on normal, small or undefined screens; only large and
                // xlarge landscape screens clear it.
                boolean iXtraLarge = true;
                boolean useWidth = false;
                DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
                float density = getResources().getDisplayMetrics().density;
                float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
                float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
                int dpi= (int)(displayMetrics.density * 160f);

                Log.i("adr", "LTY: dpWidth: " +dpWidth + " dpHeight: " + dpHeight + " dpi: " + dpi);
                // Portrait always scrolls vertically; in landscape the size class decides whether
                // the two spans run horizontally.
                if (getResources().getConfiguration().orientation == getResources().getConfiguration().ORIENTATION_PORTRAIT)
                    iPortrait = true;
                else {
                    // In landscape the scroll direction depends on the screen size class
                    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                            == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                            Log.i("adr","LTY I AM LARGE");
                            iPortrait = false;
                            iXtraLarge = false;
                    } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                            == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                        Log.i("adr","LTY I AM EXTRA");
                        iPortrait = false;
                        iXtraLarge = false;
                    }

                    else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                                == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                        Log.i("adr","LTY I AM NORMAL");
                        // A normal-size screen above density 2.5 scrolls horizontally and sizes
                        // tiles by width, e.g. density 3.0 gives a horizontal grid with useWidth
                        // true.
                        if (density > 2.5)
                        {
                            iPortrait = false;
                            useWidth = true;
                        }
                        else
                            iPortrait = true;
                    }

                    else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                            == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                        iPortrait = true;
                    }

                    else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                            == Configuration.SCREENLAYOUT_SIZE_UNDEFINED) {
                        iPortrait = true;
                    }
                    // Applied after the size checks, so any landscape screen at density 2.0 or
                    // lower sizes tiles by width whatever its size class.
                    if (density <= 2.0)
                        useWidth = true;
                }

                StaggeredGridLayoutManager _sGridLayoutManager;
                // colno is the span count: two columns when vertical, two rows when horizontal.
                if (iPortrait)
                    _sGridLayoutManager = new StaggeredGridLayoutManager(colno, StaggeredGridLayoutManager.VERTICAL);

                else
                    _sGridLayoutManager = new StaggeredGridLayoutManager(colno, StaggeredGridLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(_sGridLayoutManager);

                rcAdapter = new CategoryRecyclerAdapter(getContext(), getActivity(), model.getCategoryList(), viewListener, iPortrait, useWidth, iXtraLarge);
                recyclerView.setAdapter(rcAdapter);
                if (itemDecoration != null)
                    recyclerView.removeItemDecoration(itemDecoration);
                // The 20 is passed through as a raw pixel offset, not scaled by density.
                itemDecoration = new ViewItemDecoration(colno, 20, false);
                recyclerView.addItemDecoration(itemDecoration);
                rcAdapter.notifyDataSetChanged();
            } else {
                GridView gridview = (GridView) getActivity().findViewById(R.id.gvTiles);
                int colno = 2;
                // The group picker shows four columns in landscape and two in portrait.
                if (model.isShowGroupPicker()) {
                    if (getResources().getConfiguration().orientation == getResources().getConfiguration().ORIENTATION_LANDSCAPE) {
                        colno = 4;
                        gridview.setNumColumns(colno);
                    } else {
                        colno = 2;
                        gridview.setNumColumns(colno);
                    }

                    DisplayMetrics displayMetrics = this.getActivity().getResources().getDisplayMetrics();
                    float density = this.getActivity().getResources().getDisplayMetrics().density;
                    float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
                    int pixels = 0;
                    // Tile width is the screen width minus colno+1 gaps, divided by colno; gaps
                    // are 10dp on screens up to 360dp wide and 30dp otherwise. E.g. 1080px at
                    // density 3.0 in portrait: (1080 - 3*30) / 2 = 495px.
                    if (dpWidth <= 360)
                        pixels = (displayMetrics.widthPixels - (colno + 1) * (int) (10 * density)) / colno;
                    else
                        pixels = (displayMetrics.widthPixels - (colno + 1) * (int) (30 * density)) / colno;
                    gridview.setAdapter(new GroupTileAdapter(model.getContentGroups(), getActivity(), viewListener, pixels));
                } else {
                    // With both lists null or empty the grid is hidden and the placeholder WebView
                    // is shown instead.
                    if ((model.getMediaList() != null && model.getMediaList().size() > 0)
                            || (model.getCategoryList() != null && model.getCategoryList().size() > 0)) {
                        if (model.isShowGroupPicker()==false) {
                            // Weight 70 or more gives three columns, any weight from 1 to 49 gives
                            // one, and weight 0 uses the orientation; weights 50 to 69 keep colno
                            // at 2 without calling setNumColumns.
                            if (model.getFragmentWeight() >= 70) {
                                gridview.setNumColumns(3);
                                colno = 3;
                            } else if (model.getFragmentWeight() == 30) {
                                gridview.setNumColumns(1);
                                colno = 1;
                            } else if (model.getFragmentWeight() > 0 && model.getFragmentWeight() < 50) {
                                gridview.setNumColumns(1);
                                colno = 1;
                            } else if (model.getFragmentWeight() == 0) {
                                if (getResources().getConfiguration().orientation == getResources().getConfiguration().ORIENTATION_LANDSCAPE) {
                                    // The forSolar resource chooses four landscape columns instead
                                    // of five.
                                    boolean iPhone = getResources().getBoolean(R.bool.forSolar);
                                    if (iPhone)
                                        colno = 4;
                                    else
                                        colno = 5;
                                    gridview.setNumColumns(colno);
                                } else {
                                    colno = 2;
                                    gridview.setNumColumns(colno);
                                }
                            }

                            int pixels = 0;
                            DisplayMetrics displayMetrics = this.getActivity().getResources().getDisplayMetrics();
                            float density = this.getActivity().getResources().getDisplayMetrics().density;
                            float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
                            // A full-width fragment (weight 0 or 100) subtracts colno+1 gaps from
                            // the whole screen: 20dp in narrow portrait, 1dp in narrow landscape,
                            // 50dp on wider screens. E.g. 1080px at density 3.0, portrait, two
                            // columns: (1080 - 3*60) / 2 = 450px.
                            if (model.getFragmentWeight() == 0 || model.getFragmentWeight() == 100) {
                                if (dpWidth <= 360)
                                    if (getResources().getConfiguration().orientation == getResources().getConfiguration().ORIENTATION_PORTRAIT)
                                        pixels = (displayMetrics.widthPixels - (colno + 1) * (int) (20 * density)) / colno;
                                    else
                                        pixels = (displayMetrics.widthPixels - (colno + 1) * (int) density) / colno;
                                else
                                    pixels = (displayMetrics.widthPixels - (colno + 1) * (int) (50 * density)) / colno;

                            } else {


                                // A partial fragment first scales the screen width by weight/100,
                                // then subtracts 10dp or 35dp gaps per column and divides by
                                // colno.
                                if (dpWidth <= 360)
                                    pixels = (int) ((displayMetrics.widthPixels * (model.getFragmentWeight() / 100)) - (colno + 1) * (10 * density)) / colno;
                                else
                                    pixels = (int) ((displayMetrics.widthPixels * (model.getFragmentWeight() / 100)) - (colno + 1) * (35 * density)) / colno;

                            }
                            Log.i(TAG, "contenttilegroup-bind() pixels after calculation for each tile: " + pixels);
                            Boolean iPhone = true;


                            // The adapters get iPhone true only when the weight is 0 or below,
                            // i.e. the tiles fill the whole screen.
                            if (model.getFragmentWeight() > 0)
                                iPhone = false;
                            // Categories win when both lists are filled; media tiles are shown
                            // only when the category list is null or empty.
                            if (model.getCategoryList() != null && model.getCategoryList().size() > 0) {
                                gridview.setAdapter(new CategoryTileAdapter(model.getCategoryList(), getActivity(), model.getThemeColor(), viewListener, pixels, iPhone));
                            } else {
                                gridview.setAdapter(new MediaTileAdapter(model.getMediaList(), getActivity(), model.getThemeColor(), viewListener, model.isFollowUpShowX(), model.getExcludedMediaMenuItem(), pixels, iPhone));
                            }


                        }

                        gridview.setVisibility(View.VISIBLE);
                    } else {
                        gridview.setVisibility(View.GONE);
                        showWebView = true;
                    }
                }

            }
            WebView webView = (WebView) getView().findViewById(R.id.webView);

            if (showWebView) {
                webView.setVisibility(View.VISIBLE);
                // Uses the model's own HTML when it is non-empty, otherwise the localized
                // empty-category text.
                if (model.getPlaceholderHTML() != null && !model.getPlaceholderHTML().isEmpty()) {
                    webView.loadData(model.getPlaceholderHTML(), "text/html", null);
                } else {
                    webView.loadData(Localizer.Localize(Localizer.Keys.EmptyCategoryPlaceholderHtml), "text/html", null);
                }
            } else {
                webView.setVisibility(View.GONE);
            }


            TextView tvHeaderText = (TextView) getView().findViewById(R.id.tvHeaderText);
            // The breadcrumb row starts with the selected content group's name, then adds one
            // crumb per category from Utility.formText, but only when the model has a category ID
            // of 0 or more.
            if(getResources().getBoolean(R.bool.enableBreadCrumb)){
                final TextView prevOriginalView=(TextView) getView().findViewById(R.id.tvPrevOriginal);
                prevOriginalView.setText(DatabaseManager.getInstance().getSession().getSelectedAccount().getSelectedContentGroup().getName() + " > ");
                if (model.getCategoryID() > -1) {
                    final RelativeLayout viewHolder = (RelativeLayout) getActivity().findViewById(R.id.tvPrev);
                    viewHolder.setVisibility(View.VISIBLE);

                    prevOriginalView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The root crumb reports its own view ID, so the listener has to tell
                            // it apart from category IDs.
                            viewListener.breadCrumbPressed(prevOriginalView.getId());
                        }
                    });
                    Queue<Category> breadCrumb=Utility.formText(model.getCategoryID());

                    int i = 0;
                    Category category;
                    Stack<TextView> viewIDs=new Stack<TextView>();
                    // Crumbs from the previous bind are removed first; without this each change
                    // event would add another copy of the trail.
                    for (TextView oldCrumb : crumbViews)
                        viewHolder.removeView(oldCrumb);
                    crumbViews.clear();
                    while( breadCrumb != null && breadCrumb.size() != 0){
                        category=breadCrumb.remove() ;
                        final TextView tv= new TextView(getActivity().getApplicationContext());
                        tv.setText(category.getName()+" > ");
                        tv.setTextColor(getResources().getColor(R.color.lightGray));
                        // The view ID is the category ID, which is what breadCrumbPressed receives
                        // on a tap.
                        tv.setId(category.getId());
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                viewListener.breadCrumbPressed(tv.getId());
                            }
                        });
                       RelativeLayout.LayoutParams layoutParams= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The first crumb sits right of the root text, each later one right of the
                        // crumb before it; the stack only ever holds that previous crumb, popped
                        // and replaced each pass.
                        if(i==0){
                            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tvPrevOriginal);
                        }else{
                            layoutParams.addRule(RelativeLayout.RIGHT_OF, viewIDs.pop().getId());
                        }
                        viewIDs.add(tv);
                        tv.setLayoutParams(layoutParams);
                         i++;
                        viewHolder.addView(tv);
                        crumbViews.add(tv);
                    }
                }
            }

            tvHeaderText.setText(model.getParentCategoryName());
            String colr = model.getThemeColor();
            RelativeLayout l = (RelativeLayout) getView().findViewById(R.id.header);
            // With separateColor set the header and buttons use the headerColor resource, though
            // the check below still tests the model's theme color.
            if (getResources().getBoolean(R.bool.separateColor))
                colr = getResources().getString(R.string.headerColor);
            if (model.getThemeColor() != null && model.getThemeColor().length() > 0) {
                // Parsing a six-digit hex colour and subtracting 2^24 sets the alpha byte to FF in
                // two's complement, e.g. "FF0000" gives 16711680 - 16777216 = -65536, which is
                // 0xFFFF0000, opaque red.
                l.setBackgroundColor(Integer.parseInt(colr, 16) - 16777216);
            }
            if (!model.getShowHeader())
                l.setVisibility(View.GONE);
            // The group picker label replaces the parent category name set above.
            if (model.isShowGroupPicker()) {

                tvHeaderText.setText(Localizer.Localize(Localizer.Keys.GROUP_PICKER_BUTTON));
            }
            ImageView ivBack = (ImageView) getView().findViewById(R.id.ivBack);

            if (!model.isShowBackImage()) {
                ivBack.setVisibility(View.GONE);
            }

            ImageView ivHeaderPlus = (ImageView) getView().findViewById(R.id.ivHeaderPlus);
            if (!model.isShowHeaderPlus()) {
                ivHeaderPlus.setVisibility(View.GONE);
            }

            Button btnRight = (Button) getView().findViewById(R.id.btnRight);
            if (!model.isShowButtonRight()) {
                btnRight.setVisibility(View.GONE);
            }
            // Text and tint are applied even when the button was just hidden, so it is ready if
            // another bind shows it.
            btnRight.setText(model.getButtonRightText());
            Utility.TintButtonBackgroundImage(btnRight, colr);

            btnRight.setTextColor(Utility.GetTextColor(colr));
            Button btnLeft = (Button) getView().findViewById(R.id.btnLeft);
            if (!model.isShowButtonLeft()) {
                btnLeft.setVisibility(View.GONE);
            }
            btnLeft.setText(model.getButtonLeftText());
            // Header text, icons and button text all take the colour Utility.GetTextColor derives
            // from colr, so they stay readable on the chosen background.
            tvHeaderText.setTextColor(Utility.GetTextColor(colr));
            Utility.TintImageView(ivBack, colr);

            Utility.TintImageView(ivHeaderPlus, colr);
            Utility.TintButtonBackgroundImage(btnLeft, colr);
            btnLeft.setTextColor(Utility.GetTextColor(colr));

        }
    }

    /**
     * Adds spacing between staggered tiles; only a left offset is set, and only when there are two
     * or three spans.
     */
    class ViewItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public ViewItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // getChildAdapterPosition is used because the offsets are asked for per child view
            // during layout.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column
                // Both the two-span and three-span cases give every tile the same left offset,
                // including tiles in the first column.
                if(spanCount==3)
                    outRect.left = spacing;
                else if(spanCount==2)
                    outRect.left = spacing;

        }
    }

}
