package by.pellevan.med.plugins;

import by.pellevan.med.LineItem;

public interface InterstitialPlugin extends AdPlugin {
    interface Factory {
        /**
         * May return null, as NONE always does, so callers must check the result.
         */
        InterstitialPlugin create(LineItem lineItem, PluginDeps deps);
    }

    /**
     * A factory that yields no plugin, for networks without interstitial ads.
     */
    Factory NONE = new Factory() {
        @Override
        public InterstitialPlugin create(LineItem lineItem, PluginDeps deps) {
            return null;
        }
    };
}
