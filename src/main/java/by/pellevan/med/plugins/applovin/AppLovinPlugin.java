/*
 * Registers one network with PluginReg as an Init factory plus a single AdFactory that serves
 * banner, interstitial and rewarded ads. Init runs on the main thread, reads sdkKey from the
 * server's init config, starts AppLovinSdk and maps its two init callbacks onto the listener. Each
 * Ad loads with the line item's placement and the current consent answer. A loaded ad goes into
 * static storage keyed by line item, so it outlives the Ad that fetched it. release only sets a
 * flag; the load callbacks check that flag before doing anything, so a released Ad neither stores
 * nor reports.
 */
package by.pellevan.med.plugins.applovin;

import by.pellevan.med.LineItem;
import by.pellevan.med.PluginConfig;
import by.pellevan.med.PluginNetwork;
import by.pellevan.med.annotation.RunMain;
import by.pellevan.med.plugins.BannerPlugin;
import by.pellevan.med.plugins.InitPlugin;
import by.pellevan.med.plugins.InitPluginConfig;
import by.pellevan.med.plugins.InterstitialPlugin;
import by.pellevan.med.plugins.PluginAdStorage;
import by.pellevan.med.plugins.PluginDeps;
import by.pellevan.med.plugins.PluginFetchListener;
import by.pellevan.med.plugins.PluginReg;
import by.pellevan.med.plugins.RewardedPlugin;

import com.google.gson.JsonObject;

import sdk.applovin.AppLovinSdk;

/**
 * AppLovin: initialized with the server's sdkKey; every ad type loads from the line item's zone.
 */
public final class AppLovinPlugin {
    /**
     * Passed both to the PluginReg record and to Init's INIT_CONFIG, so registration and init
     * describe the network the same way; the 1 is passed through as is.
     */
    private static final PluginConfig CONFIG = new PluginConfig(PluginNetwork.AppLovin, 1, AppLovinSdk.VERSION);

    /**
     * Loaded ads outlive the plugin that loaded them, one for each line item.
     */
    private static final PluginAdStorage<AppLovinSdk.Ad> _ads = new PluginAdStorage<>();

    public static PluginReg.Record register() {
        AdFactory ads = new AdFactory();
        return new PluginReg.Record(CONFIG, new InitPlugin.Factory() {
            @Override
            public InitPlugin create(PluginDeps deps) {
                return new Init(deps);
            }
        }, ads, ads, ads);
    }

    private static final class Init implements InitPlugin {
        /**
         * Does not wait for app start, but does wait for the server's init config, since init
         * reads its sdkKey.
         */
        private static final InitPluginConfig INIT_CONFIG = new InitPluginConfig(CONFIG, false, true);

        private final PluginDeps _deps;

        Init(PluginDeps deps) {
            _deps = deps;
        }

        @Override
        public InitPluginConfig getConfig() {
            return INIT_CONFIG;
        }

        @RunMain
        @Override
        public void init(JsonObject config, final Listener listener) {
            // A missing sdkKey reaches the SDK as an empty string instead of failing here; a null
            // config would throw on has.
            String sdkKey = config.has("sdkKey") ? config.get("sdkKey").getAsString() : "";
            AppLovinSdk.initialize(_deps.context.getAppContext(), sdkKey, new AppLovinSdk.InitListener() {
                @Override
                public void onInitialized() {
                    listener.onInitialized();
                }

                @Override
                public void onInitFailed(String reason) {
                    // Failure is always reported with code 1 and a null third argument, passing on
                    // the SDK's reason text.
                    listener.onError(1, reason, null);
                }
            });
        }
    }

    private static final class AdFactory implements BannerPlugin.Factory, InterstitialPlugin.Factory, RewardedPlugin.Factory {
        @Override
        public Ad create(LineItem lineItem, PluginDeps deps) {
            return new Ad(lineItem, deps);
        }
    }

    private static final class Ad implements BannerPlugin, InterstitialPlugin, RewardedPlugin {
        private final LineItem _item;
        private final PluginDeps _deps;
        /**
         * Volatile, so a release made on one thread is seen by SDK callbacks that run on another.
         */
        private volatile boolean _released = false;

        Ad(LineItem item, PluginDeps deps) {
            _item = item;
            _deps = deps;
        }

        @Override
        public void fetch(final PluginFetchListener listener) {
            AppLovinSdk.loadAd(_deps.context.getAppContext(), _item.getPlacement(), _deps.privacy.hasConsent(), new AppLovinSdk.AdListener() {
                @Override
                public void onAdLoaded(AppLovinSdk.Ad ad) {
                    // A late ad is destroyed at once, so it never replaces the stored ad and the
                    // listener hears nothing.
                    if (_released) {
                        ad.destroy();
                        return;
                    }
                    // The new ad is stored before itemReady, so code that reacts to itemReady
                    // finds it. A non-null ad that swapAd returns is destroyed rather than leaked.
                    AppLovinSdk.Ad old = _ads.swapAd(_item, ad);
                    if (old != null) {
                        old.destroy();
                    }
                    listener.itemReady();
                }

                @Override
                public void onNoFill() {
                    // No-fill after release is dropped too, so a released plugin makes no listener
                    // calls.
                    if (!_released) {
                        listener.itemNoFill();
                    }
                }
            });
        }

        @Override
        public void release() {
            // The load already in flight is not cancelled; its result is discarded in the
            // callbacks above.
            _released = true;
        }
    }
}
