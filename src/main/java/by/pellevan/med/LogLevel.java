/*
 * Severity levels. ConsoleLog maps each one to a device-log call.
 */
package by.pellevan.med;

public enum LogLevel {
    Info,
    Warning,
    Error
}
