/*
 * Reads and writes an outline entry as a FlatBuffers table. Each entry holds a title string, a
 * level, an action index, bold and italic flags, an inline color struct, an action table and a
 * vector of child entries of the same type, so the outline forms a tree. Readers wrap a ByteBuffer
 * at a table position and return the default value when a field's vtable entry is zero. Writers
 * follow start, add and end on one BufferBuilder. Strings, child vectors and the action must be
 * built before start, and the color struct must be built right before addColor.
 */
package com.pspdfkit.framework.jni.fbs;

import com.pspdfkit.framework.BufferBuilder;
import com.pspdfkit.framework.TableBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class OutlineElement extends TableBase {
  public static OutlineElement getRootAsOutlineElement(ByteBuffer _bb) { return getRootAsOutlineElement(_bb, new OutlineElement()); }
  /**
   * Switches the buffer to little-endian, then reads the root offset at the current position and
   * adds that position, so an offset of 12 at position 0 puts the table at 12.
   */
  public static OutlineElement getRootAsOutlineElement(ByteBuffer _bb, OutlineElement obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public OutlineElement __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }

  public long level() { int o = __offset(4); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }
  public int actionIndex() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : -1; }
  public String title() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public ByteBuffer titleAsByteBuffer() { return __vector_as_bytebuffer(8, 1); }
  public OutlineElement children(int j) { return children(new OutlineElement(), j); }
  /**
   * The vector holds 4-byte offsets, so element j sits j * 4 past the vector start and is reached
   * through __indirect; callers keep j below childrenLength().
   */
  public OutlineElement children(OutlineElement obj, int j) { int o = __offset(10); return o != 0 ? obj.__init(__indirect(__vector(o) + j * 4), bb) : null; }
  public int childrenLength() { int o = __offset(10); return o != 0 ? __vector_len(o) : 0; }
  public Color color() { return color(new Color()); }
  /**
   * Color is stored inline, so its position is the field itself and is not followed through an
   * offset.
   */
  public Color color(Color obj) { int o = __offset(12); return o != 0 ? obj.__init(o + bb_pos, bb) : null; }
  public boolean isBoldStyle() { int o = __offset(14); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public boolean isItalicStyle() { int o = __offset(16); return o != 0 ? 0!=bb.get(o + bb_pos) : false; }
  public Action action() { return action(new Action()); }
  public Action action(Action obj) { int o = __offset(18); return o != 0 ? obj.__init(__indirect(o + bb_pos), bb) : null; }

  public static void startOutlineElement(BufferBuilder builder) { builder.startObject(8); }
  public static void addLevel(BufferBuilder builder, long level) { builder.addLong(0, level); }
  /**
   * Passing -1, the default, writes nothing, which matches actionIndex() returning -1 when the
   * field is absent.
   */
  public static void addActionIndex(BufferBuilder builder, int actionIndex) { builder.addInt(1, actionIndex, -1); }
  public static void addTitle(BufferBuilder builder, int titleOffset) { builder.addOffset(2, titleOffset); }
  public static void addChildren(BufferBuilder builder, int childrenOffset) { builder.addOffset(3, childrenOffset); }
  /**
   * Offsets are added last to first because the builder fills from the end, which leaves data[0]
   * as element 0.
   */
  public static int createChildrenVector(BufferBuilder builder, int[] data) { builder.startVector(data.length); for (int i = data.length - 1; i >= 0; i--) builder.addOffset(data[i]); return builder.endVector(); }
  public static void startChildrenVector(BufferBuilder builder, int numElems) { builder.startVector(numElems); }
  /**
   * Zero means no color. Otherwise the struct must be the last thing written, which the offset
   * check enforces before slot 4 records it.
   */
  public static void addColor(BufferBuilder builder, int colorOffset) { if (colorOffset != 0) { if (colorOffset != builder.offset()) throw new AssertionError("FlatBuffers: struct must be serialized inline."); builder.slot(4); }  }
  public static void addIsBoldStyle(BufferBuilder builder, boolean isBoldStyle) { builder.addBoolean(5, isBoldStyle, false); }
  public static void addIsItalicStyle(BufferBuilder builder, boolean isItalicStyle) { builder.addBoolean(6, isItalicStyle, false); }
  public static void addAction(BufferBuilder builder, int actionOffset) { builder.addOffset(7, actionOffset); }
  public static int endOutlineElement(BufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
  public static void finishOutlineElementBuffer(BufferBuilder builder, int offset) { builder.finish(offset); }
}
