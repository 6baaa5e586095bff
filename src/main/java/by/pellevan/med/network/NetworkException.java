/*
 * Checked network failure, with or without a cause; its constructors are package-private.
 */
package by.pellevan.med.network;

public class NetworkException extends Exception {
    NetworkException() {}

    NetworkException(Throwable cause) {
        super(cause);
    }
}
