package by.pellevan.med.network;

/**
 * A reply the client can't use; it is reported.
 */
public class UnexpectedNetworkException extends NetworkException {
}
