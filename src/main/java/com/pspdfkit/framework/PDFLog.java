/*
 * Static logging facade that routes every call through a single Logger, by default a
 * DefaultErrorLogger. Logger.log drops the message when the logger is disabled or isLoggable
 * rejects its priority, then builds the text from the format, its arguments and any throwable and
 * hands it to write. AndroidLogger implements write with android.util.Log, and ErrorLogger passes
 * only ERROR priority, so by default info and warning calls write nothing.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * A simple logging wrapper
 */
public final class PDFLog {

    /** Special value for the message code when no code was specified. */
    private static final int NO_CODE = -1;

    /**
     * The methods that actually write the messages.
     */
    public static abstract class Logger {
        /** True if logger is enabled. */
        boolean enabled = true;

        /**
         * By default every priority is accepted; subclasses narrow this, as ErrorLogger does.
         */
        protected boolean isLoggable(final int priority) {
            return true;
        }

        /** Writes the message with the given priority. */
        public abstract void write(int priority, String tag, String message);

        final void log(final int logPriority, final int code, @Nullable final String tag, @Nullable final Throwable e, @Nullable final String format, @NonNull final Object... formatArgs) {
            // This check comes before the tag check, so a null tag throws only when the message
            // would actually have been written.
            if (!enabled || !isLoggable(logPriority)) {
                return;
            }
            if (tag == null) {
                throw new NullPointerException("PDFLog needs valid log tag");
            }
            // An empty format counts as no format, so an empty format with no throwable writes
            // nothing.
            final String s = (format != null && format.equals("")) ? null : format;
            // When there is neither a format nor a throwable, nothing is written.
            if (s != null || e != null) {

                String message;
                if (s != null) {
                    // String.format runs only when arguments are given, so a plain message such as
                    // "50%" with no arguments is written as is rather than parsed as a format.
                    if (formatArgs.length > 0) {
                        message = String.format(s, formatArgs);
                    } else {
                        message = s; // skip format if no args
                    }
                    // With both a format and a throwable, the throwable's stack trace follows the
                    // formatted text on a new line.
                    if (e != null) {
                        message = message + "\n" + android.util.Log.getStackTraceString(e);
                    }
                } else {
                    // With a throwable but no usable format, the message is the throwable's stack
                    // trace alone.
                    message = android.util.Log.getStackTraceString(e);
                }
                write(logPriority, tag, message);
            }
        }
    }


    /**
     * Base class for all loggers that use Android's built-in logging
     * system.
     */
    public static abstract class AndroidLogger extends Logger {
        @Override
        public final void write(final int logPriority, final String tag, final String message) {
            // Writes the finished message through android.util.Log at the given priority and under
            // the given tag.
            android.util.Log.println(logPriority, tag, message);
        }
    }

    /**
     * Logger that only logs messages with ERROR priority.
     */
    public static class ErrorLogger extends AndroidLogger {
        @Override
        protected final boolean isLoggable(int priority) {
            // Only Log.ERROR passes, so with this logger the logInfo and logWarning methods write
            // nothing.
            return priority == Log.ERROR;
        }
    }

    /**
     * The logger that every static method uses; it starts as a DefaultErrorLogger.
     */
    @NonNull
    private static Logger logger = new DefaultErrorLogger();

    public static void setEnabled(final boolean enabled) {
        // Sets the flag on the current logger instance; when it is false, log returns before any
        // check or formatting.
        logger.enabled = enabled;
    }

    /**
     * Each static method below only fixes a priority, a code and whether a throwable is passed,
     * then forwards to the current logger's log method.
     */
    public static void logInfo(final int code, @NonNull final String tag, @Nullable final String format, @NonNull final Object... formatArgs) {
        logger.log(Log.INFO, code, tag, null, format, formatArgs);
    }

    public static void logInfoNoCodeWithThrowable(@NonNull final String tag, @Nullable final Throwable e, @Nullable final String format, @NonNull final Object... formatArgs) {
        logger.log(Log.INFO, NO_CODE, tag, e, format, formatArgs);
    }

    public static void logWarning(final int code, @NonNull final String tag, @Nullable final String format, @NonNull final Object... formatArgs) {
        logger.log(Log.WARN, code, tag, null, format, formatArgs);
    }

    public static void logWarningWithThrowable(final String tag, final Throwable e, final String format, final Object... formatArgs) {
        // Unlike the other NoCode variants, this passes the fixed code 2 rather than NO_CODE, and
        // its parameters carry no nullness annotations.
        logger.log(Log.WARN, 2, tag, e, format, formatArgs);
    }

    public static void logWarningNoCode(@NonNull final String tag, @Nullable final String format, @NonNull final Object... formatArgs) {
        logger.log(Log.WARN, NO_CODE, tag, null, format, formatArgs);
    }

    public static void logWarningNoCodeWithThrowable(@NonNull final String tag, @Nullable final Throwable e, @Nullable final String format, @NonNull final Object... formatArgs) {
        logger.log(Log.WARN, NO_CODE, tag, e, format, formatArgs);
    }

    public static void logError(final int code, @NonNull final String tag, @Nullable final String format, @NonNull final Object... formatArgs) {
        logger.log(Log.ERROR, code, tag, null, format, formatArgs);
    }

    public static void logErrorWithThrowable(final int code, @NonNull final String tag, @Nullable final Throwable e, @Nullable final String format, @NonNull final Object... formatArgs) {
        logger.log(Log.ERROR, code, tag, e, format, formatArgs);
    }

    public static void logErrorNoCode(@NonNull final String tag, @Nullable final String format, @NonNull final Object... formatArgs) {
        logger.log(Log.ERROR, NO_CODE, tag, null, format, formatArgs);
    }

    public static void logErrorNoCodeWithThrowable(@NonNull final String tag, @Nullable final Throwable e, @Nullable final String format, @NonNull final Object... formatArgs) {
        logger.log(Log.ERROR, NO_CODE, tag, e, format, formatArgs);
    }
}
