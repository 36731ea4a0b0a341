/*
 * Hosts a row or column of child fragments under a colored header bound to a CategoryModel.
 * Callers set it up before it is shown: setModel, addFragment for each child, and optionally
 * setVerticalOrientation and setViewListener. onCreateView inflates the layout, picks the
 * LinearLayout orientation from resource flags and screen width, and queues the children once.
 * onActivityCreated then fills the header from the model and wires the header clicks, which reach
 * the caller through the ViewListener.
 */
package com.valnotix.adr.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnotix.adr.R;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.models.CategoryModel;
import com.valnotix.adr.util.Utility;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

public class LinearFragmentContainer extends Fragment
    {
        /**
         * Guards showFragments so the queued children go to the child fragment manager only once,
         * even if onCreateView runs again on the same instance.
         */
        Boolean hasShownFragments = false;
        /**
         * Requested column layout; onCreateView may also force it to true on narrow portrait
         * screens, and only onCreateView reads it.
         */
        Boolean vertical = false;
        private CategoryModel model;
        /**
         * Children in the order they will be added to the container. addFragment must fill it
         * before the view is created, because additions made after hasShownFragments is set are
         * never committed.
         */
        private final List<Fragment> fragmentList = new LinkedList<Fragment>();
        private ViewListener viewListener;

        public LinearFragmentContainer()
        {
            super();
        }

        public CategoryModel getModel() {
            return model;
        }

        public void setModel(CategoryModel model) {
            this.model = model;
        }

        public void addFragment(Fragment fragment)
        {
            this.fragmentList.add(fragment);
        }

        public void setVerticalOrientation(boolean vertHori) {
            this.vertical = vertHori;
        }

        /**
         * Adds every queued child to the linearFragmentContainer view in one transaction, in list
         * order, so they appear in the LinearLayout in the order addFragment received them. With
         * an empty list it still commits an empty transaction and sets the flag.
         */
        private void showFragments()
        {
            if (!hasShownFragments)
            {
                FragmentManager ft=getChildFragmentManager();
                FragmentTransaction fragmentTransaction=ft.beginTransaction();
                for (Fragment fragment: fragmentList) {
                    fragmentTransaction.add(R.id.linearFragmentContainer, fragment);
                }
                fragmentTransaction.commit();
                this.hasShownFragments = true;
            }
        }

        /**
         * Views are looked up in the activity's hierarchy, and each one is skipped when it is
         * absent. The back arrow and the header title both trigger the activity's back navigation.
         * The right and plus buttons are wired only when their resource flags enable them, and
         * they call viewListener without a check, so setViewListener must be called before the
         * user can click.
         */
        private void addClickListeners() {
            ImageView ivBack = (ImageView)getActivity().findViewById(R.id.ivBack);
            if (ivBack != null) {
                ivBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().onBackPressed();
                    }
                });
            }

            TextView tvHeaderText = (TextView)getActivity().findViewById(R.id.tvHeaderText);
            if (tvHeaderText != null) {
                tvHeaderText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().onBackPressed();
                    }
                });
            }

            Button headerRightButton = null;
            if (this.getResources().getBoolean(R.bool.enableBtnRight)) {
                headerRightButton = (Button)getActivity().findViewById(R.id.linearFragmentContainer_btnRight);
                if (headerRightButton != null) {
                    headerRightButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            viewListener.onHeaderButtonRightClicked(view);
                        }
                    });
                }
            }

            ImageView headerPlusButton = null;
            if (this.getResources().getBoolean(R.bool.enableHeaderPlus)) {
                headerPlusButton = (ImageView)getActivity().findViewById(R.id.linearFragmentContainer_btnPlus);
                if (headerPlusButton != null) {
                    headerPlusButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            viewListener.onHeaderButtonPlusClicked(view);
                        }
                    });
                }
            }

            // Hide the header right button and the header plus button
            // if this category is a shared category
            Bundle extras = this.getArguments();
            // Runs after bind has made the buttons visible, so for a shared category the hiding
            // here is final. A missing or false isShared value leaves the buttons as bind set
            // them.
            if (extras != null){
                if(extras.containsKey("isShared")
                        && (Boolean)extras.get("isShared") == true)
                {
                    if (headerRightButton != null)
                        headerRightButton.setVisibility(View.GONE);

                    if (headerPlusButton != null)
                        headerPlusButton.setVisibility(View.GONE);
                }
            }
        }

        // Binds the header controls to the model
        private void bind() {
            // Without a model the whole header is hidden. Otherwise it sets the breadcrumb trail,
            // the title, the theme color and the visibility of the right and plus buttons. It
            // calls getView, so it can only run after onCreateView has returned the layout.
            RelativeLayout header =  (RelativeLayout)getView().findViewById(R.id.header);
            if (this.model != null)
            {
                final TextView tvHeaderText = (TextView)getView().findViewById(R.id.tvHeaderText);
                //showing the previous categories as a separate relativelayout
                if (this.getResources().getBoolean(R.bool.enableBreadCrumb)) {
                    final TextView tvPrevOriginal= (TextView) getView().findViewById(R.id.tvPrevOriginal);
                    // The trail always starts with the selected content group's name from the
                    // database session, followed by " > ".
                    tvPrevOriginal.setText(DatabaseManager.getInstance().getSession().getSelectedAccount()
                            .getSelectedContentGroup().getName() + " > ");
                    // A category ID of -1 or lower adds no crumbs, so only the content-group label
                    // is set and the tvPrev row keeps its layout visibility.
                    if (this.model.getCategoryID() > -1)
                    {
                        final RelativeLayout tvPrev= (RelativeLayout)getActivity().findViewById(R.id.tvPrev);
                        tvPrev.setVisibility(View.VISIBLE);
                        tvPrevOriginal.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewListener.breadCrumbPressed(tvPrevOriginal.getId());
                            }
                        });
                        // Builds one TextView per queued category. Each view's id is the
                        // category's id, so a tap reports that id to breadCrumbPressed, and
                        // RIGHT_OF rules chain the views left to right.
                        Queue<Category>prevCategoryList=Utility.formText(this.model.getCategoryID());
                        int k=0;
                        // Holds only the last crumb added: each pass pops the previous crumb to
                        // anchor the new one to its right, then pushes the new one. For categories
                        // A, B and C, A sits right of tvPrevOriginal, B right of A, and C right of
                        // B.
                        Stack<TextView>stack=new Stack<TextView>();
                        while (prevCategoryList  != null && prevCategoryList.size() != 0) {
                            Category category = prevCategoryList.remove();
                            final TextView crumb = new TextView(getActivity().getApplicationContext());
                            crumb.setText(category.getName() + " > ");
                            crumb.setTextColor(this.getResources().getColor(R.color.lightGray));
                            crumb.setId(category.getId());
                            crumb.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    viewListener.breadCrumbPressed(crumb.getId());
                                }
                            });
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            if (k==0) {
                                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tvPrevOriginal);
                            }
                            else
                            {
                                TextView prevCrumb =stack.pop();
                                layoutParams.addRule(RelativeLayout.RIGHT_OF, prevCrumb.getId());
                            }
                            stack.add(crumb);
                            crumb.setLayoutParams(layoutParams);
                            k++;
                            tvPrev.addView(crumb);
                        }
                    }
                }
                tvHeaderText.setText(this.model.getCategoryName());

                final ImageView ivBack = (ImageView)getView().findViewById(R.id.ivBack);
                String themeColor = this.model.getThemeColor();
                // When the separateColor flag is on, the header color from resources replaces the
                // model's theme color for the text, tints, background and buttons.
                if (this.getResources().getBoolean(R.bool.separateColor)==true)
                {
                    themeColor=this.getResources().getString(R.string.headerColor);
                }
                tvHeaderText.setTextColor(Utility.GetTextColor(themeColor));
                Utility.TintImageView(ivBack, themeColor);
                // Integer.parseInt reads a six-digit hex RGB string, and subtracting 2^24
                // (16777216) turns it into an opaque ARGB int. For example, "336699" parses to
                // 3368601, and minus 16777216 that gives -13408615, which is 0xFF336699.
                header.setBackgroundColor(Integer.parseInt(themeColor, 16) - 16777216);

                if (this.getResources().getBoolean(R.bool.enableBtnRight)) {
                    if (this.model.getShowHeaderRightButton()) {
                        Button headerRightBtn = (Button) header.findViewById(R.id.linearFragmentContainer_btnRight);
                        if (headerRightBtn != null) {
                            headerRightBtn.setVisibility(View.VISIBLE);
                            headerRightBtn.setText(this.model.getHeaderRightButtonText());
                            headerRightBtn.setTextColor(Utility.GetTextColor(themeColor));
                            Utility.TintButtonBackgroundImage(headerRightBtn, themeColor);
                        }
                    } else {
                        // INVISIBLE rather than GONE keeps the button's space in the header
                        // layout.
                        View headerRightBtn = header.findViewById(R.id.linearFragmentContainer_btnRight);
                        headerRightBtn.setVisibility(View.INVISIBLE);
                    }
                }

                if (this.getResources().getBoolean(R.bool.enableHeaderPlus)) {
                    if (this.model.getShowHeaderPlusButton()) {
                        ImageView headerPlusBtn = (ImageView) header.findViewById(R.id.linearFragmentContainer_btnPlus);
                        headerPlusBtn.setVisibility(View.VISIBLE);
                        Utility.TintImageView(headerPlusBtn, themeColor);
                    } else {
                        View headerPlusBtn = header.findViewById(R.id.linearFragmentContainer_btnPlus);
                        headerPlusBtn.setVisibility(View.INVISIBLE);
                    }
                }
            }
            else
            {
                header.setVisibility(View.GONE);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            inflater.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup mRootView = (ViewGroup) inflater.inflate(R.layout.linear_fragment_container,
                    container, false);
            // For the first group of build flags, the container lays children out horizontally
            // unless a vertical layout is requested or the screen is narrow in portrait.
            if (this.getResources().getBoolean(R.bool.forCaterpillar) ||
                    this.getResources().getBoolean(R.bool.forPerkins) ||
                    this.getResources().getBoolean(R.bool.forSolar) ||
                this.getResources().getBoolean(R.bool.forQnet)) {
                LinearLayout linearContainer = (LinearLayout) mRootView.findViewById(R.id.linearFragmentContainer);
                int orientation = this.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
                    float dpWidth = metrics.widthPixels / metrics.density;
                    // Width in dp is pixels divided by density. A 720-pixel-wide screen at density
                    // 2.0 is 360 dp, which is below 361 and forces the vertical layout.
                    if (dpWidth < 361) {
                        this.vertical = true; // screens narrower than 361dp display vertically
                    }
                }
                if (linearContainer != null) {
                    // A vertical request only takes effect in portrait; in landscape the
                    // orientation stays as the inflated layout sets it.
                    if (this.vertical) {
                        orientation = this.getResources().getConfiguration().orientation;
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            linearContainer.setOrientation(LinearLayout.VERTICAL);
                        }
                    } else {
                        linearContainer.setOrientation(LinearLayout.HORIZONTAL);
                    }
                }
            }
            // For the second group of flags, the narrow-width check does not set vertical. A
            // column is used only when the screen is under 361 dp wide and vertical was already
            // requested.
            if (this.getResources().getBoolean(R.bool.forToro) ||
                this.getResources().getBoolean(R.bool.forPolaris)) {

                DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
                float dpWidth = metrics.widthPixels / metrics.density;
                if (dpWidth < 361 && this.vertical) {
                    LinearLayout linearContainer = (LinearLayout) mRootView.findViewById(R.id.linearFragmentContainer);
                    linearContainer.setOrientation(LinearLayout.VERTICAL);
                }
            }
            this.showFragments();
            return mRootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // bind must run before addClickListeners: bind makes the right and plus buttons
            // visible, and addClickListeners then hides them for shared categories.
            this.bind();
            this.addClickListeners();
        }

        public void setViewListener(ViewListener viewListener)
        {
            this.viewListener = viewListener;
        }

        /**
         * Carries header clicks and breadcrumb taps out of this fragment. breadCrumbPressed gets a
         * category id for a crumb, or tvPrevOriginal's view id for the leading label.
         */
        public interface ViewListener {
            void breadCrumbPressed(int categoryId);
            void onHeaderButtonRightClicked(View viewObj);
            void onHeaderButtonPlusClicked(View viewObj);
        }
    }
