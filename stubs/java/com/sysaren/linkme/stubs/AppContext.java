package com.sysaren.linkme.stubs;

import android.content.Context;

/**
 * Stand-in support: the host application's context for stand-ins that are given none (sign-in,
 * location). Read from the framework's hidden ActivityThread.currentApplication().
 */
public final class AppContext {

    private AppContext() {
    }

    /** The running application, or null when there is none yet. */
    public static Context get() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
