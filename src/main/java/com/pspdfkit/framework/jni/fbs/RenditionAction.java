/*
 * Describes a rendition action as a table of an operation type, a reference to an annotation table
 * and a JavaScript string. Readers resolve the reference and the string through offsets stored in
 * the buffer, and fall back to 0 or null when a field is absent. createRenditionAction writes all
 * three fields in one call. The reference table and the string must be finished in the same
 * builder before that call, since objects cannot be nested while one is open.
 */
package com.pspdfkit.framework.jni.fbs;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.TableBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class RenditionAction extends TableBase {
  public static RenditionAction getRootAsRenditionAction(ByteBuffer _bb) { return getRootAsRenditionAction(_bb, new RenditionAction()); }
  public static RenditionAction getRootAsRenditionAction(ByteBuffer _bb, RenditionAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public RenditionAction __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  /**
   * An absent field reads as 0, and addOperationType omits a value of 0, so a stored 0 and a
   * missing field look the same.
   */
  public int operationType() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public AnnotationReference annotationReference() { return annotationReference(new AnnotationReference()); }
  public AnnotationReference annotationReference(AnnotationReference obj) { int o = __offset(6); return o != 0 ? obj.__init(__indirect(o + bb_pos), bb) : null; }
  public String javaScript() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Returns the string's raw bytes, with element size 1, as a ByteBuffer instead of decoding them
   * to a String.
   */
  public ByteBuffer javaScriptAsByteBuffer() { return __vector_as_bytebuffer(8, 1); }

  public static int createRenditionAction(BufferBuilder builder,
      int operation_type,
      int annotation_referenceOffset,
      int java_scriptOffset) {
    builder.startObject(3);
    // The order of these calls affects only the layout; the slot each value lands in is fixed by
    // the add methods.
    RenditionAction.addJavaScript(builder, java_scriptOffset);
    RenditionAction.addAnnotationReference(builder, annotation_referenceOffset);
    RenditionAction.addOperationType(builder, operation_type);
    return RenditionAction.endRenditionAction(builder);
  }

  public static void startRenditionAction(BufferBuilder builder) { builder.startObject(3); }
  public static void addOperationType(BufferBuilder builder, int operationType) { builder.addInt(0, operationType, 0); }
  public static void addAnnotationReference(BufferBuilder builder, int annotationReferenceOffset) { builder.addOffset(1, annotationReferenceOffset); }
  public static void addJavaScript(BufferBuilder builder, int javaScriptOffset) { builder.addOffset(2, javaScriptOffset); }
  public static int endRenditionAction(BufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
