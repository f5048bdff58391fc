/** Stand-in for the host's shared storage library (lib.storage): the keys of the fixed cache. */
package com.sysaren.linkme.lib.storage.entity;

/**
 * 固定缓存键
 */
public enum CacheKey {
    AppInfo,
    BlackListAppInfo
}
