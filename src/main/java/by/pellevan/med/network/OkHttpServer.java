/*
 * Implements ServerBackend by POSTing a JSON string to the server address followed by "/" and the
 * method name, using OkHttp, and turning the reply into a JsonObject. send enqueues the call
 * asynchronously and settles a HandlerPromise tied to the registry's handler. request chains the
 * ResponseToJson mapping, which rejects non-200 codes, missing bodies and JSON read errors. The
 * client uses only HTTP/1.1 with ten-second timeouts, and can add a test country header.
 */
package by.pellevan.med.network;

import by.pellevan.med.async.Future;
import by.pellevan.med.async.HandlerPromise;
import by.pellevan.med.async.Mapping;
import by.pellevan.med.async.Result;
import by.pellevan.med.common.Registry;

import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpServer implements ServerBackend {
    @Override
    public Future<JsonObject> request(String method, String json) {
        return send(method, json).then(toJson);
    }

    /**
     * Applied separately to the connect, write and read phases.
     */
    private static final int DEFAULT_TIMEOUT_SEC = 10;

    public OkHttpServer(String serverAddress, Registry reg) {
        _serverAddress = serverAddress;
        _reg = reg;
        _httpClient = getClientBuilder().build();
    }

    /**
     * Chainable setter. A null or empty value adds no header, so only requests sent after this
     * call carry it.
     */
    public OkHttpServer withTestCountry(String testCountry) {
        _testCountry = testCountry;
        return this;
    }

    private static OkHttpClient.Builder getClientBuilder() {
        return new OkHttpClient.Builder()
            .protocols(Collections.singletonList(Protocol.HTTP_1_1))
            .connectTimeout(DEFAULT_TIMEOUT_SEC, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT_SEC, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT_SEC, TimeUnit.SECONDS);
    }

    /**
     * Example: address "srv" and method "hello" post the JSON body to "srv/hello".
     */
    private Future<Response> send(String method, String json) {
        Request.Builder builder = new Request.Builder()
                .url(_serverAddress + "/" + method)
                .post(RequestBody.create(JSON, json));

        if (this._testCountry != null && !this._testCountry.isEmpty()) {
            builder.addHeader("X-Client-Country", this._testCountry);
        }

        final HandlerPromise<Response> promise = new HandlerPromise<>(this._reg.handler);
        this._httpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    // I/O failures become ExpectedNetworkException. Any exception thrown while
                    // settling the promise is logged instead of escaping into OkHttp's callback.
                    promise.reject(new ExpectedNetworkException(e));
                } catch (Exception ex) {
                    _reg.serverLog.logException(ex, "OkHttpServer.send.onFailure");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    promise.resolve(response);
                } catch (Exception ex) {
                    _reg.serverLog.logException(ex, "OkHttpServer.send.onResponse");
                }
            }
        });
        return promise.getFuture();
    }

    /**
     * Converts a raw Response into a JsonObject result or a rejection.
     */
    private class ResponseToJson extends Mapping<Response, JsonObject> {

        @Override
        public Result<JsonObject> map(Response it) {
            // Only exactly 200 counts as success, so other 2xx codes are rejected too. The body is
            // read first so that it appears in the exception message.
            if (it.code() != 200) {
                String body = getFinalErrorBody(it);
                return reject(new BadResponseCodeException(it.request().url().toString(), it.code(), body));
            }
            if (it.body() == null) {
                return reject(new EmptyBodyException(it.request().url().toString()));
            }
            try {
                Reader reader = it.body().charStream();
                // Only JsonIOException is turned into a rejection here. Other parse failures, such
                // as a root that is not an object, are not caught.
                JsonObject rootObject = parser.parse(reader).getAsJsonObject();
                return result(rootObject);
            } catch (JsonIOException e) {
                return reject(new ExpectedNetworkException(e));
            } finally {
                // Runs after both success and failure, so the response body is closed and its
                // connection released.
                try {
                    it.body().close();
                } catch (Exception e) {
                    _reg.serverLog.logException(e, "OkHttpServer.ResponseToJson");
                }
            }
        }
    }

    /**
     * Returns null when the body is absent or cannot be read, so the error message simply omits
     * it.
     */
    private static String getFinalErrorBody(Response it) {
        if (it.body() == null) {
            return null;
        } else {
            try {
                return it.body().string();
            } catch (Exception e) {
                return null;
            }
        }
    }

    private static final JsonParser parser = new JsonParser();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final Registry _reg;
    /**
     * One mapping instance is reused for every request.
     */
    private final ResponseToJson toJson = new ResponseToJson();
    private final OkHttpClient _httpClient;

    private final String _serverAddress;

    private String _testCountry = null;
}
