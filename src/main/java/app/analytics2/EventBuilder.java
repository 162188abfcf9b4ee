package app.analytics2;

import java.util.Map;

import stats.AdEventType;
import stats.AdFormat;
import stats.ExecStatus;

/**
 * Holds event inputs. adParameter records which kind was built: "int", "string", "json",
 * "eventLevel", "eventAd", "eventAdWithObjValue", or "0" for a name-only event.
 */
public class EventBuilder {
    // analytics event
    public String name;
    public int level;
    public ExecStatus result;
    public Map jsonValue;
    public String stringValue;
    public int intValue = 0;
    public long duration;
    /**
     * The "0" default remains only for the name-only constructor.
     */
    public String adParameter = "0";
    // ad event
    public AdFormat adSource;
    public AdEventType adStatus;
    public AdEventParameter adParameter2;

    public EventBuilder(String name) {
        this.name = name;
    }

    public AdEventParameter getAdParameter() {
        return adParameter2;
    }

    public AdEventType getAdStatus() {
        return adStatus;
    }

    public AdFormat getAdSource() {
        return adSource;
    }

    public int getIntValue() {
        return intValue;
    }

    public long getJsonValue() {
        return duration;
    }

    public int getLevel() {
        return level;
    }

    public ExecStatus getResult() {
        return result;
    }

    public String getName() {
        return name;
    }

    public Map getJsonValue2() {
        return jsonValue;
    }

    /**
     * Returns the kind tag set by the constructor.
     */
    public String getValueType() {
        return adParameter;
    }

    public String getStringValue() {
        return stringValue;
    }

    public EventBuilder(String name, int intValue) {
        this.adParameter = "int";
        this.name = name;
        this.intValue = intValue;
    }

    /**
     * The caller supplies the kind tag directly, and it is stored as given.
     */
    public EventBuilder(String name, String adStatus, int intValue) {
        this.adParameter = adStatus;
        this.name = name;
        this.intValue = intValue;
    }

    public EventBuilder(String name, String stringValue) {
        this.adParameter = "string";
        this.name = name;
        this.stringValue = stringValue;
    }

    public EventBuilder(String name, Map jsonValue) {
        this.adParameter = "json";
        this.name = name;
        this.jsonValue = jsonValue;
    }

    /**
     * duration stays 0 here. Only the three-argument level constructor sets it.
     */
    public EventBuilder(int level, ExecStatus result) {
        this.adParameter = "eventLevel";
        this.level = level;
        this.result = result;
    }

    public EventBuilder(int level, ExecStatus result, long duration) {
        this.adParameter = "eventLevel";
        this.level = level;
        this.result = result;
        this.duration = duration;
    }

    public EventBuilder(AdFormat fromAdFormat, AdEventType eventType) {
        this.adParameter = "eventAd";
        this.adSource = fromAdFormat;
        this.adStatus = eventType;
    }

    public EventBuilder(AdFormat fromAdFormat, AdEventType eventType, AdEventParameter adParameter2) {
        this.adParameter = "eventAdWithObjValue";
        this.adSource = fromAdFormat;
        this.adStatus = eventType;
        this.adParameter2 = adParameter2;
    }
}
