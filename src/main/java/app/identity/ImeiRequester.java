/*
 * Looks up the device IMEI once per construction, preferring a cached value from AppInfo, and
 * stores the result in the imei field read by getImei. On a cache miss it asks TelephonyManager
 * only below Android 10 and only when READ_PHONE_STATE is held. Whatever it got back is then
 * written to the cache.
 */
package app.identity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class ImeiRequester {

    public String imei;
    public static String TAG = "ImeiRequester";

    @SuppressLint({"HardwareIds", "MissingPermission", "WrongConstant"})
    public ImeiRequester(Context context) {

        // A cached value ends the work before the context is checked, so a null context still
        // yields the cached IMEI.
        if (!AppInfo.isBlank(AppInfo.getCachedImei())) {
            imei = AppInfo.cachedImei;
            AnalyticsLogger.logDebug(TAG, "get cache IMEI: " + AppInfo.cachedImei);
            return;
        }
        if (context == null) {
            AnalyticsLogger.logError(TAG, "invalid input param");
            return;
        }

        int apiLevel = android.os.Build.VERSION.SDK_INT;
        // From Android 10 on, the lookup is skipped entirely, imei stays null and nothing is
        // saved.
        if (apiLevel >= Build.VERSION_CODES.Q) {
            AnalyticsLogger.logDebug(TAG, "IMEI/MEID not allowed on Android 10+");
            return;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && AppInfo.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                if (apiLevel >= Build.VERSION_CODES.O) {
                    try {
                        // On Android 8 and up, getImei is reached by reflection; any failure is
                        // swallowed and the older getDeviceId is tried instead.
                        Method methodGetImei = telephonyManager.getClass().getMethod("getImei");
                        methodGetImei.setAccessible(true);
                        imei = (String) methodGetImei.invoke(telephonyManager);
                    } catch (Throwable t) {
                    }
                    if (TextUtils.isEmpty(imei)) {
                        imei = telephonyManager.getDeviceId();
                    }
                } else {
                    imei = telephonyManager.getDeviceId();
                }
            }
            // Runs even when the permission was missing or the lookups returned nothing, so a null
            // imei is passed to the cache as well.
            AppInfo.saveImei(imei);
            AnalyticsLogger.logDebug(TAG, "IMEI: " + imei);
        } catch (SecurityException exception) {
            AnalyticsLogger.logError(TAG, "IMEI request failed with SecurityException");
        } catch (Exception exception) {
            AnalyticsLogger.logError(TAG, "IMEI request failed");
        }

    }

    public String getImei() {
        return imei;
    }
}
