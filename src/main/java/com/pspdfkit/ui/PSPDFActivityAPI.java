package com.pspdfkit.ui;

import android.net.Uri;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.providers.DataProvider;

import java.util.List;

/**
 * An interface that can be used to interact with {@link PSPDFActivity}s.
 */
public interface PSPDFActivityAPI {
    /**
     * @return the {@link PSPDFViews}-collection that is used in the activity.
     */
    @NonNull
    PSPDFViews getPSPDFViews();

    /**
     * @return the configuration object that configures this activity.
     */
    @NonNull
    PSPDFActivityConfiguration getConfiguration();

    /**
     * Sets the document that is presented by the activity.
     *
     * @param sourceUri a valid URI to a PDF document to show.
     * @param password the password to use for encrypted documents, or null.
     */
    void setDocument(@NonNull Uri sourceUri, @Nullable String password);

    /**
     * Sets the document that is presented by the activity.
     *
     * @param documentSource the data provider that delivers the document data.
     * @param password the password to use for encrypted documents, or null.
     */
    void setDocument(@NonNull DataProvider documentSource, @Nullable String password);

    /**
     * Sets the documents that are presented by the activity.
     *
     * @param fileUris a list of PDF uris to show.
     * @param passwords an optional list of document passwords, can be null if no passwords are needed.
     */
    void setDocument(@NonNull List<Uri> fileUris, @Nullable List<String> passwords);

    /**
     * Jumps to a specific page in the document.
     *
     * @param targetPage the page to jump to.
     */
    void setPage(@IntRange(from = 0) int targetPage);

    /**
     * Jumps to a specific page in the document.
     *
     * @param targetPage the page to jump to.
     * @param animated whether the change is done with animation or not.
     */
    void setPage(@IntRange(from = 0) int targetPage, boolean animated);

    /**
     * Returns the current page offset of the pager.
     */
    int getPage();

    /**
     * is invoked when the UI visibility changes.
     */
    void onToggleActionbarVisibility(boolean visible);

    /**
     * is invoked when the activity asks the implementation to update the activity title.
     */
    void onSetActivityTitle(@NonNull PSPDFActivityConfiguration configuration, @Nullable final PSPDFDocument document);
}
