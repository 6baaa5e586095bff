/*
 * Builds the library's shared parts in dependency order and exposes them as public final fields,
 * which other classes reach through one Registry reference. Privacy and InitManager receive the
 * registry before its constructor has finished. Any field assigned after them is still null at
 * that point.
 */
package by.pellevan.med.common;

import android.app.Activity;

import by.pellevan.med.SayMedConfig;
import by.pellevan.med.async.MainHandler;
import by.pellevan.med.async.MedHandler;
import by.pellevan.med.config.Config;
import by.pellevan.med.log.ServerLog;
import by.pellevan.med.plugins.PluginDeps;
import by.pellevan.med.plugins.WaterfallMiddleware;
import by.pellevan.med.privacy.Privacy;

/**
 * Creates every part of the library and joins them.
 */
public final class Registry {
    public final ServerLog serverLog;
    public final MedHandler handler;
    public final MainHandler mainHandler;
    public final Privacy privacy;
    public final PluginDeps pluginDeps;
    public final Config config;
    public final InitManager initManager;

    public Registry(Activity activity, SayMedConfig sdkConfig) {
        ContextReference context = new ContextReference(activity);
        serverLog = new ServerLog();
        handler = new MedHandler();
        mainHandler = new MainHandler();
        // Privacy reads config only on refresh, once the registry is complete.
        privacy = new Privacy(this);
        pluginDeps = new PluginDeps(context, privacy);
        // Config gets the same ServerLog as the rest, so its errors follow the same console and
        // server path.
        config = new Config(serverLog, new WaterfallMiddleware(pluginDeps));
        initManager = new InitManager(this);
        // The last step, run once every field is assigned.
        config.init(context.getAppContext(), sdkConfig);
    }
}
