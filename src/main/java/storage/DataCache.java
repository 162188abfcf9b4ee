/*
 * Typed key-value storage: each getter returns its default when the key has no value, and
 * SharedPreferencesCache backs it with SharedPreferences.
 */
package storage;

/**
 * Key-value storage for the SDK's settings and cached events.
 */
public interface DataCache {

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    boolean getBoolean(String key, boolean defaultValue);

    String getString(String key, String defaultValue);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putBoolean(String key, boolean value);

    void putString(String key, String value);
}
