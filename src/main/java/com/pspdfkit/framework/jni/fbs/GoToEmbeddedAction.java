/*
 * Reads and writes a jump into an embedded file, made of a new-window flag, a path string, a
 * 64-bit page index and a target-type byte from EmbeddedActionTargetType. For absent slots the
 * readers return false, null, 0 and PARENT respectively. The path string must be written to the
 * builder before the table is opened, since only its offset goes into the table.
 */
package com.pspdfkit.framework.jni.fbs;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class GoToEmbeddedAction extends Table {
  public static GoToEmbeddedAction getRootAsGoToEmbeddedAction(ByteBuffer _bb) { return getRootAsGoToEmbeddedAction(_bb, new GoToEmbeddedAction()); }
  public static GoToEmbeddedAction getRootAsGoToEmbeddedAction(ByteBuffer _bb, GoToEmbeddedAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public GoToEmbeddedAction __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  /**
   * Whether the action should be performed within a new window.
   */
  public boolean isNewWindow() { int o = __offset(4); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  /**
   * The path to the referenced embedded file.
   */
  public String relativePath() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Returns the path's bytes without decoding them into a String; 6 is the slot and 1 is the byte
   * size of each element.
   */
  public ByteBuffer relativePathAsByteBuffer() { return __vector_as_bytebuffer(6, 1); }
  /**
   * The page index of the destination to jump to in the embedded file.
   */
  public long pageIndex() { int o = __offset(8); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  /**
   * Determines if the embedded file should open the PARENT's or CHILD's destination.
   */
  public byte targetType() { int o = __offset(10); return o != 0 ? bb.get(o + bb_pos) : 0; }

  public static int createGoToEmbeddedAction(BufferBuilder builder,
      boolean is_new_window,
      int relative_pathOffset,
      long page_index,
      byte target_type) {
    // Fields go in by descending size: the 8-byte index first, the 4-byte path offset next and the
    // two single-byte values last. The slot numbers in the add methods, not this order, fix where
    // each field is read.
    builder.startTable(4);
    addPageIndex(builder, page_index);
    addRelativePath(builder, relative_pathOffset);
    addTargetType(builder, target_type);
    addIsNewWindow(builder, is_new_window);
    return endGoToEmbeddedAction(builder);
  }

  public static void startGoToEmbeddedAction(BufferBuilder builder) { builder.startTable(4); }
  /**
   * Passing false as the default matches the reader, so an absent flag and a stored false both
   * read as false.
   */
  public static void addIsNewWindow(BufferBuilder builder, boolean isNewWindow) { builder.addElement(0, isNewWindow, false); }
  public static void addRelativePath(BufferBuilder builder, int relativePathOffset) { builder.addOffset(1, relativePathOffset); }
  public static void addPageIndex(BufferBuilder builder, long pageIndex) { builder.addElement(2, pageIndex); }
  public static void addTargetType(BufferBuilder builder, byte targetType) { builder.addElement(3, targetType); }
  public static int endGoToEmbeddedAction(BufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
