package com.pspdfkit.document.search;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.datastructures.Range;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.MainThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Performs text searches on a PSPDFDocument.
 */
public final class PSPDFTextSearch {

    @NonNull
    private final PSPDFDocument document;
    @NonNull private final PSPDFSearchOptions defaultOptions;

    public PSPDFTextSearch(@NonNull Context context, @NonNull PSPDFDocument document) {
        this.document = document;
        // Default options are built once per instance and reused by the overloads that take no
        // options.
        defaultOptions = new PSPDFSearchOptions.Builder(context).build();
    }

    /**
     * Perform a text search using the default options (see {@link PSPDFSearchOptions.Builder#build()}).
     *
     * @param searchString The search query to search for.
     * @return A list of {@link PSPDFSearchResult}s. Note that creating {@link PSPDFSearchResult} can be a
     * performance-intensive task if a lot of results are returned.
     */
    @NonNull
    public final List<PSPDFSearchResult> performSearch(@NonNull final String searchString) {
        return performSearch(searchString, defaultOptions);
    }

    /**
     * Perform a text search using custom {@link PSPDFSearchOptions} options returned by
     * {@link PSPDFSearchOptions.Builder#build()}.
     * <p>
     * See {@link PSPDFSearchOptions.Builder} for available options.
     *
     * @param searchString  The search query to search for.
     * @param searchOptions The options to use for this search.
     * @return A list of {@link PSPDFSearchResult}s. Note that creating {@link PSPDFSearchResult} can be a
     * performance-intensive task if a lot of results are returned.
     */
    @NonNull
    public final List<PSPDFSearchResult> performSearch(@NonNull final String searchString, @NonNull final PSPDFSearchOptions searchOptions) {
        // Convert observable to list.
        return performSearchAsync(searchString, searchOptions).toList().toBlocking().single();
    }

    /**
     * Perform a text search asynchronously using the default options (see {@link PSPDFSearchOptions.Builder#build()}).
     *
     * @param searchString The search query to search for.
     * @return {@link Observable} which emits every result.
     */
    @NonNull
    public final Observable<PSPDFSearchResult> performSearchAsync(@NonNull final String searchString) {
        return performSearchAsync(searchString, defaultOptions);
    }

    /**
     * Perform a text search asynchronously using custom {@link PSPDFSearchOptions} options returned by
     * {@link PSPDFSearchOptions.Builder#build()}.
     * <p>
     * See {@link PSPDFSearchOptions.Builder} for available options.
     *
     * @param searchString  The search query to search for.
     * @param searchOptions The options to use for this search.
     * @return {@link Observable} which emits every result.
     */
    @NonNull
    public final Observable<PSPDFSearchResult> performSearchAsync(@NonNull final String searchString, @NonNull final PSPDFSearchOptions searchOptions) {
        // Deferring moves query parsing, pattern compilation and the page count lookup to
        // subscription time, so each subscriber gets a fresh search.
        return Observable.defer(new Func0<Observable<PSPDFSearchResult>>() {
            @Override
            public Observable<PSPDFSearchResult> call() {
                // Empty searchString -> no results.
                if (searchString.trim().length() == 0) {
                    // A query made only of whitespace returns here, before any page text is read.
                    return Observable.empty();
                }

                // Split on any amount of whitespace characters.
                String[] searchTerms = searchString.trim().split("\\s+");

                // Escape regex metacharacters in each term and join the terms with flexible whitespace.
                StringBuilder searchPatternString = new StringBuilder();
                for (int i = 0; i < searchTerms.length; i++) {
                    // Each regex metacharacter gets a preceding backslash so the term matches
                    // literally: a.b becomes a\.b.
                    searchPatternString.append(searchTerms[i].replaceAll("([\\\\\\.\\[\\]\\{\\}\\(\\)\\*\\+\\?\\^\\$\\|])", "\\\\$1"));
                    if (i < searchTerms.length - 1) {
                        // Terms are joined by \s+, so "foo   bar" becomes foo\s+bar, which also
                        // matches across line breaks in the page text.
                        searchPatternString.append("\\s+");
                    }
                }

                // The pattern and the page text are both lowercased with the default locale, which
                // makes the match case-insensitive.
                final Pattern pattern = Pattern.compile(searchPatternString.toString().toLowerCase(Locale.getDefault()));

                // Iterate over all pages.
                Observable<Integer> pages = Observable.range(0, document.getPageCount());

                Observable<PSPDFSearchResult> results =
                        // Run page processing on a separate scheduler.
                        pages.subscribeOn(GlobalState.getConfig().threadPool.getScheduler(3)).
                                // Iterate over all pages and return matching results.
                                flatMap(new Func1<Integer, Observable<PSPDFSearchResult>>() {
                                    @Override
                                    public Observable<PSPDFSearchResult> call(Integer pageNumber) {
                                        String pageText = document.getPageText(pageNumber);

                                        // Matched results for the current page.
                                        List<PSPDFSearchResult> pageMatches = new ArrayList<>();

                                        // start and end index the lowercased copy of the page
                                        // text. Each find() resumes after the previous match, so
                                        // matches on a page never overlap.
                                        Matcher matcher = pattern.matcher(pageText.toLowerCase(Locale.getDefault()));
                                        while (matcher.find()) {
                                            int start = matcher.start();
                                            int end = matcher.end();
                                            // Range takes a start and a length: a match from 10 to
                                            // 15 gives Range(10, 5).
                                            pageMatches.add(PSPDFSearchResult.create(document, pageNumber, new Range(start, end - start), searchOptions.snippetLength));
                                        }

                                        if (searchOptions.searchAnnotations) {
                                            List<PSPDFSearchResult> annotationMatches = new ArrayList<>();
                                            for (Annotation annotation : document.getAnnotationProvider().getAnnotations(pageNumber)) {
                                                if (annotation.getContents() != null) {
                                                    Matcher matcherNotes = pattern.matcher(annotation.getContents().toLowerCase());
                                                    // Only the first match within each annotation's
                                                    // contents produces a result.
                                                    if (matcherNotes.find()) {
                                                        int start = matcherNotes.start();
                                                        int end = matcherNotes.end();
                                                        annotationMatches.add(PSPDFSearchResult.create(document, annotation, new Range(start, end - start), searchOptions.snippetLength));
                                                    }
                                                }
                                            }

                                            // Annotation matches join the text matches before
                                            // sorting, so the two kinds are interleaved by the
                                            // results' natural order.
                                            pageMatches.addAll(annotationMatches);
                                        }

                                        // Sort the results of the current page.
                                        Collections.sort(pageMatches);

                                        // Return Observable of results for the current page;
                                        // flatMap merges it with the observables from all other pages.
                                        return Observable.from(pageMatches);
                                    }
                                });

                // Integer.MAX_VALUE means no limit. take() ends the stream after maxSearchResults
                // items and unsubscribes, so the remaining pages need not be searched.
                if (searchOptions.maxSearchResults != Integer.MAX_VALUE) {
                    results = results.take(searchOptions.maxSearchResults);
                }
                return results;
            }
        });
    }
}
