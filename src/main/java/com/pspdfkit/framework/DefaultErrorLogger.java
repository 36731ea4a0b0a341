package com.pspdfkit.framework;

/**
 * Default logger that only logs messages written with ERROR priority.
 */
public final class DefaultErrorLogger extends PDFLog.ErrorLogger {
}
