package com.pspdfkit.listeners;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.document.PSPDFDocument;

/** A viewer activity: it hears about the document and sets its title. */
public interface ActivityListener extends DocumentListener {
    /** Called with no document while it loads, then with the loaded document. */
    void onSetActivityTitle(@NonNull PSPDFActivityConfiguration configuration, @Nullable PSPDFDocument document);
}
