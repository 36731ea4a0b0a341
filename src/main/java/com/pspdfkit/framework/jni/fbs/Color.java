/*
 * Reads and writes a color held inline as a fixed 4-byte struct, with no slots or defaults.
 */
package com.pspdfkit.framework.jni.fbs;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.Struct;

import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public final class Color extends Struct {
  public Color __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  /**
   * Masking makes the value unsigned, so the bits 0xFF000000 read as 4278190080 instead of a
   * negative number.
   */
  public long aarrggbb() { return (long)bb.getInt(bb_pos + 0) & 0xFFFFFFFFL; }

  public static int createColor(BufferBuilder builder, long aarrggbb) {
    builder.prep(4, 4);
    builder.putInt((int)aarrggbb);
    return builder.endStruct();
  }
}
