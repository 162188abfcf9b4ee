/*
 * Tests of the SDK's start-up against StatsServer: a known app id logs in and loads its remote
 * config, an unknown one ends in failure, and empty arguments are refused before any request is
 * made. The callback records every answer in order, as a JSONObject on success and as a String on
 * failure. Every test begins from SdkTestSupport.reset().
 */
package app.analytics;

import static app.analytics.SdkTestSupport.app;
import static app.analytics.SdkTestSupport.await;
import static app.analytics.SdkTestSupport.awaitRequest;
import static app.analytics.SdkTestSupport.configure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.identity.AdParamUtil;
import app.identity.AppInfo;
import stats.SdkConstants;
import statsserver.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsConfigureTest {

    /**
     * Holds success and failure answers in the order they arrive, so a test can check both their
     * count and their kind.
     */
    final List<Object> answers = new ArrayList<>();
    final SdkConfigCallback callback = new SdkConfigCallback() {
        @Override
        public void onSuccess(JSONObject localAdConfig) {
            answers.add(localAdConfig);
        }

        @Override
        public void onFailure(String message) {
            answers.add(message);
        }
    };

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
    }

    @Test
    public void configureLogsInAndLoadsTheRemoteConfig() throws Exception {
        configure("demo-app");

        assertTrue(StatisticsCore.connectFlag.get());
        JSONObject login = awaitRequest("as/login/v2");
        // StatsServer maps each login's uuid to the uid it handed out; that uid must then be
        // stored under referenceIdKey and reported in the device info.
        int uid = StatsServer.uids.get(login.getString("uuid"));
        assertEquals(uid, StatisticsCore.getStorage().getInt(SdkConstants.referenceIdKey, -1));
        // answers is read on the next line, so once login has ended the callback is expected to
        // run during this call.
        StatisticsCore.notifySdkConfig(callback);
        // The two sides are compared as strings, with StatsServer's app_data parsed the same way
        // as the received config.
        assertEquals(new JSONObject(StatsServer.apps.getProperty("demo-app.app_data")).toString(),
                answers.get(0).toString());
        assertEquals("cdn.demo.example", StatisticsCore.getStringParam("ad_hosts"));
        assertEquals(2000, StatisticsCore.getConfigStore().getAdEventTime());
        assertTrue(StatisticsCore.getConfigStore().getSysConfig().getBoolean("is_level_event"));
        assertEquals(uid, StatisticsCore.getDeviceInfo().getInt("uid"));
    }

    @Test
    public void anUnknownAppEndsInFailure() {
        // The callback is registered while login may still be running; the wait then checks that
        // exactly one answer came.
        StatisticsConfigure.configure(app(), "unknown-app", "test");
        StatisticsCore.notifySdkConfig(callback);
        await(() -> StatisticsCore.initFinished);

        assertFalse(StatisticsCore.connectFlag.get());
        assertEquals(1, answers.size());
        assertTrue(answers.get(0) instanceof String);
        // -1 is the default passed to getInt, so no reference id was stored.
        assertEquals(-1, StatisticsCore.getStorage().getInt(SdkConstants.referenceIdKey, -1));
        assertFalse(StatisticsCore.hasParam("ad_switch"));
    }

    @Test
    public void preInitLogsInEarly() {
        AppInfo.configure(app(), "demo-app", "test");
        StatisticsCore.preInit();
        await(() -> StatisticsCore.getConfigStore().getLocalAdConfig() != null);
        assertEquals(0, StatisticsCore.getStorage().getInt(SdkConstants.serverInitKey, -1));
    }

    @Test
    public void configureRefusesAMissingContextOrEmptyIds() {
        // Each call lacks one required argument; all three must be refused before AppInfo is set
        // or any request is sent.
        StatisticsConfigure.configure(null, "demo-app", "test");
        StatisticsConfigure.configure(app(), "", "test");
        StatisticsConfigure.configure(app(), "demo-app", "");

        assertNull(AppInfo.appPkid);
        assertFalse(StatisticsCore.inited);
        assertTrue(StatsServer.received.isEmpty());
    }

    @Test
    public void aesRoundTripsAndRefusesEmptyInput() throws Exception {
        String sealed = AdParamUtil.encryptAes("{\"a\":1}");
        // The sealed text must not contain the plaintext key, and it must decrypt back to the same
        // string.
        assertFalse(sealed.contains("\"a\""));
        assertEquals("{\"a\":1}", AdParamUtil.decryptAes(sealed));
        assertNull(AdParamUtil.encryptAes(""));
        assertNull(AdParamUtil.decryptAes(""));
    }
}
