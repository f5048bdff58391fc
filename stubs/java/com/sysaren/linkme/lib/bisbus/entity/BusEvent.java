package com.sysaren.linkme.lib.bisbus.entity;

import android.os.Bundle;

/**
 * Stand-in for the host's event bus library (lib.bisbus): one event, an id and optional extras.
 */
public class BusEvent {
    private final int id;
    private final Bundle extra;

    public BusEvent(int id, Bundle extra) {
        this.id = id;
        this.extra = extra;
    }

    public int getId() {
        return id;
    }

    /** The extras; may be null. */
    public Bundle getExtra() {
        return extra;
    }
}
