/*
 * Reads and writes a named action holding both a name string and a short code from
 * NamedActionType. For absent slots readers return null for the name and 0 for the code, which
 * NamedActionType lists as none. The name string must be built before the table is started.
 */
package com.pspdfkit.framework.jni.fbs;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class NamedAction extends Table {
  public static NamedAction getRootAsNamedAction(ByteBuffer _bb) { return getRootAsNamedAction(_bb, new NamedAction()); }
  public static NamedAction getRootAsNamedAction(ByteBuffer _bb, NamedAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public NamedAction __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public String namedAction() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer namedActionAsByteBuffer() { return __vector_as_bytebuffer(4, 1); }
  /**
   * The code is read as a short from slot 6. Pass it to NamedActionType.name only if it lies
   * within that class's range.
   */
  public short namedActionType() { int o = __offset(6); return o != 0 ? bb.getShort(o + bb_pos) : 0; }

  public static int createNamedAction(BufferBuilder builder,
      int named_actionOffset,
      short named_action_type) {
    builder.startTable(2);
    // Adding the offset before the short keeps descending size order; readers look up each field
    // by slot.
    addNamedAction(builder, named_actionOffset);
    addNamedActionType(builder, named_action_type);
    return endNamedAction(builder);
  }

  public static void startNamedAction(BufferBuilder builder) { builder.startTable(2); }
  public static void addNamedAction(BufferBuilder builder, int namedActionOffset) { builder.addOffset(0, namedActionOffset); }
  public static void addNamedActionType(BufferBuilder builder, short namedActionType) { builder.addElement(1, namedActionType); }
  public static int endNamedAction(BufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
