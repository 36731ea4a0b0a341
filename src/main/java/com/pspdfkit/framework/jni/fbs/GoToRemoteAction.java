/*
 * Reads and writes a jump to a page in another document, named by a relative path string. The
 * string must be built first and its offset passed in. Readers give null for an absent path and 0
 * for an absent page index.
 */
package com.pspdfkit.framework.jni.fbs;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class GoToRemoteAction extends Table {
  public static GoToRemoteAction getRootAsGoToRemoteAction(ByteBuffer _bb) { return getRootAsGoToRemoteAction(_bb, new GoToRemoteAction()); }
  public static GoToRemoteAction getRootAsGoToRemoteAction(ByteBuffer _bb, GoToRemoteAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public GoToRemoteAction __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  /**
   * The relative path to the remote document from the current document.
   */
  public String relativePath() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer relativePathAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  /**
   * Reads an 8-byte value from slot 6 and returns 0 when the slot was never written, the same as a
   * stored 0.
   */
  public long pageIndex() { int o = __offset(6); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

  public static int createGoToRemoteAction(BufferBuilder builder,
      int relative_pathOffset,
      long page_index) {
    builder.startTable(2);
    // The 8-byte page index is added before the 4-byte path offset, in descending size order. A
    // reader finds both by slot, so the order affects only layout.
    addPageIndex(builder, page_index);
    addRelativePath(builder, relative_pathOffset);
    return endGoToRemoteAction(builder);
  }

  public static void startGoToRemoteAction(BufferBuilder builder) { builder.startTable(2); }
  public static void addRelativePath(BufferBuilder builder, int relativePathOffset) { builder.addOffset(0, relativePathOffset); }
  public static void addPageIndex(BufferBuilder builder, long pageIndex) { builder.addElement(1, pageIndex); }
  public static int endGoToRemoteAction(BufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
