package by.pellevan.med.network;

import by.pellevan.med.async.Future;

import com.google.gson.JsonObject;

/**
 * Sends one request with a JSON body to a server method and gives its JSON reply.
 */
public interface ServerBackend {
    /**
     * The reply comes through the returned Future rather than by blocking.
     */
    Future<JsonObject> request(String method, String json);
}
