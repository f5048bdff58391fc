/** Stand-in for the host's VPN SDK bundle (lib.bisflow.utils.RSAUtils): random nonce strings for the VPN requests. */
package com.sysaren.linkme.lib.bisflow.utils;

/**
 * 随机串工具
 */
public final class RSAUtils {

    private RSAUtils() {
    }

    /** 指定长度的随机字母数字串（与 immutable 的同名工具相同） */
    public static String nonce(int length) {
        return com.sysaren.linkme.immutable.utils.RSAUtils.nonce(length);
    }
}
