package com.pspdfkit.framework;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * Write side of the flatbuffer tables: com.google.flatbuffers' builder, with the element helpers
 * the generated tables call.
 */
public class BufferBuilder extends FlatBufferBuilder {

    public void startTable(int fields) {
        startObject(fields);
    }

    public int endTable() {
        return endObject();
    }

    /** A vector of offsets. */
    public void startVector(int count) {
        startVector(4, count, 4);
    }

    public int endStruct() {
        return offset();
    }

    public void addOffset(int field, int offset) {
        addOffset(field, offset, 0);
    }

    public void addLong(int field, long value) {
        addLong(field, value, 0L);
    }

    public void addByte(int field, byte value) {
        addByte(field, value, 0);
    }

    /** Elements without a default are always written. */
    public void addElement(int field, long value) {
        addLong(value);
        slot(field);
    }

    public void addElement(int field, short value) {
        addShort(value);
        slot(field);
    }

    public void addElement(int field, byte value) {
        addByte(value);
        slot(field);
    }

    public void addElement(int field, int value, int defaultValue) {
        addInt(field, value, defaultValue);
    }

    public void addElement(int field, boolean value, boolean defaultValue) {
        addBoolean(field, value, defaultValue);
    }
}
