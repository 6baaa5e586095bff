/*
 * Holds the configuration fetched from the server: plugin init configs, the user JSON, the
 * downstream config and waterfalls. These live in in-memory maps backed by a Cache, which is read
 * back when a map has no entry. Each write updates memory and persists the JSON through one editor
 * that is applied once at the end. Waterfalls are parsed lazily from cached JSON, memoized, and
 * can be passed through the WaterfallMiddleware. While a waterfall is refreshing, callers can
 * defer work: refreshing(id) opens a queue, runWithFreshWaterfall queues to it or runs at once,
 * and ready(id) drains it.
 */
package by.pellevan.med.config;

import android.content.Context;

import by.pellevan.med.LineItem;
import by.pellevan.med.PluginNetwork;
import by.pellevan.med.SayMedConfig;
import by.pellevan.med.log.ServerLog;
import by.pellevan.med.mediation.WaterfallData;
import by.pellevan.med.mediation.WaterfallLoader;
import by.pellevan.med.network.PlayerResponse;
import by.pellevan.med.network.PluginInitConfig;
import by.pellevan.med.network.WaterfallRequest;
import by.pellevan.med.network.WaterfallResponse;
import by.pellevan.med.plugins.WaterfallMiddleware;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class Config {
    /**
     * hasInitialConfigs tests only keyUser, which setPlayerData writes.
     */
    private static final String keyUser = "user";
    private static final String keyConfig = "downstreamConfig";
    /**
     * For a network whose getValue() is V the key is "init/V"; waterfall keys follow the same
     * scheme as "waterfalls/<id>".
     */
    private static String keyPluginInit(PluginNetwork network) {
        return "init/" + network.getValue();
    }
    private static String keyWaterfall(String waterfallId) {
        return "waterfalls/" + waterfallId;
    }

    private final HashMap<PluginNetwork, PluginInitConfig> _pluginInit = new HashMap<>();
    private final HashMap<String, WaterfallData> _waterfalls = new HashMap<>();
    private final ServerLog _serverLog;
    private final WaterfallMiddleware _waterfallMiddleware;
    private final Cache _cache;
    private SayMedConfig _sdkConfig;

    public Config(ServerLog serverLog, WaterfallMiddleware waterfallMiddleware) {
        _serverLog = serverLog;
        _waterfallMiddleware = waterfallMiddleware;
        _cache = new Cache("MAIN", serverLog);
    }

    public void init(Context context, SayMedConfig config) {
        _sdkConfig = config;
        _cache.init(context);
    }

    public boolean hasInitialConfigs() {
        return _cache.getForClass(getClass()).contains(keyUser);
    }

    /**
     * A single editor collects every entry so they persist in one apply(); a network listed twice
     * keeps its last config.
     */
    public void setInitConfigs(List<PluginInitConfig> initConfigs) {
        CacheInterface.Editor cacheEditor = _cache.getForClass(getClass()).edit();
        for (PluginInitConfig c : initConfigs) {
            _pluginInit.put(c.getPluginNetwork(), c);
            cacheEditor.putJsonObject(keyPluginInit(c.getPluginNetwork()), c.getJson());
        }
        cacheEditor.apply();
    }

    /**
     * A cache hit is rebuilt into a PluginInitConfig but not put into _pluginInit, so each such
     * call reads the cache again; null means neither source has it.
     */
    public JsonObject getInitConfig(PluginNetwork network) {
        PluginInitConfig c = _pluginInit.get(network);
        if (c == null) {
            JsonObject json = _cache.getForClass(getClass()).getJsonObject(keyPluginInit(network));
            if (json == null) {
                return null;
            }
            c = new PluginInitConfig(network, json);
        }
        return c.getJson();
    }

    public boolean hasInitConfig(PluginNetwork network) {
        return getInitConfig(network) != null;
    }

    /**
     * Only userJson is written, under keyUser.
     */
    public void setPlayerData(@SuppressWarnings("unused") PlayerResponse player, JsonObject userJson) {
        _cache.getForClass(getClass())
                .edit()
                .putJsonObject(keyUser, userJson)
                .apply();
    }

    private DownstreamConfig _downstreamConfig = null;
    public void setDownStreamConfig(DownstreamConfig config, JsonObject json) {
        _downstreamConfig = config;
        _cache.getForClass(getClass())
                .edit()
                .putJsonObject(keyConfig, json)
                .apply();
    }

    /**
     * An empty list gives true. The first id found neither in memory nor in the cache gives false,
     * and each check may parse and memoize a cached waterfall.
     */
    public boolean hasAllWaterfalls(List<WaterfallRequest> waterfallRequests) {
        for (WaterfallRequest r : waterfallRequests) {
            if (getWaterfallDataForIdInternal(r.getWaterfallId()) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Memory is keyed by the parsed data's id and the cache by the JSON's waterfall id; all
     * entries go out in one apply().
     */
    public void setWaterfalls(WaterfallResponse waterfallResponse) {
        CacheInterface.Editor cacheEditor = _cache.getForClass(getClass()).edit();
        for (WaterfallResponse.ParsedWaterfall waterfall : waterfallResponse.getWaterfalls()) {
            WaterfallData data = waterfall.getWaterfall();
            WaterfallResponse.WaterfallJson json = waterfall.getJson();
            _waterfalls.put(data.getId(), data);
            cacheEditor.putJsonObject(keyWaterfall(json.getWaterfallId()), json.getJson());
        }
        cacheEditor.apply();
    }

    public WaterfallData getWaterfallDataForId(String id) {
        return getWaterfallDataForId(id, true);
    }

    /**
     * With shuffle, the middleware's result is returned and the map keeps the stored waterfall;
     * without it the stored instance itself is returned.
     */
    public WaterfallData getWaterfallDataForId(String id, boolean shuffle) {
        WaterfallData src = getWaterfallDataForIdInternal(id);
        if (src != null && shuffle) {
            return _waterfallMiddleware.modifyWaterfall(src);
        }
        return src;
    }

    /**
     * The loader is set with silentNullOnParseErrors(true) and allowRtbLineItems(false). Only a
     * non-null result is memoized, so a missing entry is looked up again on the next call.
     */
    private WaterfallData getWaterfallDataForIdInternal(String id) {
        WaterfallData data = _waterfalls.get(id);

        if (data == null) {
            CacheInterface cache = _cache.getForClass(getClass());
            data = WaterfallData.fromJson(cache.getJsonObject(keyWaterfall(id)), new WaterfallLoader(_serverLog).silentNullOnParseErrors(true)
                    .allowRtbLineItems(false));

            if (data != null) {
                _waterfalls.put(id, data);
            }
        }
        return data;
    }

    /**
     * A key present here means that waterfall is refreshing; its list holds the runnables deferred
     * until ready(id).
     */
    private final HashMap<String, ArrayList<Runnable>> _onRefresh = new HashMap<>();

    public void runWithFreshWaterfall(String id, Runnable runnable) {
        ArrayList<Runnable> onRefresh = _onRefresh.get(id);
        if (onRefresh == null) {
            runnable.run();
        } else {
            onRefresh.add(runnable);
        }
    }

    /**
     * A repeat call for the same id keeps the existing queue, so runnables already deferred are
     * not lost.
     */
    public void refreshing(String id) {
        if (_onRefresh.containsKey(id)) {
            return;
        }
        _onRefresh.put(id, new ArrayList<Runnable>());
    }

    /**
     * The queue is removed before draining, so a runnable that calls runWithFreshWaterfall for
     * this id runs immediately. Each failure is logged under the runnable's class name and the
     * remaining runnables still run.
     */
    public void ready(String id) {
        ArrayList<Runnable> onRefresh = _onRefresh.remove(id);
        if (onRefresh == null) {
            return;
        }

        for (Runnable r : onRefresh) {
            try {
                r.run();
            } catch (Exception e) {
                _serverLog.logException(e, r.getClass().getSimpleName());
            }
        }
    }

    /**
     * The server value wins: cached JSON {"bannerRefreshIntervalMs": 30000} gives 30000, while a
     * missing key falls back to the SDK config set in init().
     */
    public int getBannerRefreshIntervalMillis() {
        Integer value = getDownstreamConfig().getBannerRefreshIntervalMillis();
        if (value == null) {
            return _sdkConfig.getBannerRefreshIntervalMillis();
        } else {
            return value;
        }
    }

    /**
     * An absent or unparsable config returns Nil without storing it, so later calls try the cache
     * again.
     */
    private DownstreamConfig getDownstreamConfig() {
        if (_downstreamConfig == null) {
            _downstreamConfig = DownstreamConfig.fromJson(_cache
                    .getForClass(getClass())
                    .getJsonObject(keyConfig), _serverLog);
            if (_downstreamConfig == null) {
                return DownstreamConfig.Nil;
            }
        }
        return _downstreamConfig;
    }

    public Cache getCache() {
        return _cache;
    }

    /**
     * Only the in-memory waterfall is rebuilt without RTB line items and the cached JSON is
     * untouched. If every item was RTB the entry is dropped, and a later lookup reloads it from
     * the cache.
     */
    public void removeRtbLineItemsFromWaterfall(String waterfallId) {
        WaterfallData waterfall = _waterfalls.get(waterfallId);
        if (waterfall == null) {
            return;
        }

        ArrayList<LineItem> lineItems = new ArrayList<>(waterfall.size());
        for (int i = 0; i < waterfall.size(); i++) {
            LineItem current = waterfall.getLineItem(i);
            if (!current.isRtbLineItem()) {
                lineItems.add(current);
            }
        }

        if (lineItems.isEmpty()) {
            _waterfalls.remove(waterfallId);
        } else {
            _waterfalls.put(waterfallId, new WaterfallData(waterfallId, waterfall.getAdType(), lineItems, waterfall.getWalkStrategy()));
        }
    }
}
