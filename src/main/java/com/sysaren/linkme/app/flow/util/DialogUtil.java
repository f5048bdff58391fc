/*
 * Builds and shows the app's prompt dialogs, either as in-window SpecialDialog popups or as
 * AlertDialogActivity launches whose text travels in intent extras, and runs the manual upgrade
 * check. showVersionTooLow chains into the upgrade flow: its positive button calls
 * checkAppUpgradeManual with a null last argument, and if that reply has versionType -1 it hands
 * over to checkUpgrade. checkUpgrade repeats the check with a fixed string argument and shows
 * UpgradeView only when versionType is not -1. Every SpecialDialog helper turns off outside-touch
 * cancelling, so the user must press a button.
 */
package com.sysaren.linkme.app.flow.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.sysaren.linkme.app.flow.ui.customer.AlertDialogActivity;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.upgrade.IUpgradeContract;
import com.sysaren.linkme.lib.upgrade.UpdateHostMgr;
import com.sysaren.linkme.lib.upgrade.UpgradeView;
import com.sysaren.linkme.lib.upgrade.trans.UpTransNode;
import com.sysaren.linkme.lib.widget.SpecialDialog;
import com.sysaren.linkme.lib.widget.ToastUtil;

/**
 * Holds no state; every member is static and each call builds a fresh dialog or intent.
 */
public class DialogUtil {

