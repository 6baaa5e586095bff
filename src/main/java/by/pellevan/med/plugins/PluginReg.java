/*
 * Static registry of ad network plugins keyed by PluginNetwork, filled once when the class loads.
 * Each Record bundles a network's shared config with factories for init, banner, interstitial and
 * rewarded plugins, plus optional RTB and middleware factories. The create methods look up a line
 * item's network and pick the RTB or regular factory by the line item's kind. The public methods
 * expose plugin and SDK versions and the list of configs.
 */
package by.pellevan.med.plugins;

import by.pellevan.med.LineItem;
import by.pellevan.med.PluginConfig;
import by.pellevan.med.PluginNetwork;
import by.pellevan.med.plugins.applovin.AppLovinPlugin;
import by.pellevan.med.plugins.middleware.WaterfallMiddlewarePlugin;
import by.pellevan.med.plugins.saypromo.SayPromoPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class PluginReg {
    private static final HashMap<PluginNetwork, Record> _reg = new HashMap<>();

    static {
        // A record whose network is already present replaces the earlier one, since the map holds
        // one record per network.
        add(AppLovinPlugin.register());

        add(SayPromoPlugin.register());
    }

    /**
     * Returns the map's own values view, in HashMap order rather than registration order.
     */
    static Collection<Record> getRecords() {
        return _reg.values();
    }

    static BannerPlugin createBanner(LineItem line, PluginDeps deps) {
        Record rec = _reg.get(line.getNetwork());

        // An unregistered network gives null rather than an exception, and callers must handle
        // that.
        if (rec == null) {
            return null;
        }

        // RTB line items use the RTB factories, which stay at their NONE defaults unless the
        // record was built with withRtb.
        if (line.isRtbLineItem()) {
            return rec.getRtbBannerFactory().create(line, deps);
        } else {
            return rec.getBannerFactory().create(line, deps);
        }
    }

    static InterstitialPlugin createInterstitial(LineItem line, PluginDeps deps) {
        Record rec = _reg.get(line.getNetwork());

        if (rec == null) {
            return null;
        }

        if (line.isRtbLineItem()) {
            return rec.getRtbInterFactory().create(line, deps);
        } else {
            return rec.getInterFactory().create(line, deps);
        }
    }

    static RewardedPlugin createRewarded(LineItem line, PluginDeps deps) {
        Record rec = _reg.get(line.getNetwork());

        if (rec == null) {
            return null;
        }

        if (line.isRtbLineItem()) {
            return rec.getRtbRewardedFactory().create(line, deps);
        } else {
            return rec.getRewardedFactory().create(line, deps);
        }
    }

    private static void add(Record rec) {
        _reg.put(rec.getSharedConfig().getPluginNetwork(), rec);
    }

    // API

    public static int getPluginVersion(PluginNetwork network) {
        // A network with no record reports version 0.
        Record rec = _reg.get(network);

        return rec == null
                ? 0
                : rec.getSharedConfig().getPluginVersion();
    }

    public static String getNetworkSdkVersion(PluginNetwork network) {
        Record rec = _reg.get(network);

        // A network with no record reports a null SDK version.
        return rec == null
                ? null :
                rec.getSharedConfig().getSdkVersion();
    }

    public static List<PluginConfig> getAdNetworksList() {
        // A new list on each call, so changes to it do not reach the registry.
        ArrayList<PluginConfig> res = new ArrayList<>();

        for (Record rec : getRecords()) {
            res.add(rec.getSharedConfig());
        }

        return res;
    }

    /**
     * Built with the required factories, then optionally extended by chaining withRtb and
     * withMiddleware, which change this same record and return it.
     */
    public static class Record {
        private final PluginConfig _config;

        private final InitPlugin.Factory _initFactory;

        private final InterstitialPlugin.Factory _interFactory;
        private final RewardedPlugin.Factory _rewardedFactory;
        private final BannerPlugin.Factory _bannerFactory;

        /**
         * Defaults to the NONE factories, so a record without RTB or middleware support still
         * returns a factory instead of null.
         */
        private RtbPlugin.Factory _rtbFactory = RtbPlugin.NONE;
        private InterstitialPlugin.Factory _interRtbFactory = InterstitialPlugin.NONE;
        private RewardedPlugin.Factory _rewardedRtbFactory = RewardedPlugin.NONE;
        private BannerPlugin.Factory _bannerRtbFactory = BannerPlugin.NONE;

        private WaterfallMiddlewarePlugin.Factory _middleware = WaterfallMiddlewarePlugin.NONE;

        public Record(
                PluginConfig sharedConfig,
                InitPlugin.Factory initFactory, BannerPlugin.Factory bannerFactory,
                InterstitialPlugin.Factory interFactory, RewardedPlugin.Factory rewardedFactory
        ) {
            _config = sharedConfig;

            _initFactory = initFactory;

            _bannerFactory = bannerFactory;
            _interFactory = interFactory;
            _rewardedFactory = rewardedFactory;
        }

        public Record withRtb(
                RtbPlugin.Factory rtbFactory,
                BannerPlugin.Factory bannerRtbFactory,
                InterstitialPlugin.Factory interRtbFactory,
                RewardedPlugin.Factory rewardedRtbFactory
        ) {
            _rtbFactory = rtbFactory;
            _interRtbFactory = interRtbFactory;
            _rewardedRtbFactory = rewardedRtbFactory;
            _bannerRtbFactory = bannerRtbFactory;

            return this;
        }

        public Record withMiddleware(WaterfallMiddlewarePlugin.Factory middleware) {
            _middleware = middleware;
            return this;
        }

        public PluginConfig getSharedConfig() { return _config; }

        public InitPlugin.Factory getInitFactory() { return _initFactory; }

        public InterstitialPlugin.Factory getInterFactory() { return _interFactory; }
        public RewardedPlugin.Factory getRewardedFactory() { return _rewardedFactory; }
        public BannerPlugin.Factory getBannerFactory() { return _bannerFactory; }

        public RtbPlugin.Factory getRtbFactory() { return _rtbFactory; }
        public InterstitialPlugin.Factory getRtbInterFactory() { return _interRtbFactory; }
        public RewardedPlugin.Factory getRtbRewardedFactory() { return _rewardedRtbFactory; }
        public BannerPlugin.Factory getRtbBannerFactory() { return _bannerRtbFactory; }

        public WaterfallMiddlewarePlugin.Factory getMiddleware() { return _middleware; }
    }
}
