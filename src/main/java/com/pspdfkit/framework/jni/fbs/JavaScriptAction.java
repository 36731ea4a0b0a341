/*
 * Reads and writes an action whose only field is a script string. The string must be added to the
 * builder before the table is started, and script() returns null when the string was never set.
 */
package com.pspdfkit.framework.jni.fbs;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class JavaScriptAction extends Table {
  public static JavaScriptAction getRootAsJavaScriptAction(ByteBuffer _bb) { return getRootAsJavaScriptAction(_bb, new JavaScriptAction()); }
  public static JavaScriptAction getRootAsJavaScriptAction(ByteBuffer _bb, JavaScriptAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public JavaScriptAction __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public String script() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Exposes the script's bytes as a buffer view without building a String, so no decoding happens
   * when the bytes are only passed along.
   */
  public ByteBuffer scriptAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }

  public static int createJavaScriptAction(BufferBuilder builder,
      int scriptOffset) {
    builder.startTable(1);
    addScript(builder, scriptOffset);
    return endJavaScriptAction(builder);
  }

  public static void startJavaScriptAction(BufferBuilder builder) { builder.startTable(1); }
  public static void addScript(BufferBuilder builder, int scriptOffset) { builder.addOffset(0, scriptOffset); }
  public static int endJavaScriptAction(BufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
