package com.pspdfkit.framework;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.pspdfkit.document.providers.DataProvider;

import java.util.ArrayList;

public class DocumentSource {

    /**
     Document URIs. Exactly one of this list and {@link #dataProviders} is set.
     */
    @Nullable public final ArrayList<Uri> uris;

    /**
     Page labels of the document.
     */
    @Nullable public ArrayList<String> pageLabels;

    /**
     File paths of the document.
     */
    @Nullable public final ArrayList<String> filePaths;

    /**
     Instances that provide direct data access.
     */
    @Nullable public final ArrayList<DataProvider> dataProviders;

    public DocumentSource(@Nullable ArrayList<Uri> uris,
                            @Nullable ArrayList<DataProvider> dataProviders,
                            @Nullable ArrayList<String> pageLabels,
                            @Nullable ArrayList<String> filePaths) {

        // Exactly one of uris and dataProviders must be non-null. This check only runs when
        // assertions are enabled, so otherwise any combination is stored unchecked.
        assert (uris != null && dataProviders == null) || (uris == null && dataProviders != null);

        this.uris = uris;
        this.pageLabels = pageLabels;
        this.filePaths = filePaths;
        this.dataProviders = dataProviders;
    }
}
