/*
 * Process-wide static state shared by the SDK's classes: context, credentials, channel, session id
 * and cached device ids. It also holds helpers for ids, retry delays, threads and string checks.
 * configure must run before anything reads appContext or the credentials. The oaid and imei are
 * held in memory and backed by SharedPreferences, so a value saved in one run is read back in the
 * next.
 */
package app.identity;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.UUID;

import stats.SdkConstants;
import storage.SharedPreferencesCache;

/**
 * The SDK's static app state and small helpers.
 */
public class AppInfo {

    public static Context appContext;
    /** the login's Basic credential */
    public static String appPkid;
    /** the event reports' Basic credential */
    public static String secretKey;
    public static String channel;
    public static String sessionId;
    public static boolean overseas = false;
    /** -1 until a login answer gives a code */
    public static int serverCode = -1;
    public static long activeTime = 0;
    public static String cachedOaid;
    public static String cachedImei;

    public static void attachContext(Context context) {
        // Keeps the application context rather than the one passed, so an activity given here is
        // not held after it ends.
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static void configure(Context context, String appId, String channelId) {
        attachContext(context);
        appPkid = appId;
        // The app id serves as both the login credential and the event credential.
        secretKey = appId;
        channel = channelId;
        startSession();
    }

    public static void startSession() {
        sessionId = UUID.randomUUID().toString();
    }

    public static Application getApplication() {
        // Throws NullPointerException when no context has been attached yet.
        return (Application) appContext.getApplicationContext();
    }

    public static String generateRequestId() {
        return UUID.randomUUID().toString();
    }

    /**
     * 2, 4, 8 ... seconds for attempts 2, 3, 4 ..., at most 60.
     */
    public static long getRetryDelaySeconds(int attempt) {
        // For attempts from 1: attempt 1 gives 1 s, attempt 3 gives 4 s, and attempt 7 gives 1 <<
        // 6 = 64, capped to 60. Every later attempt stays at 60 because the shift is capped at 6.
        return Math.min(1L << Math.min(attempt - 1, 6), 60L);
    }

    public static void runAsync(Runnable runnable) {
        // Starts a new thread for each call, with no pool and no ordering between calls.
        new Thread(runnable).start();
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static void setActiveTime(long ms) {
        activeTime = ms;
    }

    /**
     * The number sent as event_value_type for the value types "0", "int", "string" and "json".
     */
    public static int valueTypeCode(String valueType) {
        if (SdkConstants.typeInt.equals(valueType)) {
            return 1;
        } else if (SdkConstants.typeString.equals(valueType)) {
            return 2;
        } else if (SdkConstants.typeJson.equals(valueType)) {
            return 3;
        }
        // Any other value, null included, maps to 0 like "0".
        return 0;
    }

    public static String getCachedOaid() {
        // A blank cached value triggers a read of the saved one; the result stays null before a
        // context is attached or when nothing was saved.
        if (isBlank(cachedOaid)) {
            cachedOaid = readSaved(SdkConstants.oaidParameterKey);
        }
        return cachedOaid;
    }

    public static void saveOaid(String oaid) {
        // Blank values are ignored, so they never replace a saved id.
        if (!isBlank(oaid)) {
            cachedOaid = oaid;
            save(SdkConstants.oaidParameterKey, oaid);
        }
    }

    public static String getCachedImei() {
        if (isBlank(cachedImei)) {
            cachedImei = readSaved(SdkConstants.imeiParameterKey);
        }
        return cachedImei;
    }

    public static void saveImei(String imei) {
        if (!isBlank(imei)) {
            cachedImei = imei;
            save(SdkConstants.imeiParameterKey, imei);
        }
    }

    private static String readSaved(String key) {
        return appContext == null ? null : new SharedPreferencesCache(appContext).getString(key, null);
    }

    private static void save(String key, String value) {
        if (appContext != null) {
            new SharedPreferencesCache(appContext).putString(key, value);
        }
    }
}
