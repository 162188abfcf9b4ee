/*
 * Fetches the advertising-ID info object from the HMS AdvertisingIdClient by reflection, so the
 * app builds without that library, then reads the ID and the limit-tracking flag from that object.
 * retrieveOaid retries recursively only on I/O failures, and getOaid and getLimitAdTracking expect
 * the object it returns.
 */
package app.identity;

import android.content.Context;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import app.analytics.ReflectionUtil;

public class HuaweiOaidHelper {
    public static String TAG = "HuaweiOaid";

    public static Object retrieveOaid(Context context, Integer retryCount) {
        // Counts down to zero; with an initial count of 3 there are at most three reflective calls
        // before it gives up with null.
        if (retryCount <= 0) {
            AnalyticsLogger.logError(TAG, "Failed to retrieve OAID - giving up");
            return null;
        }

        AnalyticsLogger.logDebug(TAG, "Attempting OAID retrieval, will retry " + retryCount + " more times");
        String className = "com.huawei.hms.ads.identifier.AdvertisingIdClient";
        String methodName = "getAdvertisingIdInfo";
        Class[] paramTypes = {Context.class};
        try {
            return ReflectionUtil.invokeStatic(className, methodName, paramTypes, context);
        } catch (Exception ex) {
            AnalyticsLogger.logDebug(TAG, "OAID retrieval failed " + ex.getLocalizedMessage());
            // Only an IOException thrown inside getAdvertisingIdInfo triggers a retry; a missing
            // class or method, or any other failure, returns null at once.
            if (isIoFailure(ex)) {
                return retrieveOaid(context, retryCount - 1);
            }
        }
        return null;
    }

    public static boolean isIoFailure(Exception ex) {
        // Reflection wraps exceptions thrown by the invoked method in InvocationTargetException,
        // so the cause must be unwrapped to see the IOException.
        if (ex instanceof InvocationTargetException) {
            InvocationTargetException ite = (InvocationTargetException) ex;
            Throwable targetEx = ite.getTargetException();
            if (targetEx instanceof IOException) {
                return true;
            }
        }
        return false;
    }

    public static String getOaid(Object adInfo) throws Exception {
        return (String) ReflectionUtil.invokeMethod(adInfo, "getId", null);
    }

    public static Boolean getLimitAdTracking(Object adInfo) throws Exception {
        return (Boolean) ReflectionUtil.invokeMethod(adInfo, "isLimitAdTrackingEnabled", null);
    }
}
