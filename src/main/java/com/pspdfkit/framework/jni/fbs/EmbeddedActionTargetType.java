/*
 * Codes for GoToEmbeddedAction.targetType. name throws for any value other than 0 or 1.
 */
package com.pspdfkit.framework.jni.fbs;

public final class EmbeddedActionTargetType {
  private EmbeddedActionTargetType() { }
  public static final byte PARENT = 0;
  public static final byte CHILD = 1;

  private static final String names[] = { "PARENT", "CHILD", };

  public static String name(int e) { return names[e]; }
}
