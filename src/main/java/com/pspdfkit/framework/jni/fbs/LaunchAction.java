/*
 * Reads and writes an action holding one file-path string. The string must be written to the
 * builder before the table is started, and it reads back as null when the slot was never filled.
 */
package com.pspdfkit.framework.jni.fbs;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class LaunchAction extends Table {
  public static LaunchAction getRootAsLaunchAction(ByteBuffer _bb) { return getRootAsLaunchAction(_bb, new LaunchAction()); }
  public static LaunchAction getRootAsLaunchAction(ByteBuffer _bb, LaunchAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public LaunchAction __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public String filePath() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Returns the path's raw bytes from slot 4, with an element size of 1, skipping String decoding.
   */
  public ByteBuffer filePathAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }

  public static int createLaunchAction(BufferBuilder builder,
      int file_pathOffset) {
    // The offset must come from a string written to this builder before this call, since the table
    // stores only a reference to it.
    builder.startTable(1);
    addFilePath(builder, file_pathOffset);
    return endLaunchAction(builder);
  }

  public static void startLaunchAction(BufferBuilder builder) { builder.startTable(1); }
  public static void addFilePath(BufferBuilder builder, int filePathOffset) { builder.addOffset(0, filePathOffset); }
  public static int endLaunchAction(BufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
