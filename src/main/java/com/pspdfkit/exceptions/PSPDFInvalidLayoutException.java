package com.pspdfkit.exceptions;

/**
 * Thrown when a layout lacks a view the library needs.
 */
public class PSPDFInvalidLayoutException extends PSPDFException {
    public PSPDFInvalidLayoutException(String message) {
        super(message);
    }
}
