// Stand-in for the webview plugin's WebViewFlutterPlugin: only what app.webview calls and what a host needs to drive it.
package io.flutter.plugins.webviewflutter;

/** Owns the InstanceManager that app.webview looks WebViews up in. */
public class WebViewFlutterPlugin {

    private final InstanceManager instanceManager;

    /**
     * The manager exists from construction here, whereas the plugin only creates it when attached
     * to a Flutter engine, so its getInstanceManager gives null before that.
     */
    public WebViewFlutterPlugin() {
        this(new InstanceManager());
    }

    public WebViewFlutterPlugin(InstanceManager instanceManager) {
        this.instanceManager = instanceManager;
    }

    /** May be null when built with a null manager. */
    public InstanceManager getInstanceManager() {
        return instanceManager;
    }
}
