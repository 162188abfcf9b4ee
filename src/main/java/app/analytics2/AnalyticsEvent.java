/*
 * Builds one analytics event from a name plus an int, a string, a map or nothing, or from a level
 * result. Each constructor sets an eventType, a valueType tag and a dot-joined key built by
 * EventKeys. toJson then picks a payload shape from eventType and the event name: session-duration
 * system event, crash system event, level event, or a generic key/value form. Every shape gets the
 * creation time added.
 */
package app.analytics2;

import app.identity.AppInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import stats.AdEventType;
import stats.AdFormat;
import stats.ExecStatus;

public class AnalyticsEvent {
    public String key;
    public String valueType;

    public int intValue = 0;
    public String stringValue;
    public String eventName;
    public Map<String, Object> jsonValue;

    // level type
    public int levelId;
    public ExecStatus result;
    public long duration;

    // ad type
    public AdFormat adSource;
    public AdEventType adStatus;
    public AdEventParameter adParameter;
    // endpoint
    public String endpoint;
    // event type 1 - system event, 2 - custom event, 3 - level event,
    public int eventType = -1;
    // event time
    public long timestamp;

    public AnalyticsEvent() {
        this.timestamp = System.currentTimeMillis();
    }

    public AnalyticsEvent(String eventName) {
        this.eventType = 2;
        this.valueType = "0";
        // A name-only event keeps the bare name as its key and carries the "ae/v2/event" endpoint.
        // Its valueType "0" matches none of toJson's value branches, so no event_value is sent.
        this.key = EventKeys.identityKey(eventName);
        this.endpoint = "ae/v2/event";
        this.eventName = eventName;
        this.timestamp = System.currentTimeMillis();
    }

    public AnalyticsEvent(String eventName, int intValue) {
        // Only this exact name makes an int event a system event (type 1). For example,
        // ("sys_event_duration", 42) gets the key "sys_event_duration.42" and serializes as
        // duration 42 plus the session id.
        if (eventName.equals("sys_event_duration")) {
            this.eventType = 1;
        } else {
            this.eventType = 2;
        }
        this.valueType = "int";
        this.key = EventKeys.intEventKey(eventName, intValue);
        this.eventName = eventName;
        this.intValue = intValue;
        this.timestamp = System.currentTimeMillis();
    }

    public AnalyticsEvent(String eventName, String stringValue) {
        this.eventType = 2;
        this.valueType = "string";
        this.key = EventKeys.stringEventKey(eventName, stringValue);
        this.eventName = eventName;
        this.stringValue = stringValue;
        this.timestamp = System.currentTimeMillis();
    }

    public AnalyticsEvent(String eventName, Map jsonValue) {
        if (eventName.equals("sys_event_crash")) {
            this.eventType = 1;
        } else {
            this.eventType = 2;
        }
        this.valueType = "json";
        this.key = EventKeys.jsonEventKey(eventName, jsonValue);
        this.eventName = eventName;
        this.jsonValue = jsonValue;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Level events get no valueType; the key is levelId and result.code joined by a dot.
     */
    public AnalyticsEvent(int levelId, ExecStatus result, long duration) {
        this.eventType = 3;
        this.key = EventKeys.levelKey(levelId, result);
        this.levelId = levelId;
        this.result = result;
        this.duration = duration;
        this.timestamp = System.currentTimeMillis();
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();

            if (eventType == 1 && eventName.equals("sys_event_duration")) {
                json.put("event_type", eventType);
                json.put("duration", intValue);
                json.put("session_id", AppInfo.sessionId);
            } else if (eventType == 1 && eventName.equals("sys_event_crash")) {
                json.put("event_type", eventType);
                // The crash branch needs jsonValue to hold non-null "error" and "error_stack"
                // entries, because toString is called on each lookup.
                json.put("error", jsonValue.get("error").toString());
                json.put("error_stack", jsonValue.get("error_stack").toString());
            } else if (eventType == 3) {
                json.put("event_type", eventType);
                json.put("level_id", levelId);
                json.put("status", result.code);
                // Duration is sent only for the finished outcomes FAIL and SUCCESS; any other
                // status leaves it out.
                if (result == ExecStatus.FAIL || result == ExecStatus.SUCCESS) {
                    json.put("duration", duration);
                }
            } else {
                if (!AppInfo.isEmpty(eventName)) {
                    json.put("event_key", eventName);
                }
                if (valueType == "int") {
                    json.put("event_value", Integer.toString(intValue));
                } else if (valueType == "string") {
                    json.put("event_value", stringValue);
                } else if (valueType == "json") {
                    json.put("event_value", new JSONObject(jsonValue));
                }
                if (this.eventType > -1) {
                    // AppInfo.valueTypeCode maps the value-type string to a code before it is
                    // sent.
                    json.put("event_value_type", AppInfo.valueTypeCode(valueType));
                    json.put("event_type", eventType);
                }
            }
            json.put("time", this.timestamp);

            return json;
        } catch (JSONException e) {
            e.printStackTrace();

            return new JSONObject();
        }
    }
}
