package com.pspdfkit.ui.drawable;

import android.support.annotation.NonNull;

/**
 * Manages a list of {@link PSPDFDrawableProvider}s.
 */
public interface PSPDFDrawableManager {
    /**
     * Registers new drawable provider.
     * @param provider a provider to register
     */
    void registerDrawableProvider(@NonNull final PSPDFDrawableProvider provider);

    /**
     * Unregisters existing drawable provider.
     * @param provider a provider to remove
     */
    void unregisterDrawableProvider(@NonNull final PSPDFDrawableProvider provider);

    /**
     * Clears any drawable providers.
     */
    void clearDrawableProviders();
}
