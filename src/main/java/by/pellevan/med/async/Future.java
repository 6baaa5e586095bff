package by.pellevan.med.async;

import android.os.Handler;

import java.util.ArrayList;

/**
 * A value or an error that arrives later. Each continuation runs on the handler the chain was
 * made with; a map that throws turns into an error for the next step.
 */
public final class Future<T> {
    private final Handler _handler;
    private final ArrayList<Runnable> _pending = new ArrayList<>();
    private Result<T> _result;

    /**
     * Package-private: only HandlerPromise and then create futures.
     */
    Future(Handler handler) {
        _handler = handler;
    }

    /**
     * Settling twice throws. Continuations are copied under the lock and posted outside it.
     */
    void complete(Result<T> result) {
        ArrayList<Runnable> pending;
        synchronized (this) {
            if (_result != null) {
                throw new IllegalStateException("Future is already completed");
            }
            _result = result;
            pending = new ArrayList<>(_pending);
            _pending.clear();
        }
        for (Runnable r : pending) {
            // Posted, never run inline, even when complete is called on the handler's own thread.
            _handler.post(r);
        }
    }

    /**
     * Several thens on one future each get the same result; a then added after completion is
     * posted at once.
     */
    public <R> Future<R> then(final Mapping<T, R> mapping) {
        final Future<R> next = new Future<>(_handler);
        Runnable step = new Runnable() {
            @Override
            public void run() {
                next.complete(apply(mapping));
            }
        };
        synchronized (this) {
            if (_result == null) {
                _pending.add(step);
                return next;
            }
        }
        _handler.post(step);
        return next;
    }

    private <R> Result<R> apply(Mapping<T, R> mapping) {
        try {
            return _result.isError() ? mapping.recover(_result.getError()) : mapping.map(_result.getValue());
        } catch (Exception e) {
            // Only Exceptions become errors; an Error thrown by a step propagates out of the
            // posted runnable.
            return Result.error(e);
        }
    }
}
