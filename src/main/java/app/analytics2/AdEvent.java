/*
 * Records one ad lifecycle event (format, status and an optional parameter) stamped with its
 * creation time in milliseconds. toJson turns it into a JSON object, taking ad_type and ad_status
 * from the enums' code fields.
 */
package app.analytics2;

import app.identity.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

import stats.AdEventType;
import stats.AdFormat;

public class AdEvent {
    // ad type
    public AdFormat adType;
    public AdEventType adStatus;
    public AdEventParameter adInfo;
    /**
     * Every constructor overwrites this with System.currentTimeMillis(), so the 0L initializer
     * never survives construction.
     */
    public Long timestamp = 0L;

    public AdEvent() {
        this.timestamp = System.currentTimeMillis();
    }

    public AdEvent(AdFormat adType, AdEventType adStatus) {
        this.adStatus = adStatus;
        this.adType = adType;
        timestamp = System.currentTimeMillis();
    }

    public AdEvent(AdFormat adType, AdEventType adStatus, AdEventParameter adInfo) {
        this.adStatus = adStatus;
        this.adType = adType;
        this.adInfo = adInfo;
        timestamp = System.currentTimeMillis();
    }

    public JSONObject toJson() {
        try {
            JSONObject adValue = new JSONObject();
            adValue.put("ad_type", adType.code);
            adValue.put("ad_status", adStatus.code);
            if (adInfo != null) {

                // ad_id is written at the top level, apart from ad_info, because
                // AdEventParameter.toJson leaves the id out; it is added only when AppInfo.isEmpty
                // reports the id as not empty.
                if (!AppInfo.isEmpty(adInfo.getAdId())) {
                    adValue.put("ad_id", adInfo.getAdId());
                }
                adValue.put("ad_info", adInfo.toJson());
            }

            adValue.put("time", timestamp);

            return adValue;
        } catch (JSONException e) {
            // On a JSON error the caller gets an empty object instead of an exception.
            e.printStackTrace();

            return new JSONObject();
        }
    }
}
