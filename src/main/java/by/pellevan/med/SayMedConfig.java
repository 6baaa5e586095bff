package by.pellevan.med;

/**
 * The settings the app gives when it starts the library.
 */
public final class SayMedConfig {
    private final int _bannerRefreshIntervalMillis;

    /**
     * In milliseconds, e.g. 30000 is 30 seconds between banner refreshes.
     */
    public SayMedConfig(int bannerRefreshIntervalMillis) {
        _bannerRefreshIntervalMillis = bannerRefreshIntervalMillis;
    }

    /**
     * Used only when the server sent no interval of its own.
     */
    public int getBannerRefreshIntervalMillis() {
        return _bannerRefreshIntervalMillis;
    }
}
