/*
 * Stores a form reset request as a vector of annotation references naming fields, plus a 32-bit
 * flag set. Readers index the vector through its offsets and read the flags as unsigned. The list
 * is built with createFieldsVector or startFieldsVector, and it must be finished before
 * createResetFormAction or startResetFormAction opens the table.
 */
package com.pspdfkit.framework.jni.fbs;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.TableBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ResetFormAction extends TableBase {
  public static ResetFormAction getRootAsResetFormAction(ByteBuffer _bb) { return getRootAsResetFormAction(_bb, new ResetFormAction()); }
  public static ResetFormAction getRootAsResetFormAction(ByteBuffer _bb, ResetFormAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public ResetFormAction __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public AnnotationReference fields(int j) { return fields(new AnnotationReference(), j); }
  public AnnotationReference fields(AnnotationReference obj, int j) { int o = __offset(4); return o != 0 ? obj.__init(__indirect(__vector(o) + j * 4), bb) : null; }
  public int fieldsLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }
  /**
   * The int is widened and masked, so a stored -1 reads as 4294967295 rather than a negative
   * number.
   */
  public long flags() { int o = __offset(6); return o != 0 ? (long)bb.getInt(o + bb_pos) & 0xFFFFFFFFL : 0L; }

  public static int createResetFormAction(BufferBuilder builder,
      int fieldsOffset,
      long flags) {
    builder.startObject(2);
    ResetFormAction.addFlags(builder, flags);
    ResetFormAction.addFields(builder, fieldsOffset);
    return ResetFormAction.endResetFormAction(builder);
  }

  public static void startResetFormAction(BufferBuilder builder) { builder.startObject(2); }
  public static void addFields(BufferBuilder builder, int fieldsOffset) { builder.addOffset(0, fieldsOffset); }
  /**
   * Adds offsets from last to first because the builder writes backward, which keeps data[0] at
   * index 0.
   */
  public static int createFieldsVector(BufferBuilder builder, int[] data) { builder.startVector(data.length); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void startFieldsVector(BufferBuilder builder, int numElems) { builder.startVector(numElems); }
  /**
   * The cast keeps only the low 32 bits. A value of 0 equals the default and is not written.
   */
  public static void addFlags(BufferBuilder builder, long flags) { builder.addInt(1, (int)flags, (int)0); }
  public static int endResetFormAction(BufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
