/*
 * Reads and writes a small record pairing a field-name string with an object number; HideAction
 * lists these records. A reader is positioned either from a buffer root or by a parent vector
 * through __init. The name string must already be written to the builder before the table is
 * started, since the table stores only its offset.
 */
package com.pspdfkit.framework.jni.fbs;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class AnnotationReference extends Table {
  public static AnnotationReference getRootAsAnnotationReference(ByteBuffer _bb) { return getRootAsAnnotationReference(_bb, new AnnotationReference()); }
  public static AnnotationReference getRootAsAnnotationReference(ByteBuffer _bb, AnnotationReference obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public AnnotationReference __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  /**
   * Returns null when the name slot is absent, so a missing name can be told apart from an empty
   * one.
   */
  public String fieldName() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Gives the name's bytes without building a String; 1 is the byte size of each element.
   */
  public ByteBuffer fieldNameAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  public int objectNumber() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  public static int createAnnotationReference(BufferBuilder builder,
      int field_nameOffset,
      int object_number) {
    builder.startTable(2);
    // The int goes in before the string offset; both are 4 bytes, and readers locate each one by
    // slot.
    addObjectNumber(builder, object_number);
    addFieldName(builder, field_nameOffset);
    return endAnnotationReference(builder);
  }

  public static void startAnnotationReference(BufferBuilder builder) { builder.startTable(2); }
  public static void addFieldName(BufferBuilder builder, int fieldNameOffset) { builder.addOffset(0, fieldNameOffset); }
  public static void addObjectNumber(BufferBuilder builder, int objectNumber) { builder.addElement(1, objectNumber, 0); }
  public static int endAnnotationReference(BufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
