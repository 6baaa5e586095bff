/*
 * Test helpers that build a Registry on a Robolectric activity, drain the main looper and
 * reg.handler's looper, and feed the registry data by the same routes a server reply takes.
 * storeWaterfalls resolves a promise through WaterfallResponseParser into Config, and initPlugins
 * sets init configs before starting plugin init. Each of them idles before returning, so callers
 * can assert right away. waterfall builds the JSON that the parser reads. registry resets
 * InitAdapter's static state first, so registries made in earlier tests cannot affect the next
 * one.
 */
package by.pellevan.med;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import by.pellevan.med.async.HandlerPromise;
import by.pellevan.med.async.Mapping;
import by.pellevan.med.async.Result;
import by.pellevan.med.common.Registry;
import by.pellevan.med.network.PluginInitConfig;
import by.pellevan.med.network.WaterfallResponse;
import by.pellevan.med.network.WaterfallResponseParser;
import by.pellevan.med.plugins.InitAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/**
 * Builds a Registry on a Robolectric activity and runs what its threads have pending.
 */
public final class TestSupport {
    public static Activity activity() {
        // setup drives the activity through its creation lifecycle before it is returned.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * InitAdapter keeps its list for the process; each test starts with a new one for its registry.
     */
    public static Registry registry(Activity activity) throws Exception {
        Field adapters = InitAdapter.class.getDeclaredField("_adapters");
        adapters.setAccessible(true);
        // The null target works only because the field is static; an instance field would throw
        // here.
        adapters.set(null, null);
        // 45000 is what getBannerRefreshIntervalMillis returns when no downstream config is
        // stored, as ConfigTest checks.
        return new Registry(activity, new SayMedConfig(45000));
    }

    public static Registry registry() throws Exception {
        return registry(activity());
    }

    /**
     * Runs the main thread's and MedThread's pending work until neither has any left.
     */
    public static void idle(Registry reg) {
        // Work on one looper can post to the other, so a single pass could leave tasks behind;
        // twenty rounds cover chains up to twenty hops.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(reg.handler.getLooper()).idle();
        }
    }

    /**
     * Stores waterfalls as a server reply does: parsed by WaterfallResponseParser, then set in
     * Config.
     */
    public static void storeWaterfalls(final Registry reg, JsonObject... waterfalls) {
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        for (JsonObject w : waterfalls) {
            results.add(w);
        }
        reply.add("results", results);
        // Resolving on reg.handler means parsing and setWaterfalls run on that looper, and only
        // once idle drains it.
        HandlerPromise<JsonObject> promise = new HandlerPromise<>(reg.handler);
        promise.getFuture()
                .then(new WaterfallResponseParser(reg.serverLog))
                .then(new Mapping<WaterfallResponse, Void>() {
                    @Override
                    public Result<Void> map(WaterfallResponse it) {
                        reg.config.setWaterfalls(it);
                        return result();
                    }
                });
        // The chain is attached before resolve, and the idle call that follows runs it to the end.
        promise.resolve(reply);
        idle(reg);
    }

    /**
     * Init configs for both networks, then plugin init.
     */
    public static void initPlugins(Registry reg) {
        // Init reads sdkKey from the first object and appId from the second, so both networks can
        // finish init.
        reg.config.setInitConfigs(Arrays.asList(
                new PluginInitConfig(PluginNetwork.AppLovin, JsonParser.parseString("{\"sdkKey\": \"key\"}").getAsJsonObject()),
                new PluginInitConfig(PluginNetwork.SayPromo, JsonParser.parseString("{\"appId\": \"app\"}").getAsJsonObject())));
        reg.initManager.initPlugins();
        idle(reg);
    }

    public static void advance(Registry reg, long millis) {
        // Moves the main looper's clock ahead by millis so tasks posted with up to that delay run,
        // then drains both loopers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle(reg);
    }

    /**
     * Items are "sid:network:placement", with ":rtb" for an RTB item.
     */
    public static JsonObject waterfall(String sid, String adType, String walkStrategy, String... items) {
        JsonObject json = new JsonObject();
        json.addProperty("sid", sid);
        json.addProperty("adType", adType);
        // With null, walkStrategy is left out; any other text is parsed as JSON rather than stored
        // as a string.
        if (walkStrategy != null) {
            json.add("walkStrategy", JsonParser.parseString(walkStrategy));
        }
        JsonArray lineItems = new JsonArray();
        for (String item : items) {
            // Limit -1 keeps trailing empty parts, so "a:n:" yields an empty placement; fewer than
            // three parts throws ArrayIndexOutOfBoundsException.
            String[] parts = item.split(":", -1);
            JsonObject li = new JsonObject();
            li.addProperty("sid", parts[0]);
            li.addProperty("network", parts[1]);
            li.addProperty("placement", parts[2]);
            // Any fourth part marks the item RTB, whatever its text: "s:n:p:rtb" and "s:n:p:x"
            // both give true.
            li.addProperty("rtb", parts.length > 3);
            lineItems.add(li);
        }
        json.add("lineItems", lineItems);
        return json;
    }
}
