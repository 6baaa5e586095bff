package by.pellevan.med.config;

import android.content.Context;

import by.pellevan.med.log.ServerLog;

/**
 * A named cache: in memory until init, then persisted with every key under the cache's name.
 */
public final class Cache {
    /**
     * Passed to PersistentCache with the name.
     */
    private static final String VERSION = "1";

    private final String _name;
    private final ServerLog _serverLog;
    /**
     * In memory until init.
     */
    private CacheInterface _cache = new InMemCache();

    public Cache(String name, ServerLog serverLog) {
        _name = name;
        _serverLog = serverLog;
    }

    public void init(Context context) {
        // Replaces the in-memory cache; values written before init are not carried over.
        _cache = new PersistentCache(VERSION, _name, _serverLog, context);
    }

    /**
     * Every class reads and writes the cache's own keys.
     */
    public CacheInterface getForClass(@SuppressWarnings("unused") Class<?> cls) {
        return _cache;
    }

    /**
     * True for whole numbers, whatever their type: 2.0 is integral, 2.5 is not.
     */
    public static boolean isIntegral(Number n) {
        double d = n.doubleValue();
        // Infinity and NaN are not integral: NaN never equals rint(NaN).
        return !Double.isInfinite(d) && d == Math.rint(d);
    }
}
