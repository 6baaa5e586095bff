package by.pellevan.med.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs posted work on the library's own thread, MedThread.
 */
public final class MedHandler extends Handler {
    public MedHandler() {
        super(startThread());
    }

    /**
     * Each MedHandler starts its own thread; this class never quits it.
     */
    private static Looper startThread() {
        HandlerThread thread = new HandlerThread("MedThread");
        thread.start();
        return thread.getLooper();
    }

    /**
     * Runs at once when called on MedThread, else posts.
     */
    public void tryDeliverImmediate(Runnable r) {
        // Run inline, so it may run ahead of work already posted to MedThread.
        if (Looper.myLooper() == getLooper()) {
            r.run();
        } else {
            post(r);
        }
    }
}
