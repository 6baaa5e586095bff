/*
 * Funnels each public method into report. report always writes an Error line to the console. Once
 * setBackend has supplied a backend, it also sends a JSON object to the backend's "log" method.
 * The object carries code and message, plus network, line item id, where and the stack trace when
 * those are given. The volatile field is read once into a local, so each report uses either no
 * backend or one whole backend, even if setBackend runs on another thread.
 */
package by.pellevan.med.log;

import android.util.Log;

import by.pellevan.med.LineItem;
import by.pellevan.med.LogLevel;
import by.pellevan.med.PluginNetwork;
import by.pellevan.med.network.ReportNetworkErrors;
import by.pellevan.med.network.ServerBackend;

import com.google.gson.JsonObject;

/**
 * Reports errors to the console and, once a backend is handed to it, to the server's log method.
 */
public final class ServerLog {
    private volatile ServerBackend _backend;

    public void setBackend(ServerBackend backend) {
        _backend = backend;
    }

    public void logException(Throwable ex, String where) {
        // -1 is the code used when the caller has none.
        logException(-1, ex, where);
    }

    public void logException(int code, Throwable ex, String where) {
        // The exception's toString serves as the message, for example "java.io.IOException:
        // timeout".
        report(code, ex.toString(), null, null, ex, where);
    }

    public void logError(int code, String message) {
        report(code, message, null, null, null, null);
    }

    public void logError(LineItem item, int code, String message) {
        // The network is taken from the item, so item must not be null.
        report(code, message, item.getNetwork(), item, null, null);
    }

    public void logError(PluginNetwork network, int code, String message) {
        report(code, message, network, null, null, null);
    }

    public void logError(PluginNetwork network, int code, String message, Throwable ex, String where) {
        report(code, message, network, null, ex, where);
    }

    private void report(int code, String message, PluginNetwork network, LineItem item, Throwable ex, String where) {
        ConsoleLog.log(LogLevel.Error, String.format("(%d) %s", code, message), ex);

        ServerBackend backend = _backend;
        if (backend == null) {
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        if (network != null) {
            json.addProperty("network", network.getValue());
        }
        if (item != null) {
            json.addProperty("lineItem", item.getId());
        }
        if (where != null) {
            json.addProperty("where", where);
        }
        if (ex != null) {
            json.addProperty("exception", Log.getStackTraceString(ex));
        }
        // A failed upload goes to the console only, so it never reports itself again.
        backend.request("log", json.toString()).then(new ReportNetworkErrors().<JsonObject>errors());
    }
}
