/*
 * Robolectric tests that the login request carries the device, app and session parameters and
 * keeps its device uuid across starts. They also test how the oaid and imei are obtained from
 * vendor helpers and from the cache.
 */
package app.analytics;

import static app.analytics.SdkTestSupport.app;
import static app.analytics.SdkTestSupport.awaitRequest;
import static app.analytics.SdkTestSupport.configure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.identity.AppInfo;
import app.identity.HuaweiOaidHelper;
import app.identity.ImeiRequester;
import app.identity.MsaOaidRequester;
import app.identity.OaidRequester;
import stats.SdkConstants;
import statsserver.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdsTest {

    @Before
    public void setUp() throws Exception {
        // Clears SDK state before each test; within a test, a reset keeps the saved preferences,
        // which the second start in the first test relies on.
        SdkTestSupport.reset();
    }

    @Test
    public void loginCarriesDeviceAppAndSessionParamsAndASecondStartKeepsTheDevice() throws Exception {
        configure("demo-app");
        JSONObject first = awaitRequest("as/login/v2");
        for (String key : new String[] {"package_name", "sdk_version", "device_model", "os_version",
                "brand", "screen_width", "language", "first_launch_time"}) {
            assertTrue(key, first.has(key));
        }
        assertEquals("demo-app", first.getString("app_id"));
        assertEquals("test", first.getString("channel"));
        assertEquals(AppInfo.sessionId, first.getString("session_id"));
        assertEquals(MdidSdkHelper.OAID, first.getString("oaid"));
        // The first login has no stored uid, so the key is absent.
        assertFalse(first.has("uid"));

        SdkTestSupport.reset();
        configure("demo-app");
        // The second login reuses the cached uuid and first launch time, and sends the uid the
        // server assigned to that uuid in its first answer.
        JSONObject second = awaitRequest("as/login/v2");
        assertEquals(first.getString("uuid"), second.getString("uuid"));
        assertEquals(first.getLong("first_launch_time"), second.getLong("first_launch_time"));
        assertEquals((int) StatsServer.uids.get(first.getString("uuid")), second.getInt("uid"));
    }

    @Test
    public void oaidComesFromMsaOnceAndThenFromTheCache() throws Exception {
        AppInfo.attachContext(app());
        // The first fetch goes to the MSA helper and saves its oaid to the install preferences.
        assertEquals(MdidSdkHelper.OAID, new OaidRequester(app()).getOaid());
        assertEquals(MdidSdkHelper.OAID, app().getSharedPreferences(SdkConstants.installPreferences, 0)
                .getString(SdkConstants.oaidParameterKey, null));

        AppInfo.saveOaid("cached-oaid");
        // A cached oaid is returned instead of asking the helper again.
        assertEquals("cached-oaid", new OaidRequester(app()).getOaid());

        MsaOaidRequester refused = new MsaOaidRequester(app()) {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                throw new IllegalStateException("no service");
            }
        };
        // When the helper's proxy call throws, fetchOaid returns null rather than failing.
        assertNull(refused.fetchOaid(10));
    }

    @Test
    public void huaweiHelperReadsTheIdAndFlagAndRetriesOnlyIoFailures() throws Exception {
        Object adInfo = HuaweiOaidHelper.retrieveOaid(app(), 3);
        assertEquals(AdvertisingIdClient.OAID, HuaweiOaidHelper.getOaid(adInfo));
        assertFalse(HuaweiOaidHelper.getLimitAdTracking(adInfo));
        // A retry count of 0 yields null.
        assertNull(HuaweiOaidHelper.retrieveOaid(app(), 0));
        // Only an IOException cause counts as an I/O failure worth retrying.
        assertTrue(HuaweiOaidHelper.isIoFailure(new InvocationTargetException(new IOException())));
        assertFalse(HuaweiOaidHelper.isIoFailure(new InvocationTargetException(new IllegalStateException())));
    }

    @Test
    public void imeiIsRefusedOnAndroid10AndLaterUnlessOneIsCached() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Granting the permission is not enough, and no imei is read here.
        assertNull(new ImeiRequester(app()).getImei());

        AppInfo.saveImei("cached-imei");
        // A saved imei is returned regardless.
        assertEquals("cached-imei", new ImeiRequester(app()).getImei());
    }
}
