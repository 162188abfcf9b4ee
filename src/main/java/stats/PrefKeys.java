/*
 * Key names under which SdkConfig stores settings in its DataCache. The same strings serve as the
 * field names it reads from the server's JSON.
 */
package stats;

public class PrefKeys {
    //system key
    public static String sysDataKey = "sys_data";
    //用户本地广告配置
    public static String appDataKey = "app_data";

    public static String isCustomEventKey =  "is_custom_event";

    public static String isAdEventKey = "is_ad_event";

    public static String isLevelEventKey = "is_level_event";

    public static String isHeartBeatEventKey = "is_heart_beat_event";

    public static String adEventTimeKey = "ad_event_time";

    public static String sessionContinueSecondsKey = "session_continue_seconds";

    public static String debugLogKey = "debug_log";

}
