/*
 * An inline struct of width and height floats at offsets 0 and 4, with no vtable.
 */
package com.pspdfkit.framework.jni.fbs;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.StructBase;

import java.nio.ByteBuffer;

public final class Size extends StructBase {
  public Size __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public float width() { return bb.getFloat(bb_pos + 0); }
  public float height() { return bb.getFloat(bb_pos + 4); }

  public static int createSize(BufferBuilder builder, float width, float height) {
    // Height is written first because the builder fills downward, so width ends up at offset 0.
    builder.prep(4, 8);
    builder.addFloat(height);
    builder.addFloat(width);
    return builder.offset();
  }
}
