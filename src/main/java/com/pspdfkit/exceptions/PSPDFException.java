package com.pspdfkit.exceptions;

/**
 * Base of the library's exceptions; unchecked, like the calls that throw them.
 */
public class PSPDFException extends RuntimeException {
    public PSPDFException(String message) {
        super(message);
    }
}
