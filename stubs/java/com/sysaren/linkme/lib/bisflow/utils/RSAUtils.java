/** Stand-in for the host's VPN SDK bundle (lib.bisflow.utils.RSAUtils): random nonce strings for the VPN requests. */
package com.sysaren.linkme.lib.bisflow.utils;

import java.security.SecureRandom;

/**
 * 随机串工具
 */
public final class RSAUtils {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private RSAUtils() {
    }

    /** 指定长度的随机字母数字串 */
    public static String nonce(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
