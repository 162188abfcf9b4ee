// Stand-in for the webview plugin's InstanceManager: only what app.webview calls and what a host needs to drive it.
package io.flutter.plugins.webviewflutter;

import java.util.HashMap;
import java.util.Map;

/** Maps instance ids to the objects they stand for. */
public class InstanceManager {

    private final Map<Long, Object> instances = new HashMap<>();

    public synchronized void addInstance(Object instance, long instanceId) {
        // A reused id silently replaces the earlier object, and nothing is ever removed; the
        // plugin's InstanceManager rejects an id that is already added and holds its instances
        // weakly.
        instances.put(instanceId, instance);
    }

    /** The object held under instanceId, or null. */
    public synchronized Object getInstance(long instanceId) {
        return instances.get(instanceId);
    }
}
