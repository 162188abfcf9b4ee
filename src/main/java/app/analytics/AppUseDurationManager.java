/*
 * Keeps one shared tracker of app use time and stores a running total in seconds in a DataCache
 * under SdkConstants.appRunTimeKey. init must supply the cache before saveDuration or
 * accumulateDuration run, because both read it directly. setStartTime marks the moment that
 * saveDuration later measures from.
 */
package app.analytics;

import app.identity.AnalyticsLogger;

import stats.SdkConstants;

import storage.DataCache;

/**
 * AppUseDuration Manager
 */
public class AppUseDurationManager {
    public String TAG = "YzAppUseDurationManager";
    public static AppUseDurationManager instance ;
    public long totalDuration = 0;
    public DataCache storage = null;
    public long startTime = 0;
    public long resumeTime = 0;

    public static synchronized AppUseDurationManager getInstance() {
        if (null == instance) {
            instance = new AppUseDurationManager();
        }
        return instance;
    }

    public void init(DataCache storage){
        AnalyticsLogger.logDebug(TAG, "[init]");
        this.storage = storage;
    }

    public void setStartTime(long start){
        AnalyticsLogger.logDebug(TAG, "app activeTime :"+start);
        this.startTime = start;
    }

    public void saveDuration(){
    	
        long end = System.currentTimeMillis();
        AnalyticsLogger.logDebug(TAG, "saveAppUseDuration :"+startTime+":"+end+":"+ (end-startTime));

        long savedRunTime = storage.getLong(SdkConstants.appRunTimeKey, 0);
        // Integer division drops the remainder: a start of 10,000 ms and an end of 75,500 ms give
        // 65 seconds, which is added to the stored total.
        long appRunTime=(end- startTime)/1000;//in seconds
        long totalUsedDuration = savedRunTime + appRunTime ;

        try {
            AnalyticsLogger.logDebug(TAG, "usedDuration :"+savedRunTime+":"+appRunTime+":"+appRunTime/1000);
            AnalyticsLogger.logDebug(TAG, "totalUsedDuration :"+totalUsedDuration);
            storage.putLong(SdkConstants.appRunTimeKey,totalUsedDuration);
            // The event carries the new running total narrowed to int, and any exception from the
            // put or the queue is swallowed.
            EventManager.queueIntEvent("sys_event_duration",(int)totalUsedDuration);
        } catch (Exception e) {
        	
        }
    }

    public void accumulateDuration(long activeTime){
        // Reloads the stored total on each call, so totalDuration is the stored value plus only
        // the latest activeTime, and nothing is written back.
        totalDuration = storage.getLong(SdkConstants.appRunTimeKey, 0);
        AnalyticsLogger.logDebug(TAG, "duration :"+activeTime);
        totalDuration += activeTime;
        AnalyticsLogger.logDebug(TAG, "total duration:" + totalDuration/1000);
    }

	public void setResumeTime(long resumeTime) {
		this.resumeTime = resumeTime;
	}
}
