/*
 * Plain carrier for the inputs of one analytics or ad event. Each constructor fills only the
 * fields of its kind and stamps valueType, so a consumer can tell which fields are meaningful. The
 * getters return the fields unchanged.
 */
package app.analytics2;

import java.util.Map;

import stats.AdEventType;
import stats.AdFormat;
import stats.ExecStatus;

/**
 * Holds event inputs. valueType records which kind was built: "int", "string", "json",
 * "eventLevel", "eventAd", "eventAdWithObjValue", or "0" for a name-only event.
 */
public class EventBuilder {
    // analytics event
    public String name;
    public int level;
    public ExecStatus result;
    public Map jsonValue;
    public String stringValue;
    /**
     * These defaults apply when the chosen constructor does not set the field: intValue stays 0,
     * and the name-only constructor keeps valueType "0".
     */
    public int intValue = 0;
    public long duration;
    public String valueType = "0";
    // ad event
    public AdFormat adSource;
    public AdEventType adStatus;
    public AdEventParameter adParameter;

    public EventBuilder(String name) {
        this.name = name;
    }

    public AdEventParameter getAdParameter() {
        return adParameter;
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

    public long getDuration() {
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

    public Map getJsonValue() {
        return jsonValue;
    }

    public String getValueType() {
        return valueType;
    }

    public String getStringValue() {
        return stringValue;
    }

    public EventBuilder(String name, int intValue) {
        this.valueType = "int";
        this.name = name;
        this.intValue = intValue;
    }

    /**
     * Lets the caller choose valueType instead of the fixed "int"; the name and int fields are set
     * the same way.
     */
    public EventBuilder(String name, String valueType, int intValue) {
        this.valueType = valueType;
        this.name = name;
        this.intValue = intValue;
    }

    public EventBuilder(String name, String stringValue) {
        this.valueType = "string";
        this.name = name;
        this.stringValue = stringValue;
    }

    public EventBuilder(String name, Map jsonValue) {
        this.valueType = "json";
        this.name = name;
        this.jsonValue = jsonValue;
    }

    /**
     * Uses the same valueType as the three-argument level constructor but leaves duration at 0, so
     * only that value tells the two apart.
     */
    public EventBuilder(int level, ExecStatus result) {
        this.valueType = "eventLevel";
        this.level = level;
        this.result = result;
    }

    public EventBuilder(int level, ExecStatus result, long duration) {
        this.valueType = "eventLevel";
        this.level = level;
        this.result = result;
        this.duration = duration;
    }

    public EventBuilder(AdFormat adSource, AdEventType adStatus) {
        this.valueType = "eventAd";
        this.adSource = adSource;
        this.adStatus = adStatus;
    }

    /**
     * The parameter variant gets its own valueType, "eventAdWithObjValue", distinct from
     * "eventAd", which tells a consumer that adParameter is set.
     */
    public EventBuilder(AdFormat adSource, AdEventType adStatus, AdEventParameter adParameter) {
        this.valueType = "eventAdWithObjValue";
        this.adSource = adSource;
        this.adStatus = adStatus;
        this.adParameter = adParameter;
    }
}
