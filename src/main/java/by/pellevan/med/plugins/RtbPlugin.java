package by.pellevan.med.plugins;

public interface RtbPlugin {
    interface Factory {
        /**
         * May return null, as NONE always does, so callers must check.
         */
        RtbPlugin create(PluginDeps deps);
    }

    /**
     * A factory that yields no plugin, for networks that don't bid.
     */
    Factory NONE = new Factory() {
        @Override
        public RtbPlugin create(PluginDeps deps) {
            return null;
        }
    };
}
