/*
 * Adds the session's parameters: the uid a login stored and the current session id. It also adds a
 * device uuid and a first launch time, both created on the first collect and kept in the cache, so
 * later starts report the same values.
 */
package collectors;

import android.content.Context;

import java.util.Map;
import java.util.UUID;

import app.identity.AppInfo;
import params.ParamCollector;
import stats.SdkConstants;
import storage.DataCache;

/**
 * The session's parameters: the uid a login gave, the session id, a local device id created once
 * and the first launch time, the last two kept in the DataCache.
 */
public class SessionParams implements ParamCollector {

    public final DataCache cache;
    public final Context context;

    public SessionParams(DataCache cache, Context context) {
        this.cache = cache;
        this.context = context;
    }

    @Override
    public void collect(Map<String, Object> params) {
        int uid = cache.getInt(SdkConstants.referenceIdKey, -1);
        // -1 marks that no uid is stored, as before the first login answer; the key is then left
        // out.
        if (uid != -1) {
            params.put("uid", uid);
        }
        params.put("session_id", AppInfo.sessionId);

        String uuid = cache.getString(SdkConstants.localUuidKey, null);
        if (AppInfo.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            cache.putString(SdkConstants.localUuidKey, uuid);
        }
        params.put("uuid", uuid);

        long firstLaunchTime = cache.getLong(SdkConstants.firstLaunchTimeKey, 0);
        // 0 means not yet recorded; the first collect stores the current time.
        if (firstLaunchTime == 0) {
            firstLaunchTime = System.currentTimeMillis();
            cache.putLong(SdkConstants.firstLaunchTimeKey, firstLaunchTime);
        }
        params.put("first_launch_time", firstLaunchTime);
    }
}
