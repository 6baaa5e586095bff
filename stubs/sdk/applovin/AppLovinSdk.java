/*
 * Stand-in for the AppLovin ad SDK, an ad service that can't be had here. It has only the calls
 * the AppLovin plugin makes: an init that fails on an empty key, and a load that fills for a
 * non-empty zone and reports no fill for an empty one. It answers on the main looper.
 */
package sdk.applovin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {
    public static final String VERSION = "stub-1.0";

    public interface InitListener {
        void onInitialized();
        void onInitFailed(String reason);
    }

    public interface AdListener {
        void onAdLoaded(Ad ad);
        void onNoFill();
    }

    /**
     * A loaded ad of one zone; its resources go with destroy().
     */
    public static final class Ad {
        public final String zoneId;
        public final boolean personalized;
        public volatile boolean destroyed = false;

        Ad(String zoneId, boolean personalized) {
            this.zoneId = zoneId;
            this.personalized = personalized;
        }

        public void destroy() {
            destroyed = true;
        }
    }

    public static void initialize(Context context, final String sdkKey, final InitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sdkKey == null || sdkKey.isEmpty()) {
                    listener.onInitFailed("Empty SDK key");
                } else {
                    listener.onInitialized();
                }
            }
        });
    }

    public static void loadAd(Context context, final String zoneId, final boolean personalized, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (zoneId == null || zoneId.isEmpty()) {
                    listener.onNoFill();
                } else {
                    listener.onAdLoaded(new Ad(zoneId, personalized));
                }
            }
        });
    }
}
