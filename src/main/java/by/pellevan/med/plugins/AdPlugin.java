package by.pellevan.med.plugins;

/**
 * What the waterfall calls on a plugin of any ad type.
 */
public interface AdPlugin {
    /**
     * Loads the line item's ad; the outcome is reported through the listener.
     */
    void fetch(PluginFetchListener listener);

    /**
     * The plugin is no longer used: it reports nothing more, and an ad it loads later is dropped.
     */
    void release();
}
