package com.pspdfkit.document.search;

import android.content.Context;
import android.support.annotation.NonNull;

/** How a text search runs: the length of the snippets, whether annotation texts count, and a limit. */
public final class PSPDFSearchOptions {

    /** Characters of page text around a match that a snippet shows. */
    public final int snippetLength;
    public final boolean searchAnnotations;
    public final int maxSearchResults;

    private PSPDFSearchOptions(Builder builder) {
        snippetLength = builder.snippetLength;
        searchAnnotations = builder.searchAnnotations;
        maxSearchResults = builder.maxSearchResults;
    }

    public static class Builder {
        private int snippetLength = 80;
        private boolean searchAnnotations = true;
        private int maxSearchResults = Integer.MAX_VALUE;

        public Builder(@NonNull Context context) {
        }

        @NonNull
        public Builder snippetLength(int snippetLength) {
            this.snippetLength = snippetLength;
            return this;
        }

        @NonNull
        public Builder searchAnnotations(boolean searchAnnotations) {
            this.searchAnnotations = searchAnnotations;
            return this;
        }

        @NonNull
        public Builder maxSearchResults(int maxSearchResults) {
            this.maxSearchResults = maxSearchResults;
            return this;
        }

        @NonNull
        public PSPDFSearchOptions build() {
            return new PSPDFSearchOptions(this);
        }
    }
}
