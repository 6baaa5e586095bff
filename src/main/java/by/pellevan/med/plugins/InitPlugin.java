/*
 * Contract for a network's startup step: a Factory builds it from PluginDeps, and init reports
 * success or failure through its Listener.
 */
package by.pellevan.med.plugins;

import com.google.gson.JsonObject;

public interface InitPlugin {
    interface Factory {
        InitPlugin create(PluginDeps deps);
    }

    interface Listener {
        void onInitialized();

        void onError(int code, String msg, Throwable ex);
    }

    /**
     * Factory for networks with no startup step; its null result makes InitAdapter skip them.
     */
    Factory NONE = new Factory() {
        @Override
        public InitPlugin create(PluginDeps deps) {
            return null;
        }
    };

    InitPluginConfig getConfig();

    /**
     * Initializes the network; the outcome is reported through the listener.
     */
    void init(JsonObject config, Listener listener);
}
