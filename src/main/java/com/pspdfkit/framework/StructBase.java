package com.pspdfkit.framework;

/**
 * Read side of a flatbuffer struct handed over by the core (com.google.flatbuffers).
 */
public class StructBase extends Struct {
}
