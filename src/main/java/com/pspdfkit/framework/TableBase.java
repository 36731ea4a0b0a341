package com.pspdfkit.framework;

/**
 * Read side of a flatbuffer table handed over by the core (com.google.flatbuffers).
 */
public class TableBase extends Table {
}
