package com.pspdfkit.framework;

/**
 * Read side of a flatbuffer table handed over by the core (com.google.flatbuffers).
 */
public class Table extends com.google.flatbuffers.Table {

    /** A union member is read into the table the caller passes, so it keeps that table's type. */
    @Override
    protected Table __union(com.google.flatbuffers.Table t, int offset) {
        return (Table) super.__union(t, offset);
    }
}
