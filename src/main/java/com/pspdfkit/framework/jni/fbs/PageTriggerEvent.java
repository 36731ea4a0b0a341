/*
 * Byte codes for page open and close events; name() maps 0 or 1 to its label and throws for any
 * other code.
 */
package com.pspdfkit.framework.jni.fbs;

public final class PageTriggerEvent {
  private PageTriggerEvent() { }
  public static final byte OpenPage = 0;
  public static final byte ClosePage = 1;

  private static final String[] names = { "OpenPage", "ClosePage", };

  public static String name(int e) { return names[e]; }
}
