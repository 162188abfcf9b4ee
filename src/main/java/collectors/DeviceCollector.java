/*
 * Adds the device brand, the display size in pixels from the context's resources and the default
 * locale's language tag to a request's parameters.
 */
package collectors;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.Map;

import params.ParamCollector;

/**
 * The device facts that the full parameter set adds to DeviceParams: brand, screen size and
 * language.
 */
public class DeviceCollector implements ParamCollector {

    public final Context context;

    public DeviceCollector(Context context) {
        this.context = context;
    }

    @Override
    public void collect(Map<String, Object> params) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        params.put("brand", Build.BRAND);
        params.put("screen_width", metrics.widthPixels);
        params.put("screen_height", metrics.heightPixels);
        // toLanguageTag gives a BCP 47 tag such as "en-US".
        params.put("language", Locale.getDefault().toLanguageTag());
    }
}
