package com.sysaren.linkme.lib.net;

/**
 * Stand-in for the host's network library (lib.net): the outcome of one request, success or the
 * throwable that ended it.
 */
public class BaseStatus {
    private final boolean successful;
    private final Throwable throwable;

    public BaseStatus(boolean successful, Throwable throwable) {
        this.successful = successful;
        this.throwable = throwable;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /** The failure, null on success. */
    public Throwable getThrowable() {
        return throwable;
    }
}
