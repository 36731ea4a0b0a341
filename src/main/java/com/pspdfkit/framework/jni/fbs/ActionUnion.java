/*
 * Lists the byte tags stored in Action.actionType, which say which table class action() should be
 * read as; 0 means there is no payload.
 */
package com.pspdfkit.framework.jni.fbs;

public final class ActionUnion {
  private ActionUnion() { }
  public static final byte NONE = 0;
  public static final byte GoToAction = 1;
  public static final byte GoToRemoteAction = 2;
  public static final byte GoToEmbeddedAction = 3;
  public static final byte LaunchAction = 4;
  public static final byte GenericAction = 5;
  public static final byte URIAction = 6;
  public static final byte HideAction = 7;
  public static final byte NamedAction = 8;
  public static final byte SubmitFormAction = 9;
  public static final byte ResetFormAction = 10;
  public static final byte JavaScriptAction = 11;
  public static final byte RenditionAction = 12;
  public static final byte RichMediaExecuteAction = 13;

  /**
   * Names are indexed by tag, so name(5) returns GenericAction. Any tag below 0 or above 13 makes
   * name throw ArrayIndexOutOfBoundsException.
   */
  private static final String names[] = { "NONE", "GoToAction", "GoToRemoteAction", "GoToEmbeddedAction", "LaunchAction", "GenericAction", "URIAction", "HideAction", "NamedAction", "SubmitFormAction", "ResetFormAction", "JavaScriptAction", "RenditionAction", "RichMediaExecuteAction", };

  public static String name(int e) { return names[e]; }
}
