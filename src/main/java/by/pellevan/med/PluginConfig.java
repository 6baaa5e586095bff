/*
 * Immutable record from a network plugin: the network it serves, the plugin's own integer version,
 * and the network SDK's version as a string.
 */
package by.pellevan.med;

/**
 * What a network plugin tells about itself.
 */
public final class PluginConfig {
    private final PluginNetwork _network;
    private final int _pluginVersion;
    private final String _sdkVersion;

    public PluginConfig(PluginNetwork network, int pluginVersion, String sdkVersion) {
        _network = network;
        _pluginVersion = pluginVersion;
        _sdkVersion = sdkVersion;
    }

    public PluginNetwork getPluginNetwork() { return _network; }
    public int getPluginVersion() { return _pluginVersion; }
    public String getSdkVersion() { return _sdkVersion; }
}
