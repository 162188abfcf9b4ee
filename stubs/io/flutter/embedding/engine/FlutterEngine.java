// Stand-in for Flutter's FlutterEngine: only what app.webview calls and what a host needs to drive it.
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.LinkedHashMap;
import java.util.Map;

/** Holds a messenger and the plugins added to this engine. */
public class FlutterEngine {

    private final BinaryMessenger binaryMessenger;
    private final PluginRegistry plugins = new PluginRegistry();

    public FlutterEngine() {
        this(new InMemoryBinaryMessenger());
    }

    public FlutterEngine(BinaryMessenger binaryMessenger) {
        this.binaryMessenger = binaryMessenger;
    }

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** Plugins keyed by their class. */
    public static final class PluginRegistry {

        private final Map<Class<?>, Object> plugins = new LinkedHashMap<>();

        public void add(Object plugin) {
            // Flutter attaches the plugin and ignores a repeat of its class; this only stores it,
            // replacing the earlier one.
            plugins.put(plugin.getClass(), plugin);
        }

        /** The plugin added with exactly this class, or null. */
        public Object get(Class<?> pluginClass) {
            return plugins.get(pluginClass);
        }
    }
}
