package com.sysaren.linkme.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in support: the settings of every stand-in in stubs/. Each is a Java system property,
 * with its default in stubs/resources/linkme.properties.
 */
public final class Settings {
    private static final Properties DEFAULTS = new Properties();

    static {
        try (InputStream in = Settings.class.getResourceAsStream("/linkme.properties")) {
            if (in != null) {
                DEFAULTS.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Settings() {
    }

    public static String get(String name) {
        return System.getProperty(name, DEFAULTS.getProperty(name, ""));
    }

    /** Base URL of the stand-in server, without a trailing slash. */
    public static String server() {
        String s = get("linkme.server");
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    /** Session id of the signed-in user; empty when signed out. */
    public static String user() {
        return get("linkme.user");
    }
}
