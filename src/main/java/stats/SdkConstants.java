/*
 * Shared constants for the statistics SDK: server base URLs, request paths, preference key names,
 * result codes, value type labels and event names.
 */
package stats;

public class SdkConstants {
	public static final String hyrServerUrl = "http://hyr.statsvendor.example/";

    public static final String appsServerUrl = "http://apps.statsvendor.example/";

    public static final String playmateServerUrl = "http://a.gamevendor.example/";

    public static final String reportServerUrl = "http://report.statsvendor.example/";

    /**
     * Paths have no leading slash and the base URLs end in one, so joining them, e.g.
     * reportServerUrl + eventPath, gives a single separator.
     */
    public static final String loginPath = "as/login/v2";
	public static final String eventPath = "ae/v2/event";
	public static final String levelEventPath = "ae/glevel";
	public static final String adEventPath = "ae/ad";
	public static final String durationPath = "ae/duration";
	public static final String errorLogPath = "ae/elog";
	public static final String tag = "YzStatisticsSDK";
    public static final String serverInitKey = "yzServerInit";
	/**
	 * These keys name entries in local preferences and are not sent as request paths.
	 */
	public static final String firstLaunchTimeKey = "yzReporFirstLaunchTimeKey";
	public static final String appExitTimeKey = "yzReporAppExitTimeKey";
	public static final String sessionIdKey = "yzReporAppSessionIdKey";
	/**
	 * The same string as sessionIdKey, so both constants address one stored entry.
	 */
	public static final String sessionIdAltKey = "yzReporAppSessionIdKey";
	public static final String appRunTimeKey = "yzAppRunTime";
	public static final String oaidParameterKey = "yzOaidParameterKey";
	public static final String imeiParameterKey = "yzImeiParameterKey";
	public static final String installPreferences = "yzReporInstallPreferences";
    public static final String referenceIdKey = "YzReferenceId";
    public static final String localUuidKey = "YzAndroidLocalUUID";
	public static final String emptyString = "";
	/**
	 * Result codes: 1 for success, 0 for failure.
	 */
	public static final int successCode = 1;
	public static final int failCode = 0;
	public static final String zeroString = "0";
	/**
	 * Labels naming a value type: string, int or json.
	 */
	public static final String typeString = "string";
	public static final String typeInt = "int";
	public static final String typeJson = "json";
	/**
	 * Event names for ad and level events. The ObjValue variant is a separate name.
	 */
	public static final String adEventName = "eventAd";
	public static final String adEventWithObjValueName = "eventAdWithObjValue";
	public static final String levelEventName = "eventLevel";
	/**
	 * The key string is spelled exactly as it must be matched.
	 */
	public static final String sysKey = "sysytemKey";
	/**
	 * Reserved system event names for duration and crash reports.
	 */
	public static final String sysEventDurationName = "sys_event_duration";
	public static final String sysEventCrashName = "sys_event_crash";

	/**
	 * A base URL in the same form as those above, ending in a slash for path joining.
	 */
	public static final String hyaServerUrl = "http://hya.statsvendor.example/";

}
