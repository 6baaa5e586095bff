/*
 * Arms a one-shot timer when built and reports to its Listener with code 9 if dismiss is not
 * called before the timer fires. The wait is 10 seconds for banner line items and 30 seconds
 * otherwise. The timer runs on the registry handler, and dismiss both cancels the posted callback
 * and sets a flag, so a run that has already started does nothing.
 */
package by.pellevan.med.plugins;

import by.pellevan.med.AdType;
import by.pellevan.med.LineItem;
import by.pellevan.med.common.Registry;

import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public final class FetchGuard {
    private static final long FETCH_TIMEOUT = 30000L;
    private static final long BANNER_FETCH_TIMEOUT = 10000L;

    private final LineItem _lineItem;
    private final Registry _registry;
    private final Listener _listener;

    private boolean _dismissed = false;

    public FetchGuard(LineItem lineItem, Registry reg, Listener l) {
        _lineItem = lineItem;
        _registry = reg;
        _listener = l;
        _registry.privacy.refresh();
        // _timeout is already set here, because field initializers run before the constructor body
        // whatever their place in the source.
        _registry.handler.postDelayed(_timeout, getFetchTimeout());
    }

    public interface Listener {
        void onFetchTimeout(int code, String message);
    }

    private final Runnable _timeout = new Runnable() {
        @Override
        public void run() {
            if (_dismissed) return;

            dismiss();
            String msg = String.format(
                    Locale.ENGLISH,
                    "Plugin %s wasn't loaded in %d millis. %s",
                    _lineItem.getNetwork().toString(),
                    getFetchTimeout(),
                    _lineItem.toString()
            );
            _listener.onFetchTimeout(9, msg);
        }
    };

    public void dismiss() {
        _dismissed = true;
        _registry.handler.removeCallbacks(_timeout);
    }

    private long getFetchTimeout() {
        return _lineItem.getAdType() == AdType.Banner ? BANNER_FETCH_TIMEOUT : FETCH_TIMEOUT;
    }
}
