package com.sysaren.linkme.lib.secure;

import com.sysaren.linkme.stubs.Settings;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the host's security library (lib.secure): a request signature, the lower-case hex
 * HmacSHA256 of the values joined with "&" (null as ""), keyed with the settings' secret + ":" +
 * the key type's name. The stand-in server checks it the same way.
 */
public interface ILibSecureContract {

    String getSignature(SingleKeyType type, String... values);

    enum SingleKeyType {
        APP_NEW,
        SDK_BILLING
    }

    class Factory {
        private static final ILibSecureContract INSTANCE = new ILibSecureContract() {
            @Override
            public String getSignature(SingleKeyType type, String... values) {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < values.length; i++) {
                    if (i > 0) {
                        text.append('&');
                    }
                    text.append(values[i] == null ? "" : values[i]);
                }
                try {
                    Mac mac = Mac.getInstance("HmacSHA256");
                    String key = Settings.get("linkme.secret") + ":" + type.name();
                    mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                    StringBuilder hex = new StringBuilder();
                    for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                        hex.append(String.format("%02x", b));
                    }
                    return hex.toString();
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            }
        };

        public static ILibSecureContract getSingleInstance() {
            return INSTANCE;
        }
    }
}
