/*
 * Holds the library's shared static state and drives its start-up and server handshake. init
 * builds the parameter collectors, a SharedPreferences-backed cache and the config store, and
 * wires them into EventManager, CrashHandler, AppUseDurationManager and a lifecycle tracker. It
 * then runs StatisticsStartup on a background thread under startupLock and calls connect.
 * ConnectTask posts every collected parameter, stores the returned uid and, on success, starts
 * EventManager's timers and uploads queued events. preInit is a lighter early request sending only
 * session and device parameters. The remaining methods read remote config values with fixed
 * defaults.
 */
package app.analytics;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import app.identity.AnalyticsLogger;
import app.identity.AppInfo;
import app.identity.StatisticsStartup;
import app.identity.StatsConnection;

import storage.DataCache;
import storage.SharedPreferencesCache;

import stats.SdkConfig;
import stats.SdkConstants;

import collectors.DeviceCollector;
import collectors.DeviceParams;
import collectors.SessionParams;
import collectors.StartupResult;

import params.ParamCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsCore {
	public static Context context;
	/**
	 * Outcome of the last ConnectTask, written under its own monitor in onPostExecute.
	 */
	public static final AtomicBoolean connectFlag = new AtomicBoolean(false);
	/**
	 * Set only by init. preInit checks it but never sets it, so each preInit call made before init
	 * starts another PreInitTask.
	 */
	public static boolean inited = false;
	/**
	 * Becomes true once the first ConnectTask finishes, whether it succeeds or not.
	 * notifySdkConfig then reports failure instead of keeping a callback waiting.
	 */
	public static boolean initFinished = false;

	public static String TAG = "e";

	public static String sdkVersion = "2.1.1";

	/**
	 * Non-null while a connect request is pending; connect drops calls until onPostExecute clears
	 * it.
	 */
	public static AsyncTask connectTask = null;

	/**
	 * whether the activity lifecycle callbacks are registered
	 */
	public static boolean activityCallbacksRegistered = false;

	/**
	 * startup lock
	 */
	public static Object startupLock;

	/**
	 * startup manager
	 */
	public static StatisticsStartup startupManager;

	/**
	 * param collectors
	 */
	public static List<ParamCollector> collectors;

	/**
	 * SDK config store
	 */
	public static SdkConfig configStore;

	/**
	 * SDK config callback
	 */
	public static SdkConfigCallback sdkConfigCallback;

	/**
	 * storage interface
	 */
	public static DataCache storage;

	/**
	 * server config flag
	 */
	public static int serverInitState = 0;

	public static void preInit() {

		if (!inited) {
			AnalyticsLogger.logError(TAG, "PreInit!!");
			// Requires AppInfo.appContext to be set already, which StatisticsConfigure.init does.
			context= AppInfo.appContext.getApplicationContext();

			// Objects built here are reused by init, whose null checks skip rebuilding collectors,
			// storage and the config store.
			collectors= createCollectors(context);

			storage = new SharedPreferencesCache(context);
			configStore = new SdkConfig(storage);

			if (!activityCallbacksRegistered) {
				registerActivityCallbacks(context);
			}

			(new PreInitTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * initialize the StatisticsCore
	 */
	public static void init(){
		AnalyticsLogger.logWarn(TAG, " init !!!");
		if (inited) {
			AnalyticsLogger.logWarn(TAG, "has inited !!!");
			return;
		}
		
		// Returning before inited is set lets a later call retry once a context has been attached.
		if(AppInfo.appContext==null){
			AnalyticsLogger.logError(TAG, "YzStatisticsConfigure init erro , context is Null !!");
			return ;
		}
		context=AppInfo.appContext;
		inited = true;

		// Created here only, so getStartupLock returns null before init and any synchronized block
		// on it would throw.
		startupLock = new Object();

		if (collectors == null) {
			collectors =createCollectors(context);
		}

		if (storage == null) {
			storage = new SharedPreferencesCache(context);
		}
		if (configStore == null) {
			configStore = new SdkConfig(storage);
		}

		EventManager.initialize(context);
		EventManager.setConfig(configStore);
		CrashHandler.getInstance().init(context);
		// Storage must exist before AppUseDurationManager and the lifecycle tracker receive it,
		// which is why it is built above.
		AppUseDurationManager.getInstance().init(storage);

		if (!activityCallbacksRegistered) {
			registerActivityCallbacks(context);
		}

		// Runs last because its callback appends to collectors, which must already exist.
		startStartup();
	}

	/**
	 * used on SDK user debug.
	 */
	public static void setDebugMode(boolean isDebug) {
		AnalyticsLogger.logEnabled = isDebug;
	}

	public static int setServerInitState(int val) {
		serverInitState = val;
		return serverInitState;
	}

	public static Object getStartupLock() {
		return startupLock;
	}

	public static StatisticsStartup getStartupManager() {
		return startupManager;
	}

	public static boolean isReady() {
		return isStartupDone();
	}

	public static SdkConfig getConfigStore() {
		return configStore;
	}

	public static SdkConfigCallback getSdkConfigCallback() {
		return sdkConfigCallback;
	}

	public static SdkConfigCallback setSdkConfigCallback(SdkConfigCallback val) {
		StatisticsCore.sdkConfigCallback = val;
		return sdkConfigCallback;
	}

	/**
	 * @return DataCache
	 */
	public static DataCache getStorage() {
		return StatisticsCore.storage;
	}

	/**
	 * @return Context
	 */
	public static Context getContext() {
		return StatisticsCore.context;
	}

	/**
	 * 注册Activity生命周期管理
	 * @param ctx
     */
	public static void registerActivityCallbacks(Context ctx) {
		// The flag is set first so that init and preInit never register a second tracker.
		activityCallbacksRegistered = true;
		AnalyticsLogger.logError(TAG, "registerActivityLifecycleCallbacks , context="+ctx);
		AppInfo.getApplication()
				.registerActivityLifecycleCallbacks(
						new ActivityLifecycleTracker(storage));
	}

	/**
	 * 是否启动结束
	 * @return
     */
	public static boolean isStartupDone() {
		if (startupManager == null) {
			return false;
		}
		// False until startStartup has created the manager, then mirrors its completion flag.
		return startupManager.getComplete().get();
	}

	/**
	 * initialize StatisticsStartup
	 */
	public static void startStartup() {
		// The startup manager gets its own cache instance rather than the shared storage field.
		startupManager = new StatisticsStartup(context, new SharedPreferencesCache(context));

		startupManager.callback = new StatisticsStartup.AdIdCallback() {
			@Override
			public void onAdIdReady(StartupResult adIdResult) {
				AnalyticsLogger.logDebug("YzStatisticsStartup", "Startup completed");
				// A non-null result becomes one more collector, so later getAllParams calls
				// include its values. Locking the list matches fillAllParams, which iterates it
				// under the same monitor.
				if (adIdResult != null) {
					synchronized (getCollectors()) {
						getCollectors().add(adIdResult);
					}
				}
			}
		};

		AppInfo.runAsync(new Runnable() {
			@Override
			public void run() {
				// Startup and the connect call both happen while this lock is held. ConnectTask's
				// request also synchronizes on it, so the request is sent only after start()
				// returns and this block exits.
				synchronized (getStartupLock()) {
					getStartupManager().start();
					AnalyticsLogger.logDebug(TAG, "Releasing startup lock");
					connect();
				}
			}
		});
	}

	/**
	 * connect
	 */
	public static void connect() {
		AnalyticsLogger.logDebug(TAG, "Connecting...");
		// A new task starts only when EventManager.checkEventInterval returns false for "connect"
		// and no task is pending. Any other call is logged and dropped.
		if (!EventManager.checkEventInterval("connect") && connectTask == null) {
			connectTask = (new ConnectTask())
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			AnalyticsLogger.logDebug(TAG, "Dropping duplicate connect call");
		}
	}

	/**
	 * collector list
	 */
	public static List getCollectors() {
		return StatisticsCore.collectors;
	}
	
	/**
	 * The order is device params, device collector, then session params. createBaseCollectors
	 * builds the same list without DeviceParams.
	 */
	public static List<ParamCollector> createCollectors(Context ctx) {
		List<ParamCollector> collectors = new ArrayList<ParamCollector>();
		collectors.add(new DeviceParams(ctx));
		collectors.add(new DeviceCollector(ctx));
		SessionParams cookie = new SessionParams(new SharedPreferencesCache(ctx), ctx);
		collectors.add(cookie);
		return collectors;
	}
	
	public static List<ParamCollector> createBaseCollectors(Context ctx) {
		List<ParamCollector> collectors = new ArrayList<ParamCollector>();
		collectors.add(new DeviceCollector(ctx));
		SessionParams cookie = new SessionParams(new SharedPreferencesCache(ctx), ctx);
		collectors.add(cookie);
		return collectors;
	}

	public static class PreInitTask extends AsyncTask<Void, Void, Boolean> {

		public Map<String, Object> params;

		@Override
		public Boolean doInBackground(Void... voids) {

			boolean ok = true;

			AnalyticsLogger.logDebug(TAG, "Again connect task");

			try {
				// The header is the Basic scheme followed by the URL-safe, unwrapped Base64 of
				// AppInfo.appPkid's bytes in the platform default charset.
				String encoding = "Basic "
						+ Base64.encodeToString(AppInfo.appPkid.getBytes(), Base64.URL_SAFE
								| Base64.NO_WRAP);

				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", encoding);

				params = new HashMap<String, Object>();

				List<ParamCollector> boostrapCollectors = new ArrayList<ParamCollector>();

				boostrapCollectors.add(new SessionParams(getStorage(), getContext()));
				boostrapCollectors.add(new DeviceParams(getContext()));

				for (ParamCollector collector : boostrapCollectors) {
					collector.collect(params);
				}

				// The stored init value is sent only when a value of 0 or more exists; the -1
				// default stands for none stored.
				if (StatisticsCore.getStorage().getInt(SdkConstants.serverInitKey, -1) > -1) {
					params.put("init", StatisticsCore.getStorage().getInt(SdkConstants.serverInitKey, -1));
				}
				params.put("login_type", 0);

				// Host choice: the overseas flag wins. Otherwise two specific channel names select
				// a third host, and any other channel, or none, keeps the first.
				String url = "https://apps.statsvendor.example/as/login/v2";
				if (AppInfo.overseas) {
					url = "https://a.gamevendor.example/as/login/v2";
				} else {
					if (!AppInfo.isEmpty(AppInfo.channel)
							&& (AppInfo.channel.equals("huaweihy")
							|| AppInfo.channel.equals("googleplay"))) {
						url = "https://hya.statsvendor.example/as/login/v2";
					}
				}

				String result = (new StatsConnection()).postForResult(url, params, headers);
				AnalyticsLogger.logDebug(TAG, "PreInit result >>>" + result);

				JSONObject init_obj = null;
				try {
					// A null or non-JSON reply throws here, and the task returns false.
					init_obj = new JSONObject(result);
					if (init_obj.has("code")) {
						// success
						AppInfo.serverCode = init_obj.getInt("code");

						// on server config
						if (init_obj.has("app_data")) {
							StatisticsCore.setServerInitState(1);
						}

						// Only code 0 stores 0 under serverInitKey, loads the reply into the
						// config store and notifies a waiting callback. Any reply that has a code,
						// even a nonzero one, still returns true.
						if (AppInfo.serverCode == 0) {
							StatisticsCore.getStorage().putInt(SdkConstants.serverInitKey, 0);
							// on notify ready
							StatisticsCore.getConfigStore().init(result);
							if (StatisticsCore.getSdkConfigCallback() != null) {
								StatisticsCore.notifySdkConfig(StatisticsCore.getSdkConfigCallback());
							}
						}

						return true;
					} else {
						return false;
					}
				} catch (Exception e) {
					return false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				// on request error,
				ok = false;
			}
			return ok;
		}

		@Override
		public void onPostExecute(Boolean success) {
			AnalyticsLogger.logDebug(TAG,
					("preInit onPostExecute " + (success ? "success" : "fail")));
		}
	}

	public static class ConnectTask extends AsyncTask<Void, Void, Boolean> {

		public Map<String, Object> params;

		@Override
		public Boolean doInBackground(Void... voids) {

			boolean ok = true;

			AnalyticsLogger.logDebug(TAG, "Starting connect task");

			try {
				String encoding = "Basic "
						+ Base64.encodeToString(AppInfo.appPkid.getBytes(), Base64.URL_SAFE
								| Base64.NO_WRAP);

				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", encoding);

				AnalyticsLogger.logDebug(TAG, "Ready to connect - lock available? " + isReady());

				// Blocks until the startup runnable in startStartup leaves its synchronized block.
				synchronized (getStartupLock()) {
					AnalyticsLogger.logDebug(TAG, "Acquired startup lock, sending connect.");

					// Snapshot of every collector, including any StartupResult the startup
					// callback added.
					params = getAllParams();

					String url = "https://apps.statsvendor.example/as/login/v2";
					if (AppInfo.overseas) {
						url = "https://a.gamevendor.example/as/login/v2";
					} else {
						if (!AppInfo.isEmpty(AppInfo.channel)
								&& (AppInfo.channel.equals("huaweihy")
								|| AppInfo.channel.equals("googleplay"))) {
							url = "https://hya.statsvendor.example/as/login/v2";
						}
					}

					String result = (new StatsConnection()).postForResult(url, params, headers);
					if (result != null) {
						AnalyticsLogger.logDebug(TAG, "get user result >>>" + result);
						JSONObject jsonResult = new JSONObject(result);

						// The reply is loaded as config here only when AppInfo.serverCode is -1,
						// so a different code recorded by PreInitTask skips this step.
						if (AppInfo.serverCode == -1) {
							StatisticsCore.getConfigStore().init(result);
							if (StatisticsCore.getSdkConfigCallback() != null) {
								StatisticsCore
										.notifySdkConfig(StatisticsCore.getSdkConfigCallback());
							}
						}

						if (jsonResult.has("code")) {
							int code = jsonResult.getInt("code");
							// Success needs code 0 and data.uid. A reply of
							// {"code":0,"data":{"uid":42}} stores 42 under referenceIdKey and
							// returns true, while {"code":0} alone returns false.
							if (code == 0) {
								if (jsonResult.has("data")
										&& jsonResult.getJSONObject("data").has("uid")) {
									StatisticsCore.getStorage().putInt(
											SdkConstants.referenceIdKey,
											jsonResult.getJSONObject("data").getInt("uid"));
									return true;
								} else {
									return false;
								}
							} else {
								return false;
							}
						} else {
							return false;
						}
					} else {
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ok = false;
			}
			return ok;
		}

		@Override
		public void onPostExecute(Boolean success) {
			AnalyticsLogger.logDebug(TAG, "Init onPostExecute success=" + success);

			// Clearing the task lets the next connect call start a new request.
			connectTask = null;
			initFinished = true;

			synchronized (StatisticsCore.connectFlag) {
				StatisticsCore.connectFlag.set(success);
			}

			if (success) {
				EventManager.startCustomEventTimer();
				EventManager.startAdEventTimer();
				EventManager.uploadPendingEvents();
			} else {
				// On failure a waiting config callback is told once and then cleared, so it cannot
				// fire again.
				if (StatisticsCore.getSdkConfigCallback() != null) {
					StatisticsCore.getSdkConfigCallback().onFailure(
							"服务器请求失败");
					StatisticsCore.setSdkConfigCallback(null);
				}
			}
		}
	}

	public static void notifySdkConfig(SdkConfigCallback callback) {
		AnalyticsLogger.logDebug(TAG, "getSDKConfig");
		sdkConfigCallback = callback;

		// With local config loaded, the callback gets it right away and is cleared. Without it,
		// the callback fails only after a connect attempt has finished; before that it stays
		// stored for PreInitTask or ConnectTask to deliver.
		if (sdkConfigCallback != null && getConfigStore() != null
				&& getConfigStore().getLocalAdConfig() != null) {
			sdkConfigCallback.onSuccess(getConfigStore()
					.getLocalAdConfig());
			sdkConfigCallback = null;
		} else {
			if (initFinished && sdkConfigCallback != null) {
				// failure, delivered once
				sdkConfigCallback.onFailure("SDK初始化失败！");
				sdkConfigCallback = null;
			}
		}
	}

	public static void fillLocalParams(Map<String, Object> params) {
		List<ParamCollector> boostrapCollectors = new ArrayList<ParamCollector>();
		// Only session parameters, read through a fresh cache over the stored context.
		boostrapCollectors.add(new SessionParams(new SharedPreferencesCache(context), context));
		for (ParamCollector collector : boostrapCollectors) {
			collector.collect(params);
		}
	}

	public static Map<String, Object> fillParamsSafely(Map<String, Object> params) {
		try {
			// Any collector exception is printed and swallowed, and the map is returned with
			// whatever was filled before the failure.
			fillLocalParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static Map<String, Object> fillAllParamsSafely(Map<String, Object> params) {
		try {
			fillAllParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	public static void fillAllParams(Map<String, Object> params) {
		// Locks the shared list so the startup callback cannot add a collector during iteration.
		// Collectors must already be built by init or preInit.
		synchronized (collectors) {
			for (ParamCollector collector : collectors) {
				collector.collect(params);
			}
		}
	}

	/**
	 * get all params
	 */
	public static JSONObject getDeviceInfo() {
		AnalyticsLogger.logDebug(TAG, "getDeviceInfo");

		JSONObject result = new JSONObject();
		try {
			// On any failure the result stays an empty JSON object.
			Map<String, Object> param = getAllParams();
			result = new JSONObject(param);
		} catch (Exception e1) {
		}

		return result;
	}

	public static Map<String, Object> getDefaultParams() {
		Map<String, Object> params = new HashMap();

		return fillParamsSafely(params);

	}

	/**
	 * get all params
	 */
	public static Map<String, Object> getAllParams() {
		Map<String, Object> params = new HashMap();

		return fillAllParamsSafely(params);
	}

	/**
	 * remote config param by key
	 */
	public static boolean isParamNull(final String key) {
		// No loaded config reads as false, the same as an absent key.
		if (getConfigStore() != null && getConfigStore().getLocalAdConfig() != null) {
			return getConfigStore().getLocalAdConfig().isNull(key);
		}
		return false;
	}

	/**
	 * remote config param by key
	 */
	public static boolean hasParam(final String key) {
		if (getConfigStore() != null && getConfigStore().getLocalAdConfig() != null) {
			return getConfigStore().getLocalAdConfig().has(key);
		}
		return false;
	}

	/**
	 * remote config param by key
	 */
	public static boolean getBooleanParam(String key) {
		try {
			if (hasParam(key)) {
				return getConfigStore().getLocalAdConfig().getBoolean(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * remote config param by key
	 */
	public static int getIntParam(String key) {
		try {
			if (hasParam(key)) {
				// -1 comes back for an absent key, missing config or a value that cannot be read
				// as int, so it cannot be told apart from a stored -1.
				return getConfigStore().getLocalAdConfig().getInt(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * remote config param by key
	 */
	public static String getStringParam(String key) {
		try {
			if (hasParam(key)) {
				// An absent key, missing config or a read that throws all give an empty string.
				return getConfigStore().getLocalAdConfig().getString(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * remote config param by key
	 */
	public static JSONArray getJsonArrayParam(String key) {
		JSONArray result = null;
		try {
			if (hasParam(key)) {
				// JSONArray
				result = getConfigStore().getLocalAdConfig().optJSONArray(key);
				if (result == null) {
					// String
					String hostStr = getConfigStore().getLocalAdConfig().getString(key);
					if (hostStr != null) {
						result = (new JSONArray()).put(hostStr);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * remote config param by key
	 */
	public static Object getObjectParam(String key) {
		Object result = null;
		try {
			if (hasParam(key)) {
				// Returns null when the key is absent or no config is loaded.
				return getConfigStore().getLocalAdConfig().get(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
