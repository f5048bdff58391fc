package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import rx.Observable;
import rx.functions.Func0;

/**
 * Stand-in for the RxPermissions library (not served by Maven Central): asks the activity for
 * the permissions and emits whether all of them are granted.
 */
public class RxPermissions {
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Emits true at once when all are granted; otherwise requests them and emits the check after. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                if (!granted(permissions)) {
                    activity.requestPermissions(permissions, REQUEST_CODE);
                }
                // Emits without awaiting the user's answer, unlike RxPermissions, which waits for
                // it.
                return Observable.just(granted(permissions));
            }
        });
    }

    private boolean granted(String... permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
