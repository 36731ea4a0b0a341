/*
 * Abstract byte source with a size, a string id and ranged reads by start and length. Writes go
 * through a DataSink created from options, which replaceWithDataSink then takes, reporting success
 * as a boolean.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

public abstract class DataProvider
{
    public abstract long getSize();

    public abstract boolean supportsWriting();

    @NonNull
    public abstract String getUid();

    @NonNull
    public abstract byte[] read(long start, long length);

    @NonNull
    public abstract DataSink createDataSink(@NonNull DataSinkOption dataSinkOptions);

    public abstract boolean replaceWithDataSink(@NonNull DataSink dataSink);

}
