/*
 * Checks the plugin layer: which LineItems PluginReg builds plugins for, how InitManager moves
 * each network through Idle, Initing, Initialized and Error as configs arrive, when FetchGuard
 * fires its timeout, and how PluginAdStorage swaps and dequeues ads. Each test builds its own
 * Registry through TestSupport. Timing is driven by TestSupport.advance and idle rather than by
 * real time.
 */
package by.pellevan.med.plugins;

import static by.pellevan.med.TestSupport.advance;
import static by.pellevan.med.TestSupport.idle;
import static by.pellevan.med.TestSupport.initPlugins;
import static by.pellevan.med.TestSupport.registry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import by.pellevan.med.AdType;
import by.pellevan.med.LineItem;
import by.pellevan.med.PluginNetwork;
import by.pellevan.med.common.InitManager.PluginState;
import by.pellevan.med.common.Registry;
import by.pellevan.med.network.PluginInitConfig;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private static LineItem item(AdType adType, boolean rtb) {
        // Only the ad type and the RTB flag vary between test items. The network is always
        // AppLovin with placement zone.
        return new LineItem("li", PluginNetwork.AppLovin, adType, "zone", rtb);
    }

    @Test
    public void pluginRegCreatesPluginsForNormalItemsOnly() throws Exception {
        Registry reg = registry();
        assertNotNull(PluginReg.createBanner(item(AdType.Banner, false), reg.pluginDeps));
        assertNotNull(PluginReg.createRewarded(item(AdType.Rewarded, false), reg.pluginDeps));
        // Neither network registers RTB factories.
        assertNull(PluginReg.createBanner(item(AdType.Banner, true), reg.pluginDeps));
        assertNull(PluginReg.createInterstitial(item(AdType.Interstitial, true), reg.pluginDeps));
    }

    @Test
    public void pluginsInitializeWithTheirStoredConfig() throws Exception {
        Registry reg = registry();
        initPlugins(reg);

        assertEquals(PluginState.Initialized, reg.initManager.getPluginState(PluginNetwork.AppLovin));
        assertEquals(PluginState.Initialized, reg.initManager.getPluginState(PluginNetwork.SayPromo));
    }

    @Test
    public void aPluginWithoutConfigStaysIdleUntilItsConfigArrives() throws Exception {
        Registry reg = registry();
        reg.config.setInitConfigs(Collections.singletonList(
                new PluginInitConfig(PluginNetwork.SayPromo, JsonParser.parseString("{\"appId\": \"\"}").getAsJsonObject())));
        reg.initManager.initPlugins();
        // The state is still Initing right after initPlugins, so the SDK answer is only applied
        // once idle runs the queued work.
        assertEquals(PluginState.Initing, reg.initManager.getPluginState(PluginNetwork.SayPromo));
        idle(reg);

        assertEquals(PluginState.Idle, reg.initManager.getPluginState(PluginNetwork.AppLovin));
        // With no config stored for AppLovin there is nothing new to query, so
        // shouldQueryNewConfig stays false.
        assertFalse(reg.initManager.shouldQueryNewConfig(PluginNetwork.AppLovin));
        // The SDK refuses an empty app id.
        assertEquals(PluginState.Error, reg.initManager.getPluginState(PluginNetwork.SayPromo));

        reg.config.setInitConfigs(Collections.singletonList(
                new PluginInitConfig(PluginNetwork.AppLovin, JsonParser.parseString("{\"sdkKey\": \"key\"}").getAsJsonObject())));
        // Storing an AppLovin config makes a new query worthwhile, and queryNewConfig followed by
        // idle then brings the plugin to Initialized.
        assertTrue(reg.initManager.shouldQueryNewConfig(PluginNetwork.AppLovin));
        reg.initManager.queryNewConfig(PluginNetwork.AppLovin);
        idle(reg);
        assertEquals(PluginState.Initialized, reg.initManager.getPluginState(PluginNetwork.AppLovin));
    }

    @Test
    public void fetchGuardTimesOutBannersAt10SecondsAndOtherAdsAt30() throws Exception {
        Registry reg = registry();
        final List<String> timeouts = new ArrayList<>();
        for (final AdType adType : AdType.values()) {
            new FetchGuard(item(adType, false), reg, new FetchGuard.Listener() {
                @Override
                public void onFetchTimeout(int code, String message) {
                    timeouts.add(adType + " " + code);
                }
            });
        }
        // This banner guard is dismissed at once, so its listener must never be called.
        new FetchGuard(item(AdType.Banner, false), reg, new FetchGuard.Listener() {
            @Override
            public void onFetchTimeout(int code, String message) {
                timeouts.add("dismissed");
            }
        }).dismiss();

        // At 9999 ms no guard has fired; one more millisecond reaches 10000, where only the live
        // banner guard times out, with code 9.
        advance(reg, 9999);
        assertTrue(timeouts.isEmpty());
        advance(reg, 1);
        assertEquals(Collections.singletonList("Banner 9"), timeouts);
        advance(reg, 20000);
        // At 30000 ms in total the other ad types time out as well. Three entries in all shows the
        // dismissed guard never fired.
        assertEquals(3, timeouts.size());
        assertTrue(timeouts.contains("Interstitial 9") && timeouts.contains("Rewarded 9"));
    }

    @Test
    public void adStorageHandsBackTheAdItReplaced() {
        PluginAdStorage<String> storage = new PluginAdStorage<>();
        LineItem item = item(AdType.Banner, false);
        // swapAd hands back the ad it replaced, or null when the slot was empty.
        assertNull(storage.swapAd(item, "first"));
        assertSame("first", storage.swapAd(item, "second"));
        // Swapping in the ad already stored gives null, not the same ad back.
        assertNull(storage.swapAd(item, "second"));
        assertNull(storage.tryGetSharedAd());
        // dequeueAd returns the stored ad and empties the slot, so hasAd is then false.
        assertEquals("second", storage.dequeueAd(item));
        assertFalse(storage.hasAd(item));
    }
}
