package by.pellevan.med.async;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs posted work on the app's main thread.
 */
public final class MainHandler extends Handler {
    /**
     * Bound to the main looper, whatever thread creates it.
     */
    public MainHandler() {
        super(Looper.getMainLooper());
    }
}
