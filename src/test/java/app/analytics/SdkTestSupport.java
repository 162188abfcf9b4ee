/*
 * Test helpers that run the analytics SDK under Robolectric against StatsServer. reset() restarts
 * the server's record and puts every static of StatisticsConfigure, StatisticsCore, AppInfo,
 * EventManager and AppUseDurationManager back to its starting value, so each test should call it
 * first. configure() and the awaitRequest/awaitBatch helpers all wait through await(), which idles
 * the main looper and sleeps in turns so that tasks posted from background threads get to run.
 * runTimers() moves Robolectric's clock forward by the batch period read from EventManager's
 * config.
 */
package app.analytics;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import app.identity.AppInfo;
import statsserver.StatsServer;

/**
 * Runs the SDK as an app would under Robolectric, against the statistics server stand-in. The
 * SDK keeps its state in statics, which live as long as Robolectric's sandbox: reset() puts them
 * back to a fresh process's values (the app's preferences stay for the test).
 */
public final class SdkTestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Clears the server's record right after starting it, so requests from a previous test can't
     * satisfy this test's waits. Any static left out here carries state into the next test,
     * because Robolectric keeps the statics for the whole sandbox.
     */
    public static void reset() throws Exception {
        StatsServer.start();
        StatsServer.received.clear();
        StatisticsConfigure.initialized = false;
        StatisticsCore.context = null;
        StatisticsCore.connectFlag.set(false);
        StatisticsCore.inited = false;
        StatisticsCore.initFinished = false;
        StatisticsCore.connectTask = null;
        StatisticsCore.activityCallbacksRegistered = false;
        StatisticsCore.collectors = null;
        StatisticsCore.configStore = null;
        StatisticsCore.sdkConfigCallback = null;
        StatisticsCore.storage = null;
        AppInfo.appContext = null;
        AppInfo.appPkid = null;
        AppInfo.secretKey = null;
        AppInfo.channel = null;
        AppInfo.overseas = false;
        // The serverCode field starts at -1, not 0.
        AppInfo.serverCode = -1;
        AppInfo.cachedOaid = null;
        AppInfo.cachedImei = null;
        EventManager.initialized = false;
        EventManager.eventTimestamps.clear();
        EventManager.pendingEvents.clear();
        EventManager.startTimes.clear();
        EventManager.adEvents.clear();
        EventManager.customEvents.clear();
        EventManager.adSending = false;
        EventManager.customSending = false;
        EventManager.config = null;
        EventManager.dataCache = null;
        AppUseDurationManager.instance = null;
    }

    /** Configures the SDK and waits until its login has ended. */
    public static void configure(String appId) {
        StatisticsConfigure.configure(app(), appId, "test");
        await(() -> StatisticsCore.initFinished);
    }

    /** Lets the main looper run until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // A wall-clock deadline of 20 seconds; the looper clock isn't used because idle() doesn't
        // advance it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs every main-looper task that is due now; the 20 ms sleep then gives background
            // threads time to post more before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Advances the clock by one batch timer period. */
    public static void runTimers() {
        // idleFor advances the looper's clock and runs the delayed tasks that fall due within that
        // span, so one call lets one batch timer fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EventManager.getConfig().getAdEventTime()));
    }

    /** Waits for a request on the path and gives its data. */
    public static JSONObject awaitRequest(String path) throws JSONException {
        // Reads the list again after the wait and takes its last entry, so the newest request on
        // the path wins.
        await(() -> !StatsServer.dataFor(path).isEmpty());
        List<String> data = StatsServer.dataFor(path);
        return new JSONObject(data.get(data.size() - 1));
    }

    /** Waits until the server has received, on the path, a batch under the key with this many entries. */
    public static JSONArray awaitBatch(String path, String key, int size) {
        // A one-element array, because the lambda can't assign to a local variable; the matching
        // batch is kept so that it isn't searched for twice.
        JSONArray[] found = new JSONArray[1];
        await(() -> (found[0] = findBatch(path, key, size)) != null);
        return found[0];
    }

    /**
     * Returns the first request on the path whose array under key has exactly size entries, or
     * null when none does. A body that isn't JSON fails the test instead of being skipped.
     */
    static JSONArray findBatch(String path, String key, int size) {
        for (String data : StatsServer.dataFor(path)) {
            try {
                JSONArray batch = new JSONObject(data).optJSONArray(key);
                if (batch != null && batch.length() == size) {
                    return batch;
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }
}
