/** Stand-in for the host's shared storage library (lib.storage): ISharedPreference backed by android SharedPreferences. */
package com.sysaren.linkme.lib.storage;

import android.content.SharedPreferences;

/**
 * 基于 SharedPreferences 的键值存储
 */
class SharedPreference implements ISharedPreference {
    private final SharedPreferences prefs;

    SharedPreference(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public void put(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    @Override
    public void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    @Override
    public void put(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    @Override
    public boolean get(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    @Override
    public String get(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    @Override
    public float get(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    @Override
    public int get(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    @Override
    public long get(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    @Override
    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    @Override
    public void clear() {
        prefs.edit().clear().apply();
    }
}
