/*
 * Reads and writes an action made of a hide flag and a list of AnnotationReference tables, which
 * are reached through a vector of 4-byte offsets. Every AnnotationReference must be finished, and
 * their vector built, before this table is started.
 */
package com.pspdfkit.framework.jni.fbs;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class HideAction extends Table {
  public static HideAction getRootAsHideAction(ByteBuffer _bb) { return getRootAsHideAction(_bb, new HideAction()); }
  public static HideAction getRootAsHideAction(ByteBuffer _bb, HideAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public HideAction __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public AnnotationReference annotationReference(int j) { return annotationReference(new AnnotationReference(), j); }
  /**
   * Element j is a 4-byte offset at j*4 bytes past the vector start, followed to its
   * AnnotationReference. Keep j below annotationReferenceLength.
   */
  public AnnotationReference annotationReference(AnnotationReference obj, int j) { int o = __offset(4); return o != 0 ? obj.__init(__indirect(__vector(o) + j * 4), bb) : null; }
  public int annotationReferenceLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }
  /**
   * An absent slot reads as true, matching the default of true in addHide, so a missing slot and a
   * stored true read the same.
   */
  public boolean hide() { int o = __offset(6); return o == 0 || 0!=bb.get(o + bb_pos); }

  public static int createHideAction(BufferBuilder builder,
      int annotation_referenceOffset,
      boolean hide) {
    builder.startTable(2);
    addAnnotationReference(builder, annotation_referenceOffset);
    addHide(builder, hide);
    return endHideAction(builder);
  }

  public static void startHideAction(BufferBuilder builder) { builder.startTable(2); }
  public static void addAnnotationReference(BufferBuilder builder, int annotationReferenceOffset) { builder.addOffset(0, annotationReferenceOffset); }
  /**
   * Adds the offsets last to first so that data[0] is read back as annotationReference(0). Every
   * element must already be a finished AnnotationReference.
   */
  public static int createAnnotationReferenceVector(BufferBuilder builder, int[] data) { builder.startVector(data.length); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void startAnnotationReferenceVector(BufferBuilder builder, int numElems) { builder.startVector(numElems); }
  public static void addHide(BufferBuilder builder, boolean hide) { builder.addElement(1, hide, true); }
  public static int endHideAction(BufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
