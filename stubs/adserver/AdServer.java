/*
 * Stand-in for the library's ad server, which can't be had here. It serves, on 127.0.0.1 at the
 * port given (0 for any free one), the two methods the library posts to: "waterfalls", answered
 * with each requested waterfall that its data file holds, and "log", whose reports it keeps.
 * Any other method gets 404.
 */
package adserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdServer {
    private final HttpServer _server;
    private final JsonArray _waterfalls;
    private final List<JsonObject> _reports = Collections.synchronizedList(new ArrayList<JsonObject>());

    /**
     * The data file holds a JSON array of waterfalls in the wire format.
     */
    public AdServer(int port, Path waterfalls) throws IOException {
        _waterfalls = JsonParser.parseString(new String(Files.readAllBytes(waterfalls), StandardCharsets.UTF_8)).getAsJsonArray();
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        _server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        _server.start();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + _server.getAddress().getPort();
    }

    public List<JsonObject> getReports() {
        return _reports;
    }

    public void stop() {
        _server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject reply = new JsonObject();
        try {
            JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            switch (exchange.getRequestURI().getPath()) {
                case "/waterfalls":
                    reply.add("results", findWaterfalls(body.getAsJsonArray("waterfalls")));
                    break;
                case "/log":
                    _reports.add(body);
                    break;
                default:
                    status = 404;
                    reply.addProperty("error", "Unknown method " + exchange.getRequestURI().getPath());
            }
        } catch (RuntimeException e) {
            status = 400;
            reply.addProperty("error", String.valueOf(e.getMessage()));
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonArray findWaterfalls(JsonArray requests) {
        JsonArray results = new JsonArray();
        for (JsonElement request : requests) {
            String sid = request.getAsJsonObject().get("sid").getAsString();
            for (JsonElement waterfall : _waterfalls) {
                if (waterfall.getAsJsonObject().get("sid").getAsString().equals(sid)) {
                    results.add(waterfall);
                }
            }
        }
        return results;
    }
}
