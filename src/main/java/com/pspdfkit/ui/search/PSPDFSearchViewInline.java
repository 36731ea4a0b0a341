/*
 * Builds in code a horizontal search bar with a query field, a "selected / total" label and
 * previous and next buttons. Typing into the field calls search, which cancels any running search
 * and drops the old results. If a document is set and the trimmed query is long enough, it starts
 * an async text search whose results arrive one at a time on the main thread. Each result is
 * appended to the list and passed to the listener, and the first one is selected automatically.
 * selectedIndex and the results list drive updateNavigation, which keeps the label and the buttons
 * consistent. Nothing is searched until setDocument has been called.
 */
package com.pspdfkit.ui.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.search.PSPDFSearchOptions;
import com.pspdfkit.document.search.PSPDFSearchResult;
import com.pspdfkit.document.search.PSPDFTextSearch;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.PDFLog;
import com.pspdfkit.framework.SimpleTextWatcher;
import com.pspdfkit.listeners.OnVisibilityChangedListener;
import com.pspdfkit.listeners.OnVisibilityChangedListenerManager;
import com.pspdfkit.ui.PSPDFViews;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * A search bar over the pages: a query field, the position of the selected result among all
 * results, and buttons to step to the previous and next result. Searching starts once the query
 * has enough characters.
 */
public class PSPDFSearchViewInline extends LinearLayout implements PSPDFSearchView {
    /**
     * This is the minimum trimmed query length before a search starts; the style attribute can
     * override it.
     */
    private static final int DEFAULT_START_SEARCH_CHARS = 2;

    @NonNull private final EditText inputField;
    @NonNull private final TextView navigationText;
    @NonNull private final ImageButton prevButton;
    @NonNull private final ImageButton nextButton;
    @NonNull private final OnVisibilityChangedListenerManager visibilityListeners = new OnVisibilityChangedListenerManager();
    /**
     * Results are kept in arrival order; selectedIndex points into this list.
     */
    @NonNull private final List<PSPDFSearchResult> results = new ArrayList<>();
    private final int startSearchChars;
    @Nullable private Listener listener;
    @Nullable private PSPDFDocument document;
    /**
     * The subscription is kept so that a new query, clearSearch or clearDocument can cancel the
     * search still running.
     */
    @Nullable private Subscription searchSubscription;
    /**
     * The value is -1 when nothing is selected, and otherwise a valid index into results.
     */
    private int selectedIndex = -1;
    /** Set while the query is filled in without searching for it. */
    private boolean suppressSearch;

    public PSPDFSearchViewInline(Context context) {
        this(context, null);
    }

