/*
 * Holds a single URI string as a table. URI() returns null when the field is absent, and
 * URIAsByteBuffer returns the raw bytes. To build one, create the string in the builder first,
 * then call createURIAction, or startURIAction, addURI and endURIAction. Use the returned offset
 * when adding this action to another table.
 */
package com.pspdfkit.framework.jni.fbs;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.TableBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class URIAction extends TableBase {
  public static URIAction getRootAsURIAction(ByteBuffer _bb) { return getRootAsURIAction(_bb, new URIAction()); }
  /**
   * Sets little-endian order before reading the root offset, which is relative to the buffer's
   * current position.
   */
  public static URIAction getRootAsURIAction(ByteBuffer _bb, URIAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public URIAction __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public String URI() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer URIAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }

  public static int createURIAction(BufferBuilder builder,
      int URIOffset) {
    builder.startObject(1);
    URIAction.addURI(builder, URIOffset);
    return URIAction.endURIAction(builder);
  }

  public static void startURIAction(BufferBuilder builder) { builder.startObject(1); }
  public static void addURI(BufferBuilder builder, int URIOffset) { builder.addOffset(0, URIOffset); }
  public static int endURIAction(BufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
}
