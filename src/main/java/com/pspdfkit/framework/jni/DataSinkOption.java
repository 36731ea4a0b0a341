package com.pspdfkit.framework.jni;

/** Whether a data sink starts a new file or appends to the existing data. */
public enum DataSinkOption {
    NEW_FILE,
    APPEND
}
