/*
 * Finds the WebView registered under an instance id by fetching WebViewFlutterPlugin from the
 * engine's plugin registry and querying its instance manager.
 */
package app.webview;

import android.webkit.WebView;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.webviewflutter.WebViewFlutterPlugin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Resolves a WebView from the plugin's InstanceManager by instance id. */
public final class WebViewLookup {

    @Nullable
    public static WebView getWebViewByInstanceId(@NonNull FlutterEngine flutterEngine, long instanceId) {
        WebViewFlutterPlugin plugin = (WebViewFlutterPlugin)
                flutterEngine.getPlugins().get(WebViewFlutterPlugin.class);
        // Returns null when the plugin is not registered, when its instance manager is null, or
        // when the id maps to nothing or to an object that is not a WebView.
        if (plugin != null && plugin.getInstanceManager() != null) {
            Object instance = plugin.getInstanceManager().getInstance(instanceId);
            if (instance instanceof WebView) {
                return (WebView) instance;
            }
        }
        return null;
    }
}
