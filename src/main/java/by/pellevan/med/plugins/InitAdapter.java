/*
 * Wraps each registered network's InitPlugin and runs its initialization on the thread picked by
 * annotations on the plugin's init method. getList builds one static list of adapters from
 * PluginReg, and init reads the network's config from the registry and starts the plugin. The
 * plugin's outcome comes back through an InitPlugin.Listener that logs errors to the ServerLog and
 * passes the result to the caller's Listener through the registry handler. _initStartAt is set on
 * each init call and read by both timing logs.
 */
package by.pellevan.med.plugins;

import android.os.Build;
import android.os.SystemClock;

import by.pellevan.med.LogLevel;
import by.pellevan.med.PluginNetwork;
import by.pellevan.med.annotation.RunAsync;
import by.pellevan.med.annotation.RunMain;
import by.pellevan.med.common.Registry;
import by.pellevan.med.log.ConsoleLog;

import com.google.gson.JsonObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class InitAdapter {
    public interface Listener {
        void onInitialized(InitAdapter self);
        void onError(InitAdapter self);
    }

    private final Registry _reg;

    private final InitPlugin _plugin;

    private long _initStartAt;

    /**
     * Built on the first getList call and shared by every caller; later calls return the same list
     * whatever registry they pass.
     */
    private static ArrayList<InitAdapter> _adapters;

    public static ArrayList<InitAdapter> getList(Registry reg) {
        if (_adapters == null) {
            _adapters = new ArrayList<>();

            for (PluginReg.Record rec : PluginReg.getRecords()) {
                InitPlugin plugin = rec.getInitFactory().create(reg.pluginDeps);
                // A factory such as InitPlugin.NONE returns null, and such a network gets no
                // adapter.
                if (plugin != null) {
                    _adapters.add(new InitAdapter(plugin, reg));
                }
            }
        }
        return _adapters;
    }

    private InitAdapter(InitPlugin plugin, Registry reg) {
        _reg = reg;

        _plugin = plugin;
    }

    public PluginNetwork getPluginNetwork() {
        return _plugin.getConfig().getShared().getPluginNetwork();
    }

    public void init(final Listener l) {
        JsonObject data = _reg.config.getInitConfig(_plugin.getConfig().getShared().getPluginNetwork());

        // A missing config is only reported when the plugin says it needs one; either way the
        // plugin receives an empty object, never null.
        if (data == null) {
            if (needsConfiguration()) {
                _reg.serverLog.logError(
                        getPluginNetwork(),
                        -100,
                        String.format(
                                "Plugin for network %s requires configuration, but we got null JsonObject",
                                getPluginNetwork().toString()
                        )
                );
            }
            data = new JsonObject();
        }

        final JsonObject config = data;

        final Runnable initPlugin = new Runnable() {
            @Override
            public void run() {
                InitPlugin.Listener pl = createInitListener(l);

                try {
                    _plugin.init(config, pl);
                } catch (Exception ex) {
                    // An exception thrown while init runs, on whichever thread, becomes an error
                    // with code 2 and an empty message, so the caller's listener still learns of
                    // the failure.
                    pl.onError(2, "", ex);
                }
            }
        };

        _initStartAt = SystemClock.elapsedRealtime();

        // RunAsync is checked first, so a method carrying both annotations goes to the executor;
        // with neither, init runs at once on the calling thread.
        if (shouldRunAsync(_plugin)) {
            getExecutionService().submit(initPlugin);
        } else if (shouldRunMain(_plugin)) {
            _reg.mainHandler.post(initPlugin);
        } else {
            initPlugin.run();
        }

        // For queued runs this measures only the hand-off, not the initialization itself;
        // logInitFinished reports the full time once the plugin answers.
        logInitContinue();
    }

    private InitPlugin.Listener createInitListener(final Listener listener) {
        return new InitPlugin.Listener() {
            @Override
            public void onInitialized() {
                // The caller's listener is reached through the registry handler rather than
                // straight from the plugin's callback thread.
                _reg.handler.tryDeliverImmediate(new Runnable() {
                    @Override
                    public void run() {
                        logInitFinished();
                        listener.onInitialized(InitAdapter.this);
                    }
                });
            }

            @Override
            public void onError(final int code, final String msg, Throwable ex) {
                // When a Throwable is given, it is logged together with the plugin's class name so
                // the entry shows which plugin failed.
                if (ex == null) {
                    _reg.serverLog.logError(getPluginNetwork(), code, msg);
                } else {
                    _reg.serverLog.logError(getPluginNetwork(), code, msg, ex, _plugin.getClass().getSimpleName());
                }

                _reg.handler.tryDeliverImmediate(new Runnable() {
                    @Override
                    public void run() {
                        logInitFinished();
                        listener.onError(InitAdapter.this);
                    }
                });
            }
        };
    }

    private void logInitContinue() {
        long took = SystemClock.elapsedRealtime() - _initStartAt;
        ConsoleLog.log(LogLevel.Info, String.format(
                Locale.ENGLISH,
                "Initialization of %s took %d ms on MedThread",
                _plugin.getConfig().getShared().getPluginNetwork().toString(),
                took
        ));
    }

    private void logInitFinished() {
        long took = SystemClock.elapsedRealtime() - _initStartAt;
        ConsoleLog.log(LogLevel.Info, String.format(
                Locale.ENGLISH,
                "Initialization of %s took %d ms",
                _plugin.getConfig().getShared().getPluginNetwork().toString(),
                took
        ));
    }

    public boolean needsAppStarted() {
        return _plugin.getConfig().needsAppStarted();
    }

    public boolean needsConfiguration() {
        return _plugin.getConfig().needsConfiguration();
    }

    private boolean shouldRunAsync(InitPlugin plugin) {
        return shouldRunAnnotated(plugin, RunAsync.class);
    }

    private boolean shouldRunMain(InitPlugin plugin) {
        return shouldRunAnnotated(plugin, RunMain.class);
    }

    private boolean shouldRunAnnotated(
            InitPlugin plugin,
            Class<? extends Annotation> annotation
    ) {
        Class<? extends InitPlugin> cls = plugin.getClass();
        try {
            // getMethod also finds public methods inherited from a superclass. An annotation is
            // only seen here if it is kept at runtime. If the lookup fails, the plugin counts as
            // unannotated and runs inline.
            Method m = cls.getMethod(
                    "init",
                    JsonObject.class,
                    InitPlugin.Listener.class
            );
            return m.isAnnotationPresent(annotation);
        } catch (NoSuchMethodException ex) {
            _reg.serverLog.logException(ex, "InitAdapter.shouldRunAsync");
            return false;
        }
    }

    private static ExecutorService _initService;

    private static ExecutorService getExecutionService() {
        // From API 24 on, the shared ForkJoinPool common pool is used and no private pool is
        // created.
        if (Build.VERSION.SDK_INT >= 24) {
            return ForkJoinPool.commonPool();
        }

        if (_initService == null) {
            // With an unbounded queue this pool stays at its three core threads: extra tasks wait
            // in the queue instead of starting threads up to six.
            _initService = new ThreadPoolExecutor(
                    CORE_THREADS_COUNT,
                    MAX_THREADS_COUNT,
                    1,
                    TimeUnit.MINUTES,
                    new LinkedBlockingQueue<Runnable>()
            );
        }

        return _initService;
    }

    private static final int CORE_THREADS_COUNT = 3;
    private static final int MAX_THREADS_COUNT = 6;

    /**
     * Only the private pool is shut down. A later getExecutionService call builds a new one, and
     * on API 24 and above there is nothing to stop.
     */
    public static void finish() {
        if (_initService != null) {
            _initService.shutdown();
            _initService = null;
        }
    }
}
