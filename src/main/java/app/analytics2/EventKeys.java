/*
 * Builds string keys for analytics and ad events by joining parts with "." in a StringBuilder. The
 * shapes cover levels, int, string and map values, double amounts, ads and ad revenue, plus an
 * identity key that returns the name unchanged. AnalyticsEvent's constructors call levelKey,
 * intEventKey, stringEventKey, jsonEventKey and identityKey.
 */
package app.analytics2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import stats.AdEventType;
import stats.AdFormat;
import stats.ExecStatus;

public class EventKeys {

    /**
     * For levelId 5 the key is "5." followed by result.code.
     */
    public static String levelKey(int levelId, ExecStatus result) {
        return new StringBuilder().append(levelId).append(".")
                .append(result.code)
                .toString();
    }

    public static String levelKeyWithDuration(int levelId, ExecStatus result, long sec) {
        return new StringBuilder().append(levelId).append(".")
                .append(result.code).append(".")
                .append(sec)
                .toString();
    }

    /**
     * For example, ("coins", 10) gives "coins.10".
     */
    public static String intEventKey(String key, int value) {
        return new StringBuilder().append(key).append(".")
                .append(Integer.toString(value)).toString();
    }

    public static String stringEventKey(String key, String value) {
        return new StringBuilder().append(key).append(".")
                .append(value).toString();
    }

    /**
     * Double.toString always keeps a decimal point, so ("rev", "lvl", 3, 0.5) yields
     * "rev.lvl.3.0.5", and an amount of 2 appears as "2.0".
     */
    public static String doubleEventKey(String key, String refKey, int refValue, double amount) {
        return new StringBuilder().append(key).append(".")
                .append(refKey)
                .append(".")
                .append(Integer.toString(refValue))
                .append(".")
                .append(Double.toString(amount)).toString();
    }

    public static String doubleEventKeyWithExtras(String key,
                                                  String refKey,
                                                  int refValue,
                                                  double amount,
                                                  String aux,
                                                  String adFormat) {
        return new StringBuilder().append(key).append(".")
                .append(refKey)
                .append(".")
                .append(Integer.toString(refValue))
                .append(".")
                .append(Double.toString(amount))
                .toString();
    }

    /**
     * The map part comes from Map.toString, so the key text and entry order depend on the map
     * implementation passed in.
     */
    public static String jsonEventKey(String key, Map value) {
        return new StringBuilder().append(key).append(".")
                .append(value.toString()).toString();
    }

    public static String adRevenueKey(String mediator, JSONObject event, String auxRef) {
        try {
            // For "mopub" the third part is the event's "id" value; any other mediator uses
            // auxRef, so ("other", e, "u1") gives "ad_revenue.other.u1".
            if (mediator.equals("mopub")) {
                return new StringBuilder().append("ad_revenue").append(".")
                        .append(mediator).append(".")
                        .append(event.get("id").toString()).toString();
            } else {
                return new StringBuilder().append("ad_revenue").append(".")
                        .append(mediator).append(".")
                        .append(auxRef).toString();
            }
        } catch (JSONException e) {
            // If the event has no "id", JSONObject.get throws and the key falls back to auxRef.
            e.printStackTrace();
            return new StringBuilder().append("ad_revenue").append(".")
                    .append(mediator).append(".")
                    .append(auxRef).toString();
        }
    }

    // without ad parameter
    public static String adKey(AdFormat adFormat, AdEventType adStatus) {
        return new StringBuilder().append(adFormat.code)
                .append(".").
                append(adStatus.code).toString();
    }

    // with ad parameter
    public static String adKeyWithValue(AdFormat adFormat, AdEventType adStatus, AdEventParameter adInfo) {
        // The fourth part is AdEventParameter.toString, so every parameter field, adId included,
        // becomes part of the key.
        return new StringBuilder().append(adFormat.code)
                .append(".").
                append(adStatus.code)
                .append(".")
                .append(adInfo.toString()).toString();
    }

    public static String identityKey(String key) {
        return key;
    }
}
