package com.pspdfkit.exceptions;

/**
 * Thrown when the library cannot be initialized, for this device or for the licence it was given.
 */
public class PSPDFInitializationFailedException extends PSPDFException {
    public PSPDFInitializationFailedException(String message) {
        super(message);
    }
}
