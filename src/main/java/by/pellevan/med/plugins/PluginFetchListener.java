/*
 * Callbacks for the outcome of one ad fetch: ready, failed, expired or no fill.
 */
package by.pellevan.med.plugins;

public interface PluginFetchListener {
    void itemReady();
    void itemFailed(int errorCode, String errorMsg);
    void itemExpired();

    void itemNoFill();

    /**
     * Forwards each callback to the current target, which can be swapped later; the volatile field
     * makes a swap done on one thread visible to callbacks on another.
     */
    class Proxy implements PluginFetchListener {
        private volatile PluginFetchListener _listener;

        public Proxy(PluginFetchListener listener) {
            _listener = listener;
        }

        public void setListener(PluginFetchListener listener) {
            _listener = listener;
        }

        @Override
        public void itemReady() {
            _listener.itemReady();
        }

        @Override
        public void itemFailed(int errorCode, String errorMsg) {
            _listener.itemFailed(errorCode, errorMsg);
        }

        @Override
        public void itemExpired() {
            _listener.itemExpired();
        }

        @Override
        public void itemNoFill() {
            _listener.itemNoFill();
        }
    }
}
