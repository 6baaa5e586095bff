package by.pellevan.med.common;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * The app's context, and its activity for as long as the activity lives.
 */
public final class ContextReference {
    private final Context _appContext;
    private final WeakReference<Activity> _activity;

    public ContextReference(Activity activity) {
        // The application context is held strongly; only the activity is weak, so it can be
        // collected.
        _appContext = activity.getApplicationContext();
        _activity = new WeakReference<>(activity);
    }

    public Context getAppContext() {
        return _appContext;
    }

    public Activity getActivity() {
        // Null once the activity has been collected.
        return _activity.get();
    }
}
