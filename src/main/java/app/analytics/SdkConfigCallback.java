/*
 * Callback for the remote config request, with one method for the parsed answer and one for the
 * failure message.
 */
package app.analytics;

import org.json.JSONObject;

/**
 * Receives the remote config once the server's answer is in, or why it is not.
 */
public interface SdkConfigCallback {

	void onSuccess(JSONObject localAdConfig);

	void onFailure(String message);
}
