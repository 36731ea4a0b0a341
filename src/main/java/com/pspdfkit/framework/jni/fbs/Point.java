/*
 * An inline pair of floats read at fixed offsets 0 and 4 from its position, with no vtable.
 */
package com.pspdfkit.framework.jni.fbs;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.StructBase;

import java.nio.ByteBuffer;

public final class Point extends StructBase {
  public Point __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public float x() { return bb.getFloat(bb_pos + 0); }
  public float y() { return bb.getFloat(bb_pos + 4); }

  public static int createPoint(BufferBuilder builder, float x, float y) {
    // Aligns to 4 bytes and reserves 8, then writes y first because the builder grows downward,
    // which leaves x at offset 0.
    builder.prep(4, 8);
    builder.addFloat(y);
    builder.addFloat(x);
    return builder.offset();
  }
}
