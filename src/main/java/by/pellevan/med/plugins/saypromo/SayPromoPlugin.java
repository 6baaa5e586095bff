/*
 * Registers a second network in the same shape: one Init factory and one PromoFactory used for all
 * three ad types. Init reads appId from the server's init config and starts SayPromoSdk, then
 * turns the single start callback into onInitialized or onError. Each Promo requests the line
 * item's placement with the current consent answer. One callback carries the result: null means no
 * fill, and anything else is put in static storage keyed by line item before the listener is told
 * it is ready. A volatile flag set by release makes that callback do nothing at all.
 */
package by.pellevan.med.plugins.saypromo;

import by.pellevan.med.LineItem;
import by.pellevan.med.PluginConfig;
import by.pellevan.med.PluginNetwork;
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

import sdk.saypromo.SayPromoSdk;

/**
 * SayPromo: started with the server's appId; every ad type is requested for the line item's
 * placement.
 */
public final class SayPromoPlugin {
    /**
     * Passed to both the PluginReg record and INIT_CONFIG; the 1 is passed through as is.
     */
    private static final PluginConfig CONFIG = new PluginConfig(PluginNetwork.SayPromo, 1, SayPromoSdk.VERSION);

    /**
     * Static, so a stored promo outlives the Promo plugin that requested it; there is one slot per
     * line item.
     */
    private static final PluginAdStorage<SayPromoSdk.Promo> _promos = new PluginAdStorage<>();

    public static PluginReg.Record register() {
        PromoFactory promos = new PromoFactory();
        return new PluginReg.Record(CONFIG, new InitPlugin.Factory() {
            @Override
            public InitPlugin create(PluginDeps deps) {
                // deps is ignored, because start needs only the appId and a callback.
                return new Init();
            }
        }, promos, promos, promos);
    }

    private static final class Init implements InitPlugin {
        /**
         * Same flags as the other network: it does not wait for app start, but does need the
         * server config for appId.
         */
        private static final InitPluginConfig INIT_CONFIG = new InitPluginConfig(CONFIG, false, true);

        @Override
        public InitPluginConfig getConfig() {
            return INIT_CONFIG;
        }

        @Override
        public void init(JsonObject config, final Listener listener) {
            // A missing appId is passed as an empty string; a null config would throw here.
            String appId = config.has("appId") ? config.get("appId").getAsString() : "";
            SayPromoSdk.start(appId, new SayPromoSdk.StartCallback() {
                @Override
                public void onStarted(boolean ok, String error) {
                    // Only the ok flag decides; error text reaches onError with code 1 only when
                    // ok is false.
                    if (ok) {
                        listener.onInitialized();
                    } else {
                        listener.onError(1, error, null);
                    }
                }
            });
        }
    }

    private static final class PromoFactory implements BannerPlugin.Factory, InterstitialPlugin.Factory, RewardedPlugin.Factory {
        @Override
        public Promo create(LineItem lineItem, PluginDeps deps) {
            return new Promo(lineItem, deps);
        }
    }

    private static final class Promo implements BannerPlugin, InterstitialPlugin, RewardedPlugin {
        private final LineItem _item;
        private final PluginDeps _deps;
        private volatile boolean _released = false;

        Promo(LineItem item, PluginDeps deps) {
            _item = item;
            _deps = deps;
        }

        /**
         * A promo loaded after release is not kept.
         */
        @Override
        public void fetch(final PluginFetchListener listener) {
            SayPromoSdk.request(_item.getPlacement(), _deps.privacy.hasConsent(), new SayPromoSdk.RequestCallback() {
                @Override
                public void onResult(SayPromoSdk.Promo promo) {
                    // Both outcomes are dropped after release, so the listener is never called.
                    if (_released) {
                        return;
                    }
                    // A null promo is this callback's only way of saying no fill.
                    if (promo == null) {
                        listener.itemNoFill();
                    } else {
                        // The promo is stored before itemReady so it is already there when the
                        // listener reacts. The value swapAd returns is not used.
                        _promos.swapAd(_item, promo);
                        listener.itemReady();
                    }
                }
            });
        }

        @Override
        public void release() {
            // Only sets the flag; an outstanding request still completes and is then ignored.
            _released = true;
        }
    }
}
