package com.sysaren.linkme.app.flow.ui.customer;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Resolves the audio service through the application context; all other services go to the wrapped context.
 */
public class AudioContextWrapper extends ContextWrapper {
    AudioContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context base) {
        return new AudioContextWrapper(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.AUDIO_SERVICE.equals(name)) {
            return getApplicationContext().getSystemService(name);
        } else {
            return super.getSystemService(name);
        }
    }
}
