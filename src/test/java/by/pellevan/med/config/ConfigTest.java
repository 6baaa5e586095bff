/*
 * Tests Config and Privacy through a real Registry. It covers what a second registry on the same
 * activity reads back from storage, the banner refresh fallback, removal of RTB line items, work
 * deferred while a waterfall refresh is pending, and how the stored player's GDPR fields decide
 * consent. Data goes in through the setters a server reply would use, and storeWaterfalls idles
 * the loopers, so each store is visible as soon as the call returns. Each test builds its own
 * registry, which resets InitAdapter's static list first.
 */
package by.pellevan.med.config;

import static by.pellevan.med.TestSupport.activity;
import static by.pellevan.med.TestSupport.registry;
import static by.pellevan.med.TestSupport.storeWaterfalls;
import static by.pellevan.med.TestSupport.waterfall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import by.pellevan.med.PluginNetwork;
import by.pellevan.med.UserGdprConsent;
import by.pellevan.med.common.Registry;
import by.pellevan.med.mediation.WaterfallData;
import by.pellevan.med.network.PlayerResponse;
import by.pellevan.med.network.PluginInitConfig;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static void setPlayer(Registry reg, boolean gdprApplicable, UserGdprConsent consent) {
        // The built object and the raw JSON carry the same values; Privacy.refresh later reads
        // gdprApplicable and gdprConsent from what this stores.
        PlayerResponse player = new PlayerResponse.Builder(gdprApplicable).withGdprConsent(consent, 1700000000000L).withCountry("BY").build();
        reg.config.setPlayerData(player, json(String.format(
                "{\"gdprApplicable\": %s, \"gdprConsent\": \"%s\", \"gdprConsentTs\": 1700000000000, \"country\": \"BY\"}",
                gdprApplicable, consent.getValue())));
    }

    @Test
    public void aSecondRegistryReadsBackWhatTheFirstStored() throws Exception {
        Activity activity = activity();
        Registry first = registry(activity);
        assertFalse(first.config.hasInitialConfigs());
        first.config.setInitConfigs(Collections.singletonList(new PluginInitConfig(PluginNetwork.AppLovin, json("{\"sdkKey\": \"k\"}"))));
        setPlayer(first, true, UserGdprConsent.Granted);
        JsonObject downstream = json("{\"bannerRefreshIntervalMs\": 12000}");
        first.config.setDownStreamConfig(DownstreamConfig.fromJson(downstream, first.serverLog), downstream);
        // One RTB item and one plain item, so the cached copy can be told apart from the one in
        // memory.
        JsonObject rtb = waterfall("b", "banner", null, "rtb:applovin:z:rtb", "plain:saypromo:p1");
        rtb.addProperty("rtbAuctionId", "a-1");
        storeWaterfalls(first, rtb);
        // In memory the first registry still holds both items, the RTB one included.
        assertEquals(2, first.config.getWaterfallDataForId("b").size());

        Registry second = registry(activity);
        // Init configs, the downstream config and waterfalls all persist across Registry instances
        // built on the same activity.
        assertTrue(second.config.hasInitialConfigs());
        assertEquals(json("{\"sdkKey\": \"k\"}"), second.config.getInitConfig(PluginNetwork.AppLovin));
        // Only one network's init config was stored, so the other gives null.
        assertNull(second.config.getInitConfig(PluginNetwork.SayPromo));
        assertEquals(12000, second.config.getBannerRefreshIntervalMillis());
        // Waterfalls read from the cache keep no RTB line items.
        WaterfallData cached = second.config.getWaterfallDataForId("b");
        assertEquals(1, cached.size());
        assertEquals("plain", cached.getLineItem(0).getId());
    }

    @Test
    public void bannerRefreshIntervalFallsBackToTheSdkConfig() throws Exception {
        assertEquals(45000, registry().config.getBannerRefreshIntervalMillis());
    }

    @Test
    public void removingRtbLineItemsChangesOnlyTheCopyInMemory() throws Exception {
        Registry reg = registry();
        JsonObject mixed = waterfall("mixed", "banner", null, "rtb:applovin:z:rtb", "plain:saypromo:p1");
        mixed.addProperty("rtbAuctionId", "a-1");
        JsonObject allRtb = waterfall("all", "banner", null, "rtb2:applovin:z:rtb");
        allRtb.addProperty("rtbAuctionId", "a-2");
        // Both waterfalls are stored in one reply, so they arrive in the same results array.
        storeWaterfalls(reg, mixed, allRtb);

        // mixed keeps its plain item, while all is left with no items at all.
        reg.config.removeRtbLineItemsFromWaterfall("mixed");
        reg.config.removeRtbLineItemsFromWaterfall("all");

        assertEquals("plain", reg.config.getWaterfallDataForId("mixed").getLineItem(0).getId());
        assertEquals(1, reg.config.getWaterfallDataForId("mixed").size());
        // Dropped from memory, reloaded from the cache without its RTB item.
        assertTrue(reg.config.getWaterfallDataForId("all").isEmpty());
    }

    @Test
    public void waterfallWorkWaitsForARefreshToBeReady() throws Exception {
        Registry reg = registry();
        final List<String> ran = new ArrayList<>();
        // Refreshing twice before a single ready still lets the queued work run, so the calls are
        // not counted.
        reg.config.refreshing("b");
        reg.config.refreshing("b");
        // Throws when the queue is released; the next callback still runs, and ready does not
        // propagate the exception.
        reg.config.runWithFreshWaterfall("b", new Runnable() {
            @Override public void run() { throw new IllegalStateException("failing callback"); }
        });
        reg.config.runWithFreshWaterfall("b", new Runnable() {
            @Override public void run() { ran.add("queued"); }
        });
        // No refresh is pending for this id, so its callback runs immediately.
        reg.config.runWithFreshWaterfall("other", new Runnable() {
            @Override public void run() { ran.add("other"); }
        });
        // Both b callbacks are held until b is ready.
        assertEquals(Arrays.asList("other"), ran);

        reg.config.ready("b");
        // Once b is ready, new work runs at once, after the callbacks that were queued.
        reg.config.runWithFreshWaterfall("b", new Runnable() {
            @Override public void run() { ran.add("after"); }
        });
        assertEquals(Arrays.asList("other", "queued", "after"), ran);
    }

    @Test
    public void thePlayersGdprStateDecidesConsent() throws Exception {
        Registry reg = registry();
        // With no player stored, GDPR applies and consent is Unknown, so hasConsent is false.
        reg.privacy.refresh();
        assertFalse(reg.privacy.hasConsent());

        setPlayer(reg, true, UserGdprConsent.Granted);
        reg.privacy.refresh();
        assertTrue(reg.privacy.hasConsent());

        setPlayer(reg, true, UserGdprConsent.Denied);
        reg.privacy.refresh();
        assertFalse(reg.privacy.hasConsent());

        // When GDPR does not apply, ads may use personal data even though consent is Denied.
        setPlayer(reg, false, UserGdprConsent.Denied);
        reg.privacy.refresh();
        assertTrue(reg.privacy.hasConsent());
    }

    @Test
    public void withNoDebugModeNoTestCountryIsForced() {
        // Nothing here sets a debug mode, so no test country comes back.
        assertNull(Mode.getTestCountry());
    }
}
