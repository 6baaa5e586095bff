/*
 * Carries the app context reference and privacy state into every plugin factory; both are public
 * final fields set once.
 */
package by.pellevan.med.plugins;

import by.pellevan.med.common.ContextReference;
import by.pellevan.med.privacy.Privacy;

/**
 * What the factories hand to a plugin.
 */
public final class PluginDeps {
    public final ContextReference context;
    public final Privacy privacy;

    public PluginDeps(ContextReference context, Privacy privacy) {
        this.context = context;
        this.privacy = privacy;
    }
}
