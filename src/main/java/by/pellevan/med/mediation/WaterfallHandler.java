package by.pellevan.med.mediation;

import by.pellevan.med.AdType;
import by.pellevan.med.LineItem;
import by.pellevan.med.common.Registry;
import by.pellevan.med.plugins.AdPlugin;
import by.pellevan.med.plugins.AdPluginFactory;
import by.pellevan.med.plugins.FetchGuard;
import by.pellevan.med.plugins.PluginFetchListener;

/**
 * Fetches one line item at a time through its network's plugin for this handler's ad type and
 * tells the bus how it ended.
 */
public final class WaterfallHandler {
    private final AdType _adType;
    private final WaterfallBus _bus;
    private final Registry _reg;

    /**
     * At most one fetch at a time; null when idle.
     */
    private Fetch _current;

    public WaterfallHandler(AdType adType, WaterfallBus bus, Registry reg) {
        _adType = adType;
        _bus = bus;
        _reg = reg;
    }

    public AdType getAdType() {
        return _adType;
    }

    public boolean isBusy() {
        return _current != null;
    }

    public void fetch(LineItem item) {
        // A new fetch drops and releases the one before.
        reset();
        AdPlugin plugin = AdPluginFactory.create(_adType, item, _reg.pluginDeps);
        // With no plugin, the error is sent at once and the handler stays idle.
        if (plugin == null) {
            _bus.emitItemError(item, -101, String.format("No %s plugin for lineitem %s", _adType.toString(), item.toString()));
            return;
        }
        // Set before the plugin starts, so an answer given inside fetch finds it current.
        _current = new Fetch(item, plugin);
        plugin.fetch(new PluginFetchListener.Proxy(_current));
    }

    /**
     * Drops the current fetch, so its late callbacks go nowhere.
     */
    public void reset() {
        if (_current != null) {
            // Release, since the dropped fetch's ad is not used.
            _current.finish(true);
        }
    }

    /**
     * One fetch. The plugin may answer on any thread; its answer is handled on MedThread, and only
     * while this is still the current fetch.
     */
    private final class Fetch implements PluginFetchListener, FetchGuard.Listener {
        private final LineItem _item;
        private final AdPlugin _plugin;
        private final FetchGuard _guard;

        Fetch(LineItem item, AdPlugin plugin) {
            _item = item;
            _plugin = plugin;
            _guard = new FetchGuard(item, _reg, this);
        }

        /**
         * The handler is no longer busy when the bus is told, so a listener may fetch the next
         * item.
         */
        void finish(boolean release) {
            // The guard is dismissed first, so its timeout does not follow an answer.
            _guard.dismiss();
            _current = null;
            if (release) {
                _plugin.release();
            }
        }

        private void deliver(final Runnable r) {
            _reg.handler.tryDeliverImmediate(new Runnable() {
                @Override
                public void run() {
                    // Answers of a fetch that is no longer current are dropped.
                    if (_current == Fetch.this) {
                        r.run();
                    }
                }
            });
        }

        @Override
        public void itemReady() {
            deliver(new Runnable() {
                @Override
                public void run() {
                    // Not released: the plugin keeps the ready ad.
                    finish(false);
                    _bus.emitItemReady(_item);
                }
            });
        }

        @Override
        public void itemFailed(final int errorCode, final String errorMsg) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    finish(true);
                    _bus.emitItemError(_item, errorCode, errorMsg);
                }
            });
        }

        /**
         * An ad expires only after it was ready, when its fetch is over.
         */
        @Override
        public void itemExpired() {}

        @Override
        public void itemNoFill() {
            deliver(new Runnable() {
                @Override
                public void run() {
                    finish(true);
                    _bus.emitItemNoFill(_item);
                }
            });
        }

        @Override
        public void onFetchTimeout(int code, String message) {
            // Not routed through deliver: it runs on whatever thread the guard calls it on, with
            // no current-fetch check.
            finish(true);
            _bus.emitItemError(_item, code, message);
        }
    }
}
