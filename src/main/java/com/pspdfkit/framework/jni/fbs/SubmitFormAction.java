/*
 * Describes a form submission as a table of a target URI string, a vector of annotation references
 * for the fields to send, and a 64-bit flag set made from SubmitFormActionFlag bits. Reading
 * returns null, a length of zero or 0 for absent fields. To build one, finish the string and the
 * fields vector first. Then call either createSubmitFormAction or the start, add and end methods
 * on the same builder.
 */
package com.pspdfkit.framework.jni.fbs;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.TableBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class SubmitFormAction extends TableBase {
  public static SubmitFormAction getRootAsSubmitFormAction(ByteBuffer _bb) { return getRootAsSubmitFormAction(_bb, new SubmitFormAction()); }
  public static SubmitFormAction getRootAsSubmitFormAction(ByteBuffer _bb, SubmitFormAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public SubmitFormAction __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public String URI() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer URIAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  public AnnotationReference fields(int j) { return fields(new AnnotationReference(), j); }
  /**
   * Each vector element is a 4-byte offset, so element j is found j * 4 past the vector start; j
   * must stay below fieldsLength().
   */
  public AnnotationReference fields(AnnotationReference obj, int j) { int o = __offset(6); return o != 0 ? obj.__init(__indirect(__vector(o) + j * 4), bb) : null; }
  public int fieldsLength() { int o = __offset(6); return o != 0 ? __vector_len(o) : 0; }
  /**
   * Unlike ResetFormAction, the flags here are a full 8-byte long, so no masking is applied on
   * read.
   */
  public long flags() { int o = __offset(8); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

  public static int createSubmitFormAction(BufferBuilder builder,
      int URIOffset,
      int fieldsOffset,
      long flags) {
    builder.startObject(3);
    // The 8-byte flags go in before the 4-byte offsets, largest first.
    SubmitFormAction.addFlags(builder, flags);
    SubmitFormAction.addFields(builder, fieldsOffset);
    SubmitFormAction.addURI(builder, URIOffset);
    return SubmitFormAction.endSubmitFormAction(builder);
  }

  public static void startSubmitFormAction(BufferBuilder builder) { builder.startObject(3); }
  public static void addURI(BufferBuilder builder, int URIOffset) { builder.addOffset(0, URIOffset); }
  public static void addFields(BufferBuilder builder, int fieldsOffset) { builder.addOffset(1, fieldsOffset); }
  public static int createFieldsVector(BufferBuilder builder, int[] data) { builder.startVector(data.length); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void startFieldsVector(BufferBuilder builder, int numElems) { builder.startVector(numElems); }
  public static void addFlags(BufferBuilder builder, long flags) { builder.addLong(2, flags); }
  public static int endSubmitFormAction(BufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
