/** Stand-in for the host's shared storage library (lib.storage): a named preference store. */
package com.sysaren.linkme.lib.storage;

/**
 * 键值存储
 */
public interface ISharedPreference {

    void put(String key, boolean value);

    void put(String key, String value);

    void put(String key, float value);

    void put(String key, int value);

    void put(String key, long value);

    boolean get(String key, boolean defValue);

    String get(String key, String defValue);

    float get(String key, float defValue);

    int get(String key, int defValue);

    long get(String key, long defValue);

    void remove(String key);

    void clear();
}
