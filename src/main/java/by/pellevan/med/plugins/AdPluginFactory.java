package by.pellevan.med.plugins;

import by.pellevan.med.AdType;
import by.pellevan.med.LineItem;

/**
 * Creates the line item's plugin for an ad type through PluginReg; null when there is none.
 */
public final class AdPluginFactory {
    public static AdPlugin create(AdType adType, LineItem item, PluginDeps deps) {
        switch (adType) {
            case Banner:
                return PluginReg.createBanner(item, deps);
            case Interstitial:
                return PluginReg.createInterstitial(item, deps);
            // Every type other than Banner and Interstitial, including any added later, gets a
            // rewarded plugin.
            default:
                return PluginReg.createRewarded(item, deps);
        }
    }
}
