package by.pellevan.med.async;

import android.os.Handler;

/**
 * The settling side of a Future whose continuations run on the given handler.
 */
public final class HandlerPromise<T> {
    private final Future<T> _future;

    public HandlerPromise(Handler handler) {
        _future = new Future<>(handler);
    }

    /**
     * Resolving or rejecting a second time throws IllegalStateException.
     */
    public void resolve(T value) {
        _future.complete(Result.value(value));
    }

    public void reject(Exception e) {
        _future.complete(Result.<T>error(e));
    }

    public Future<T> getFuture() {
        return _future;
    }
}
