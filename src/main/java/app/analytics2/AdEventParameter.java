/*
 * Carries optional ad details (id, numeric code, message and tag), filled through one of several
 * constructors or the setters. It renders them as JSON for AdEvent and as text that
 * EventKeys.adKeyWithValue puts into ad keys.
 */
package app.analytics2;

import android.text.TextUtils;

import org.json.JSONObject;

public class AdEventParameter {

    public String msg;
    public String adId;
    public String tag;
    /**
     * Zero means "no code": constructors without a code leave it at 0, and toJson then omits it.
     */
    public int code;

    public AdEventParameter(String adId, int code, String msg, String tag) {
        this.adId = adId;
        this.code = code;
        this.msg = msg;
        this.tag = tag;
    }

    public AdEventParameter(String adId, String msg) {
        this.adId = adId;
        this.msg = msg;
    }

    public AdEventParameter(String adId, int code, String msg) {
        this.adId = adId;
        this.code = code;
        this.msg = msg;
    }

    public AdEventParameter(String adId, int code) {
        this.adId = adId;
        this.code = code;
    }

    public AdEventParameter(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public AdEventParameter(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getTag() {
        return tag;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Only set values are written: code when it is non-zero, and msg and tag when
     * TextUtils.isEmpty is false (not null and not ""). For example, new AdEventParameter(7,
     * "timeout") gives {"code":7,"msg":"timeout"}; adId is never written here.
     */
    public JSONObject toJson() {
        JSONObject adValue = new JSONObject();
        try {
            if (code != 0) {
                adValue.put("code", code);
            }
            if (!TextUtils.isEmpty(msg)) {
                adValue.put("msg", msg);
            }
            if (!TextUtils.isEmpty(tag)) {
                adValue.put("tag", tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adValue;
    }

    /**
     * EventKeys.adKeyWithValue appends this text to ad keys, so changing its format or field order
     * changes those keys.
     */
    @Override
    public String toString() {
        return "AdEventParameter{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", tag='" + tag + '\'' +
                ", adId='" + adId + '\'' +
                '}';
    }
}