    /**
     * Returns without showing anything when the activity is null or finishing, because a dialog
     * cannot attach to a window that is gone.
     */
    public static void showVersionTooLow(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final SpecialDialog dialog = new SpecialDialog(activity);
        dialog.setMessage("您的应用版本过低，请升级到最新版本后进行使用");
        dialog.setPositiveButton("立即升级");
        dialog.setNegativeButton("残忍拒绝");
        dialog.setTitle("升级提示");
        dialog.setCanceledOnTouchOutside(false);
        // The listener is shared by both buttons, so the button index decides the action.
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only the positive button starts the check; any other index falls through and
                // does nothing here.
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    // 用户同意升级, 跳转升级
                    IUpgradeContract.Factory.getSingleInstance().checkAppUpgradeManual(activity, new UpdateHostMgr.UpgradeListener() {
                        @Override
                        public void onUpgrade(UpdateHostMgr.VersionNode versionNode, UpTransNode upTransNode) {
                            // A failed check shows a network-error toast and stops, so no upgrade
                            // view appears.
                            if (!versionNode.success) {
                                ToastUtil.toast(activity, "网络异常");
                                return;
                            }
                            // versionType -1 from this first check passes control to checkUpgrade
                            // for a second check; any other type shows UpgradeView at once with
                            // both nodes.
                            if (versionNode.versionType == -1) {
                                checkUpgrade(activity);
                            } else {
                                new UpgradeView(activity).show(versionNode, upTransNode);
                            }
                        }
                    }, null);
                }
            }
        });
        // The dialog was just built, so isShowing is false here; show() is wrapped so a failure is
        // logged instead of thrown to the caller.
        if (!dialog.isShowing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                Lg.e("vpnVersionLowNotify err", e);
            }
        }
    }

    /**
     * Shows an untitled message with a single acknowledge button and no click listener, so
     * pressing it only closes the dialog.
     */
    public static void showMessage(Activity activity, String message) {
        SpecialDialog dialog = new SpecialDialog(activity);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog.setMessage(message);
        dialog.showOneButton(true);
        dialog.setNoTitle();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveButton("知道了");
        if (!dialog.isShowing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                Lg.e("dialog err", e);
            }
        }
    }

    /**
     * Works like showMessage but also sets the given title.
     */
    public static void showTitledMessage(Activity activity, String title, String message) {
        SpecialDialog dialog = new SpecialDialog(activity);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog.setMessage(message);
        dialog.showOneButton(true);
        dialog.setTitle(title);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveButton("知道了");
        if (!dialog.isShowing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                Lg.e("dialog err", e);
            }
        }
    }

    /**
     * Takes a plain Context, so it also works outside an Activity; it shows no prompt before
     * checking.
     */
    public static void checkUpgrade(final Context context) {
        IUpgradeContract.Factory.getSingleInstance().checkAppUpgradeManual(context, new UpdateHostMgr.UpgradeListener() {
            @Override
            public void onUpgrade(UpdateHostMgr.VersionNode versionNode, UpTransNode upTransNode) {
                if (!versionNode.success) {
                    ToastUtil.toast(context, "网络异常");
                    return;
                }
                // When versionType is -1 nothing is shown, not even a toast, so the call ends
                // silently.
                if (versionNode.versionType != -1) {
                    new UpgradeView(context).show(versionNode, upTransNode);
                }
            }
        }, "LINK_ME.DEFAULT.COM");
    }

    /**
     * Starts AlertDialogActivity with the caller's type and message in two-button mode; no title
     * or button-text extras are put, so the activity uses whatever it does without them.
     */
    public static void startAlert(Context context, int type, String msg) {
        // Targets the activity through the application context so a short-lived caller context is
        // not tied to the intent.
        Intent intent = new Intent(context.getApplicationContext(), AlertDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("msg", msg);
        bundle.putBoolean("isSingleBt", false);
        intent.putExtras(bundle);
        // NEW_TASK lets startActivity work when the context is not an Activity, such as a service
        // or the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Fixed-form alert: type 1, a fixed title and a single acknowledge button, with only the
     * message supplied by the caller.
     */
    public static void startAlertDialogActivity(Context context, String msg) {
        Intent intent = new Intent(context.getApplicationContext(), AlertDialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putString("title", "提示");
        bundle.putString("msg", msg);
        bundle.putBoolean("isSingleBt", true);
        bundle.putString("btn", "知道了");
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * A null message shows nothing; otherwise one untitled button with the caller's text is shown,
     * and the negative button is hidden.
     */
    public static void showDialog(Context context, String msg, String bttext, DialogInterface.OnClickListener click) {
        if (msg == null)
            return;

        SpecialDialog dialog = new SpecialDialog(context);
        dialog.setNoTitle();
        dialog.setMessage(msg);
        dialog.setPositiveButton(bttext);
        dialog.showNegitiveButton(false);
        dialog.setCanceledOnTouchOutside(false);
        // Every button press goes to the caller's listener, which receives the button index; a
        // null listener is passed straight to SpecialDialog.
        dialog.setOnClickListener(click);
        // show() is not wrapped here, so an exception from it reaches the caller.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Untitled two-button form; the caller's listener tells positive from negative by the index it
     * receives.
     */
    public static void showTwoButtonDialog(Context context, String msg, String okBt, String cancelBt, DialogInterface.OnClickListener click) {
        if (msg == null)
            return;
        SpecialDialog dialog = new SpecialDialog(context);
        dialog.setNoTitle();
        dialog.setMessage(msg);
        dialog.setPositiveButton(okBt);
        dialog.setNegativeButton(cancelBt);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnClickListener(click);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Same as showTwoButtonDialog but with the given title set.
     */
    public static void showTitledTwoButtonDialog(Context context, String title, String msg, String okBt, String cancelBt, DialogInterface.OnClickListener click) {
        if (msg == null)
            return;
        SpecialDialog dialog = new SpecialDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setPositiveButton(okBt);
        dialog.setNegativeButton(cancelBt);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnClickListener(click);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Titled single-button form; the negative button is hidden as in showDialog.
     */
    public static void showTitledOneButtonDialog(Context context, String title, String msg, String bttext, DialogInterface.OnClickListener click) {
        if (msg == null)
            return;
        SpecialDialog dialog = new SpecialDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setPositiveButton(bttext);
        dialog.showNegitiveButton(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnClickListener(click);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

}
