/** Stand-in for the host's immutable base library (immutable.Environment): the server environment, read from the setting linkme.env. */
package com.sysaren.linkme.immutable;

import com.sysaren.linkme.stubs.Settings;

/**
 * 服务端环境：生产或测试
 */
public enum Environment {
    PRD,
    STG;

    /** "stg" gives STG; anything else is PRD. Read on every call. */
    public static Environment getEnvironment() {
        return "stg".equals(Settings.get("linkme.env")) ? STG : PRD;
    }
}
