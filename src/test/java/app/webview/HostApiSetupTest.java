/*
 * Drives each of the six pigeon HostApi setUp methods through an in-memory messenger, with one
 * proxy standing in for all the APIs. Each CHANNELS row sends a message as Dart would, then checks
 * the reply and the call the API received. A second test makes the API throw and checks the error
 * reply, and a third checks that setUp with a null API removes the handlers. The reply arrives
 * before send() returns because the messenger delivers messages synchronously.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.flutter.embedding.engine.InMemoryBinaryMessenger;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugins.webviewflutter.GeneratedAndroidWebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostApiSetupTest {

    /**
     * Returned by the proxy for "list", so the reply wraps this exact list.
     */
    private static final List<String> ASSETS = Arrays.asList("a.html", "b.css");

    /** Channel (after "dev.flutter.pigeon."), message sent, api call expected, reply expected. */
    private static final Object[][] CHANNELS = {
        {"DownloadListenerHostApi.create", List.of(7), List.of("create", 7L), nullList()},
        {"FlutterAssetManagerHostApi.list", List.of("www"), List.of("list", "www"), List.of(ASSETS)},
        {"FlutterAssetManagerHostApi.getAssetFilePathByName", List.of("i.html"),
                List.of("getAssetFilePathByName", "i.html"), List.of("assets/i.html")},
        {"InstanceManagerHostApi.clear", null, List.of("clear"), nullList()},
        {"JavaObjectHostApi.dispose", List.of(1L << 40), List.of("dispose", 1L << 40), nullList()},
        {"WebChromeClientHostApi.create", List.of(4), List.of("create", 4L), nullList()},
        {"WebChromeClientHostApi.setSynchronousReturnValueForOnShowFileChooser", List.of(5, true),
                List.of("setSynchronousReturnValueForOnShowFileChooser", 5L, true), nullList()},
        {"WebViewClientHostApi.create", List.of(6), List.of("create", 6L), nullList()},
        {"WebViewClientHostApi.setSynchronousReturnValueForShouldOverrideUrlLoading", List.of(8, false),
                List.of("setSynchronousReturnValueForShouldOverrideUrlLoading", 8L, false), nullList()},
    };

    private final BinaryMessenger messenger = new InMemoryBinaryMessenger();
    private final List<List<Object>> calls = new ArrayList<>();
    /**
     * When set, the proxy records the call and then throws this exception.
     */
    private RuntimeException failure;

    @Test
    public void eachChannelCallsTheApiAndRepliesWithItsResult() {
        setUpAll(recordingApi());
        for (Object[] row : CHANNELS) {
            calls.clear();
            String channel = (String) row[0];
            // The channel name is passed as the assertion message, so a failure names the row that
            // broke.
            assertEquals(channel, row[3], send(channel, row[1]));
            assertEquals(channel, List.of(row[2]), calls);
        }
    }

    @Test
    public void aThrowingApiRepliesWithWrapErrorsList() {
        failure = new IllegalStateException("boom");
        setUpAll(recordingApi());
        for (Object[] row : CHANNELS) {
            String channel = (String) row[0];
            List<?> reply = (List<?>) send(channel, row[1]);
            // An error reply starts with the exception's class name and its message; the third
            // element has to mention the message too.
            assertEquals(channel, List.of(IllegalStateException.class.getName(), "boom"), reply.subList(0, 2));
            assertTrue(channel + ": " + reply.get(2), ((String) reply.get(2)).contains("boom"));
        }
    }

    @Test
    public void setUpWithNullApiLeavesNoHandler() {
        setUpAll(recordingApi());
        // After the handlers are removed, the messenger answers null for every channel and the API
        // receives no calls.
        setUpAll(null);
        for (Object[] row : CHANNELS) {
            assertNull((String) row[0], send((String) row[0], row[1]));
        }
        assertEquals(List.of(), calls);
    }

    private Object send(String channel, Object message) {
        // "no reply" is kept if the callback never runs, which tells a missing reply apart from a
        // null reply.
        Object[] reply = {"no reply"};
        new BasicMessageChannel<>(messenger, "dev.flutter.pigeon." + channel, new StandardMessageCodec())
                .send(message, r -> reply[0] = r);
        return reply[0];
    }

    private void setUpAll(Object api) {
        DownloadListenerHostApiSetup.setUp(messenger, (GeneratedAndroidWebView.DownloadListenerHostApi) api);
        FlutterAssetManagerHostApiSetup.setUp(messenger, (GeneratedAndroidWebView.FlutterAssetManagerHostApi) api);
        InstanceManagerHostApiSetup.setUp(messenger, (GeneratedAndroidWebView.InstanceManagerHostApi) api);
        JavaObjectHostApiSetup.setUp(messenger, (GeneratedAndroidWebView.JavaObjectHostApi) api);
        WebChromeClientHostApiSetup.setUp(messenger, (GeneratedAndroidWebView.WebChromeClientHostApi) api);
        WebViewClientHostApiSetup.setUp(messenger, (GeneratedAndroidWebView.WebViewClientHostApi) api);
    }

    /** One object implementing all six host APIs; records each call as [method, args...]. */
    private Object recordingApi() {
        // Implements every public member type of GeneratedAndroidWebView; Proxy accepts only
        // interfaces, so this works only while all of those members are interfaces.
        return Proxy.newProxyInstance(getClass().getClassLoader(), GeneratedAndroidWebView.class.getClasses(),
                (proxy, method, args) -> {
                    List<Object> call = new ArrayList<>(List.of(method.getName()));
                    call.addAll(args == null ? List.of() : Arrays.asList(args));
                    calls.add(call);
                    if (failure != null) {
                        throw failure;
                    }
                    // "list" gives ASSETS, "getAssetFilePathByName" gives "assets/" followed by
                    // the name, and every other method, including the void ones, gives null.
                    return method.getName().equals("list") ? ASSETS
                            : method.getName().equals("getAssetFilePathByName") ? "assets/" + args[0] : null;
                });
    }

    /**
     * Arrays.asList is used because List.of refuses null elements and would throw.
     */
    private static List<Object> nullList() {
        return Arrays.asList((Object) null);
    }
}
