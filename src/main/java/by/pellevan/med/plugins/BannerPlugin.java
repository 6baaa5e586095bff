package by.pellevan.med.plugins;

import by.pellevan.med.LineItem;

public interface BannerPlugin extends AdPlugin {
    interface Factory {
        /**
         * May return null, as NONE always does, so callers must check the result.
         */
        BannerPlugin create(LineItem lineItem, PluginDeps deps);
    }

    /**
     * A factory that yields no plugin, for networks without banner ads.
     */
    Factory NONE = new Factory() {
        @Override
        public BannerPlugin create(LineItem lineItem, PluginDeps deps) {
            return null;
        }
    };
}
