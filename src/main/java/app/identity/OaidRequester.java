/*
 * Resolves the device OAID in the constructor, trying the cache first, then the MSA SDK, and
 * finally the HMS client, each only if its classes are present. The outcome, possibly null, is
 * saved back through AppInfo and exposed together with the limit-tracking flag through the
 * getters.
 */
package app.identity;

import android.content.Context;
import android.text.TextUtils;

import app.analytics.ReflectionUtil;

public class OaidRequester {

    public Boolean msaAvailable = false;
    public Boolean huaweiAvailable = false;
    public String oaid;
    public boolean limitAdTracking;
    public static String TAG = "OaidRequester";

    public OaidRequester(Context context) throws Exception {
        if (!AppInfo.isBlank(AppInfo.getCachedOaid())) {
            oaid = AppInfo.cachedOaid;
            AnalyticsLogger.logDebug(TAG, "get cache oaid: " + oaid);
            return;
        }
        if (context == null) {
            AnalyticsLogger.logError(TAG, "invalid input param");
            return;
        }
        MsaOaidRequester msaOaidRequester;
        // Class presence is probed before any call, so a missing SDK simply skips its branch.
        Class aaidClientClass = ReflectionUtil.loadClass("com.huawei.hms.ads.identifier.AdvertisingIdClient");
        huaweiAvailable = (aaidClientClass != null);

        Class mdidSdkHelperClass = ReflectionUtil.loadClass("com.bun.miitmdid.core.MdidSdkHelper");
        msaAvailable = mdidSdkHelperClass != null;

        if (msaAvailable) {

            msaOaidRequester = new MsaOaidRequester(context);
            // Blocks the calling thread for up to three seconds while waiting for the SDK
            // callback.
            oaid = msaOaidRequester.fetchOaid(3000);
        }

        // HMS is tried only when MSA was absent or gave null or empty. limitAdTracking is set only
        // on this path and otherwise stays false.
        if (huaweiAvailable && TextUtils.isEmpty(oaid)) {
            Object adInfo = HuaweiOaidHelper.retrieveOaid(context, 3);
            if (adInfo == null) {
                AnalyticsLogger.logDebug(TAG, "OAID Huawei request failed");
            } else {
                oaid = HuaweiOaidHelper.getOaid(adInfo);
                limitAdTracking = HuaweiOaidHelper.getLimitAdTracking(adInfo);
            }
        }

        AppInfo.saveOaid(oaid);
        AnalyticsLogger.logDebug(TAG, "OAID: " + oaid);
    }


    public boolean isLimitAdTracking() {
        return limitAdTracking;
    }

    public String getOaid() {
        return oaid;
    }
}
