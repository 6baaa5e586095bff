/*
 * Declares a string-keyed store of JSON values that is read through typed getters and written
 * through a chained Editor. InMemCache keeps the values in memory and PersistentCache keeps them
 * in SharedPreferences.
 */
package by.pellevan.med.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public interface CacheInterface {
    Editor edit();
    JsonObject getJsonObject(String key);
    String getString(String key);
    Boolean getBoolean(String key);
    Integer getInteger(String key);
    Long getLong(String key);
    boolean contains(String key);
    Map<String, JsonElement> getMap();

    /**
     * Each put call returns an Editor so calls can chain. In PersistentCache, writes take effect
     * only at apply().
     */
    interface Editor {
        Editor putJsonObject(String key, JsonObject value);
        Editor putString(String key, String value);
        Editor putInteger(String key, int value);
        Editor putLong(String key, long value);
        Editor putJsonElement(String key, JsonElement value);
        Editor putBoolean(String key, Boolean value);
        void apply();
    }
}
