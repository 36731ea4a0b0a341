/*
 * Reads and writes an action record stored in a little-endian byte buffer, and sub-actions are
 * themselves Action records, so actions can form a tree. Each reader accessor asks the table's
 * slots for its field and returns a default (0 or null) when the slot is absent. Writing works
 * bottom-up: the union payload table and the sub-action vector must be finished first. Their
 * offsets are then passed to createAction, or to the add methods called between startAction and
 * endAction.
 */
package com.pspdfkit.framework.jni.fbs;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public final class Action extends Table {
  public static Action getRootAsAction(ByteBuffer _bb) { return getRootAsAction(_bb, new Action()); }
  /**
   * The four bytes at the buffer's position hold the table's offset relative to that position; for
   * example, position 0 holding 12 puts the table at byte 12. The byte order is set on the
   * caller's own buffer.
   */
  public static Action getRootAsAction(ByteBuffer _bb, Action obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public Action __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public short type() { int o = __offset(4); return o != 0 ? bb.getShort(o + bb_pos) : 0; }
  public int objnum() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public byte actionType() { int o = __offset(8); return o != 0 ? bb.get(o + bb_pos) : 0; }
  /**
   * Fills obj with the union payload. The caller must pick the concrete class from actionType,
   * whose values follow ActionUnion. Returns null if the slot is absent.
   */
  public Table action(Table obj) { int o = __offset(10); return o != 0 ? __union(obj, o) : null; }
  public Action subActions(int j) { return subActions(new Action(), j); }
  /**
   * Each vector element is a 4-byte offset, so element j sits j*4 bytes past the vector start and
   * is followed to its table. Keep j below subActionsLength.
   */
  public Action subActions(Action obj, int j) { int o = __offset(12); return o != 0 ? obj.__init(__indirect(__vector(o) + j * 4), bb) : null; }
  public int subActionsLength() { int o = __offset(12); return o != 0 ? __vector_len(o) : 0; }

  public static int createAction(BufferBuilder builder,
      short type,
      int objnum,
      byte action_type,
      int actionOffset,
      int sub_actionsOffset) {
    // Fields go in by descending size: two offsets, then the int, short and byte. Readers find
    // each field by its slot number, so this order only affects layout.
    builder.startTable(5);
    addSubActions(builder, sub_actionsOffset);
    addAction(builder, actionOffset);
    addObjnum(builder, objnum);
    addType(builder, type);
    addActionType(builder, action_type);
    return endAction(builder);
  }

  public static void startAction(BufferBuilder builder) { builder.startTable(5); }
  public static void addType(BufferBuilder builder, short type) { builder.addElement(0, type); }
  /**
   * The 0 given here matches the reader's default in objnum, so an absent slot and a stored 0 read
   * back the same.
   */
  public static void addObjnum(BufferBuilder builder, int objnum) { builder.addElement(1, objnum, 0); }
  public static void addActionType(BufferBuilder builder, byte actionType) { builder.addElement(2, actionType); }
  public static void addAction(BufferBuilder builder, int actionOffset) { builder.addOffset(3, actionOffset); }
  public static void addSubActions(BufferBuilder builder, int sub_actionsOffset) { builder.addOffset(4, sub_actionsOffset); }
  /**
   * Offsets are added from the last element to the first so that data[0] is read back as
   * subActions(0).
   */
  public static int createSubActionsVector(BufferBuilder builder, int[] data) { builder.startVector(data.length); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void startSubActionsVector(BufferBuilder builder, int numElems) { builder.startVector(numElems); }
  public static int endAction(BufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
  public static void finishActionBuffer(BufferBuilder builder, int offset) { builder.finish(offset); }
}
