package by.pellevan.med.network;

/**
 * A failure that networks have in the ordinary way, such as no connection; it is not reported.
 */
public class ExpectedNetworkException extends NetworkException {
    /**
     * The ordinary failure behind it is kept as the cause.
     */
    public ExpectedNetworkException(Exception cause) {
        super(cause);
    }
}
