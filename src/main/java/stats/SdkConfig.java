/*
 * Holds SDK settings backed by a DataCache. init parses a server JSON string into initConfig, and
 * applyConfig copies the known sys_data fields into the cache and merges the decrypted app_data
 * into localAdConfig. The getters read the cache and fall back to the field defaults until a
 * server value is stored. applyConfig reads its values from initConfig, not from its argument, so
 * init has to run first.
 */
package stats;

import storage.DataCache;
import app.identity.AdParamUtil;
import app.identity.AnalyticsLogger;
import app.identity.AppInfo;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfig {

	public String tag = "SDKConfig";
	public DataCache prefs;
	public JSONObject initConfig=null;
	public JSONObject sysConfig=null;
	public JSONObject localAdConfig=null;
	public boolean adEventEnabled=true;
	public boolean levelEventEnabled = true;
	public boolean customEventEnabled=true;
	public boolean heartBeatEnabled = true;
	/**
	 * These defaults apply only while the cache holds no entry for the matching key.
	 */
	public int sessionContinueSeconds = 30;
	public int adEventTime=3000;
	public boolean debugLog=false;

	public SdkConfig(DataCache prefs) {
		this.prefs = prefs;
	}

	public int getAdEventTime() {
		return prefs.getInt(PrefKeys.adEventTimeKey, adEventTime);
	}

	public boolean isDebugLog() {
		return prefs.getBoolean(PrefKeys.debugLogKey, debugLog);
	}

	public boolean isAdEvent() {
		return prefs.getBoolean(PrefKeys.isAdEventKey, adEventEnabled);
	}

	public boolean isCustomEvent() {
		return prefs.getBoolean(PrefKeys.isCustomEventKey, customEventEnabled);
	}

	public boolean isHeartBeatEvent() {
		return prefs.getBoolean(PrefKeys.isHeartBeatEventKey, heartBeatEnabled);
	}

	public boolean isLevelEvent() {
		return prefs.getBoolean(PrefKeys.isLevelEventKey, levelEventEnabled);
	}

	public long getSessionContinueSeconds() {
		// The int default is widened to long, because applyConfig stores this value with putLong.
		return prefs.getLong(PrefKeys.sessionContinueSecondsKey, sessionContinueSeconds);
	}

	public JSONObject getSysConfig() {
		// Once parsed, the result is kept, so a later sys_data written by applyConfig is not
		// reflected here.
		if(sysConfig != null) return sysConfig;

		try {
			String config = prefs.getString(PrefKeys.sysDataKey,"");
			// An absent, empty or unparsable value falls through to the debug log and null, and
			// the next call tries again.
			if(!AppInfo.isEmpty(config)) {
				sysConfig = new JSONObject(config);
				return sysConfig;
			}
		}catch (JSONException e){
			//ignore
		}
		AnalyticsLogger.logDebug(tag,"获取系统配置失败");
		return null;
	}

	public JSONObject getLocalAdConfig() {
		// This is in memory only: mergeLocalAdConfig never writes app_data back to the cache.
		if(localAdConfig != null) return localAdConfig;
		try {
			String config = prefs.getString(PrefKeys.appDataKey,"");
			if(!AppInfo.isEmpty(config)) {
				localAdConfig = new JSONObject(config);
				return localAdConfig;
			}
		}catch (JSONException e){
			//ignore
		}
		// Returns null without logging, unlike getSysConfig.
		return null;
	}

	public final void applyConfig(JSONObject config) {
		if (config == null) return;

		try {

			if (config.has(PrefKeys.appDataKey)) {
				// The app_data string is decrypted before it is merged.
				mergeLocalAdConfig(AdParamUtil.decryptAes(initConfig.getString(PrefKeys.appDataKey)));
			}

			// Without sys_data, nothing past the app_data merge runs.
			if (!config.has(PrefKeys.sysDataKey)) return;

			JSONObject obj = initConfig.getJSONObject(PrefKeys.sysDataKey);

			// Only keys that are present get written, so absent keys keep the values stored
			// earlier.
			if (obj.has(PrefKeys.isAdEventKey)) {
				prefs.putBoolean(PrefKeys.isAdEventKey, obj.getBoolean(PrefKeys.isAdEventKey));
			}

			if (obj.has(PrefKeys.isCustomEventKey)) {
				prefs.putBoolean(PrefKeys.isCustomEventKey, obj.getBoolean(PrefKeys.isCustomEventKey));
			}

			if (obj.has(PrefKeys.isHeartBeatEventKey)) {
				prefs.putBoolean(PrefKeys.isHeartBeatEventKey, obj.getBoolean(PrefKeys.isHeartBeatEventKey));
			}

			if (obj.has(PrefKeys.sessionContinueSecondsKey)) {
				prefs.putLong(PrefKeys.sessionContinueSecondsKey, obj.getLong(PrefKeys.sessionContinueSecondsKey));
			}

			if (obj.has(PrefKeys.debugLogKey)) {
				prefs.putBoolean(PrefKeys.debugLogKey, obj.getBoolean(PrefKeys.debugLogKey));
			}

			if (obj.has(PrefKeys.isLevelEventKey)) {
				prefs.putBoolean(PrefKeys.isLevelEventKey, obj.getBoolean(PrefKeys.isLevelEventKey));
			}

			if (obj.has(PrefKeys.adEventTimeKey)) {
				prefs.putInt(PrefKeys.adEventTimeKey, obj.getInt(PrefKeys.adEventTimeKey));
			}

			// Stored as a string for getSysConfig to parse later.
			prefs.putString(PrefKeys.sysDataKey, obj.toString());


		}catch(JSONException e){
			e.printStackTrace();
		}catch ( Exception e) {
			e.printStackTrace();
		}
	}

	public void init(String config){
		AnalyticsLogger.logDebug(tag,"初始化服务器配置！");
		try {
			initConfig = new JSONObject(config);
			// If parsing fails, applyConfig is skipped and initConfig keeps its earlier value.
			applyConfig(initConfig);
		}catch (JSONException e){
			AnalyticsLogger.logDebug(tag,"初始化SDK配置失败");
		}
	}

	public void mergeLocalAdConfig(String config){
		try {
			JSONObject adConfig = new JSONObject(config);
			// When a config exists, only keys with non-empty values replace entries. An exception
			// partway through leaves the keys already merged in place.
			if(localAdConfig != null) {
				Iterator<String> keys = adConfig.keys();
				while(keys.hasNext()) {
					String key = keys.next();
					if(!AppInfo.isEmpty(adConfig.getString(key))) {
						localAdConfig.put(key, adConfig.get(key));
					}
				}
				AnalyticsLogger.logDebug(tag,"覆盖用户本地广告配置");
			}else {
				// The first merge takes the object whole, including empty values.
				localAdConfig = adConfig;
				AnalyticsLogger.logDebug(tag,"保存用户本地广告配置");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
