/*
 * Exercises the HTTP client against a JDK HttpServer bound to a free local port, along with the
 * server log's reporting, the JSON form of requests, and the waterfall response parser. The local
 * server records each request as path, X-Client-Country header and body. It answers with whatever
 * _status and _reply hold, which a test may change before calling. Futures are settled through
 * await, which attaches a Mapping and drains the registry's work until either a value or an error
 * arrives, or about five seconds pass. The parser test skips HTTP and feeds a reply straight into
 * a resolved HandlerPromise.
 */
package by.pellevan.med.network;

import static by.pellevan.med.TestSupport.idle;
import static by.pellevan.med.TestSupport.registry;
import static by.pellevan.med.TestSupport.waterfall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import by.pellevan.med.AdType;
import by.pellevan.med.LineItem;
import by.pellevan.med.PluginNetwork;
import by.pellevan.med.UserGdprConsent;
import by.pellevan.med.async.Future;
import by.pellevan.med.async.HandlerPromise;
import by.pellevan.med.async.Mapping;
import by.pellevan.med.async.Result;
import by.pellevan.med.common.Registry;
import by.pellevan.med.privacy.Device;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {
    private HttpServer _peer;
    private final List<String> _requests = new ArrayList<>();
    /**
     * volatile because the server's handler reads these on its own threads while the test thread
     * writes them.
     */
    private volatile int _status = 200;
    private volatile String _reply = "{\"ok\": true}";
    private Registry _reg;

    @Before
    public void setUp() throws Exception {
        _reg = registry();
        // Port 0 asks the system for any free port. A backlog of 0 leaves the queue length to the
        // system default.
        _peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _peer.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (_requests) {
                // getFirst gives null when the header is absent, so a request sent without a
                // country is recorded with the word null.
                _requests.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("X-Client-Country") + " " + body);
            }
            byte[] bytes = _reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(_status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        _peer.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        _peer.stop(0);
    }

    private OkHttpServer server() {
        return new OkHttpServer("http://127.0.0.1:" + _peer.getAddress().getPort(), _reg);
    }

    /**
     * The value, or the error, that the future ends with.
     */
    private <T> Object await(Future<T> future) throws InterruptedException {
        // A value and an error are stored in the same reference. A future that ends with null
        // therefore looks the same as one that never ends: both give null after 500 rounds of idle
        // plus a 10 ms sleep, roughly five seconds.
        final AtomicReference<Object> outcome = new AtomicReference<>();
        future.then(new Mapping<T, Void>() {
            @Override public Result<Void> map(T it) { outcome.set(it); return result(); }
            @Override public Result<Void> recover(Exception e) { outcome.set(e); return result(); }
        });
        for (int i = 0; i < 500 && outcome.get() == null; i++) {
            // idle runs callbacks waiting on the registry's handler, while the sleep gives the
            // HTTP exchange on other threads time to complete.
            idle(_reg);
            Thread.sleep(10);
        }
        return outcome.get();
    }

    @Test
    public void aJsonReplyComesBackWithTheTestCountrySent() throws Exception {
        Object reply = await(server().withTestCountry("BY").request("hello", "{\"a\": 1}"));

        // The reply is compared as a parsed JSON tree, so spacing in the served text does not
        // matter.
        assertEquals(JsonParser.parseString("{\"ok\": true}"), reply);
        assertEquals("/hello BY {\"a\": 1}", _requests.get(0));
        // An empty test country sends no X-Client-Country header at all, as the recorded null in
        // the next line shows.
        await(server().withTestCountry("").request("hello", "{}"));
        assertEquals("/hello null {}", _requests.get(1));
    }

    @Test
    public void aBadStatusOrABodyThatIsNoObjectIsAnError() throws Exception {
        _status = 500;
        _reply = "broken";
        Object error = await(server().request("hello", "{}"));
        assertTrue(error instanceof BadResponseCodeException);
        // The message is expected to hold the status, the full URL including the random port, and
        // the response body after a Body: line.
        assertTrue(((Exception) error).getMessage().startsWith("(500) for url http://127.0.0.1:"));
        assertTrue(((Exception) error).getMessage().endsWith("/hello\nBody:\nbroken"));

        _status = 200;
        _reply = "[1]";
        // A 200 status whose body is a JSON array rather than an object is also expected to end
        // the future with an error.
        assertTrue(await(server().request("hello", "{}")) instanceof IllegalStateException);
    }

    @Test
    public void serverLogPostsItsReportsButNotTheFailureOfAnExpectedError() throws Exception {
        _reg.serverLog.setBackend(server());
        LineItem item = new LineItem("li-1", PluginNetwork.SayPromo, AdType.Banner, "p1", false);
        // This report is the first of the two expected requests. Its posted body is the exact JSON
        // checked below.
        _reg.serverLog.logError(item, -100, "not initialized");
        // A refused connection is an expected error: swallowed, not reported.
        HandlerPromise<Object> expected = new HandlerPromise<>(_reg.handler);
        expected.reject(new ExpectedNetworkException(new java.io.IOException("refused")));
        // This chain is not awaited. Its effect is checked only by the total request count staying
        // at two.
        expected.getFuture().then(new ReportNetworkErrors(_reg.serverLog));
        HandlerPromise<Object> unexpected = new HandlerPromise<>(_reg.handler);
        unexpected.reject(new EmptyBodyException("http://x/y"));
        // ReportNetworkErrors ends the chain with a null value for the unexpected error while
        // posting a report of it.
        assertNull(await(unexpected.getFuture().then(new ReportNetworkErrors(_reg.serverLog))));

        // Waits up to about five seconds for both posts.
        for (int i = 0; i < 500 && _requests.size() < 2; i++) {
            Thread.sleep(10);
        }
        // The extra 100 ms lets a stray third post, such as a report of the expected error, arrive
        // before the count is asserted.
        Thread.sleep(100);
        assertEquals(2, _requests.size());
        assertTrue(_requests.contains("/log null {\"code\":-100,\"message\":\"not initialized\",\"network\":\"saypromo\",\"lineItem\":\"li-1\"}"));
        // The two reports are posted asynchronously, so either order is accepted.
        assertTrue(_requests.get(0).contains("Empty body for url http://x/y") || _requests.get(1).contains("Empty body for url http://x/y"));
    }

    @Test
    public void requestsAreWrittenAsJson() {
        assertEquals("{\"sid\":\"b\"}", WaterfallRequest.initial("b").toJson().toString());
        assertEquals("{\"sid\":\"b\",\"latestLineItemSid\":\"li\"}", WaterfallRequest.refresh("b", "li").toJson().toString());
        assertEquals("{\"sid\":\"b\",\"isFailed\":true}", WaterfallRequest.failed("b").toJson().toString());

        // For the values given here, the assertions expect idfa and appVersion to be omitted and
        // enums to be written as lowercase strings. screenHeight is taken from the Screen's second
        // value, 1920.
        JsonObject player = new PlayerRequest("", "v", UserGdprConsent.Granted, 5, null, 3, "15", "Pixel", "s", "be_BY",
                new PlayerRequest.Screen(1080, 1920, 400f, 401f), ConnectionType.Wifi, Device.Type.Phone).toJson();
        assertTrue(!player.has("idfa") && !player.has("appVersion"));
        assertEquals("granted", player.get("gdprConsent").getAsString());
        assertEquals("wifi", player.get("connection").getAsString());
        assertEquals("phone", player.get("deviceType").getAsString());
        assertEquals(1920, player.get("screenHeight").getAsInt());
    }

    @Test
    public void theParserDropsRtbItemsWithoutAuctionAndSkipsABadEntry() throws Exception {
        JsonObject withAuction = waterfall("with", "banner", null, "r1:applovin:z:rtb", "n1:saypromo:p");
        withAuction.addProperty("rtbAuctionId", "a-1");
        JsonObject emptyAuction = waterfall("without", "banner", null, "r2:applovin:z:rtb", "n2:saypromo:p");
        emptyAuction.addProperty("rtbAuctionId", "");
        JsonObject nullAuction = waterfall("null", "banner", null, "r3:applovin:z:rtb", "n3:saypromo:p");
        nullAuction.add("rtbAuctionId", JsonNull.INSTANCE);
        JsonArray results = new JsonArray();
        results.add(withAuction);
        // popup is not an ad type the parser accepts, so only this entry is dropped while the
        // three others still parse. That is why the next check expects three waterfalls from four
        // entries.
        results.add(waterfall("bad", "popup", null, "x:applovin:z"));
        results.add(emptyAuction);
        results.add(nullAuction);
        JsonObject reply = new JsonObject();
        reply.add("results", results);
        HandlerPromise<JsonObject> promise = new HandlerPromise<>(_reg.handler);
        promise.resolve(reply);

        WaterfallResponse response = (WaterfallResponse) await(promise.getFuture().then(new WaterfallResponseParser(_reg.serverLog)));

        assertEquals(3, response.getWaterfalls().size());
        // With auction id a-1, the RTB item r1 is kept next to n1, giving two items.
        assertEquals(2, response.getWaterfalls().get(0).getWaterfall().size());
        assertEquals("a-1", response.getWaterfalls().get(0).getAuctionId());
        // An empty auction id drops the RTB item r2, leaving only n2, and is read back as a null
        // auction id. The JSON null in the third entry gives the same result.
        assertEquals(1, response.getWaterfalls().get(1).getWaterfall().size());
        assertEquals("n2", response.getWaterfalls().get(1).getWaterfall().getLineItem(0).getId());
        assertNull(response.getWaterfalls().get(1).getAuctionId());
        assertEquals("n3", response.getWaterfalls().get(2).getWaterfall().getLineItem(0).getId());
        assertNull(response.getWaterfalls().get(2).getAuctionId());
    }
}
