/*
 * Adds a login's identifying parameters: the app id and channel from AppInfo, so configure must
 * have run first. It also adds the package name and version name from the package manager, the SDK
 * version, and Build's model and release.
 */
package collectors;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Map;

import app.analytics.StatisticsCore;
import app.identity.AppInfo;
import params.ParamCollector;

/**
 * What identifies the app and the device in a login: app id, channel, package, app version, SDK
 * version, device model and Android version.
 */
public class DeviceParams implements ParamCollector {

    public final Context context;

    public DeviceParams(Context context) {
        this.context = context;
    }

    @Override
    public void collect(Map<String, Object> params) {
        params.put("app_id", AppInfo.appPkid);
        params.put("channel", AppInfo.channel);
        params.put("package_name", context.getPackageName());
        try {
            params.put("app_version", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("sdk_version", StatisticsCore.sdkVersion);
        params.put("device_model", Build.MODEL);
        params.put("os_version", Build.VERSION.RELEASE);
    }
}
