/**
 * Stand-in for the host's shared widget bundle (lib.widget): the base fragment of the bundles'
 * tabs, keeping its Rx subscriptions until onDestroy.
 */
package com.sysaren.linkme.lib.widget.activity;

import android.app.Fragment;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BaseRxFragment extends Fragment {

    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    /** A null subscription is ignored. */
    protected void subscribe(Subscription subscription) {
        if (subscription != null) {
            mSubscriptions.add(subscription);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSubscriptions.unsubscribe();
    }
}
