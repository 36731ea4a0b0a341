/*
 * Abstract callbacks for indexing one document of a library: one receives the document id, the
 * other also a success flag.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

public abstract class DocumentLibraryIndexingObserver {
   public abstract void willStartIndexingDocument(@NonNull DocumentLibrary library, @NonNull String documentId);

   public abstract void didFinishIndexingDocument(@NonNull DocumentLibrary library, @NonNull String documentId, boolean success);
}
