/*
 * Network error that records the HTTP status, URL and optional body. For example, code 404 gives
 * "(404) for url" plus the URL, followed by the body on new lines when the body is not null.
 */
package by.pellevan.med.network;

class BadResponseCodeException extends UnexpectedNetworkException {
    public BadResponseCodeException(String url, int code, String body) {
        _url = url;
        _code = code;
        _body = body;
    }

    @Override
    public String getMessage() {
        return "(" + _code + ") for url " + _url + getBodyMessage();
    }

    private String getBodyMessage() {
        return _body == null ? "" : "\nBody:\n" + _body;
    }

    private final String _url;
    private final int _code;
    private final String _body;
}
