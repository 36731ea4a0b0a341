package com.pspdfkit.ui.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.search.PSPDFSearchResult;
import com.pspdfkit.ui.PSPDFViews;

import java.util.List;

/** A view that searches the document's text and reports what it finds. */
public interface PSPDFSearchView extends PSPDFViews.PSPDFView {

    /** Told of the results as they come and of the one the user picks. */
    interface Listener {
        void onSearchCleared();

        void onMoreSearchResults(@NonNull List<PSPDFSearchResult> searchResults);

        void onSearchResultSelected(@Nullable PSPDFSearchResult searchResult);
    }

    boolean isShown();

    void setSearchViewListener(@Nullable Listener listener);

    /** Drops the query and its results. */
    void clearSearch();

    /** Puts the text into the query field, and searches for it at once if asked to. */
    void setInputFieldText(@NonNull String text, boolean startSearch);
}
