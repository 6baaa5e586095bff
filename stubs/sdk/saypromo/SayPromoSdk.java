/*
 * Stand-in for the SayPromo ad SDK, an ad service that can't be had here. It has only the calls
 * the SayPromo plugin makes: a start that fails on an empty app id, and a request that fills for a
 * non-empty placement and reports no fill (a null ad) for an empty one. It answers on the main
 * looper.
 */
package sdk.saypromo;

import android.os.Handler;
import android.os.Looper;

public final class SayPromoSdk {
    public static final String VERSION = "stub-2.0";

    public interface StartCallback {
        void onStarted(boolean ok, String error);
    }

    public interface RequestCallback {
        /**
         * The ad, or null for no fill.
         */
        void onResult(Promo promo);
    }

    public static final class Promo {
        public final String placementId;
        public final boolean personalized;

        Promo(String placementId, boolean personalized) {
            this.placementId = placementId;
            this.personalized = personalized;
        }
    }

    public static void start(final String appId, final StartCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean ok = appId != null && !appId.isEmpty();
                callback.onStarted(ok, ok ? null : "No app id");
            }
        });
    }

    public static void request(final String placementId, final boolean personalized, final RequestCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean fill = placementId != null && !placementId.isEmpty();
                callback.onResult(fill ? new Promo(placementId, personalized) : null);
            }
        });
    }
}
