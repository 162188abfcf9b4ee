/*
 * Counts started activities to tell when the app enters and leaves the foreground; only the 0-to-1
 * and 1-to-0 transitions act. On entering, it restarts the use timer and starts a new session when
 * the stored exit time is older than the config's session continue time. On leaving, it saves use
 * time, runs the exit reporting and caches queued events. It then stores the exit time that the
 * next entry compares against.
 */
package app.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.identity.AnalyticsLogger;
import app.identity.AppInfo;

import stats.SdkConfig;
import stats.SdkConstants;

import storage.DataCache;

/**
 * Follows the app between foreground and background: the first activity started starts the use
 * time (and a new session after a long absence); the last one stopped saves the use time, sends
 * the batches and caches the pending events.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

	public static String TAG = "YzActivityLifecycleTracker";
	public DataCache storage;
	public int startedActivities = 0;

	public ActivityLifecycleTracker(DataCache storage) {
		this.storage = storage;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (startedActivities++ > 0) {
			return;
		}
		long now = System.currentTimeMillis();
		AppUseDurationManager.getInstance().setStartTime(now);
		long exitTime = storage.getLong(SdkConstants.appExitTimeKey, 0);
		SdkConfig config = StatisticsCore.getConfigStore();
		// Skipped when no exit time was stored yet or no config is loaded. Example: with 30
		// continue seconds, an exit 60000 ms ago gives 60000 > 30000, so a new session id is made.
		if (exitTime > 0 && config != null && now - exitTime > config.getSessionContinueSeconds() * 1000) {
			AnalyticsLogger.logDebug(TAG, "新的会话");
			AppInfo.startSession();
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// The zero check keeps the count from going negative on a stop without a matching start.
		if (startedActivities == 0 || --startedActivities > 0) {
			return;
		}
		AppUseDurationManager.getInstance().saveDuration();
		EventManager.onAppExit();
		EventManager.saveEventsToCache();
		storage.putLong(SdkConstants.appExitTimeKey, System.currentTimeMillis());
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
