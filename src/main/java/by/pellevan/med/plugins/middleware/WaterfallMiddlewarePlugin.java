package by.pellevan.med.plugins.middleware;

import by.pellevan.med.mediation.WaterfallData;
import by.pellevan.med.plugins.PluginDeps;

/**
 * Changes a waterfall before it is walked.
 */
public interface WaterfallMiddlewarePlugin {
    interface Factory {
        /**
         * May return null, as NONE always does, and such a network adds no middleware.
         */
        WaterfallMiddlewarePlugin create(PluginDeps deps);
    }

    /**
     * A factory that yields no plugin, for networks that leave waterfalls as they are.
     */
    Factory NONE = new Factory() {
        @Override
        public WaterfallMiddlewarePlugin create(PluginDeps deps) {
            return null;
        }
    };

    WaterfallData modifyWaterfall(WaterfallData waterfall);
}
