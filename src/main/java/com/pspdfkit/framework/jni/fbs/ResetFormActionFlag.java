/*
 * Int flag codes for a reset form action; name() maps 0 or 1 to its label and throws for any other
 * code.
 */
package com.pspdfkit.framework.jni.fbs;

public final class ResetFormActionFlag {
  private ResetFormActionFlag() { }
  public static final int None = 0;
  public static final int IncludeExclude = 1;

  private static final String[] names = { "None", "IncludeExclude", };

  public static String name(int e) { return names[e]; }
}
