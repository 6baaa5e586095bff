/*
 * Exposes optional debug overrides through static methods. On first use it loads a Configuration
 * implementation by class name through reflection. When that fails, every method returns a neutral
 * value: false, an empty list, an empty string, null, or the real value the caller passed in.
 */
package by.pellevan.med.config;

import by.pellevan.med.AdType;
import by.pellevan.med.LineItem;
import by.pellevan.med.LogLevel;
import by.pellevan.med.PluginNetwork;

import java.util.Collections;
import java.util.List;

public final class Mode {
    public static boolean isStartLogEnabled() {
        return true;
    }

    public interface Configuration {
        List<PluginNetwork> getTestNetworks();
        List<PluginNetwork> getWhitelistNetworks();
        boolean testAllNetworks();
        List<String> getAdMobTestDeviceIds();
        String getFacebookPlacementPrefix(AdType adType);
        String getTestCountry();
        boolean testAlwaysOnline();
        boolean useDevServer();
        boolean clearGdprConsentOnStart();
        Boolean forceGdprApplicable();
        String overrideBannerWaterfall();
        String overrideInterstitialWaterfall();
        String overrideRewardedWaterfall();
        LogLevel overrideLogLevel();
    }
    /**
     * The class is looked up by name, so when it is absent _config stays null and all defaults
     * apply.
     */
    private static final String DEBUG_MODE_CLASS = "by.pellevan.med.config.DebugMode";
    private static boolean _initialized = false;
    private static Configuration _config;

    /**
     * No configuration or no whitelist skips nothing; with a whitelist, any line item whose
     * network is not listed is skipped.
     */
    public static boolean shouldSkipLineItem(LineItem lineItem) {
        init();
        if (_config == null) {
            return false;
        }

        List<PluginNetwork> whitelist = _config.getWhitelistNetworks();
        if (whitelist == null) {
            return false;
        }
        return !whitelist.contains(lineItem.getNetwork());
    }

    /**
     * testAllNetworks() takes precedence over the list; a null or empty list puts no network in
     * test mode.
     */
    public static boolean isNetworkInTestMode(PluginNetwork network) {
        init();
        if (_config == null) {
            return false;
        }
        if (_config.testAllNetworks()) {
            return true;
        }
        List<PluginNetwork> testNetworks = _config.getTestNetworks();
        if (testNetworks == null || testNetworks.isEmpty()) {
            return false;
        }
        return testNetworks.contains(network);
    }

    /**
     * Never returns null, so callers can iterate the result directly.
     */
    public static List<String> getAdMobTestDeviceIds() {
        init();
        if (_config != null) {
            List<String> res = _config.getAdMobTestDeviceIds();
            if (res != null) {
                return res;
            }
        }
        return Collections.emptyList();
    }

    /**
     * An empty string means no prefix, so callers can always concatenate the result.
     */
    public static String getFacebookPlacementPrefix(AdType adType) {
        init();
        if (_config == null) {
            return "";
        }
        String res = _config.getFacebookPlacementPrefix(adType);
        return res != null ? res : "";
    }

    public static String getTestCountry() {
        init();
        if (_config == null) {
            // Null means no override: the player's own country stands.
            return null;
        }
        return _config.getTestCountry();
    }

    public static boolean testAlwaysOnline() {
        init();
        if (_config == null) {
            return false;
        }
        return _config.testAlwaysOnline();
    }

    public static boolean useDevServer() {
        init();
        if (_config == null) {
            return false;
        }
        return _config.useDevServer();
    }

    public static boolean clearGdprConsentOnStart() {
        init();
        if (_config == null) {
            return false;
        }
        return _config.clearGdprConsentOnStart();
    }

    /**
     * Null means no forced value.
     */
    public static Boolean forceGdprApplicable() {
        init();
        if (_config == null) {
            return null;
        }
        return _config.forceGdprApplicable();
    }

    /**
     * With no configuration, overrideBannerWaterfall("w1") returns "w1", and a configured non-null
     * id replaces it. The interstitial, rewarded and log level methods follow the same pattern.
     */
    public static String overrideBannerWaterfall(String realWaterfall) {
        init();
        if (_config != null) {
            String res = _config.overrideBannerWaterfall();
            if (res != null) {
                return res;
            }
        }
        return realWaterfall;
    }

    public static String overrideInterstitialWaterfall(String realWaterfall) {
        init();
        if (_config != null) {
            String res = _config.overrideInterstitialWaterfall();
            if (res != null) {
                return res;
            }
        }
        return realWaterfall;
    }

    public static String overrideRewardedWaterfall(String realWaterfall) {
        init();
        if (_config != null) {
            String res = _config.overrideRewardedWaterfall();
            if (res != null) {
                return res;
            }
        }
        return realWaterfall;
    }

    public static LogLevel overrideLogLevel(LogLevel level) {
        init();
        if (_config != null) {
            LogLevel res = _config.overrideLogLevel();
            if (res != null) {
                return res;
            }
        }
        return level;
    }

    /**
     * The flag is set before the lookup, so a failed load is not retried. Any exception, including
     * a missing class or one that does not implement Configuration, leaves _config null.
     */
    private static void init() {
        if (_initialized) {
            return;
        }
        _initialized = true;
        try {
            _config = (Configuration) Class.forName(DEBUG_MODE_CLASS).newInstance();
        } catch (Exception ignored) {}
    }
}
