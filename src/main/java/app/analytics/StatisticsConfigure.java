/*
 * Static entry points that start the statistics library. init attaches the context once and starts
 * StatisticsCore. configure checks context, appId and channel, and logs and returns on the first
 * one missing. It then configures AppInfo, EventManager and StatisticsCore in that order.
 */
package app.analytics;

import android.content.Context;

import app.identity.AnalyticsLogger;
import app.identity.AppInfo;

import org.json.JSONObject;

public class StatisticsConfigure {

	public static String TAG = "YzStatisticsConfigure";
	public static boolean initialized = false;

	/**
	 * @param context
	 */
	public static void init(Context context){
		// The flag only guards attaching the context; StatisticsCore.init still runs on every call
		// and keeps its own repeat check.
		if(!initialized){
			initialized = true;
			AppInfo.attachContext(context);
		}
		StatisticsCore.init();
	}

	/**
	 * used for initialize stats lib.
	 * @param context
	 * @param appId
	 * @param channelId
	 */
	public static void configure(Context context,String appId,String channelId){
		// The warning does not stop configuration, and configure never sets the flag, so it
		// appears only after init has run.
		if(initialized){
			AnalyticsLogger.logWarn(TAG, " has inited !!!");
		}

		if(context==null){
			AnalyticsLogger.logError(TAG, "context is null !!!");
			return;
		}

		if(AppInfo.isEmpty(appId)){
			AnalyticsLogger.logError(TAG, "appId is null !!!");
			return;
		}

		if(AppInfo.isEmpty(channelId)){
			AnalyticsLogger.logError(TAG, "channel is null !!!");
			return;
		}

		AppInfo.configure(context, appId, channelId);
		EventManager.initialize(context);
		StatisticsCore.init();
		
	}

	public static JSONObject extraParams;

	//for overseas
	public static void configureOverseas(Context context,
			String appId, String channelId, boolean overseaAreas){

		// Set before configure so the request tasks in StatisticsCore, which read AppInfo.overseas
		// to pick their host, see it.
		AppInfo.overseas=overseaAreas;
		configure(context, appId, channelId);
		
	}


}
