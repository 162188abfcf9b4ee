/*
 * Robolectric tests of event delivery against the local stats server. They cover batching of
 * queued custom and ad events, overseas routing, single reports to their own endpoints, retries
 * after refusal, config switches, exit handling, the event cache across starts and crash
 * reporting. Each test starts from SdkTestSupport.reset. The app id passed to configure selects
 * the server-side config and credential that the test exercises.
 */
package app.analytics;

import static app.analytics.SdkTestSupport.await;
import static app.analytics.SdkTestSupport.awaitBatch;
import static app.analytics.SdkTestSupport.awaitRequest;
import static app.analytics.SdkTestSupport.configure;
import static app.analytics.SdkTestSupport.runTimers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.analytics2.AdEventParameter;
import app.analytics2.AnalyticsEvent;
import app.analytics2.EventBuilder;
import app.analytics2.EventKeys;
import app.identity.AppInfo;
import stats.AdEventType;
import stats.AdFormat;
import stats.ExecStatus;
import stats.SdkConstants;
import statsserver.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class EventDeliveryTest {

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
    }

    /** A batch still in flight would land in the next test. */
    @After
    public void tearDown() {
        await(() -> !EventManager.customSending && !EventManager.adSending);
    }

    @Test
    public void queuedEventsGoOutInOneBatchPerKind() throws Exception {
        configure("demo-app");
        Map<String, Object> item = new HashMap<>();
        item.put("item", "sword");
        EventManager.queueNamedEvent("open");
        EventManager.queueIntEvent("coins", 5);
        EventManager.queueStringEvent("mode", "hard");
        EventManager.queueJsonEvent("buy", item);
        EventManager.queueLevelEvent(3, ExecStatus.START);
        EventManager.queueLevelEvent(3, ExecStatus.SUCCESS);
        EventManager.queueAdEvent(AdFormat.BANNER, AdEventType.SHOW_SUCCESS);
        EventManager.queueAdEventWithParam(AdFormat.REWARD_VIDEO, AdEventType.CLICK,
                new AdEventParameter("unit-1", 3, "ok"));
        // Fires the scheduled send now instead of waiting for its timer.
        runTimers();

        // All six custom events arrive in one ae/v2/event batch in queue order, and the two ad
        // events arrive in one ae/ad batch.
        JSONArray datas = awaitBatch("ae/v2/event", "datas", 6);
        assertEquals("open", datas.getJSONObject(0).getString("event_key"));
        assertEquals("5", datas.getJSONObject(1).getString("event_value"));
        assertEquals(1, datas.getJSONObject(1).getInt("event_value_type"));
        assertEquals("hard", datas.getJSONObject(2).getString("event_value"));
        assertEquals("sword", datas.getJSONObject(3).getJSONObject("event_value").getString("item"));
        // Index 4 is the level START, which carries no duration; index 5, its SUCCESS, carries a
        // status and a duration.
        assertFalse(datas.getJSONObject(4).has("duration"));
        assertEquals(ExecStatus.SUCCESS.code, datas.getJSONObject(5).getInt("status"));
        assertTrue(datas.getJSONObject(5).has("duration"));
        JSONArray ads = awaitBatch("ae/ad", "ad_data", 2);
        assertEquals(AdFormat.BANNER.code, ads.getJSONObject(0).getInt("ad_type"));
        assertEquals("unit-1", ads.getJSONObject(1).getString("ad_id"));
        assertEquals(3, ads.getJSONObject(1).getJSONObject("ad_info").getInt("code"));
        // The queues empty after a successful send; a refused batch keeps its events, as a later
        // test shows.
        await(() -> EventManager.customEvents.isEmpty() && EventManager.adEvents.isEmpty());
    }

    @Test
    public void overseasBatchesGoToTheOverseasEventHost() throws Exception {
        // The last argument marks the app as overseas, which routes every ae/ path to the overseas
        // host checked below.
        StatisticsConfigure.configureOverseas(SdkTestSupport.app(), "demo-app", "test", true);
        await(() -> StatisticsCore.initFinished);
        EventManager.queueNamedEvent("abroad");
        EventManager.queueAdEvent(AdFormat.BANNER, AdEventType.CLICK);
        runTimers();

        awaitBatch("ae/v2/event", "datas", 1);
        awaitBatch("ae/ad", "ad_data", 1);
        for (StatsServer.Request request : StatsServer.received) {
            if (request.path.startsWith("ae/")) {
                assertEquals("a.partner-service.example", request.host);
            }
        }
    }

    @Test
    public void singleReportsReachTheirEndpointsAndARefusedOneIsBatchedLater() throws Exception {
        configure("demo-app");
        Map<String, Object> crash = new HashMap<>();
        crash.put("error", "boom");
        crash.put("error_stack", "at here");
        // Each single report goes through report so that its start time exists before the task
        // reads it. The checks below show each kind reaching its own path: plain names
        // ae/v2/event, duration ae/duration, crash ae/elog, ads ae/ad and levels ae/glevel.
        report(EventKeys.identityKey("open"), () -> new EventManager.EventReportTask("open"));
        report(EventKeys.intEventKey("sys_event_duration", 9), () -> new EventManager.EventReportTask("sys_event_duration", 9));
        report(EventKeys.jsonEventKey("sys_event_crash", crash), () -> new EventManager.EventReportTask("sys_event_crash", crash));
        report(EventKeys.adKey(AdFormat.BANNER, AdEventType.CLICK), () -> new EventManager.EventReportTask(AdFormat.BANNER, AdEventType.CLICK));
        report(EventKeys.levelKey(2, ExecStatus.FAIL), () -> new EventManager.EventReportTask(2, ExecStatus.FAIL, 40));

        assertEquals("open", awaitRequest("ae/v2/event").getString("event_key"));
        assertEquals(9, awaitRequest("ae/duration").getInt("duration"));
        assertEquals("boom", awaitRequest("ae/elog").getString("error"));
        assertEquals(AdEventType.CLICK.code, awaitRequest("ae/ad").getInt("ad_status"));
        assertEquals(40, awaitRequest("ae/glevel").getInt("duration"));
        // The tasks remove their start times once done, leaving the map empty.
        await(() -> EventManager.startTimes.isEmpty());

        // An app id the server does not know makes it refuse the next report, which is then kept
        // as a pending event.
        AppInfo.secretKey = "unknown-app";
        report("retry-me", () -> new EventManager.EventReportTask("retry-me"));
        await(() -> EventManager.hasPendingEvent("retry-me"));
        // Moving pending events into the custom queue lets the next batch carry them.
        EventManager.processPendingEvents();
        assertTrue(EventManager.pendingEvents.isEmpty());
        assertEquals("retry-me", EventManager.customEvents.get(0).eventName);

        // The first check of a name returns false, and an immediate second check returns true.
        assertFalse(EventManager.checkEventInterval("tap"));
        assertTrue(EventManager.checkEventInterval("tap"));
    }

    /** A report task reads the start time recorded under its key when it is made. */
    static void report(String key, Supplier<EventManager.EventReportTask> task) {
        EventManager.recordStartTime(key);
        // Runs on the shared pool so several reports proceed at once; the test awaits their
        // requests afterwards.
        task.get().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Test
    public void aRefusedBatchIsSentAgainOnALaterTick() throws Exception {
        configure("demo-app");
        AppInfo.secretKey = "unknown-app";
        EventManager.queueNamedEvent("kept");
        runTimers();
        // The refused batch leaves the event in the queue once the send has finished.
        await(() -> !StatsServer.dataFor("ae/v2/event").isEmpty() && !EventManager.customSending);
        assertEquals(1, EventManager.customEvents.size());

        AppInfo.secretKey = "demo-app";
        runTimers();
        await(() -> EventManager.customEvents.isEmpty());
        // Two requests reached the path: the refused one and the accepted resend of the same
        // event.
        assertEquals(2, StatsServer.dataFor("ae/v2/event").size());
    }

    @Test
    public void configFlagsSwitchAdAndLevelReportingOff() {
        // The config for this app id turns ad and level reporting off, so those calls queue
        // nothing while named events still go in.
        configure("quiet-app");
        EventManager.queueAdEvent(AdFormat.BANNER, AdEventType.REQUEST);
        EventManager.queueLevelEvent(1, ExecStatus.START);
        EventManager.queueNamedEvent("still-counted");

        assertTrue(EventManager.adEvents.isEmpty());
        assertEquals(1, EventManager.customEvents.size());
    }

    @Test
    public void leavingTheAppReportsUseTimeAndCachesPendingEvents() throws Exception {
        configure("demo-app");
        EventManager.addNamedEventIfAbsent("pending-one");
        // Setting up and stopping the only activity triggers the lifecycle tracker's exit path:
        // pending events are cached and a use-time event is sent.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();

        // The cache is stored under SdkConstants.sessionIdKey as a JSON array of objects with a
        // name field.
        JSONArray cached = new JSONArray(StatisticsCore.getStorage().getString(SdkConstants.sessionIdKey, "[]"));
        assertEquals("pending-one", cached.getJSONObject(0).getString("name"));
        JSONObject duration = awaitBatch("ae/v2/event", "datas", 1).getJSONObject(0);
        assertEquals(1, duration.getInt("event_type"));
        assertTrue(duration.has("duration"));

        String session = AppInfo.sessionId;
        // Moving the exit time 60 s back makes the next activity start exceed the configured
        // continue time and begin a new session.
        StatisticsCore.getStorage().putLong(SdkConstants.appExitTimeKey, System.currentTimeMillis() - 60000);
        Robolectric.buildActivity(Activity.class).setup();
        assertNotEquals(session, AppInfo.sessionId);
    }

    @Test
    public void cachedEventsComeBackAfterANewStart() throws Exception {
        configure("demo-app");
        EventManager.addNamedEventIfAbsent("cached-named");
        EventManager.addLevelEventIfAbsent(4, ExecStatus.START);
        EventManager.queueAdEvent(AdFormat.SPLASH, AdEventType.REQUEST);
        EventManager.queueAdEventWithParam(AdFormat.NATIVE, AdEventType.SHOW_FAIL,
                new AdEventParameter("unit-9", 7, "no fill"));
        // saveEventsToCache writes the queued events, cacheEvent adds one more after them, and
        // both survive the reset.
        EventManager.saveEventsToCache();
        EventManager.cacheEvent(new EventBuilder("appended", 7));

        SdkTestSupport.reset();
        configure("demo-app");
        runTimers();

        // After a new start, the three cached custom events come back in order: the named one, the
        // level START and the appended int event with value 7.
        JSONArray datas = awaitBatch("ae/v2/event", "datas", 3);
        assertEquals("cached-named", datas.getJSONObject(0).getString("event_key"));
        assertEquals(4, datas.getJSONObject(1).getInt("level_id"));
        assertEquals(ExecStatus.START.code, datas.getJSONObject(1).getInt("status"));
        assertEquals("7", datas.getJSONObject(2).getString("event_value"));
        JSONArray ads = awaitBatch("ae/ad", "ad_data", 2);
        assertEquals(AdFormat.SPLASH.code, ads.getJSONObject(0).getInt("ad_type"));
        // An ad event queued without a parameter comes back with no ad_id.
        assertFalse(ads.getJSONObject(0).has("ad_id"));
        assertEquals("unit-9", ads.getJSONObject(1).getString("ad_id"));
        assertEquals("no fill", ads.getJSONObject(1).getJSONObject("ad_info").getString("msg"));
    }

    @Test
    public void anUncaughtErrorQueuesACrashEventAndSavesUseTime() {
        configure("demo-app");
        Exception error = new IllegalStateException("boom", new IOException("disk"));
        // handleException returns true when it recorded the error and false for a null one.
        assertTrue(CrashHandler.getInstance().handleException(Thread.currentThread(), error));
        assertFalse(CrashHandler.getInstance().handleException(Thread.currentThread(), null));

        // The crash event is queued before the use-time event, and its stack text includes the
        // cause line.
        AnalyticsEvent crash = EventManager.customEvents.get(0);
        assertEquals("sys_event_crash", crash.eventName);
        assertEquals(error.toString(), crash.jsonValue.get("error"));
        assertTrue(crash.jsonValue.get("error_stack").toString().contains("Cased by: java.io.IOException: disk"));
        assertEquals("sys_event_duration", EventManager.customEvents.get(1).eventName);
    }
}
