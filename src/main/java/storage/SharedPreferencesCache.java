/*
 * DataCache over one private SharedPreferences file, with every read and write passed straight
 * through to it.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import stats.SdkConstants;

/**
 * DataCache on the app's SharedPreferences file named SdkConstants.installPreferences.
 */
public class SharedPreferencesCache implements DataCache {

    public final SharedPreferences prefs;

    public SharedPreferencesCache(Context context) {
        // Each instance opens the same named file, and Android returns one shared
        // SharedPreferences object per name in a process, so separate instances see each other's
        // writes.
        this.prefs = context.getSharedPreferences(SdkConstants.installPreferences, Context.MODE_PRIVATE);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    @Override
    public void putInt(String key, int value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the value. Reading a key stored with another type throws ClassCastException.
        prefs.edit().putInt(key, value).apply();
    }

    @Override
    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    @Override
    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
