/*
 * Builds a row of equal-width tab buttons, one per page of an outline pager adapter, above a tab
 * indicator strip. Both child views come from an inflated layout when the view is constructed, so
 * setViewPager can be called at any later time. On each call, setViewPager drops the old buttons
 * and moves the indicator's page-change listener to the new pager. Each button moves the pager to
 * its page when clicked. The indicator then follows the pager's scrolling on its own.
 */
package com.pspdfkit.framework.views.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build.VERSION_CODES;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pspdfkit.R;
import com.pspdfkit.ui.PSPDFOutlineView;

import java.util.Locale;

/**
 * A simple view which arranges buttons for {@link PSPDFOutlineView.OutlinePagerAdapter}
 */
public class OutlinePagerTabView extends FrameLayout {

    /**
     * Holds one button per adapter page. It is emptied at the start of every setViewPager call, so
     * calling that method again rebuilds the row instead of adding to it.
     */
    private LinearLayout tabButtonsBar;
    /**
     * The indicator is wired to the current pager through its package-visible viewPager field and
     * its page-change callbacks.
     */
    private ViewPagerTabIndicator tabIndicator;

    public OutlinePagerTabView(Context context) {
        super(context);
        initViews();
    }

    public OutlinePagerTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OutlinePagerTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    public OutlinePagerTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }


    /**
     * Shared by all four constructors so the children exist before any public method runs.
     * Inflating with this view as parent attaches the layout's contents directly to the frame, so
     * the lookups below search the inflated children.
     */
    private void initViews() {
        View rootView = inflate(getContext(), R.layout.pspdf__view_pager_tab_view, this);
        tabButtonsBar = (LinearLayout) rootView.findViewById(R.id.pspdf__view_pager_tab_buttons_bar);
        tabIndicator = (ViewPagerTabIndicator) rootView.findViewById(R.id.pspdf__view_pager_tab_indicator);
    }

    /**
     * Sets the view pager to use and prepares the pager tab.
     * Does nothing besides clearing the buttons if the view pager does not use the
     * {@link PSPDFOutlineView.OutlinePagerAdapter}.
     *
     * @param viewPager The viewPager to use.
     */
    public final void setViewPager(@NonNull final ViewPager viewPager) {
        // Runs before the adapter check, so a pager with any other adapter ends up with an empty
        // button row and an indicator left on the previous pager.
        tabButtonsBar.removeAllViews();
        if (viewPager.getAdapter() instanceof PSPDFOutlineView.OutlinePagerAdapter) {
            PSPDFOutlineView.OutlinePagerAdapter outlinePagerAdapter = (PSPDFOutlineView.OutlinePagerAdapter) viewPager.getAdapter();
            if (outlinePagerAdapter == null) {
                return;
            }

            // The indicator is attached before the buttons are made, so it redraws with the new
            // pager's page count.
            setupTabIndicator(viewPager);

            int count = outlinePagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                Button button = new Button(getContext());
                // A width of 0 with weight 1.0 shares the bar's width equally among the buttons.
                // For example, three pages in a 300 px bar give 100 px each, which matches the
                // indicator's tab width.
                final LinearLayout.LayoutParams tabButtonLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                // The loop index is copied to a final local so that each anonymous click listener
                // captures its own page number.
                final int position = i;
                button.setText(outlinePagerAdapter.getPageTitle(position).toString().toUpperCase(Locale.getDefault()));
                // The id comes from the adapter, so each tab button gets the id the adapter
                // assigns to its page.
                button.setId(outlinePagerAdapter.getItemTabButtonId(i));
                button.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_gray_dark));
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        viewPager.setCurrentItem(position);
                    }
                });
                tabButtonsBar.addView(button, tabButtonLayoutParams);

            }

        }
    }

    /**
     * Removes the indicator from the pager it was following before registering it on the new one.
     * Without this, the old pager would keep driving the indicator's position.
     */
    private void setupTabIndicator(@NonNull ViewPager viewPager) {
        if (tabIndicator.viewPager != null) {
            tabIndicator.viewPager.removeOnPageChangeListener(tabIndicator);
        }
        tabIndicator.viewPager = viewPager;
        viewPager.addOnPageChangeListener(tabIndicator);
        // Forces an immediate redraw, because onDraw returns without drawing while viewPager is
        // null and otherwise nothing would repaint until the first scroll event.
        tabIndicator.invalidate();
    }

}
