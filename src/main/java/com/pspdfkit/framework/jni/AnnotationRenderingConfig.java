/*
 * Immutable holder for one rendering flag, set in the constructor and read by getUseClearTypeAa().
 */
package com.pspdfkit.framework.jni;

public final class AnnotationRenderingConfig
{
    /**
     * Package-visible and final, so it never changes after construction.
     */
    final boolean mUseClearTypeAa;

    public AnnotationRenderingConfig(boolean isUseClearTypeAa)
    {
        mUseClearTypeAa = isUseClearTypeAa;
    }

    public boolean getUseClearTypeAa()
    {
        return mUseClearTypeAa;
    }

    @Override
    public String toString()
    {
        return "AnnotationRenderingConfig{" +
                "mUseClearTypeAa=" + mUseClearTypeAa +
                '}';
    }
}
