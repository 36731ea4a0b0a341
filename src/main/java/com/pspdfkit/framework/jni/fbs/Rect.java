/*
 * Four inline floats (left, bottom, right, top) at offsets 0, 4, 8 and 12, with no vtable, written
 * and read as one 16-byte struct.
 */
package com.pspdfkit.framework.jni.fbs;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.StructBase;

import java.nio.ByteBuffer;

public final class Rect extends StructBase {
  public Rect __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public float left() { return bb.getFloat(bb_pos + 0); }
  public float bottom() { return bb.getFloat(bb_pos + 4); }
  public float right() { return bb.getFloat(bb_pos + 8); }
  public float top() { return bb.getFloat(bb_pos + 12); }

  public static int createRect(BufferBuilder builder, float left, float bottom, float right, float top) {
    // Reserves 16 bytes aligned to 4 and writes the fields in reverse, top first, so left ends up
    // at offset 0 where left() reads it.
    builder.prep(4, 16);
    builder.addFloat(top);
    builder.addFloat(right);
    builder.addFloat(bottom);
    builder.addFloat(left);
    return builder.offset();
  }
}
