/*
 * Bit masks for SubmitFormAction.flags(). Each constant is a distinct power of two from 1 to 8192,
 * so masks are combined with bitwise OR and tested with AND; for example, include_exclude | XFDF
 * gives 33.
 */
package com.pspdfkit.framework.jni.fbs;

public final class SubmitFormActionFlag {
  private SubmitFormActionFlag() { }
  public static final long include_exclude = 1L;
  public static final long include_no_value_fields = 2L;
  public static final long export_format = 4L;
  public static final long get_method = 8L;
  public static final long submit_coordinates = 16L;
  public static final long XFDF = 32L;
  public static final long include_append_saves = 64L;
  public static final long include_annotations = 128L;
  public static final long submit_PDF = 256L;
  public static final long canonical_format = 512L;
  public static final long excl_non_user_annots = 1024L;
  public static final long excl_fkey = 2048L;
  public static final long unused1 = 4096L;
  public static final long embed_form = 8192L;
}
