/*
 * An unexpected network failure that keeps the URL it was given and builds its message from that
 * URL each time getMessage is called.
 */
package by.pellevan.med.network;

class EmptyBodyException extends UnexpectedNetworkException {
    public EmptyBodyException(String url) {
        _url = url;
    }

    @Override
    public String getMessage() {
        return "Empty body for url " + _url;
    }

    private final String _url;
}
