package com.pspdfkit.exceptions;

/**
 * Thrown when the licence does not allow what was asked, starting with initialization itself.
 */
public class PSPDFInvalidLicenseException extends PSPDFInitializationFailedException {
    public PSPDFInvalidLicenseException(String message) {
        super(message);
    }
}
