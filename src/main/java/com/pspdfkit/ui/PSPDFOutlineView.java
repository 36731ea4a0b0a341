/*
 * A vertical layout with a tab strip above a ViewPager whose single page is a list of outline
 * rows. setDocument keeps the event bus and flattens the document's outline tree depth first into
 * rows, indenting each row's text by four spaces per level; clearDocument drops the bus and
 * empties the list. Tapping a row posts an ExecuteAction command for the entry's action when both
 * the action and the bus exist, then hides the view. show and hide change visibility and notify
 * the registered listeners only when the state actually changes.
 */
package com.pspdfkit.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.OutlineElement;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.utils.OutlinePagerTabView;
import com.pspdfkit.listeners.OnVisibilityChangedListener;
import com.pspdfkit.listeners.OnVisibilityChangedListenerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The document's outline as a list, one row per entry, children indented below their parent.
 * Tapping an entry carries out its action (usually going to a page) and closes the view.
 */
public class PSPDFOutlineView extends LinearLayout implements PSPDFViews.PSPDFView {

    @NonNull private final OnVisibilityChangedListenerManager visibilityListeners = new OnVisibilityChangedListenerManager();
    @NonNull private final ViewPager pager;
    @NonNull private final OutlinePagerTabView tabView;
    @NonNull private final OutlinePagerAdapter adapter;
    @Nullable private EventBus eventBus;

    public PSPDFOutlineView(Context context) {
        this(context, null);
    }

    public PSPDFOutlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The attributes are read from the theme's outline view style, with a white background and
        // black text when they are unset.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.pspdf__OutlineView, R.attr.pspdf__outlineViewStyle, 0);
        setBackgroundColor(a.getColor(R.styleable.pspdf__OutlineView_pspdf__backgroundColor, Color.WHITE));
        int textColor = a.getColor(R.styleable.pspdf__OutlineView_pspdf__defaultTextColor, Color.BLACK);
        a.recycle();

        adapter = new OutlinePagerAdapter(context, textColor);
        tabView = new OutlinePagerTabView(context);
        addView(tabView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pager = new ViewPager(context);
        pager.setId(R.id.pspdf__outline_pager);
        pager.setAdapter(adapter);
        // Height 0 with weight 1 lets the pager take all the height left below the tab strip.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        tabView.setViewPager(pager);
    }

    /** An outline entry with its depth in the tree. */
    private static final class Row {
        @NonNull final OutlineElement element;
        final int depth;

        Row(@NonNull OutlineElement element, int depth) {
            this.element = element;
            this.depth = depth;
        }

        /**
         * ArrayAdapter with simple_list_item_1 shows this string as the row text; depth 2 and the
         * title "Intro" give eight spaces followed by Intro.
         */
        @Override
        public String toString() {
            StringBuilder indent = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                indent.append("    ");
            }
            return indent + element.getTitle();
        }
    }

    /**
     * This is a pre-order walk, where each element is added before its children, so children
     * follow their parent directly: A with child B, then C, gives A at depth 0, B at 1 and C at 0.
     * The recursion goes as deep as the outline does.
     */
    private static void flatten(@NonNull List<OutlineElement> elements, int depth, @NonNull List<Row> rows) {
        for (OutlineElement element : elements) {
            rows.add(new Row(element, depth));
            flatten(element.getChildren(), depth + 1, rows);
        }
    }

    /** The pages of the outline view, each with a tab button: the outline list. */
    public final class OutlinePagerAdapter extends PagerAdapter {
        @NonNull private final ArrayAdapter<Row> outlineAdapter;
        @NonNull private final ListView outlineList;

        OutlinePagerAdapter(@NonNull Context context, final int textColor) {
            // The subclass only recolours each row with the themed text colour; the base class
            // builds or reuses the TextView.
            outlineAdapter = new ArrayAdapter<Row>(context, android.R.layout.simple_list_item_1, new ArrayList<Row>()) {
                @NonNull
                @Override
                public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                    // The cast holds because the root of simple_list_item_1 is a TextView.
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setTextColor(textColor);
                    return view;
                }
            };
            outlineList = new ListView(context);
            outlineList.setAdapter(outlineAdapter);
            outlineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the flattened rows, so it maps to the tapped entry at
                    // any depth of the tree.
                    OutlineElement element = outlineAdapter.getItem(position).element;
                    // With no action, or with no bus (before setDocument or after clearDocument),
                    // nothing is posted, but the view still hides.
                    if (element.getAction() != null && eventBus != null) {
                        eventBus.post(new Commands.ExecuteAction(element.getAction()));
                    }
                    hide();
                }
            });
        }

        /**
         * The rows are built completely before the adapter is cleared and refilled; an empty
         * outline leaves an empty list.
         */
        void setOutline(@NonNull List<OutlineElement> outline) {
            List<Row> rows = new ArrayList<>();
            flatten(outline, 0, rows);
            outlineAdapter.clear();
            outlineAdapter.addAll(rows);
        }

        @Override
        public int getCount() {
            // There is one page only: the outline list.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getContext().getString(R.string.pspdf__activity_menu_outline);
        }

        /** The id of the tab button of the page. */
        public int getItemTabButtonId(int position) {
            // Every position gets the same id, since there is only one page.
            return R.id.pspdf__outline_tab_button;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The one ListView is created once in the constructor and is added again here each
            // time; destroyItem takes it back out of the container.
            container.addView(outlineList);
            return outlineList;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page object is the view itself, so an identity check is enough.
            return view == object;
        }
    }

    @Override
    public void show() {
        // The guard makes repeated calls do nothing, so listeners hear only real changes; hide is
        // guarded the same way.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            visibilityListeners.onShow(this);
        }
    }

    @Override
    public void hide() {
        if (getVisibility() == VISIBLE) {
            // GONE means the hidden outline takes no layout space.
            setVisibility(GONE);
            visibilityListeners.onHide(this);
        }
    }

    @Override
    public boolean isDisplayed() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void setDocument(@NonNull PSPDFDocument document, @NonNull PSPDFConfiguration configuration, @NonNull EventBus eventBus) {
        this.eventBus = eventBus;
        adapter.setOutline(document.getOutline());
    }

    @Override
    public void clearDocument() {
        // Without the bus, taps made after clearing only hide the view.
        eventBus = null;
        adapter.setOutline(new ArrayList<OutlineElement>());
    }

    @NonNull
    @Override
    public PSPDFViews.Type getPSPDFViewType() {
        return PSPDFViews.Type.VIEW_OUTLINE;
    }

    @Override
    public void addOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        visibilityListeners.addOnVisibilityChangedListener(listener);
    }

    @Override
    public void removeOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        visibilityListeners.removeOnVisibilityChangedListener(listener);
    }
}
