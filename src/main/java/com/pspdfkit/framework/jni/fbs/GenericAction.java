/*
 * Reads and writes an action record with no fields of its own. The table still has to be started
 * and ended, because that yields the offset passed as the Action union payload under the
 * GenericAction tag.
 */
package com.pspdfkit.framework.jni.fbs;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class GenericAction extends Table {
  public static GenericAction getRootAsGenericAction(ByteBuffer _bb) { return getRootAsGenericAction(_bb, new GenericAction()); }
  public static GenericAction getRootAsGenericAction(ByteBuffer _bb, GenericAction obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public GenericAction __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }


  public static void startGenericAction(BufferBuilder builder) { builder.startTable(0); }
  public static int endGenericAction(BufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
