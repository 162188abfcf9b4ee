// Stand-in for the webview plugin's GeneratedAndroidWebView: only what app.webview calls and what a host needs to drive it.
package io.flutter.plugins.webviewflutter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/** The host-API interfaces app.webview dispatches to, and the error list it replies with. */
public final class GeneratedAndroidWebView {

    private GeneratedAndroidWebView() {
    }

    /** [class name, message, stack trace] of error, sent back in place of [result]. */
    public static ArrayList<Object> wrapError(Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        ArrayList<Object> list = new ArrayList<>(3);
        list.add(error.getClass().getName());
        list.add(error.getMessage());
        list.add(trace.toString());
        return list;
    }

    public interface DownloadListenerHostApi {
        void create(Long instanceId);
    }

    public interface FlutterAssetManagerHostApi {
        List<String> list(String path);

        String getAssetFilePathByName(String name);
    }

    public interface InstanceManagerHostApi {
        void clear();
    }

    public interface JavaObjectHostApi {
        void dispose(Long identifier);
    }

    public interface WebChromeClientHostApi {
        void create(Long instanceId);

        void setSynchronousReturnValueForOnShowFileChooser(Long instanceId, Boolean value);
    }

    public interface WebViewClientHostApi {
        void create(Long instanceId);

        void setSynchronousReturnValueForShouldOverrideUrlLoading(Long instanceId, Boolean value);
    }
}
