/*
 * Holds optional security options and an incremental-save flag in final fields, and exposes them
 * through getters and a toString.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.Nullable;

public final class DocumentSaveOptions {
   /**
    * May be null, since the constructor stores whatever it is given.
    */
   final DocumentSecurityOptions mSecurityOptions;
   final boolean mIncremental;

   public DocumentSaveOptions(@Nullable DocumentSecurityOptions securityOptions, boolean incremental) {
      this.mSecurityOptions = securityOptions;
      this.mIncremental = incremental;
   }

   @Nullable
   public final DocumentSecurityOptions getSecurityOptions() {
      return this.mSecurityOptions;
   }

   public final boolean getIncremental() {
      return this.mIncremental;
   }

   @Override
   public final String toString() {
      // String concatenation prints null security options as the text "null".
      return "DocumentSaveOptions{mSecurityOptions=" + this.mSecurityOptions + ",mIncremental=" + this.mIncremental + "}";
   }
}
