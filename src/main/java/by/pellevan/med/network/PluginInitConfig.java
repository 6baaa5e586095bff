/*
 * Pairs a network with the JSON object of init settings for it. Both are held by reference as
 * given and handed back by the getters without copying.
 */
package by.pellevan.med.network;

import by.pellevan.med.PluginNetwork;

import com.google.gson.JsonObject;

/**
 * The server's init settings for one network.
 */
public final class PluginInitConfig {
    private final PluginNetwork _network;
    private final JsonObject _json;

    public PluginInitConfig(PluginNetwork network, JsonObject json) {
        _network = network;
        _json = json;
    }

    public PluginNetwork getPluginNetwork() { return _network; }
    public JsonObject getJson() { return _json; }
}
