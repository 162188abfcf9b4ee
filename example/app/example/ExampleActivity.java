/*
 * A sample screen that configures the statistics SDK when it is created, registers a callback for
 * the remote config and queues a few custom, level and ad events, which the SDK later sends in
 * batches.
 */
package app.example;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONObject;

import app.analytics.EventManager;
import app.analytics.SdkConfigCallback;
import app.analytics.StatisticsConfigure;
import app.analytics.StatisticsCore;
import app.analytics2.AdEventParameter;
import stats.AdEventType;
import stats.AdFormat;
import stats.ExecStatus;

/**
 * An app's screen that uses the statistics SDK: it configures the SDK, asks for the remote config
 * and reports a few events.
 */
public class ExampleActivity extends Activity {

    /**
     * Holds the config JSONObject on success or the failure message String, which is why it is
     * typed Object; ExampleLauncher prints it once the SDK has settled.
     */
    public static Object remoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsConfigure.configure(this, "demo-app", "example");
        StatisticsCore.notifySdkConfig(new SdkConfigCallback() {
            @Override
            public void onSuccess(JSONObject localAdConfig) {
                remoteConfig = localAdConfig;
            }

            @Override
            public void onFailure(String message) {
                remoteConfig = message;
            }
        });

        EventManager.queueNamedEvent("open_main");
        EventManager.queueIntEvent("coins", 120);
        // START comes before SUCCESS for level 1 because the SUCCESS report carries a duration
        // measured from the START one, and the START report carries none.
        EventManager.queueLevelEvent(1, ExecStatus.START);
        EventManager.queueLevelEvent(1, ExecStatus.SUCCESS);
        EventManager.queueAdEvent(AdFormat.BANNER, AdEventType.SHOW_SUCCESS);
        EventManager.queueAdEventWithParam(AdFormat.REWARD_VIDEO, AdEventType.REWARD_SUCCESS,
                new AdEventParameter("reward-1", 0, "granted"));
    }
}
