package com.pspdfkit.ui.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.search.PSPDFSearchResult;

import java.util.List;

/** A search view listener that ignores every call; subclasses override what they need. */
public abstract class PSPDFSimpleSearchResultListener implements PSPDFSearchView.Listener {
    @Override
    public void onSearchCleared() {
    }

    @Override
    public void onMoreSearchResults(@NonNull List<PSPDFSearchResult> searchResults) {
    }

    @Override
    public void onSearchResultSelected(@Nullable PSPDFSearchResult searchResult) {
    }
}
