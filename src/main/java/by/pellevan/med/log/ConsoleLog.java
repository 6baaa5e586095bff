/*
 * Writes library messages to the Android log under the fixed tag SayMed, choosing the log call by
 * level.
 */
package by.pellevan.med.log;

import android.util.Log;

import by.pellevan.med.LogLevel;

/**
 * Writes to the device log under one tag.
 */
public final class ConsoleLog {
    private static final String TAG = "SayMed";

    public static void log(LogLevel level, String message) {
        log(level, message, null);
    }

    public static void log(LogLevel level, String message, Throwable ex) {
        switch (level) {
            case Info:
                Log.i(TAG, message, ex);
                break;
            case Warning:
                Log.w(TAG, message, ex);
                break;
            // Error lands here. A null throwable is accepted by every Log call and prints no stack
            // trace.
            default:
                Log.e(TAG, message, ex);
                break;
        }
    }
}
