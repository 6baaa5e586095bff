/*
 * Persists cache entries in an Android SharedPreferences file whose name is built from version.
 * Every key is prefixed with uniqueSuffix and a slash, so several caches can share one file. Each
 * edit() opens a fresh wrapper around a SharedPreferences.Editor, and nothing it puts is visible
 * until apply(). JSON objects and arrays are stored as text and parsed back on read, while
 * primitives use the native preference types. Read failures are logged to the ServerLog and
 * returned as null.
 */
package by.pellevan.med.config;

import android.content.Context;
import android.content.SharedPreferences;

import by.pellevan.med.LogLevel;
import by.pellevan.med.log.ConsoleLog;
import by.pellevan.med.log.ServerLog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

public final class PersistentCache implements CacheInterface {
    private static final JsonParser parser = new JsonParser();
    private final SharedPreferences _prefs;
    private final String _prefix;
    private final ServerLog _serverLog;

    private static boolean isNull(JsonElement jsonElement) {
        return jsonElement == null || jsonElement.isJsonNull();
    }

    /**
     * With uniqueSuffix "X", key "user" is stored as "X/user".
     */
    public PersistentCache(String version, String uniqueSuffix, ServerLog serverLog, Context context) {
        _prefix = uniqueSuffix + "/";
        _serverLog = serverLog;
        _prefs = context.getSharedPreferences("SayMed-" + version, Context.MODE_PRIVATE);
    }

    /**
     * Puts from separate edit() calls do not share an editor, so each chain needs its own apply().
     */
    @Override public Editor edit() {
        return new SharedPrefsEditor();
    }

    private class SharedPrefsEditor implements Editor {
        private final SharedPreferences.Editor _editor = _prefs.edit();

        @Override public void apply() {
            _editor.apply();
        }
        /**
         * Stored as text, so getString on this key returns the raw JSON and getJsonObject parses
         * it again.
         */
        @Override public Editor putJsonObject(String key, JsonObject value) {
            if (isNull(value)) {
                _editor.remove(unique(key));
            } else {
                _editor.putString(unique(key), value.toString());
            }
            return this;
        }
        @Override public Editor putString(String key, String value) {
            if (value == null) {
                _editor.remove(unique(key));
            } else {
                _editor.putString(unique(key), value);
            }
            return this;
        }
        /**
         * Stored as an int preference. Reading it with getLong throws a ClassCastException inside
         * SharedPreferences, which getLong catches, logs and turns into null.
         */
        @Override public Editor putInteger(String key, int value) {
            _editor.putInt(unique(key), value);
            return this;
        }
        @Override
        public Editor putLong(String key, long value) {
            _editor.putLong(unique(key), value);
            return this;
        }
        /**
         * Objects and arrays become text, strings stay strings and booleans stay booleans. Numbers
         * that Cache.isIntegral accepts become longs, so getInteger later reads them as null, and
         * other numbers become floats, losing double precision. A string primitive whose text
         * starts with "{" is later read back by getMap as parsed JSON.
         */
        @Override public Editor putJsonElement(String key, JsonElement value) {
            if (isNull(value)) {
                _editor.remove(unique(key));
            } else if (value.isJsonObject() || value.isJsonArray()) {
                _editor.putString(unique(key), value.toString());
            } else {
                JsonPrimitive p = value.getAsJsonPrimitive();
                if (p.isString()) {
                    _editor.putString(unique(key), p.getAsString());
                } else if (p.isBoolean()) {
                    _editor.putBoolean(unique(key), p.getAsBoolean());
                } else {
                    Number n = p.getAsNumber();
                    if (Cache.isIntegral(n)) {
                        _editor.putLong(unique(key), n.longValue());
                    } else {
                        _editor.putFloat(unique(key), n.floatValue());
                    }
                }
            }
            return this;
        }
        @Override public Editor putBoolean(String key, Boolean value) {
            if (value == null) {
                _editor.remove(unique(key));
            } else {
                _editor.putBoolean(unique(key), value);
            }
            return this;
        }
    }

