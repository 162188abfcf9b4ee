/*
 * Ad and ad-id request events, each with a numeric code.
 */
package stats;

public enum AdEventType {
	REQUEST(0),
	REQUEST_SUCCESS(1),
	REQUEST_FAIL(2),
	SHOW_SUCCESS(3),
	SHOW_FAIL(4),
	CLICK(5),
	REWARD_SUCCESS(6),
	REWARD_FAIL(7),
	AD_ID_REQUEST(10),
	AD_ID_REQUEST_SUCCESS(11),
	AD_ID_REQUEST_FAIL(12);

	public int code;
	
	AdEventType(int code) {
		this.code = code;
	}

	/**
	 * A linear scan. Codes 8, 9 and any other code not listed return null.
	 */
	public static AdEventType fromCode(int code) {
		for (AdEventType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return null;
	}
}