    public PSPDFSearchViewInline(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.pspdf__color));

        // Values come from the XML attributes, falling back to the theme's inline search style.
        // The TypedArray must be recycled once everything has been read.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.pspdf__SearchViewInline, R.attr.pspdf__inlineSearchStyle, 0);
        int textColor = a.getColor(R.styleable.pspdf__SearchViewInline_pspdf__textColor, Color.WHITE);
        int hintColor = a.getColor(R.styleable.pspdf__SearchViewInline_pspdf__hintTextColor, Color.LTGRAY);
        int navigationColor = a.getColor(R.styleable.pspdf__SearchViewInline_pspdf__navigationTextColor, Color.WHITE);
        int prevIcon = a.getResourceId(R.styleable.pspdf__SearchViewInline_pspdf__prevIconDrawable, R.drawable.pspdf__ic_chevron_left_white);
        int nextIcon = a.getResourceId(R.styleable.pspdf__SearchViewInline_pspdf__nextIconDrawable, R.drawable.pspdf__ic_chevron_right_white);
        // With a value of 3, for example, typing "ab" clears the results but does not search.
        startSearchChars = a.getInt(R.styleable.pspdf__SearchViewInline_pspdf__startSearchChars, DEFAULT_START_SEARCH_CHARS);
        a.recycle();

        inputField = new EditText(context);
        inputField.setSingleLine(true);
        inputField.setTextColor(textColor);
        inputField.setHintTextColor(hintColor);
        inputField.setHint(R.string.pspdf__activity_menu_search);
        // The zero width with weight 1 lets the field take whatever space the label and buttons
        // leave.
        addView(inputField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        navigationText = new TextView(context);
        navigationText.setTextColor(navigationColor);
        addView(navigationText);

        prevButton = new ImageButton(context);
        prevButton.setImageResource(prevIcon);
        prevButton.setBackgroundColor(Color.TRANSPARENT);
        addView(prevButton);
        nextButton = new ImageButton(context);
        nextButton.setImageResource(nextIcon);
        nextButton.setBackgroundColor(Color.TRANSPARENT);
        addView(nextButton);

        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An index out of range is ignored by selectResult, so stepping past either end
                // does nothing.
                selectResult(selectedIndex - 1);
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectResult(selectedIndex + 1);
            }
        });
        inputField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This is skipped while setInputFieldText fills in the field without asking for a
                // search.
                if (!suppressSearch) {
                    search(s.toString());
                }
            }
        });
        // Nothing has been found yet, so the label is empty and both buttons are disabled.
        updateNavigation();
    }

    /** Drops the results and, when the query is long enough, searches the document for it. */
    private void search(@NonNull String query) {
        // Results are cleared before the length check, so deleting characters below the threshold
        // still drops the old results.
        clearResults();
        // The query is trimmed for the check only; "  a " counts as 1 character, below the default
        // of 2.
        if (document == null || query.trim().length() < startSearchChars) {
            return;
        }
        PSPDFSearchOptions options = new PSPDFSearchOptions.Builder(getContext()).build();
        // observeOn moves delivery to the main thread, where the list and the views can be
        // changed.
        searchSubscription = new PSPDFTextSearch(getContext(), document).performSearchAsync(query, options)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PSPDFSearchResult>() {
                    @Override
                    public void call(PSPDFSearchResult result) {
                        results.add(result);
                        if (listener != null) {
                            // Each result is forwarded on its own as a one-element list.
                            listener.onMoreSearchResults(Collections.singletonList(result));
                        }
                        // Selecting the first result also notifies the listener. Later results
                        // only update the label, for example from "1 / 4" to "1 / 5".
                        if (selectedIndex < 0) {
                            selectResult(0);
                        } else {
                            updateNavigation();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Results found before the error stay in place; only the navigation is
                        // refreshed.
                        PDFLog.logErrorWithThrowable(1, "PSPDFKit.SearchViewInline", throwable, "Text search failed.");
                        updateNavigation();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // This refreshes the label and buttons once the search has completed.
                        updateNavigation();
                    }
                });
    }

    private void clearResults() {
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
            searchSubscription = null;
        }
        // This is captured before clearing, so onSearchResultSelected(null) is sent only when
        // there were results, while onSearchCleared is always sent.
        boolean hadResults = !results.isEmpty();
        results.clear();
        selectedIndex = -1;
        updateNavigation();
        if (listener != null) {
            listener.onSearchCleared();
            if (hadResults) {
                listener.onSearchResultSelected(null);
            }
        }
    }

    private void selectResult(int index) {
        // Any index outside the list is rejected, including -1 and results.size().
        if (index < 0 || index >= results.size()) {
            return;
        }
        selectedIndex = index;
        updateNavigation();
        if (listener != null) {
            listener.onSearchResultSelected(results.get(index));
        }
    }

    private void updateNavigation() {
        // The label is 1-based: index 0 of 5 results shows "1 / 5".
        navigationText.setText(results.isEmpty() ? "" : (selectedIndex + 1) + " / " + results.size());
        prevButton.setEnabled(selectedIndex > 0);
        // Next is enabled only when a result is selected and it is not the last one.
        nextButton.setEnabled(selectedIndex >= 0 && selectedIndex < results.size() - 1);
    }

    @Override
    public void setSearchViewListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Override
    public void clearSearch() {
        inputField.setText("");
        clearResults();
    }

    @Override
    public void setInputFieldText(@NonNull String text, boolean startSearch) {
        // The flag is true only while setText runs, so the text watcher skips this change but
        // searches on later typing.
        suppressSearch = !startSearch;
        inputField.setText(text);
        suppressSearch = false;
        // The cursor is moved to the end of the inserted text.
        inputField.setSelection(inputField.length());
    }

    @Override
    public void show() {
        // Returning early keeps the visibility listeners from being told about a show that changed
        // nothing.
        if (getVisibility() == VISIBLE) {
            return;
        }
        setVisibility(VISIBLE);
        // The field takes focus before the soft keyboard is requested, since the keyboard serves
        // the focused view.
        inputField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
        }
        visibilityListeners.onShow(this);
    }

    @Override
    public void hide() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        // The soft keyboard is dismissed before the bar is set to GONE.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        }
        setVisibility(GONE);
        visibilityListeners.onHide(this);
    }

    @Override
    public boolean isDisplayed() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void setDocument(@NonNull PSPDFDocument document, @NonNull PSPDFConfiguration configuration, @NonNull EventBus eventBus) {
        // Only the document is kept; searches started after this call run against it.
        this.document = document;
    }

    @Override
    public void clearDocument() {
        // The search is cleared first so that any running search is cancelled before the document
        // is dropped.
        clearSearch();
        document = null;
    }

    @NonNull
    @Override
    public PSPDFViews.Type getPSPDFViewType() {
        return PSPDFViews.Type.VIEW_SEARCH;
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
