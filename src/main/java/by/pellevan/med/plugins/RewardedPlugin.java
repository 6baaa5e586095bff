package by.pellevan.med.plugins;

import by.pellevan.med.LineItem;

public interface RewardedPlugin extends AdPlugin {
    interface Factory {
        /**
         * May return null, as NONE always does, so callers must check the result.
         */
        RewardedPlugin create(LineItem lineItem, PluginDeps deps);
    }

    /**
     * A factory that yields no plugin, for networks without rewarded ads.
     */
    Factory NONE = new Factory() {
        @Override
        public RewardedPlugin create(LineItem lineItem, PluginDeps deps) {
            return null;
        }
    };
}
