/*
 * Drives the library end to end inside a Robolectric activity against a local ad server that
 * serves a stub waterfalls file. It fetches and stores two waterfalls, initializes plugins from
 * their init configs, walks the banner waterfall until an item fills or the walk fails, lays out a
 * banner and prints its geometry, then sends one error report and prints what the server received.
 * Each stage waits on an AtomicBoolean set by its own callback, so a stage starts only after the
 * one before it has finished. The idle helper drains both the main looper and MedThread's looper
 * through the shared registry.
 */
package by.pellevan.med.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.pellevan.med.AdType;
import by.pellevan.med.BannerPosition;
import by.pellevan.med.LineItem;
import by.pellevan.med.PluginNetwork;
import by.pellevan.med.SayMedConfig;
import by.pellevan.med.async.Mapping;
import by.pellevan.med.async.Result;
import by.pellevan.med.common.ContextReference;
import by.pellevan.med.common.Registry;
import by.pellevan.med.mediation.WaterfallBus;
import by.pellevan.med.mediation.WaterfallHandler;
import by.pellevan.med.mediation.WaterfallPlacement;
import by.pellevan.med.network.OkHttpServer;
import by.pellevan.med.network.PluginInitConfig;
import by.pellevan.med.network.WaterfallRequest;
import by.pellevan.med.network.WaterfallResponse;
import by.pellevan.med.network.WaterfallResponseParser;
import by.pellevan.med.view.AdBannerLayout;
import by.pellevan.med.view.AdBannerView;
import by.pellevan.med.view.AdViewContainer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import adserver.AdServer;

/**
 * Runs the library on a Robolectric activity against the stand-in ad server and prints what came
 * back. Run it with: mvn -B -ntp test -Dtest=BannerExample
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {
    /**
     * Kept as a field so idle can reach MedThread's looper through _reg.handler.
     */
    private Registry _reg;

    @Test
    public void run() throws Exception {
        // The backend below takes its address from getAddress, not from this constructor argument.
        AdServer server = new AdServer(0, Paths.get("stubs/adserver/waterfalls.json"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 30000 ms is the banner refresh interval used when the server sends none.
        _reg = new Registry(activity, new SayMedConfig(30000));
        OkHttpServer backend = new OkHttpServer(server.getAddress(), _reg);
        // Before this call ServerLog writes only to the console. From here on, each report is also
        // sent to the server's log method.
        _reg.serverLog.setBackend(backend);

        // Waterfalls: server → parser → Config.
        JsonObject request = new JsonObject();
        JsonArray waterfalls = new JsonArray();
        // Both ids go into one request's waterfalls array, so a single response carries both
        // waterfalls.
        waterfalls.add(WaterfallRequest.initial("banner_main").toJson());
        waterfalls.add(WaterfallRequest.initial("interstitial_main").toJson());
        request.add("waterfalls", waterfalls);
        // Set from inside the chain's last step, which runs on a handler's looper, so the test
        // thread has to poll for it.
        final AtomicBoolean stored = new AtomicBoolean();
        // If the request or the parse fails, the Mapping's default recover passes the error on
        // without calling map. In that case stored stays false and waitFor stops at its bound.
        backend.request("waterfalls", request.toString())
                .then(new WaterfallResponseParser(_reg.serverLog))
                .then(new Mapping<WaterfallResponse, Void>() {
                    @Override
                    public Result<Void> map(WaterfallResponse it) {
                        _reg.config.setWaterfalls(it);
                        for (WaterfallResponse.ParsedWaterfall w : it.getWaterfalls()) {
                            System.out.println("Waterfall from server: " + w.getWaterfall().getId() + " with " + w.getWaterfall().size() + " line items");
                        }
                        stored.set(true);
                        // The chain ends here, and nothing reads the null value.
                        return result();
                    }
                });
        // Waits at most 500 rounds of idle plus a 10 ms sleep, about 5 s, and then goes on even if
        // the flag is still false.
        waitFor(stored);

        // Plugin init with the networks' configs.
        _reg.config.setInitConfigs(Arrays.asList(
                new PluginInitConfig(PluginNetwork.AppLovin, JsonParser.parseString("{\"sdkKey\": \"example-key\"}").getAsJsonObject()),
                new PluginInitConfig(PluginNetwork.SayPromo, JsonParser.parseString("{\"appId\": \"example-app\"}").getAsJsonObject())));
        // Both networks have an init config, so neither is skipped for lacking configuration.
        _reg.initManager.initPlugins();
        // Runs the work that init posted to either looper, so plugin states can settle before the
        // walk.
        idle();

        // A banner waterfall walked to the item that fills.
        final AtomicBoolean done = new AtomicBoolean();
        WaterfallBus bus = new WaterfallBus();
        // No-fill and error callbacks only print and leave done unset. Waiting therefore continues
        // until the walk ends in a ready item or a failure.
        bus.addListener(1, new WaterfallBus.Listener() {
            @Override public void onItemNoFill(LineItem item) { System.out.println("No fill: " + item); }
            @Override public void onItemError(LineItem item, int code, String message) { System.out.println("Error " + code + ": " + item); }
            @Override public void onItemReady(LineItem item) { System.out.println("Ready: " + item); done.set(true); }
            @Override public void onWaterfallFailed(String id, int code, String message) { System.out.println("Failed: " + message); done.set(true); }
        });
        new WaterfallPlacement("banner_main", new WaterfallHandler(AdType.Banner, bus, _reg), bus, _reg).fetch();
        waitFor(done);

        // A banner view holding an ad view, placed at the bottom center.
        AdBannerLayout layout = new AdBannerLayout(activity, BannerPosition.BottomCenter, _reg.mainHandler);
        AdBannerView banner = new AdBannerView(new ContextReference(activity), _reg.mainHandler);
        layout.setView(banner);
        // The layout work is posted to mainHandler, so it only takes effect after the idle that
        // follows.
        layout.setVisibility(true);
        idle();
        final TextView ad = new TextView(activity);
        ad.setText("Ad");
        banner.showAd(ad, AdViewContainer.Params.BannerDefault, new AdViewContainer.AdViewCallback() {
            @Override public void onShown(View adView) { System.out.println("Banner shown"); }
            @Override public void destroy() {}
        });
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Assumes the banner layout's host was the last view added to android.R.id.content. If
        // another view comes after it, the cast throws.
        RelativeLayout host = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
        View frame = host.getChildAt(0);
        // Gravity is printed in hex, so its bit flags can be read directly.
        System.out.println(String.format("Banner at %s: gravity 0x%x, %dx%d px at (%d, %d) in a %dx%d px content area",
                BannerPosition.BottomCenter, host.getGravity(), frame.getWidth(), frame.getHeight(),
                frame.getLeft(), frame.getTop(), host.getWidth(), host.getHeight()));

        // A report through ServerLog reaches the server's log method.
        _reg.serverLog.logError(-1, "Example report");
        // Polls for up to about 5 s and stops as soon as the server holds at least one report.
        for (int i = 0; i < 500 && server.getReports().isEmpty(); i++) {
            Thread.sleep(10);
        }
        System.out.println("Reports on the server: " + server.getReports());
        server.stop();
    }

    private void idle() {
        // Twenty rounds, each draining the main looper and then MedThread's. Work on one looper
        // may post to the other, and the round count bounds that back and forth.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(_reg.handler.getLooper()).idle();
        }
    }

    private void waitFor(AtomicBoolean flag) throws InterruptedException {
        for (int i = 0; i < 500 && !flag.get(); i++) {
            idle();
            Thread.sleep(10);
        }
    }
}
