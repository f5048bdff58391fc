package com.sysaren.linkme.app.flow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;

/**
 * 应用安装/卸载广播：安装发事件10，卸载发事件11，包名放在 extra 里.
 * An update sends REMOVED and ADDED (both marked replacing) and then REPLACED; only its ADDED is
 * passed on, so the app is checked again but never moved to the uninstalled list.
 */
public class AppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The package name is read from the data URI, so a broadcast without one has nothing to
        // pass on and is dropped.
        if (intent == null || intent.getData() == null) {
            return;
        }
        // For a "package:" URI the scheme-specific part is the bare package name.
        String pkgName = intent.getData().getSchemeSpecificPart();
        Bundle bundle = new Bundle();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            bundle.putString("app_already_install_id", pkgName);
            // ADDED is sent whether or not EXTRA_REPLACING is set, so an update also raises event
            // 10.
            ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(10, bundle));
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            bundle.putString("app_already_uninstall_id", pkgName);
            ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(11, bundle));
        }
    }
}
