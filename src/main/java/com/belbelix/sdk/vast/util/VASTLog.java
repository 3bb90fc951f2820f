package com.belbelix.sdk.vast.util;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Utility class that provides static methods for logging to the device's logcat.
 */
public final class VASTLog {

    /**
     * A interface that declares the logging methods and provides means for an alternative logger
     * implementation.
     */
    public interface Logger {

        void debug(final String message);

        void error(final String message);

        void error(final String message, final Throwable throwable);

        void info(final String message);

        void verbose(final String message);

        void warn(final String message);
    }

    /**
     * Null means the default logger is used; set through setLogger and read on every call without
     * synchronization.
     */
    private static Logger customLogger;
    /**
     * When true, d, i and v log regardless of what Log.isLoggable reports for the "VAST" tag.
     */
    private static boolean debugMode;

    /**
     * Each method forwards to a static method of the same name on com.belbelix.sdk.logger.Logger,
     * found by reflection at call time.
     */
    private static final Logger defaultLogger = new Logger() {

        @Override
        public void debug(final String message) {
            dispatchLog("debug", message);
        }

        @Override
        public void error(final String message) {
            dispatchLog("error", message);
        }

        @Override
        public void error(final String message, final Throwable throwable) {
            // The Throwable variant looks up the overload that takes String, String[] and
            // Throwable, in that order.
            invokeLoggerWithThrowable("error", message, throwable);
        }

        @Override
        public void info(final String message) {
            dispatchLog("info", message);
        }

        @Override
        public void verbose(final String message) {
            dispatchLog("verbose", message);
        }

        @Override
        public void warn(final String message) {
            dispatchLog("warn", message);
        }
    };

    private VASTLog() {
    }

    /**
     * Returns the custom logger instance that's set by the user if present. Otherwise the default
     * logger instance is returned.
     *
     * @return the logger instance
     */
    @NonNull
    private static Logger getLogger() {
        // A custom logger replaces the default entirely, so its calls never reach the reflective
        // SDK logger.
        return customLogger == null ? defaultLogger : customLogger;
    }

    /**
     * Method that dispatches an log method to the SDK logger.
     *
     * @param methodName The name of the logger's method
     * @param message    The log's message
     */
    static void dispatchLog(@NonNull final String methodName, @NonNull final String message) {
        // The method name must match a static method on the SDK logger taking String and String[],
        // or the call fails and is reported to logcat.
        invokeLogger(methodName, message);
    }

    /**
     * Invokes a logger's method to the SDK logger by it's name and uses reflection.
     *
     * @param methodName The name of the logger's method
     * @param message    The log's message
     */
    private static void invokeLogger(@NonNull final String methodName,
                                     @NonNull final String message) {
        try {
            buildLoggerCall(methodName, message).invoke();
        } catch (final Exception exception) {
            // Any failure, including the SDK logger class being absent, is swallowed here so
            // logging never throws into the caller.
            Log.e("VAST", "Failed to log", exception);
        }
    }

    /**
     * Invokes a logger's method to the SDK logger by it's name and uses reflection.
     *
     * @param methodName The name of the logger's method
     * @param message    The log's message
     * @param throwable  the throwable
     */
    private static void invokeLoggerWithThrowable(@NonNull final String methodName,
                                                  @NonNull final String message,
                                                  @NonNull final Throwable throwable) {
        try {
            buildLoggerCall(methodName, message)
                    .addParameter(Throwable.class, throwable)
                    .invoke();
        } catch (final Exception exception) {
            Log.e("VAST", "Failed to log", exception);
        }
    }

    /**
     * Builds the method call to the SDK logger using reflection.
     *
     * @param methodName The name of the logger's method
     * @param message    The log's message
     * @return The invocation
     * @throws ClassNotFoundException If the logger wasn't found
     */
    private static ReflectionHelper.Invocation buildLoggerCall(@NonNull final String methodName,
                                                               @NonNull final String message) throws ClassNotFoundException {
        // The receiver is null and setTargetClass forces a null receiver, so the target must be a
        // static method; the String[] argument is always passed as null.
        return ReflectionFactory.forObject(null, methodName)
                .setTargetClass(Class.forName("com.belbelix.sdk.logger.Logger"))
                .addParameter(String.class, message)
                .addParameter(String[].class, null);
    }

    /**
     * Only d, i and v are gated by debug mode; e and w always reach the logger.
     */
    public static void d(@NonNull final String message) {
        // VASTLog.debugMode variable has precedence over Log.isLoggable(VASTLog.VAST, Log.DEBUG)
        if (debugMode || Log.isLoggable("VAST", Log.DEBUG)) {
            getLogger().debug("[VAST] " + message);
        }
    }

    public static void d(@NonNull final String tag, @NonNull final String message) {
        // The tag is prefixed before the "[VAST] " prefix is added, giving "[VAST] [tag] message".
        d("[" + tag + "] " + message);
    }

    public static void e(@NonNull final String message) {
        getLogger().error("[VAST] " + message);
    }

    public static void e(@NonNull final String tag, @NonNull final String message) {
        e("[" + tag + "] " + message);
    }

    /**
     * Unlike the other tagged overloads, tag and message carry no NonNull annotation; a null tag
     * is concatenated as "null".
     */
    public static void e(final String tag, final String message, @NonNull final Throwable throwable) {
        e("[" + tag + "] " + message, throwable);
    }

    public static void e(final String message, @NonNull final Throwable throwable) {
        getLogger().error("[VAST] " + message, throwable);
    }

    public static void i(@NonNull final String message) {
        // VASTLog.debugMode variable has precedence over Log.isLoggable(VASTLog.VAST, Log.INFO)
        if (debugMode || Log.isLoggable("VAST", Log.INFO)) {
            getLogger().info("[VAST] " + message);
        }
    }

    public static void i(@NonNull final String tag, @NonNull final String message) {
        i("[" + tag + "] " + message);
    }

    /**
     * Used when the VAST need to print debug log messages.
     *
     * @return true when VAST debug log is activated, false otherwise
     */
    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Enables or disables debug mode.
     * <p>
     * Used to activate VAST debug log verbosity.
     *
     * @param debugMode true: activate debug mode, false: disable debug mode
     */
    public static void setDebugMode(final boolean debugMode) {
        VASTLog.debugMode = debugMode;
    }

    /**
     * Passing null restores the default reflective logger.
     */
    public static void setLogger(@Nullable final Logger logger) {
        customLogger = logger;
    }

    public static void v(@NonNull final String message) {
        // VASTLog.debugMode variable has precedence over Log.isLoggable(VASTLog.VAST, Log.VERBOSE)
        if (debugMode || Log.isLoggable("VAST", Log.VERBOSE)) {
            getLogger().verbose("[VAST] " + message);
        }
    }

    public static void v(@NonNull final String tag, @NonNull final String message) {
        v("[" + tag + "] " + message);
    }

    public static void w(@NonNull final String message) {
        getLogger().warn("[VAST] " + message);
    }

    public static void w(@NonNull final String tag, @NonNull final String message) {
        w("[" + tag + "] " + message);
    }

}
