/*
 * Pairs a page trigger event byte with an action table. A caller can build it in one call with
 * createPageAction, or with start, add and end when some fields are optional. In both cases the
 * action table must already be finished in the same builder.
 */
package com.pspdfkit.framework.jni.fbs;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.TableBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PageAction extends TableBase {
  public static PageAction getRootAsPageAction(ByteBuffer _bb) { return getRootAsPageAction(_bb, new PageAction()); }
  public static PageAction getRootAsPageAction(ByteBuffer _bb, PageAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public PageAction __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  /**
   * An absent field reads as 0, which is OpenPage in PageTriggerEvent.
   */
  public byte pageTriggerEvent() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public Action action() { return action(new Action()); }
  public Action action(Action obj) { int o = __offset(6); return o != 0 ? obj.__init(__indirect(o + bb_pos), bb) : null; }

  public static int createPageAction(BufferBuilder builder,
      byte pageTriggerEvent,
      int actionOffset) {
    builder.startObject(2);
    // The 4-byte offset goes in before the 1-byte event, so the larger field comes first in the
    // object.
    PageAction.addAction(builder, actionOffset);
    PageAction.addPageTriggerEvent(builder, pageTriggerEvent);
    return PageAction.endPageAction(builder);
  }

  public static void startPageAction(BufferBuilder builder) { builder.startObject(2); }
  public static void addPageTriggerEvent(BufferBuilder builder, byte pageTriggerEvent) { builder.addByte(0, pageTriggerEvent); }
  public static void addAction(BufferBuilder builder, int actionOffset) { builder.addOffset(1, actionOffset); }
  public static int endPageAction(BufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
