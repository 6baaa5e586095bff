package by.pellevan.med.async;

/**
 * The outcome of one step: a value (which may be null) or an error.
 */
public final class Result<T> {
    /**
     * A null error means success, so error(null) reads as a value of null.
     */
    private final T _value;
    private final Exception _error;

    private Result(T value, Exception error) {
        _value = value;
        _error = error;
    }

    static <T> Result<T> value(T value) {
        return new Result<>(value, null);
    }

    static <T> Result<T> error(Exception error) {
        return new Result<>(null, error);
    }

    boolean isError() {
        return _error != null;
    }

    T getValue() {
        return _value;
    }

    Exception getError() {
        return _error;
    }
}
