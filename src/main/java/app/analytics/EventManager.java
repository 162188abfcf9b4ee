/*
 * Queues analytics events in memory and posts them to a stats endpoint over HTTP. Events go either
 * into the pendingEvents map, whose EventKeys key refuses a duplicate, or into two capped batch
 * lists, adEvents and customEvents. Handler-driven timers send each list as one batch through
 * AdEventReportTask or CustomEventReportTask. A failed single-event EventReportTask puts its event
 * back into pendingEvents, and processPendingEvents later moves those entries into the batches.
 * Pending and ad entries can be saved as one JSON array in a DataCache and restored. Call
 * initialize with a context before any cache method, and setConfig before either timer starts.
 */
package app.analytics;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import storage.DataCache;
import storage.SharedPreferencesCache;

import app.analytics2.AdEvent;
import app.analytics2.AdEventParameter;
import app.analytics2.AnalyticsEvent;
import app.analytics2.EventBuilder;
import app.analytics2.EventKeys;

import app.identity.AnalyticsLogger;
import app.identity.AppInfo;
import app.identity.StatsConnection;

import stats.AdEventType;
import stats.AdFormat;
import stats.ExecStatus;
import stats.SdkConfig;

import collectors.DeviceParams;
import collectors.SessionParams;

import params.ParamCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventManager {
    /**
     * Set on the first initialize call, before the null check, so any later call returns early
     * even if the first context was null.
     */
    public static boolean initialized = false;
    /**
     * Per-key throttle times in epoch milliseconds, written by recordEventTime and cleared when an
     * event is moved to a batch or acknowledged.
     */
    public static Map<String, Long> eventTimestamps = Collections.synchronizedMap(new LinkedHashMap<String, Long>());
    /**
     * Keys come from EventKeys and values are EventBuilder instances, which the casts in
     * processPendingEvents and saveEventsToCache rely on. The LinkedHashMap keeps insertion order,
     * so processing and caching follow the order of arrival.
     */
    public static Map<String, Object> pendingEvents = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    /**
     * recordStartTime must have stored the key before an EventReportTask is built for it, because
     * each constructor unboxes the stored Long into a long field.
     */
    public static Map<String, Long> startTimes = Collections.synchronizedMap(new LinkedHashMap<String, Long>());
    /**
     * Capped on add: when the size is above 150 the list is cleared first. A list of 151 becomes 1
     * after the next add, so it holds at most 151 entries.
     */
    public static List<AdEvent> adEvents = Collections.synchronizedList(new ArrayList<AdEvent>());
    public static List<AnalyticsEvent> customEvents = Collections.synchronizedList(new ArrayList<AnalyticsEvent>());
    public static List<AdEvent> pendingAdEvents = Collections.synchronizedList(new ArrayList<AdEvent>());
    /**
     * Set to the number of ad events serialized by the last AdEventReportTask. removeSentAdEvents
     * drops that many from the head, so events appended during the post stay queued.
     */
    public static int adRemoveCount = 0;
    public static int customRemoveCount = 0;
    public static String TAG = "YzStatisticsEventManager";
    /**
     * The no-argument Handler binds to the Looper of the thread that loads this class. That thread
     * needs a Looper, such as the main thread, and both timers run their sends on it.
     */
    public static Handler handler = new Handler();
    public static boolean timerEnabled = false;
    public static SdkConfig config = null;
    public static DataCache dataCache = null;
    /**
     * The "connect" key is throttled for 30 000 ms. Every other key in checkEventInterval uses
     * eventIntervalMs, which is 1000 ms.
     */
    public static long connectIntervalMs = 1000 * 30;
    public static long eventIntervalMs = 1000;
    /**
     * Epoch milliseconds of the last START level event, used by queueLevelEvent to work out
     * durations.
     */
    public static long levelStartTime = 0;
    public static Context context = null;
    /**
     * Gate for sendAdEvents. It is set before a send starts and reset on a skip, a failure, or
     * after removeSentAdEvents.
     */
    public static boolean adSending = false;
    public static boolean customSending = false;
    // Returns true while the key was last recorded within its throttle interval; otherwise records or resets it.
    public static boolean checkEventInterval(String eventKey) { if (eventTimestamps.containsKey(eventKey)) { long diff = new Date().getTime() - eventTimestamps.get(eventKey); long limit = eventKey.equals("connect") ? connectIntervalMs : eventIntervalMs; if (diff >= limit) { removeEventTime(eventKey); return false; } return true; } recordEventTime(eventKey); return false; }
    /**
     * Every add*IfAbsent method follows the same pattern: derive the key, return false if it is
     * already pending, otherwise store a new EventBuilder. A synchronizedMap locks on itself, so
     * this block makes the check and the put one step for any other code holding the same lock.
     */
    public static boolean addNamedEventIfAbsent(String eventKey) { AnalyticsLogger.logDebug(TAG, "addRequestQueue EventName"); synchronized (pendingEvents) { String key = EventKeys.identityKey(eventKey); if (pendingEvents.containsKey(key)) { return false; } EventBuilder event = new EventBuilder(eventKey); pendingEvents.put(key, event); return true; } }
    /**
     * Key combines name and string value, so the same name with a different value is a separate
     * pending entry.
     */
    public static boolean addStringEventIfAbsent(String eventKey, String value) { synchronized (pendingEvents) { String key = EventKeys.stringEventKey(eventKey, value); if (pendingEvents.containsKey(key)) { return false; } EventBuilder event = new EventBuilder(eventKey, value); pendingEvents.put(key, event); return true; } }
    public static boolean addIntEventIfAbsent(String eventKey, int value) { synchronized (pendingEvents) { String key = EventKeys.intEventKey(eventKey, value); if (pendingEvents.containsKey(key)) { return false; } EventBuilder event = new EventBuilder(eventKey, value); pendingEvents.put(key, event); return true; } }
    public static boolean addJsonEventIfAbsent(String eventKey, Map<String, Object> value) { synchronized (pendingEvents) { String key = EventKeys.jsonEventKey(eventKey, value); if (pendingEvents.containsKey(key)) { return false; } EventBuilder event = new EventBuilder(eventKey, value); pendingEvents.put(key, event); return true; } }
    /**
     * Ad entries are keyed by format and status only, so a second identical pair is refused while
     * the first is pending.
     */
    public static boolean addAdEventIfAbsent(AdFormat adSource, AdEventType adStatus) { synchronized (pendingEvents) { String key = EventKeys.adKey(adSource, adStatus); if (pendingEvents.containsKey(key)) { return false; } EventBuilder event = new EventBuilder(adSource, adStatus); pendingEvents.put(key, event); return true; } }
    public static boolean addAdEventWithParamIfAbsent(AdFormat adSource, AdEventType adStatus, AdEventParameter param) { synchronized (pendingEvents) { String key = EventKeys.adKeyWithValue(adSource, adStatus, param); if (pendingEvents.containsKey(key)) { return false; } EventBuilder event = new EventBuilder(adSource, adStatus, param); pendingEvents.put(key, event); return true; } }
    public static boolean addLevelEventIfAbsent(int level, ExecStatus result) { synchronized (pendingEvents) { String key = EventKeys.levelKey(level, result); if (pendingEvents.containsKey(key)) { return false; } EventBuilder event = new EventBuilder(level, result); pendingEvents.put(key, event); return true; } }
    /**
     * Unlike addLevelEventIfAbsent, the key includes the duration, so identical level results with
     * different durations are kept apart. queueEventByType uses this variant for level tasks.
     */
    public static boolean addLevelEventWithTimeIfAbsent(int level, ExecStatus result, long duration) { synchronized (pendingEvents) { String key = EventKeys.levelKeyWithDuration(level, result, duration); if (pendingEvents.containsKey(key)) { return false; } EventBuilder event = new EventBuilder(level, result, duration); pendingEvents.put(key, event); return true; } }
    /**
     * Overwrites any earlier time, restarting the throttle window for the key.
     */
    public static boolean recordEventTime(String eventKey) { long now = new Date().getTime(); eventTimestamps.put(eventKey, now); return true; }
    public static boolean hasPendingEvent(String key) { if (pendingEvents.containsKey(key)) { return true; } return false; }
    /**
     * Returns true only if the key was present and has been removed.
     */
    public static boolean removePendingEvent(String key) { if (pendingEvents.containsKey(key)) { pendingEvents.remove(key); return true; } return false; }
    /**
     * Keeps the first time seen, so repeated calls for one key do not move the timestamp later
     * sent as "time".
     */
    public static void recordStartTime(String eventKey) { if (!startTimes.containsKey(eventKey)) { startTimes.put(eventKey, System.currentTimeMillis()); } }
    public static void removeStartTime(String key) { if (startTimes.containsKey(key)) { startTimes.remove(key); } }
    public static boolean acknowledgePendingEvent(String key) { return removePendingEvent(key); }
    /**
     * Failed tasks re-enter pendingEvents. A duplicate key returns false because an equal entry is
     * already waiting there.
     */
    public static boolean requeueEvent(EventReportTask task) { return queueEventByType(task); }
    public static boolean removeEventTime(String key) { if (eventTimestamps.containsKey(key)) { eventTimestamps.remove(key); return true; } return false; }
    public static void clearStartTime(String key) { removeStartTime(key); }
    public static Map getStartTimes() { return startTimes; }
    /**
     * Builds the SharedPreferences-backed DataCache. Without it, restoreCachedEvents,
     * saveEventsToCache and cacheEvent hit a null dataCache.
     */
    public static void initialize(Context ctx) {
        AnalyticsLogger.logDebug(TAG, "init !!!");
        if (initialized) { return; }
        initialized = true;
        if (ctx == null) { AnalyticsLogger.logError(TAG, "Context is null !!!"); return; }
        context = ctx;
        dataCache = new SharedPreferencesCache(ctx);
    }
    /**
     * A null config makes isEventEnabled, isLevelReportEnabled and isAdReportEnabled return true.
     */
    public static void setConfig(SdkConfig dynamicConfig) {
        config = dynamicConfig;
    }
    public static SdkConfig getConfig() { return config; }
    /**
     * Runs once at once, and each run re-posts itself using the delay from getConfig() read at
     * that moment, so a new config changes the next period. Each call starts another independent
     * chain, so calling it twice doubles the send attempts.
     */
    public static void startAdEventTimer() {
        AnalyticsLogger.logDebug(TAG, "initEventAdTimeTask interval time=" + getConfig().getAdEventTime());
        Runnable taskAd = new Runnable() { public void run() { getHandler().postDelayed(this, getConfig().getAdEventTime()); synchronized (getAdEvents()) { triggerAdSend(); } } };
        taskAd.run();
    }
    /**
     * Uses the same getAdEventTime period as the ad timer, and the same rule that each call starts
     * a separate re-posting chain.
     */
    public static void startCustomEventTimer() {
        AnalyticsLogger.logDebug(TAG, "initCustomEventTimeTask interval time=" + getConfig().getAdEventTime());
        Runnable taskCustom = new Runnable() { public void run() { getHandler().postDelayed(this, getConfig().getAdEventTime()); synchronized (getCustomEvents()) { triggerCustomSend(); } } };
        taskCustom.run();
    }
    public static Handler getHandler() { return handler; }
    public static List getAdEvents() { return adEvents; }
    public static void triggerAdSend() { sendAdEvents(); }
    /**
     * The flag is set before the checks. When not connected or the list is empty it is reset right
     * away. The thread-pool executor lets this task run alongside the custom task instead of
     * waiting in AsyncTask's serial queue.
     */
    public static void sendAdEvents() { if (adSending) { return; } adSending = true; if (StatisticsCore.connectFlag.get() && adEvents.size() > 0) { new AdEventReportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); } else { adSending = false; } }
    public static int setAdRemoveCount(int count) { return adRemoveCount = count; }
    public static void onAdSendSuccess() { removeSentAdEvents(); }
    /**
     * Removes adRemoveCount entries from the head. If the list ran short, for example after the
     * 150 cap cleared it mid-send, the loop queues a fixed diagnostic named event into
     * customEvents and stops. A count of 5 with 3 entries removes 3, then queues the diagnostic.
     * The flag is reset under the list lock.
     */
    public static void removeSentAdEvents() { synchronized (adEvents) { for (int i = 0; i < adRemoveCount; i++) { if (adEvents.size() > 0) { adEvents.remove(0); } else { queueNamedEvent("\u79fb\u9664\u5e7f\u544a\u4e0a\u62a5\u7684\u6570\u636e\u5f02\u5e38\uff1a\u6570\u7ec4\u8d8a\u754c\uff01"); break; } } adSending = false; } }
    public static List getCustomEvents() { return customEvents; }
    public static void triggerCustomSend() { sendCustomEvents(); }
    /**
     * Same gate as sendAdEvents but on customSending and customEvents; the log line prints the ad
     * list size.
     */
    public static void sendCustomEvents() { if (customSending) { return; } customSending = true; if (StatisticsCore.connectFlag.get() && customEvents.size() > 0) { AnalyticsLogger.logInfo(TAG, "removeTaskList size=" + adEvents.size() + "time=" + System.currentTimeMillis()); new CustomEventReportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); } else { customSending = false; } }
    public static int setCustomRemoveCount(int count) { return customRemoveCount = count; }
    public static void onCustomSendSuccess() { removeSentCustomEvents(); }
    /**
     * Same removal rule as the ad batch, applied to customEvents with customRemoveCount.
     * customSending is cleared here, when a send fails, or when a send is skipped.
     */
    public static void removeSentCustomEvents() { synchronized (customEvents) {  AnalyticsLogger.logInfo(TAG, "removeTaskList size=" + customEvents.size() ); AnalyticsLogger.logInfo(TAG, "requestAdTaskIndex=" +customRemoveCount);   for (int i = 0; i < customRemoveCount; i++) { if (customEvents.size() > 0) { customEvents.remove(0); } else { queueNamedEvent("\u79fb\u9664\u81ea\u5b9a\u4e49\u4e8b\u4ef6\u4e0a\u62a5\u7684\u6570\u636e\u5f02\u5e38\uff1a\u6570\u7ec4\u8d8a\u754c\uff01"); break; } } AnalyticsLogger.logInfo(TAG, "removeTaskList finsh size=" + customEvents.size() ); customSending = false; } } 
    /**
     * After a login: brings back the cached events, then moves the pending entries into the
     * batches.
     */
    public static void uploadPendingEvents() { restoreCachedEvents(); processPendingEvents(); }
    /**
     * Starts both batch sends immediately instead of waiting for the timers; each is still skipped
     * if its flag is set, it is not connected, or its list is empty.
     */
    public static void onAppExit() { AnalyticsLogger.logDebug(TAG, "AppExit ProcessAllEvent"); sendCustomEvents(); sendAdEvents(); }
    /**
     * Moves every pending entry into its batch list. For each one it clears the throttle time for
     * its key, then queues it through the matching queue method. Iteration runs inside the map's
     * own lock, as a synchronizedMap requires. Level entries go through queueLevelEvent, which
     * recomputes the duration instead of using the stored one.
     */
    public static void processPendingEvents() {
        AnalyticsLogger.logInfo(TAG, "processQueue");
        synchronized (pendingEvents) {
            for (Map.Entry<String, Object> entry : pendingEvents.entrySet()) {
                EventBuilder event = (EventBuilder) entry.getValue();
                String valueType = event.getValueType();
                // Value type "0" marks a plain named event with no value; "json" below also clears
                // its throttle through identityKey.
                if (valueType.equals("0")) { removeEventTime(EventKeys.identityKey(event.getName())); queueNamedEvent(event.getName()); }
                else if (valueType.equals("string")) { removeEventTime(EventKeys.stringEventKey(event.getName(), event.getStringValue())); queueStringEvent(event.getName(), event.getStringValue()); }
                else if (valueType.equals("int")) { removeEventTime(EventKeys.intEventKey(event.getName(), event.getIntValue())); queueIntEvent(event.getName(), event.getIntValue()); }
                else if (valueType.equals("json")) { removeEventTime(EventKeys.identityKey(event.getName())); queueJsonEvent(event.getName(), event.getJsonValue()); }
                else if (valueType.equals("eventAd")) { removeEventTime(EventKeys.adKey(event.getAdSource(), event.getAdStatus())); queueAdEvent(event.getAdSource(), event.getAdStatus()); }
                else if (valueType.equals("eventAdWithObjValue")) { removeEventTime(EventKeys.adKeyWithValue(event.getAdSource(), event.getAdStatus(), event.getAdParameter())); queueAdEventWithParam(event.getAdSource(), event.getAdStatus(), event.getAdParameter()); }
                else if (valueType.equals("eventLevel")) { removeEventTime(EventKeys.levelKey(event.getLevel(), event.getResult())); queueLevelEvent(event.getLevel(), event.getResult()); }
            }
            // Entries of any type not matched above are dropped here too.
            pendingEvents.clear();
        }
    }
    /**
     * Without a config every key is enabled. Keys containing "sysytemKey" follow the heartbeat
     * switch and all others the custom-event switch.
     */
    public static boolean isEventEnabled(String eventKey) { if (config != null) { return eventKey.contains("sysytemKey") ? config.isHeartBeatEvent() : config.isCustomEvent(); } return true; }
    /**
     * An empty name is refused. A null data map is accepted and passed straight to AnalyticsEvent.
     */
    public static void queueJsonEvent(String eventKey, Map<String, Object> data) {
        AnalyticsLogger.logInfo(TAG, "eventWithNameAndObjValue #name=" + eventKey);
        if (!TextUtils.isEmpty(eventKey)) {
            // Size 151 triggers the clear, so after this add the list holds 1 entry.
            if (customEvents.size() > 150) { customEvents.clear(); }
            customEvents.add(new AnalyticsEvent(eventKey, data));
        } else {
            AnalyticsLogger.logDebug(TAG, "YzStatistics WARNING: Your event was not sent because the eventName or eventValue is not valid.");
        }
    }
    public static void queueIntEvent(String eventKey, int value) {
        AnalyticsLogger.logInfo(TAG, "eventWithNameAndIntValue: #name=" + eventKey);
        // Only the name is checked here; any int value, including 0, is accepted.
        if (!TextUtils.isEmpty(eventKey)) {
            if (customEvents.size() > 150) { customEvents.clear(); }
            customEvents.add(new AnalyticsEvent(eventKey, value));
        } else {
            AnalyticsLogger.logDebug(TAG, "YzStatistics WARNING: Your event was not sent because the eventName or eventValue is not valid.");
        }
    }
    public static void queueStringEvent(String eventKey, String value) {
        AnalyticsLogger.logInfo(TAG, "eventWithNameAndStringValue #name=" + eventKey);
        // Both name and value must be non-empty, so an empty string value is refused, unlike the
        // int and map variants.
        if (!TextUtils.isEmpty(eventKey) && !TextUtils.isEmpty(value)) {
            if (customEvents.size() > 150) { customEvents.clear(); }
            customEvents.add(new AnalyticsEvent(eventKey, value));
        } else {
            AnalyticsLogger.logDebug(TAG, "YzStatistics WARNING: Your event was not sent because the eventName or eventValue was not valid.");
        }
    }
    public static void queueNamedEvent(String eventKey) { AnalyticsLogger.logInfo(TAG, "eventWithName: #name=" + eventKey); if (!TextUtils.isEmpty(eventKey)) { if (customEvents.size() > 150) { customEvents.clear(); } customEvents.add(new AnalyticsEvent(eventKey)); } else { AnalyticsLogger.logDebug(TAG, "YzStatistics WARNING: Your event was not sent because the eventName was not valid."); } }
    public static boolean isLevelReportEnabled() { return config != null ? config.isLevelEvent() : true; }
    /**
     * Returns before touching levelStartTime when level reporting is off. START stores the current
     * time with duration 0. Any other status reports whole seconds since the last START: START at
     * 10 000 ms and SUCCESS at 73 500 ms give 63.
     */
    public static void queueLevelEvent(int level, ExecStatus result) { long duration = 0; AnalyticsLogger.logInfo(TAG, "eventLevel:  #levelNum=" + level + "  #levelStatus=" + result); if (!isLevelReportEnabled()) { return; } long currentTime = System.currentTimeMillis(); if (result == ExecStatus.START) { levelStartTime = currentTime; } else { duration = (currentTime - levelStartTime) / 1000; } if (customEvents.size() > 150) { customEvents.clear(); } customEvents.add(new AnalyticsEvent(level, result, duration)); }
    public static boolean isAdReportEnabled() { return config != null ? config.isAdEvent() : true; }
    /**
     * adSource, adStatus and param must be non-null, because the log line reads them before the
     * enabled check. Capped at 150 like the other batches.
     */
    public static void queueAdEventWithParam(AdFormat adSource, AdEventType adStatus, AdEventParameter param) { AnalyticsLogger.logInfo(TAG, "eventAdWithObj:  #adType=" + adSource.code + "  #adStatus=" + adStatus.code + " #adEventParameter=" + param.toString()); if (!isAdReportEnabled()) { return; } if (adEvents.size() > 150) { adEvents.clear(); } adEvents.add(new AdEvent(adSource, adStatus, param)); }
    /**
     * Same path as queueAdEventWithParam, but the AdEvent carries no parameter.
     */
    public static void queueAdEvent(AdFormat adSource, AdEventType adStatus) { AnalyticsLogger.logInfo(TAG, "eventAd:  #adType=" + adSource.code + "  #adStatus=" + adStatus.code); if (!isAdReportEnabled()) { return; } if (adEvents.size() > 150) { adEvents.clear(); } adEvents.add(new AdEvent(adSource, adStatus)); }
    // ---------- Static / utility ----------
    public static DataCache getDataCache() { return dataCache; }
    public static Context getContext() { return context; }
    public static String getTag() { return TAG; }
    /**
     * Reads the cached array, then writes "[]" back before parsing, so each entry is restored at
     * most once. A JSONException stops the loop and loses the unread entries. Entries with "type"
     * are custom events. Entries with "ad_type" are ad events, and carry their parameter only when
     * a non-empty ad_id was found. Needs a prior initialize with a non-null context.
     */
    public static void restoreCachedEvents() { try { String cached = dataCache.getString("yzReporAppSessionIdKey", "[]"); dataCache.putString("yzReporAppSessionIdKey", "[]"); AnalyticsLogger.logInfo(TAG, "RequestDataCache  eventData=" + cached); JSONArray array = new JSONArray(cached); for (int i = 0; i < array.length(); i++) { JSONObject eventJson = (JSONObject) array.get(i); if (eventJson.has("type")) { String eventType = eventJson.getString("type"); if (eventType.equals("0")) { queueNamedEvent(eventJson.getString("name")); } else if (eventType.equals("string")) { queueStringEvent(eventJson.getString("name"), eventJson.getString("strValue")); } else if (eventType.equals("int")) { queueIntEvent(eventJson.getString("name"), eventJson.getInt("intValue")); } else if (eventType.equals("json")) { JSONObject jsonValue = eventJson.getJSONObject("objValue"); Iterator<String> iterator = jsonValue.keys(); Map<String, Object> mapValue = new HashMap<>(); while (iterator.hasNext()) { String key = iterator.next(); mapValue.put(key, jsonValue.get(key)); } queueJsonEvent(eventJson.getString("name"), mapValue); } else if (eventType.equals("eventLevel")) { queueLevelEvent(eventJson.getInt("levelNum"), ExecStatus.valueOf(eventJson.getString("levelStatus"))); } } else if (eventJson.has("ad_type")) { AdFormat adFormat = AdFormat.fromCode(eventJson.getInt("ad_type")); AdEventType adEventType = AdEventType.fromCode(eventJson.getInt("ad_status")); String adId = eventJson.optString("ad_id"); AdEventParameter param = new AdEventParameter(""); if (!AppInfo.isEmpty(adId)) { param.setAdId(adId); } if (eventJson.has("ad_info")) { JSONObject adInfo = eventJson.getJSONObject("ad_info"); if (adInfo.has("code")) { param.setCode(adInfo.getInt("code")); } if (adInfo.has("msg")) { param.setMsg(adInfo.getString("msg")); } if (adInfo.has("tag")) { param.setTag(adInfo.getString("tag")); } } if (AppInfo.isEmpty(param.getAdId())) { queueAdEvent(adFormat, adEventType); } else { queueAdEventWithParam(adFormat, adEventType, param); } } } } catch (JSONException e) { e.printStackTrace(); } }
    /**
     * Replaces the cached array with all pending entries followed by the current adEvents, then
     * clears pendingEvents but leaves adEvents in memory. It locks pendingEvents then adEvents,
     * the same order processPendingEvents uses when it adds to the batch lists.
     */
    public static void saveEventsToCache() { synchronized (pendingEvents) { JSONArray array = new JSONArray(); try { for (Map.Entry<String, Object> entry : pendingEvents.entrySet()) { JSONObject eventJson = new JSONObject(); EventBuilder eventBuilder = (EventBuilder) entry.getValue(); String valueType = eventBuilder.getValueType(); eventJson.put("type", valueType); if (valueType.equals("0")) { eventJson.put("name", eventBuilder.getName()); } else if (valueType.equals("string")) { eventJson.put("name", eventBuilder.getName()); eventJson.put("strValue", eventBuilder.getStringValue()); } else if (valueType.equals("int")) { eventJson.put("name", eventBuilder.getName()); eventJson.put("intValue", eventBuilder.getIntValue()); } else if (valueType.equals("json")) { eventJson.put("name", eventBuilder.getName()); eventJson.put("objValue", new JSONObject(eventBuilder.getJsonValue())); } else if (valueType.equals("eventLevel")) { eventJson.put("levelNum", eventBuilder.getLevel()); eventJson.put("levelStatus", eventBuilder.getResult()); } array.put(eventJson); } pendingEvents.clear(); synchronized (adEvents) { for (AdEvent adEvent : adEvents) { array.put(adEvent.toJson()); } } dataCache.putString("yzReporAppSessionIdKey", array.toString()); AnalyticsLogger.logInfo(TAG, "saveEventDataCache  eventData=" + array.toString()); } catch (JSONException e) { e.printStackTrace(); } } }
    /**
     * Appends one entry to the cached array instead of replacing it. If the stored text does not
     * parse, the JSONException skips the write and the cache is left as it was.
     */
    public static void cacheEvent(EventBuilder eventBuilder) { try { String strData = dataCache.getString("yzReporAppSessionIdKey", "[]"); JSONArray array = new JSONArray(strData); JSONObject eventJson = new JSONObject(); String valueType = eventBuilder.getValueType(); eventJson.put("type", valueType); if (valueType.equals("0")) { eventJson.put("name", eventBuilder.getName()); } else if (valueType.equals("string")) { eventJson.put("name", eventBuilder.getName()); eventJson.put("strValue", eventBuilder.getStringValue()); } else if (valueType.equals("int")) { eventJson.put("name", eventBuilder.getName()); eventJson.put("intValue", eventBuilder.getIntValue()); } else if (valueType.equals("json")) { eventJson.put("name", eventBuilder.getName()); eventJson.put("objValue", new JSONObject(eventBuilder.getJsonValue())); } else if (valueType.equals("eventLevel")) { eventJson.put("levelNum", eventBuilder.getLevel()); eventJson.put("levelStatus", eventBuilder.getResult()); } array.put(eventJson); AnalyticsLogger.logInfo(TAG, "addEventDataCache  eventData=" + eventJson.toString() + " #DataCache size=" + array.length()); dataCache.putString("yzReporAppSessionIdKey", array.toString()); } catch (JSONException e) { e.printStackTrace(); } }
    /**
     * Sends a failed task back through the add*IfAbsent method for its type. Level tasks use the
     * duration-keyed variant, so their duration is kept. An unknown type returns false and the
     * event is not re-queued.
     */
    public static boolean queueEventByType(EventReportTask task) { String eventType = EventReportTask.getType(task); if (eventType.equals("0")) { return addNamedEventIfAbsent(EventReportTask.getEventName(task)); } if (eventType.equals("string")) { return addStringEventIfAbsent(EventReportTask.getEventName(task), EventReportTask.getStringValue(task)); } if (eventType.equals("int")) { return addIntEventIfAbsent(EventReportTask.getEventName(task), EventReportTask.getIntValue(task)); } if (eventType.equals("json")) { return addJsonEventIfAbsent(EventReportTask.getEventName(task), EventReportTask.getJsonValue(task)); } if (eventType.equals("eventAd")) { return addAdEventIfAbsent(EventReportTask.getAdType(task), EventReportTask.getAdStatus(task)); } if (eventType.equals("eventAdWithObjValue")) { return addAdEventWithParamIfAbsent(EventReportTask.getAdType(task), EventReportTask.getAdStatus(task), EventReportTask.getAdParam(task)); } if (eventType.equals("eventLevel")) { return addLevelEventWithTimeIfAbsent(EventReportTask.getLevelNum(task), EventReportTask.getLevelStatus(task), EventReportTask.getDuration(task)); } return false; }
    // ================================================================
    // Inner classes
    // ================================================================
    public static class EventReportTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Left at -1 by the ad and level constructors, so doInBackground skips event_value_type
         * and event_type for them. 2 marks general events and 1 the duration and crash events.
         */
        public int eventType = -1;
        public String type;
        public String eventName;
        public String stringValue;
        public int intValue = 0;
        public Map<String, Object> jsonValue;
        public AdFormat adType;
        public AdEventType adStatus;
        public AdEventParameter adParam;
        public int levelNum;
        public ExecStatus levelStatus;
        public long timestamp;
        /**
         * Path appended to the chosen host in doInBackground.
         */
        public String endpoint;
        public long duration;
        /**
         * The key used on success to clear the pending entry, throttle time and start time.
         */
        public String eventKey;

        public EventReportTask(String eventName) { this.eventType = 2; this.type = "0"; this.eventKey = EventKeys.identityKey(eventName); this.endpoint = "ae/v2/event"; this.eventName = eventName; this.timestamp = startTimes.get(eventKey); }
        public EventReportTask(String eventName, String value) { this.eventType = 2; this.endpoint = "ae/v2/event"; this.type = "string"; this.eventKey = EventKeys.stringEventKey(eventName, value); this.eventName = eventName; this.stringValue = value; this.timestamp = startTimes.get(eventKey); }
        /**
         * The name "sys_event_duration" routes an int event to the duration path with eventType 1;
         * any other name is a general event.
         */
        public EventReportTask(String eventName, int value) { if (eventName.equals("sys_event_duration")) { this.eventType = 1; this.endpoint = "ae/duration"; } else { this.eventType = 2; this.endpoint = "ae/v2/event"; } this.type = "int"; this.eventKey = EventKeys.intEventKey(eventName, value); this.eventName = eventName; this.intValue = value; this.timestamp = startTimes.get(eventKey); }
        /**
         * The name "sys_event_crash" routes a map event to the error-log path with eventType 1.
         */
        public EventReportTask(String eventName, Map<String, Object> value) { if (eventName.equals("sys_event_crash")) { this.eventType = 1; this.endpoint = "ae/elog"; } else { this.eventType = 2; this.endpoint = "ae/v2/event"; } this.type = "json"; this.eventKey = EventKeys.jsonEventKey(eventName, value); this.eventName = eventName; this.jsonValue = value; this.timestamp = startTimes.get(eventKey); }
        public EventReportTask(AdFormat adSource, AdEventType adStatus) { this.type = "eventAd"; this.eventKey = EventKeys.adKey(adSource, adStatus); this.adType = adSource; this.adStatus = adStatus; this.endpoint = "ae/ad"; this.timestamp = startTimes.get(eventKey); }
        public EventReportTask(AdFormat adSource, AdEventType adStatus, AdEventParameter param) { this.type = "eventAdWithObjValue"; this.eventKey = EventKeys.adKeyWithValue(adSource, adStatus, param); this.adType = adSource; this.adStatus = adStatus; this.adParam = param; this.endpoint = "ae/ad"; this.timestamp = startTimes.get(eventKey); }
        /**
         * The key here omits the duration, while requeueEvent files the task under the
         * duration-including key.
         */
        public EventReportTask(int levelNum, ExecStatus levelStatus, long duration) { this.type = "eventLevel"; this.eventKey = EventKeys.levelKey(levelNum, levelStatus); this.levelNum = levelNum; this.levelStatus = levelStatus; this.endpoint = "ae/glevel"; this.duration = duration; this.timestamp = startTimes.get(eventKey); }

        @Override
        public Boolean doInBackground(Void... voids) {
            // Any exception here, such as a crash map lacking "error" or "error_stack", is caught
            // below, returns false and leads to a requeue.
            try {
                String eventNameStr = eventName != null ? eventName : "";
                Map<String, Object> reportParams = new HashMap<>();
                // The login event builds its parameters from fresh session and device collectors
                // instead of the shared defaults.
                if (!AppInfo.isEmpty(eventNameStr) && eventNameStr.equals("yw_game_login")) {
                    List<ParamCollector> collectors = new ArrayList<>();
                    collectors.add(new SessionParams(getDataCache(), getContext()));
                    collectors.add(new DeviceParams(getContext()));
                    for (ParamCollector collector : collectors) { collector.collect(reportParams); }
                } else {
                    reportParams = StatisticsCore.getDefaultParams();
                }
                // Duration and crash events send only their own fields. They get no event_key,
                // event_value or type codes.
                if (eventType == 1 && eventName.equals("sys_event_duration")) {
                    reportParams.put("duration", intValue);
                    reportParams.put("session_id", AppInfo.sessionId);
                } else if (eventType == 1 && eventName.equals("sys_event_crash")) {
                    reportParams.put("error", jsonValue.get("error").toString());
                    reportParams.put("error_stack", jsonValue.get("error_stack").toString());
                } else {
                    if (!AppInfo.isEmpty(eventNameStr)) { reportParams.put("event_key", eventNameStr); }
                    if (type == "int") { reportParams.put("event_value", Integer.toString(intValue)); }
                    else if (type == "string") { reportParams.put("event_value", stringValue); }
                    else if (type == "json") { reportParams.put("event_value", jsonValue); }
                    // contains matches both "eventAd" and "eventAdWithObjValue", so ad data is
                    // added only when a parameter exists.
                    if (type.contains("eventAd")) {
                        reportParams.put("ad_type", adType.code);
                        reportParams.put("ad_status", adStatus.code);
                        if (adParam != null) { reportParams.put("ad_data", adParam.toJson()); }
                    } else if (type == "eventLevel") {
                        reportParams.put("level_id", levelNum);
                        reportParams.put("status", levelStatus.code);
                        // Duration is sent only for FAIL and SUCCESS, matching queueLevelEvent,
                        // which reports 0 for START.
                        if (levelStatus == ExecStatus.FAIL || levelStatus == ExecStatus.SUCCESS) {
                            reportParams.put("duration", duration);
                        }
                    }
                    // True only for the named, string, int and json constructors.
                    if (eventType > -1) {
                        reportParams.put("event_value_type", AppInfo.valueTypeCode(type));
                        reportParams.put("event_type", eventType);
                    }
                }
                reportParams.put("time", timestamp);
                // Basic authorization built from the URL-safe, unwrapped Base64 of
                // AppInfo.secretKey's bytes.
                String authToken = "Basic " + Base64.encodeToString(AppInfo.secretKey.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", authToken);
                // AppInfo.overseas selects the second host before the channel is checked; two
                // channel values select the third host.
                String url = "https://report.stats-service.example/" + endpoint;
                if (AppInfo.overseas) { url = "https://a.partner-service.example/" + endpoint; }
                else if (AppInfo.channel.equals("huaweihy") || AppInfo.channel.equals("googleplay")) { url = "https://mirror.stats-service.example/" + endpoint; }
                // The connection's boolean result goes to onPostExecute.
                return new StatsConnection().post(url, reportParams, headers);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean success) {
            // Success clears all three per-key records; failure re-files the event in
            // pendingEvents for processPendingEvents to move into a batch.
            if (success) { acknowledgePendingEvent(eventKey); removeEventTime(eventKey); clearStartTime(eventKey); }
            else { requeueEvent(this); }
        }

        /**
         * Static accessors that queueEventByType uses to read a failed task's fields.
         */
        public static AdFormat getAdType(EventReportTask t) { return t.adType; }
        public static AdEventType getAdStatus(EventReportTask t) { return t.adStatus; }
        public static Map getJsonValue(EventReportTask t) { return t.jsonValue; }
        public static String getEventName(EventReportTask t) { return t.eventName; }
        public static int getIntValue(EventReportTask t) { return t.intValue; }
        public static String getStringValue(EventReportTask t) { return t.stringValue; }
        public static String getType(EventReportTask t) { return t.type; }
        public static AdEventParameter getAdParam(EventReportTask t) { return t.adParam; }
        public static int getLevelNum(EventReportTask t) { return t.levelNum; }
        public static ExecStatus getLevelStatus(EventReportTask t) { return t.levelStatus; }
        public static long getDuration(EventReportTask t) { return t.duration; }
    }

    /**
     * Posts a snapshot of adEvents as one request under "ad_data".
     */
    public static class AdEventReportTask extends AsyncTask<Void, Void, Boolean> {
        public Map<String, Object> params;

        @Override
        public Boolean doInBackground(Void... voids) {
            AnalyticsLogger.logDebug(getTag(), "Event Ad Connect");
            try {
                String authToken = "Basic " + Base64.encodeToString(AppInfo.secretKey.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", authToken);
                params = StatisticsCore.getDefaultParams();
                JSONArray array = new JSONArray();
                List<AdEvent> events = EventManager.getAdEvents();
                // Copies under the list lock so the snapshot and its length match. Events added
                // after this point are not sent in this request.
                synchronized (events) { for (AdEvent event : events) { array.put(event.toJson()); } }
                params.put("ad_data", array);
                // Recorded before the post so removeSentAdEvents removes exactly the entries sent.
                EventManager.setAdRemoveCount(array.length());
                String url = "https://report.stats-service.example/ae/ad";
                if (AppInfo.overseas) { url = "https://a.partner-service.example/ae/ad"; }
                else if (AppInfo.channel.equals("huaweihy") || AppInfo.channel.equals("googleplay")) { url = "https://mirror.stats-service.example/ae/ad"; }
                return new StatsConnection().post(url, params, headers);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean success) {
            // On failure the entries stay queued for the next timer run, and only the flag is
            // reset.
            if (success) { onAdSendSuccess(); } else { adSending = false; }
            AnalyticsLogger.logDebug(getTag(), "Event Ad onPostExecute " + (success ? "success" : "fail"));
        }
    }

    /**
     * Posts a snapshot of customEvents as one request under "datas", the same way
     * AdEventReportTask handles ad events.
     */
    public static class CustomEventReportTask extends AsyncTask<Void, Void, Boolean> {
        public Map<String, Object> params;

        @Override
        public Boolean doInBackground(Void... voids) {
            AnalyticsLogger.logDebug(getTag(), "Event Custom Connect");
            try {
                String authToken = "Basic " + Base64.encodeToString(AppInfo.secretKey.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", authToken);
                params = StatisticsCore.getDefaultParams();
                JSONArray array = new JSONArray();
                List<AnalyticsEvent> events = EventManager.getCustomEvents();
                synchronized (events) { for (AnalyticsEvent event : events) { array.put(event.toJson()); } }
                params.put("datas", array);
                // Stored before the post so removeSentCustomEvents drops only the entries that
                // were sent.
                EventManager.setCustomRemoveCount(array.length());
                String url = "https://report.stats-service.example/ae/v2/event";
                if (AppInfo.overseas) { url = "https://a.partner-service.example/ae/v2/event"; }
                else if (AppInfo.channel.equals("huaweihy") || AppInfo.channel.equals("googleplay")) { url = "https://mirror.stats-service.example/ae/v2/event"; }
                return new StatsConnection().post(url, params, headers);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean success) {
            // On failure the custom entries stay queued and only customSending is reset; the log
            // lines below print the ad list size.
            if (success) { onCustomSendSuccess(); } else { customSending = false; }
            AnalyticsLogger.logInfo(getTag(), "removeTaskList size=" + EventManager.getAdEvents().size() + "time=" + System.currentTimeMillis());
            AnalyticsLogger.logDebug(getTag(), "Event Ad onPostExecute " + (success ? "success" : "fail"));
        }
    }
}
