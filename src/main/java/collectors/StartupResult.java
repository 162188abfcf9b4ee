/*
 * Holds the oaid, its limit-ad-tracking flag and the imei, which fetch reads once from the
 * requesters, and adds them to a request's parameters.
 */
package collectors;

import android.content.Context;

import java.util.Map;

import app.identity.AppInfo;
import app.identity.ImeiRequester;
import app.identity.OaidRequester;
import params.ParamCollector;

/**
 * The device ids that the startup found: the oaid with its limit-ad-tracking flag, and the imei.
 */
public class StartupResult implements ParamCollector {

    public final String oaid;
    public final boolean limitAdTracking;
    public final String imei;

    public StartupResult(String oaid, boolean limitAdTracking, String imei) {
        this.oaid = oaid;
        this.limitAdTracking = limitAdTracking;
        this.imei = imei;
    }

    /**
     * Any exception from the requesters propagates to the caller, and no partial result is built.
     */
    public static StartupResult fetch(Context context) throws Exception {
        OaidRequester oaidRequester = new OaidRequester(context);
        ImeiRequester imeiRequester = new ImeiRequester(context);
        return new StartupResult(oaidRequester.getOaid(), oaidRequester.isLimitAdTracking(),
                imeiRequester.getImei());
    }

    @Override
    public void collect(Map<String, Object> params) {
        if (!AppInfo.isEmpty(oaid)) {
            params.put("oaid", oaid);
        }
        // The flag is always added, while an empty or null oaid or imei is left out.
        params.put("limit_ad_tracking", limitAdTracking);
        if (!AppInfo.isEmpty(imei)) {
            params.put("imei", imei);
        }
    }
}
