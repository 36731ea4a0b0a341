/*
 * Wraps a single field, a reference to an annotation table, as the table for a rich media execute
 * action. getRoot reads a little-endian root offset. annotationReference follows the stored offset
 * to the referenced table, or returns null when the field is missing. The builder methods open a
 * one-field object, add the reference and close it. The referenced table must be finished before
 * startRichMediaExecuteAction is called.
 */
package com.pspdfkit.framework.jni.fbs;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.TableBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class RichMediaExecuteAction extends TableBase {
  public static RichMediaExecuteAction getRootAsRichMediaExecuteAction(ByteBuffer _bb) { return getRootAsRichMediaExecuteAction(_bb, new RichMediaExecuteAction()); }
  public static RichMediaExecuteAction getRootAsRichMediaExecuteAction(ByteBuffer _bb, RichMediaExecuteAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public RichMediaExecuteAction __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public AnnotationReference annotationReference() { return annotationReference(new AnnotationReference()); }
  /**
   * Passing an existing object lets a caller reuse one wrapper instead of allocating a new one on
   * each call.
   */
  public AnnotationReference annotationReference(AnnotationReference obj) { int o = __offset(4); return o != 0 ? obj.__init(__indirect(o + bb_pos), bb) : null; }

  public static int createRichMediaExecuteAction(BufferBuilder builder,
      int annotation_referenceOffset) {
    builder.startObject(1);
    RichMediaExecuteAction.addAnnotationReference(builder, annotation_referenceOffset);
    return RichMediaExecuteAction.endRichMediaExecuteAction(builder);
  }

  public static void startRichMediaExecuteAction(BufferBuilder builder) { builder.startObject(1); }
  public static void addAnnotationReference(BufferBuilder builder, int annotationReferenceOffset) { builder.addOffset(0, annotationReferenceOffset); }
  public static int endRichMediaExecuteAction(BufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
