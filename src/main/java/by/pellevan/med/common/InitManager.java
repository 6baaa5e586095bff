/*
 * Starts network plugins through their InitAdapters and keeps each network's state in a map
 * guarded by this object's lock. Both initPlugins and queryNewConfig go through init, which sets
 * Initing and then calls the adapter. The shared listener later moves the state to Initialized or
 * Error, on whatever thread the adapter reports from. For a network never started, getPluginState
 * reads Idle if an adapter exists and Initialized if none does. shouldQueryNewConfig uses that
 * Idle to find plugins skipped for lack of config that now have one.
 */
package by.pellevan.med.common;

import by.pellevan.med.PluginNetwork;
import by.pellevan.med.plugins.InitAdapter;

import java.util.HashMap;

/**
 * Initializes the network plugins and tracks the state of each.
 */
public final class InitManager {
    public enum PluginState { Idle, Initing, Initialized, Error }

    private final Registry _reg;
    private final HashMap<PluginNetwork, PluginState> _states = new HashMap<>();

    private final InitAdapter.Listener _listener = new InitAdapter.Listener() {
        @Override
        public void onInitialized(InitAdapter self) {
            setState(self.getPluginNetwork(), PluginState.Initialized);
        }

        @Override
        public void onError(InitAdapter self) {
            setState(self.getPluginNetwork(), PluginState.Error);
        }
    };

    InitManager(Registry reg) {
        _reg = reg;
    }

    /**
     * A plugin that needs configuration and has none is not started: it reads as Idle until
     * queryNewConfig.
     */
    public void initPlugins() {
        for (InitAdapter adapter : InitAdapter.getList(_reg)) {
            if (!adapter.needsConfiguration() || _reg.config.hasInitConfig(adapter.getPluginNetwork())) {
                init(adapter);
            }
        }
    }

    /**
     * A network without an InitAdapter has nothing to initialize and reads as Initialized.
     */
    public synchronized PluginState getPluginState(PluginNetwork network) {
        PluginState state = _states.get(network);
        if (state != null) {
            return state;
        }
        return findAdapter(network) == null ? PluginState.Initialized : PluginState.Idle;
    }

    public boolean shouldQueryNewConfig(PluginNetwork network) {
        return getPluginState(network) == PluginState.Idle && _reg.config.hasInitConfig(network);
    }

    /**
     * Checks no state itself, so calling it while a plugin is Initing starts that plugin again. A
     * network without an adapter is ignored.
     */
    public void queryNewConfig(PluginNetwork network) {
        InitAdapter adapter = findAdapter(network);
        if (adapter != null) {
            init(adapter);
        }
    }

    private void init(InitAdapter adapter) {
        // Set before calling init, so a listener callback made synchronously inside init is not
        // then overwritten by Initing.
        setState(adapter.getPluginNetwork(), PluginState.Initing);
        adapter.init(_listener);
    }

    private synchronized void setState(PluginNetwork network, PluginState state) {
        _states.put(network, state);
    }

    private InitAdapter findAdapter(PluginNetwork network) {
        for (InitAdapter adapter : InitAdapter.getList(_reg)) {
            if (adapter.getPluginNetwork() == network) {
                return adapter;
            }
        }
        return null;
    }
}
