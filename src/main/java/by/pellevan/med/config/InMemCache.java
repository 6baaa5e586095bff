/*
 * Keeps cache entries as Gson elements in a HashMap for the life of the object, with no
 * persistence. One shared editor writes straight into the map, so every put is visible at once and
 * apply() does nothing. Putting null or JSON null removes the key. Each getter returns null when
 * the key is absent or holds another JSON type.
 */
package by.pellevan.med.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

public final class InMemCache implements CacheInterface {
    /**
     * getMap returns this map itself, so changes made by callers alter the cache.
     */
    private final HashMap<String, JsonElement> _map = new HashMap<>();

    /**
     * Every edit() call returns this same instance.
     */
    private final Editor _editor = new Editor() {
        @Override public Editor putJsonObject(String key, JsonObject value) {
            if (isNull(value)) {
                _map.remove(key);
            } else {
                _map.put(key, value);
            }
            return this;
        }

        @Override public Editor putString(String key, String value) {
            if (value == null) {
                _map.remove(key);
            } else {
                _map.put(key, new JsonPrimitive(value));
            }
            return this;
        }

        // Primitive arguments cannot be null, so these puts always store a value.
        @Override public Editor putInteger(String key, int value) {
            _map.put(key, new JsonPrimitive(value));
            return this;
        }

        @Override public Editor putLong(String key, long value) {
            _map.put(key, new JsonPrimitive(value));
            return this;
        }

        @Override public Editor putJsonElement(String key, JsonElement value) {
            if (isNull(value)) {
                _map.remove(key);
            } else {
                _map.put(key, value);
            }
            return this;
        }

        @Override public Editor putBoolean(String key, Boolean value) {
            if (value == null) {
                _map.remove(key);
            } else {
                _map.put(key, new JsonPrimitive(value));
            }
            return this;
        }

        @Override public void apply() {
            // No need to do anything
        }
    };

    @Override public Editor edit() {
        return _editor;
    }

    private static boolean isNull(JsonElement jsonElement) {
        return jsonElement == null || jsonElement.isJsonNull();
    }

    @Override
    public JsonObject getJsonObject(String key) {
        JsonElement value = _map.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    /**
     * The type is checked, not converted: after putInteger("n", 5), getString("n") returns null.
     */
    @Override public String getString(String key) {
        JsonElement value = _map.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                ? value.getAsString()
                : null;
    }

    /**
     * A stored string "true" is not a boolean here and reads as null.
     */
    @Override public Boolean getBoolean(String key) {
        JsonElement value = _map.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()
                ? value.getAsBoolean()
                : null;
    }

    /**
     * A non-number, or a number that Cache.isIntegral rejects, gives null rather than a converted
     * value; getLong applies the same test.
     */
    @Override public Integer getInteger(String key) {
        JsonElement value = _map.get(key);
        return value != null
                && value.isJsonPrimitive()
                && value.getAsJsonPrimitive().isNumber()
                && Cache.isIntegral(value.getAsJsonPrimitive().getAsNumber())
                ? value.getAsInt()
                : null;
    }

    @Override public Long getLong(String key) {
        JsonElement value = _map.get(key);
        return value != null
                && value.isJsonPrimitive()
                && value.getAsJsonPrimitive().isNumber()
                && Cache.isIntegral(value.getAsJsonPrimitive().getAsNumber())
                ? value.getAsLong()
                : null;
    }

    /**
     * True for any stored key whatever its type, so a getter may still return null for it.
     */
    @Override public boolean contains(String key) {
        return _map.containsKey(key);
    }

    @Override public Map<String, JsonElement> getMap() {
        return _map;
    }
}
