/*
 * Reads and writes an action holding a single page index, stored as a 64-bit value.
 */
package com.pspdfkit.framework.jni.fbs;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class GoToAction extends Table {
  public static GoToAction getRootAsGoToAction(ByteBuffer _bb) { return getRootAsGoToAction(_bb, new GoToAction()); }
  public static GoToAction getRootAsGoToAction(ByteBuffer _bb, GoToAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public GoToAction __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  /**
   * The page index of the destination of this action.
   */
  public long pageIndex() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

  public static int createGoToAction(BufferBuilder builder,
      long page_index) {
    // This is the one-call form of startGoToAction, addPageIndex and endGoToAction.
    builder.startTable(1);
    addPageIndex(builder, page_index);
    return endGoToAction(builder);
  }

  public static void startGoToAction(BufferBuilder builder) { builder.startTable(1); }
  /**
   * No default is passed here, and the reader falls back to 0 for an absent slot, so an index of 0
   * and a missing index look the same.
   */
  public static void addPageIndex(BufferBuilder builder, long pageIndex) { builder.addElement(0, pageIndex); }
  public static int endGoToAction(BufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
