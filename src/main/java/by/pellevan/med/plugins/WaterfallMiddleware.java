/*
 * Builds the middleware list once, at construction, from the networks that supply one, in the
 * order PluginReg.getRecords lists them. A waterfall then passes through each plugin in that
 * order, and each plugin receives the previous plugin's output.
 */
package by.pellevan.med.plugins;

import by.pellevan.med.mediation.WaterfallData;
import by.pellevan.med.plugins.middleware.WaterfallMiddlewarePlugin;

import java.util.ArrayList;

/**
 * Passes a waterfall through the middleware of every registered network, in turn.
 */
public final class WaterfallMiddleware {
    private final ArrayList<WaterfallMiddlewarePlugin> _plugins = new ArrayList<>();

    public WaterfallMiddleware(PluginDeps deps) {
        for (PluginReg.Record rec : PluginReg.getRecords()) {
            WaterfallMiddlewarePlugin plugin = rec.getMiddleware().create(deps);
            // A factory that returns null, as NONE does, adds nothing, so modifyWaterfall never
            // sees a null plugin.
            if (plugin != null) {
                _plugins.add(plugin);
            }
        }
    }

    public WaterfallData modifyWaterfall(WaterfallData waterfall) {
        for (WaterfallMiddlewarePlugin plugin : _plugins) {
            waterfall = plugin.modifyWaterfall(waterfall);
        }
        return waterfall;
    }
}
