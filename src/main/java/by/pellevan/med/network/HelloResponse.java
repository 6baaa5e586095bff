/*
 * Immutable holder for the parts of a hello reply: player response, plugin init configs and
 * downstream config, each typed object kept beside a raw JSON object. The getters return the
 * stored references without copying.
 */
package by.pellevan.med.network;

import by.pellevan.med.config.DownstreamConfig;

import com.google.gson.JsonObject;

import java.util.List;

public class HelloResponse {
    public HelloResponse(PlayerResponse playerResponse, JsonObject playerJson, List<PluginInitConfig> networks, DownstreamConfig downstreamConfig, JsonObject downstreamConfigJson) {
        _playerResponse = playerResponse;
        _playerJson = playerJson;
        _networks = networks;
        _downstreamConfig = downstreamConfig;
        _configJson = downstreamConfigJson;
    }

    public List<PluginInitConfig> getNetworks() {
        return _networks;
    }

    public PlayerResponse getPlayerResponse() {
        return _playerResponse;
    }

    public DownstreamConfig getDownStreamConfig() { return _downstreamConfig; }

    public JsonObject getPlayerJson() {
        return _playerJson;
    }

    /**
     * Raw downstream config JSON, returned alongside the typed DownstreamConfig.
     */
    public JsonObject getDownStreamConfigJson() { return _configJson; }

    private final PlayerResponse _playerResponse;
    private final JsonObject _playerJson;
    private final List<PluginInitConfig> _networks;
    private final DownstreamConfig _downstreamConfig;
    private final JsonObject _configJson;
}
