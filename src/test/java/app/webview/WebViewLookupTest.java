/*
 * Checks WebViewLookup.getWebViewByInstanceId against a plugin's instance manager. A WebView is
 * returned only when the plugin is registered on the engine and its manager holds a WebView under
 * that id. An id that holds another kind of object, an unknown id, an engine with no plugin, and a
 * plugin built with null all give null.
 */
package app.webview;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.webkit.WebView;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.webviewflutter.WebViewFlutterPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewLookupTest {

    @Test
    public void findsOnlyWebViewsTheInstanceManagerHolds() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        WebViewFlutterPlugin plugin = new WebViewFlutterPlugin();
        plugin.getInstanceManager().addInstance(webView, 1);
        // An object that is not a WebView is held under id 2, so the lookup has to check the type
        // as well as the id.
        plugin.getInstanceManager().addInstance("not a web view", 2);
        FlutterEngine engine = new FlutterEngine();
        engine.getPlugins().add(plugin);

        assertSame(webView, WebViewLookup.getWebViewByInstanceId(engine, 1));
        assertNull(WebViewLookup.getWebViewByInstanceId(engine, 2));
        // Id 3 was never added.
        assertNull(WebViewLookup.getWebViewByInstanceId(engine, 3));
    }

    @Test
    public void givesNullWithoutThePluginOrItsInstanceManager() {
        // A fresh engine has no plugins registered.
        assertNull(WebViewLookup.getWebViewByInstanceId(new FlutterEngine(), 1));
        FlutterEngine engine = new FlutterEngine();
        // The plugin is built with null, which is the case of a plugin without an instance
        // manager.
        engine.getPlugins().add(new WebViewFlutterPlugin(null));
        assertNull(WebViewLookup.getWebViewByInstanceId(engine, 1));
    }
}
