/*
 * Runs one shared fill and one set of typed-read checks against InMemCache and PersistentCache.
 * fill writes one value of each type, plus a key that a second edit removes by putting a null
 * string. assertTyped checks that each value reads back only through its own getter. The
 * persistent test also shows that a cache with another name under the same first argument keeps
 * its own keys, and that a new instance reads what an earlier one applied.
 */
package by.pellevan.med.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import by.pellevan.med.log.ServerLog;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    /**
     * Filled once in the static block and then only read, so each test compares against the same
     * object.
     */
    private static final JsonObject OBJ = new JsonObject();

    static {
        OBJ.addProperty("a", 1);
    }

    private static void fill(CacheInterface cache) {
        // 1L << 40 is 1099511627776, above the int range, so getLong must keep all 64 bits.
        cache.edit()
                .putJsonObject("obj", OBJ)
                .putString("str", "s")
                .putInteger("int", 7)
                .putLong("long", 1L << 40)
                .putBoolean("bool", true)
                .putString("gone", "x")
                .apply();
        // A null string in a later edit removes the key; assertTyped checks that through contains.
        cache.edit().putString("gone", null).apply();
    }

    /**
     * Each value reads back through its own getter; another getter, or an absent key, gives null.
     */
    private static void assertTyped(CacheInterface cache) {
        assertEquals(OBJ, cache.getJsonObject("obj"));
        assertEquals("s", cache.getString("str"));
        assertEquals(Integer.valueOf(7), cache.getInteger("int"));
        assertEquals(Long.valueOf(1L << 40), cache.getLong("long"));
        assertEquals(Boolean.TRUE, cache.getBoolean("bool"));
        assertFalse(cache.contains("gone"));
        assertNull(cache.getString("absent"));
        assertNull(cache.getInteger("absent"));
        // A value stored as an integer is not converted to a string on read.
        assertNull(cache.getString("int"));
        assertNull(cache.getBoolean("str"));
        assertNull(cache.getJsonObject("str"));
    }

    @Test
    public void inMemCacheStoresJsonTypedValues() {
        InMemCache cache = new InMemCache();
        fill(cache);
        cache.edit().putJsonElement("half", new JsonPrimitive(2.5)).apply();

        assertTyped(cache);
        // 2.5 is stored, but getInteger gives null for it rather than truncating it to 2.
        assertNull(cache.getInteger("half"));
        // Six keys: obj, str, int, long, bool and half; gone was removed.
        assertEquals(6, cache.getMap().size());
    }

    @Test
    public void persistentCacheKeepsValuesAcrossInstancesUnderItsName() {
        ServerLog log = new ServerLog();
        fill(new PersistentCache("1", "MAIN", log, RuntimeEnvironment.getApplication()));
        // Same first argument but another name: this str must not show up in MAIN.
        new PersistentCache("1", "OTHER", log, RuntimeEnvironment.getApplication()).edit().putString("str", "other").apply();

        PersistentCache cache = new PersistentCache("1", "MAIN", log, RuntimeEnvironment.getApplication());
        assertTyped(cache);
        Map<String, ?> map = cache.getMap();
        // Five rather than six, because half was never written here and OTHER's key is not
        // counted.
        assertEquals(5, map.size());
        assertEquals(OBJ, map.get("obj"));
        // getMap returns JSON elements, so the stored string comes back wrapped as a
        // JsonPrimitive.
        assertEquals(new JsonPrimitive("s"), map.get("str"));
    }
}
