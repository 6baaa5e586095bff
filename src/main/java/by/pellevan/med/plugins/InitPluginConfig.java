package by.pellevan.med.plugins;

import by.pellevan.med.PluginConfig;

/**
 * What an init plugin needs before it can start.
 */
public final class InitPluginConfig {
    /**
     * The network's shared config; both plugins shown pass their own registration CONFIG here.
     */
    private final PluginConfig _shared;
    private final boolean _needsAppStarted;
    private final boolean _needsConfiguration;

    /**
     * Both plugins shown pass false and true: no app start needed, server config required.
     */
    public InitPluginConfig(PluginConfig shared, boolean needsAppStarted, boolean needsConfiguration) {
        _shared = shared;
        _needsAppStarted = needsAppStarted;
        _needsConfiguration = needsConfiguration;
    }

    public PluginConfig getShared() { return _shared; }
    public boolean needsAppStarted() { return _needsAppStarted; }
    /**
     * True when the plugin can't start without the server's init config.
     */
    public boolean needsConfiguration() { return _needsConfiguration; }
}