    @Override
    public JsonObject getJsonObject(String key) {
        // Parse errors and non-object JSON, such as an array, are logged and give null.
        String jsonStr = getString(key);
        if (jsonStr == null) {
            return null;
        }

        try {
            JsonElement element = parser.parse(jsonStr);
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            } else {
                _serverLog.logError(-5, String.format("Trying to get JsonObject from cache, but real type is %s", element.getClass().getSimpleName()));
                return null;
            }
        } catch (Exception e) {
            _serverLog.logException(-5, e, "PersistentCache.getJsonObject");
            return null;
        }
    }

    @Override
    public String getString(String key) {
        try {
            return _prefs.getString(unique(key), null);
        } catch (Exception e) {
            _serverLog.logException(-5, e, "PersistentCache.getString");
            return null;
        }
    }

    @Override
    public Boolean getBoolean(String key) {
        // The contains check comes first because SharedPreferences needs a default, so without it
        // an absent key would read as false instead of null. A value stored as another type
        // throws, is logged and gives null; the integer and long getters work the same way.
        if (!contains(key)) {
            return null;
        }
        try {
            return _prefs.getBoolean(unique(key), false);
        } catch (Exception e) {
            _serverLog.logException(-5, e, "PersistentCache.getBoolean");
            return null;
        }
    }

    @Override
    public Integer getInteger(String key) {
        if (!contains(key)) {
            return null;
        }
        try {
            return _prefs.getInt(unique(key), 0);
        } catch (Exception e) {
            _serverLog.logException(-5, e, "PersistentCache.getInteger");
            return null;
        }
    }

    @Override
    public Long getLong(String key) {
        if (!contains(key)) {
            return null;
        }
        try {
            return _prefs.getLong(unique(key), 0);
        } catch (Exception e) {
            _serverLog.logException(-5, e, "PersistentCache.getLong");
            return null;
        }
    }

    @Override public boolean contains(String key) {
        return _prefs.contains(unique(key));
    }

    private String unique(String key) {
        return _prefix + key;
    }

    /**
     * getAll covers every cache sharing the file, so entries outside this prefix are skipped and
     * the prefix is cut off, turning "X/user" back into "user". Values that toJsonElOpt cannot
     * convert are left out.
     */
    @Override
    public Map<String, JsonElement> getMap() {
        Map<String, ?> all = _prefs.getAll();
        HashMap<String, JsonElement> res = new HashMap<>();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (!entry.getKey().startsWith(_prefix)) {
                continue;
            }
            JsonElement element = toJsonElOpt(entry.getValue());
            if (element == null) {
                continue;
            }
            res.put(entry.getKey().substring(_prefix.length()), element);
        }
        return res;
    }

    /**
     * Strings starting with "{" or "[" are parsed as JSON and, if parsing fails, kept as plain
     * strings after a console warning. Any other type, such as a string set, is logged and yields
     * null.
     */
    private JsonElement toJsonElOpt(Object object) {
        if (object instanceof String) {
            String str = ((String) object);
            if (str.startsWith("{") || str.startsWith("[")) {
                try {
                    return parser.parse(str);
                } catch (Exception e) {
                    ConsoleLog.log(LogLevel.Warning, String.format("String value from cache looks like a %s, but we failed to parse it. Treat it as a string value", str.startsWith("{") ? "JsonObject" : "JsonArray"), e);
                }
            }
            return new JsonPrimitive(str);
        } else if (object instanceof Boolean) {
            return new JsonPrimitive(((Boolean) object));
        } else if (object instanceof Number) {
            return new JsonPrimitive(((Number) object));
        } else if (object instanceof Character) {
            return new JsonPrimitive(((Character) object));
        } else {
            _serverLog.logError(-5, String.format("Can't cast object of type %s to JsonElement", object.getClass().getSimpleName()));
            return null;
        }
    }
}
