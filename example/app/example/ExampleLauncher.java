/*
 * Drives the example end to end under Robolectric. It starts the local statistics server, creates
 * ExampleActivity and waits for the SDK to finish starting and drain its queues. It then stops the
 * activity and prints the stored uid, the remote config and every request the server received.
 * Next it registers the webview plugin on a Flutter engine, wires the dispose handler and looks up
 * a registered WebView. Last, it runs the X12 encoder over one text and prints the codewords.
 */
package app.example;

import static app.analytics.SdkTestSupport.await;

import android.webkit.WebView;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugins.webviewflutter.WebViewFlutterPlugin;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.analytics.EventManager;
import app.analytics.StatisticsCore;
import app.webview.JavaObjectHostApiSetup;
import app.webview.WebViewLookup;
import codec.CharStream;
import codec.SymbolEncoder;
import stats.SdkConstants;
import statsserver.StatsServer;

/**
 * Runs the three libraries as their hosts would: Robolectric is the Android host of the example
 * app, with the statistics server stand-in running; the webview helpers get a Flutter engine
 * stand-in; the X12 encoder encodes one text. Run with: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        // The server must be up before setup, because the activity's onCreate starts the SDK's
        // requests.
        StatsServer.start();
        ActivityController<ExampleActivity> activity = Robolectric.buildActivity(ExampleActivity.class).setup();
        await(() -> StatisticsCore.initFinished && EventManager.customEvents.isEmpty() && EventManager.adEvents.isEmpty());
        // Stopping the only started activity runs the lifecycle tracker's exit path, which saves
        // use time and sends the queues; the next await waits for that send to end.
        activity.pause().stop();
        await(() -> EventManager.customEvents.isEmpty() && !EventManager.customSending);
        // Prints -1 when no login stored a uid.
        System.out.println("uid: " + StatisticsCore.getStorage().getInt(SdkConstants.referenceIdKey, -1));
        System.out.println("remote config: " + ExampleActivity.remoteConfig);
        System.out.println("the server received:");
        for (StatsServer.Request request : StatsServer.received) {
            System.out.println("  " + request.host + " /" + request.path + " " + request.data);
        }

        FlutterEngine engine = new FlutterEngine();
        WebViewFlutterPlugin plugin = new WebViewFlutterPlugin();
        engine.getPlugins().add(plugin);
        // Registers the WebView under id 7, the id the lookup below asks for; the dispose message
        // sends 9, a different id.
        plugin.getInstanceManager().addInstance(new WebView(activity.get()), 7);
        JavaObjectHostApiSetup.setUp(engine.getBinaryMessenger(),
                id -> System.out.println("webview: the api disposes instance " + id));
        new BasicMessageChannel<>(engine.getBinaryMessenger(), "dev.flutter.pigeon.JavaObjectHostApi.dispose",
                new StandardMessageCodec()).send(new ArrayList<>(List.of(9)),
                reply -> System.out.println("webview: reply " + reply));
        System.out.println("webview: instance 7 is " + WebViewLookup.getWebViewByInstanceId(engine, 7));

        CharStream stream = new CharStream("ABC>123*");
        new SymbolEncoder().encode(stream);
        List<Integer> codewords = new ArrayList<>();
        // Each codeword is one char, so chars() yields their numeric values for printing.
        stream.getCodewords().chars().forEach(codewords::add);
        System.out.println("X12 codewords of \"ABC>123*\": " + codewords + ", then encodation "
                + stream.getNewEncoding() + " from position " + stream.pos);
    }
}
