/**
 * Stand-in for the host's shared widget bundle (lib.widget): the base activity of the bundles.
 * Runs initComp/initData/initListener once the content view is set, keeps the Rx subscriptions
 * until onDestroy, shows a loading dialog on request, and hands out Resources that also know the
 * widget bundle's own string 0x5A040000 ("取消"), as the host merges the bundles' resources.
 */
package com.sysaren.linkme.lib.widget.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BasicActivity extends Activity {

    public Handler handler = new Handler(Looper.getMainLooper());

    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    private ProgressDialog mLoadingBar;
    private boolean mInitialized;
    private Resources mBaseResources;
    private Resources mResources;
    private Context mAppContext;

    protected void initComp() {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onContentViewSet();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onContentViewSet();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onContentViewSet();
    }

    private void onContentViewSet() {
        if (!mInitialized) {
            mInitialized = true;
            initComp();
            initData();
            initListener();
        }
    }

    /** A null subscription is ignored. */
    protected void subscribe(Subscription subscription) {
        if (subscription != null) {
            mSubscriptions.add(subscription);
        }
    }

    public void displayLoadingBar() {
        if (mLoadingBar == null) {
            mLoadingBar = new ProgressDialog(this);
            mLoadingBar.setIndeterminate(true);
            mLoadingBar.setMessage("加载中...");
        }
        if (!mLoadingBar.isShowing()) {
            mLoadingBar.show();
        }
    }

    public void hideLoadingBar() {
        if (mLoadingBar != null && mLoadingBar.isShowing()) {
            mLoadingBar.dismiss();
        }
    }

    @Override
    public Resources getResources() {
        Resources base = super.getResources();
        if (mResources == null || mBaseResources != base) {
            mBaseResources = base;
            mResources = new HostResources(base);
        }
        return mResources;
    }

    /** The application context with the same merged resources. */
    @Override
    public Context getApplicationContext() {
        if (mAppContext == null) {
            final Context app = super.getApplicationContext();
            final Resources resources = new HostResources(app.getResources());
            mAppContext = new ContextWrapper(app) {
                @Override
                public Resources getResources() {
                    return resources;
                }
            };
        }
        return mAppContext;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSubscriptions.unsubscribe();
    }

    /** The bundle's resources plus the widget bundle's strings. */
    private static class HostResources extends Resources {
        /** The widget bundle's cancel label (its package id 0x5A). */
        private static final int WIDGET_CANCEL = 0x5A040000;

        /** Shares the base's implementation and class loader, so all else answers as the base does. */
        HostResources(Resources base) {
            super(base.getClassLoader());
            setImpl(base.getImpl());
        }

        @Override
        public CharSequence getText(int id) throws NotFoundException {
            return id == WIDGET_CANCEL ? "取消" : super.getText(id);
        }

        @Override
        public String getString(int id) throws NotFoundException {
            return id == WIDGET_CANCEL ? "取消" : super.getString(id);
        }
    }
}
