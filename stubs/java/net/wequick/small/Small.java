package net.wequick.small;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the host's bundle router (Small): opens a URI with a VIEW intent.
 */
public final class Small {

    private Small() {
    }

    /** Starts a VIEW intent for the URI; false when no activity takes it. */
    public static boolean openUri(String uri, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
