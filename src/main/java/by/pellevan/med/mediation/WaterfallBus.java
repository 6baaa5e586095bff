/*
 * Fans waterfall events out to listeners kept in a list sorted by priority and guarded by this
 * object's lock. Each emit method takes a snapshot of the listeners under the lock, then calls
 * them with the lock released. Before each call it checks that the listener is still registered.
 * Listener code therefore never runs while the lock is held, so a listener can add or remove
 * listeners, or emit again, during a callback.
 */
package by.pellevan.med.mediation;

import by.pellevan.med.LineItem;

import java.util.ArrayList;

/**
 * Tells each listener what happened to a waterfall's line items, the lowest priority number first
 * and listeners of equal priority in the order they were added.
 */
public final class WaterfallBus {
    /**
     * Every callback defaults to doing nothing, so a listener overrides only the events it needs.
     */
    public abstract static class Listener {
        public void onItemReady(LineItem item) {}
        public void onItemError(LineItem item, int code, String message) {}
        public void onItemNoFill(LineItem item) {}
        public void onWaterfallFailed(String waterfallId, int code, String message) {}
    }

    private static final class Entry {
        final int priority;
        final Listener listener;

        Entry(int priority, Listener listener) {
            this.priority = priority;
            this.listener = listener;
        }
    }

    private final ArrayList<Entry> _entries = new ArrayList<>();

    public synchronized void addListener(int priority, Listener listener) {
        int at = 0;
        // The scan passes entries of equal priority, so a new listener goes after them. For
        // example, with priorities [1, 1, 3], a new 1 is inserted at index 2.
        while (at < _entries.size() && _entries.get(at).priority <= priority) {
            at++;
        }
        _entries.add(at, new Entry(priority, listener));
    }

    public synchronized void removeListener(Listener listener) {
        for (int i = 0; i < _entries.size(); i++) {
            // Matches by identity and removes only the first entry found, so a listener added
            // twice remains registered once.
            if (_entries.get(i).listener == listener) {
                _entries.remove(i);
                return;
            }
        }
    }

    /**
     * A copy, since a listener may add or remove listeners while it is told; one removed meanwhile
     * is not told.
     */
    private synchronized ArrayList<Listener> listeners() {
        ArrayList<Listener> res = new ArrayList<>(_entries.size());
        for (Entry e : _entries) {
            res.add(e.listener);
        }
        return res;
    }

    private synchronized boolean isListening(Listener listener) {
        for (Entry e : _entries) {
            if (e.listener == listener) {
                return true;
            }
        }
        return false;
    }

    public void emitItemReady(LineItem item) {
        for (Listener l : listeners()) {
            // A listener added during this emit is not in the snapshot and hears only later
            // events.
            if (isListening(l)) {
                l.onItemReady(item);
            }
        }
    }

    public void emitItemError(LineItem item, int code, String message) {
        for (Listener l : listeners()) {
            if (isListening(l)) {
                l.onItemError(item, code, message);
            }
        }
    }

    public void emitItemNoFill(LineItem item) {
        for (Listener l : listeners()) {
            if (isListening(l)) {
                l.onItemNoFill(item);
            }
        }
    }

    public void emitWaterfallFailed(String waterfallId, int code, String message) {
        for (Listener l : listeners()) {
            if (isListening(l)) {
                l.onWaterfallFailed(waterfallId, code, message);
            }
        }
    }
}
