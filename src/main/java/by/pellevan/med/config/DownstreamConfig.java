/*
 * Immutable holder for server-sent settings, built from JSON through Builder and holding just an
 * optional banner refresh interval.
 */
package by.pellevan.med.config;

import by.pellevan.med.log.ServerLog;

import com.google.gson.JsonObject;

public final class DownstreamConfig {
    /**
     * Throws if json is null or the value cannot be read as an int; a missing key leaves the
     * interval null.
     */
    public static DownstreamConfig fromJsonUnsafe(JsonObject json) {
        Builder b = new Builder();
        if (json.has("bannerRefreshIntervalMs")) {
            b.withBannerRefreshIntervalMillis(json.get("bannerRefreshIntervalMs").getAsInt());
        }
        return b.build();
    }
    /**
     * Null input gives null, and so does any parse exception after it is logged, so callers must
     * handle null.
     */
    public static DownstreamConfig fromJson(JsonObject json, ServerLog serverLog) {
        if (json == null) {
            return null;
        }
        try {
            return fromJsonUnsafe(json);
        } catch (Exception e) {
            serverLog.logException(e, "DownstreamConfig.fromJson");
            return null;
        }
    }
    /**
     * Shared instance with a null interval, meaning no override.
     */
    public static final DownstreamConfig Nil = new Builder().build();

    private final Integer _bannerRefreshIntervalMillis;

    private DownstreamConfig(Builder b) {
        _bannerRefreshIntervalMillis = b._bannerRefreshIntervalMillis;
    }

    public Integer getBannerRefreshIntervalMillis() {
        return _bannerRefreshIntervalMillis;
    }

    public static class Builder {
        private Integer _bannerRefreshIntervalMillis = null;
        public Builder() {}
        public Builder withBannerRefreshIntervalMillis(int bannerRefreshIntervalMillis) {
            _bannerRefreshIntervalMillis = bannerRefreshIntervalMillis;
            return this;
        }
        public DownstreamConfig build() {
            return new DownstreamConfig(this);
        }
    }
}
