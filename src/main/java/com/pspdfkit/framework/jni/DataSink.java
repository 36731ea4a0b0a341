package com.pspdfkit.framework.jni;

/** Where the core writes a document back into a data provider. */
public abstract class DataSink {
}
