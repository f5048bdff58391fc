/*
 * Activity that hosts one SpecialDialog chosen by the "type" extra: 1 a plain message, 2 a UDP
 * traffic warning per app package, 3 a download-on-mobile-data prompt, 4 a token error with a
 * feedback link. Each shown dialog gets a dismiss listener that finishes the activity, so the page
 * closes together with its dialog. With no extras, or an empty message or package, it finishes at
 * once. For type 3 it also subscribes to the app event bus so it can close when Wi-Fi connects,
 * and it drops that subscription in onDestroy.
 */
package com.sysaren.linkme.app.flow.ui.customer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.sysaren.linkme.app.flow.R;
import com.sysaren.linkme.app.flow.manage.ApkMgr;
import com.sysaren.linkme.app.flow.manage.FlowHelper;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.TraceUtils;
import com.sysaren.linkme.lib.biswebview.ActionItemActivity;
import com.sysaren.linkme.lib.storage.ISharedPreference;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.SpecialDialog;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class AlertDialogActivity extends Activity {

    /**
     * Dialog type from the intent, which onBackPressed checks for 3.
     */
    private int mType;
    private Subscription mSubscribe;
    /**
     * Set only for type 3, where onRxBus dismisses it.
     */
    private SpecialDialog mDownloadDialog;

    /**
     * The positive button resumes pending downloads and the negative one pauses tasks. Touches
     * outside do not cancel the dialog.
     */
    private void createAppDownLoadDialog() {
        SpecialDialog msgDialog = new SpecialDialog(AlertDialogActivity.this);
        msgDialog.setCloseButtonInvisible();
        msgDialog.setNoTitle();
        msgDialog.setCanceledOnTouchOutside(false);
        msgDialog.setMessage(getString(R.string.use_mobilenet_tip));
        msgDialog.setPositiveButton(getString(R.string.continue_download));
        msgDialog.setNegativeButton(getString(R.string.pause_donwload));
        msgDialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    ApkMgr.startPendingDownloads();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    ApkMgr.pauseTasks();
                }
            }
        });
        msgDialog.show();
        onDialogDismiss(msgDialog);
        mDownloadDialog = msgDialog;
    }

    private void createNormalDialog(Bundle bundle) {

        String title = bundle.getString("title");
        String msg = bundle.getString("msg");
        // finish() does not stop this method, so an empty message returns here without a dialog.
        if (TextUtils.isEmpty(msg)) {
            this.finish();
            return;
        }

        // The dialog always shows one positive button labelled from "btn"; isSingleBt goes only to
        // the log line below.
        boolean isSingleBt = bundle.getBoolean("isSingleBt");
        String btn = bundle.getString("btn");

        SpecialDialog dialog = new SpecialDialog(AlertDialogActivity.this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setPositiveButton(btn);
        dialog.showOneButton(true);
        dialog.showPositiveButton(true);
        dialog.show();
        onDialogDismiss(dialog);
        DLog.i("show ::: " + title + "\t" + msg + "\t" + isSingleBt + "\t" + btn);
    }

    private void createTokenErrorDialog(Bundle bundle) {
        String msg = bundle.getString("msg");
        if (TextUtils.isEmpty(msg)) {
            this.finish();
            return;
        }
        SpecialDialog msgDialog = new SpecialDialog(AlertDialogActivity.this);
        msgDialog.setCanceledOnTouchOutside(false);
        msgDialog.setTitle("提示");
        msgDialog.setMessage(msg);
        msgDialog.setNegativeButton("取消");
        msgDialog.setPositiveButton("立即反馈");
        msgDialog.setCanceledOnTouchOutside(false);
        msgDialog.setOnClickListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive "立即反馈" button opens the help URL in ActionItemActivity through
                // the page jumper.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    FlowHelper.getPageJumper()
                            .putExtra("param_url", PAWifiConfig.getHelpUrl())
                            .jumpTo(AlertDialogActivity.this, ActionItemActivity.class);
                }
            }
        });
        onDialogDismiss(msgDialog);
        msgDialog.show();
    }

    private void createUdpDialog(Bundle bundle) {
        // The package name arrives in the "msg" extra.
        final String pkgName = bundle.getString("msg");
        if (TextUtils.isEmpty(pkgName)) {
            DLog.i("应用包名无效");
            this.finish();
        } else {
            final ISharedPreference storage = FlowHelper.getFlowPrefs(this);
            // Stored per package as "count|switch", for example "2|-1". A switch of -1 keeps
            // reminding and 1 stops the reminders.
            final String key = "udp_" + pkgName;
            String udpConfig = storage.get(key, null);
            DLog.i("udp config " + udpConfig);
            SpecialDialog msgDialog = new SpecialDialog(AlertDialogActivity.this);
            msgDialog.setCanceledOnTouchOutside(false);
            msgDialog.setTitle("星云流量提醒您");    // 流量消费提醒

            ConfigConstant.Item guideItem = FlowHelper.getConfigItem(ConfigConstant.Column.FLOW_UDP_GUIDE);

            msgDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    DLog.i("show ::: udp pn " + pkgName);
                    TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_UDP_APP_DIALOG, "app", pkgName);
                }
            });

            // A configured FLOW_UDP_GUIDE item replaces the generated text for every app.
            if (guideItem == null) {
                msgDialog.setMessage(getDialogContent(pkgName));
            } else {
                msgDialog.setMessage(guideItem.cfgValue);
            }
            // First warning for this package: a single "知道了" button, and pressing it stores
            // "1|-1".
            if (udpConfig == null) {
                msgDialog.showOneButton(true);
                msgDialog.showPositiveButton(true);
                msgDialog.setPositiveButton("知道了");
                msgDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            storage.put(key, "1" + "|" + "-1");
                        }
                    }
                });
                msgDialog.show();
            } else {
                // For example, "2|-1" splits into count "2" and switch "-1", which makes countInt
                // 3.
                String[] contents = udpConfig.split("\\|");
                String count = contents[0];
                String switchOff = contents[1];
                final int countInt = Integer.parseInt(count) + 1;
                if (switchOff.equals("-1")) {
                    msgDialog.setNegativeButton("不再提醒");
                    msgDialog.setPositiveButton("继续使用");
                    // Both choices store the raised count: continuing keeps -1, while "不再提醒"
                    // stores 1, for example "3|1", so this branch is skipped next time.
                    msgDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                storage.put(key, countInt + "|" + "-1");
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                storage.put(key, countInt + "|" + "1");
                            }
                        }
                    });
                    msgDialog.show();
                } else {
                    // With the switch already at 1, no dialog is shown and the activity just
                    // finishes.
                    this.finish();
                }
            }
            onDialogDismiss(msgDialog);
        }
    }

    /**
     * Falls back to the package name when the label lookup throws, for example for a package that
     * is not installed.
     */
    private String getDialogContent(String pkgName) {
        PackageManager pm = getPackageManager();
        String appName = pkgName;
        try {
            appName = pm.getApplicationLabel(pm.getPackageInfo(pkgName, 0).applicationInfo).toString();
        } catch (Exception e) {
            DLog.e("get AppName Exception ", e);
        }
        DLog.i("udp appname " + appName);
        return String.format("发现应用【%s】正在使用UDP协议的上网服务（如实时语音通话/视频聊天等），将会消耗您的运营商流量，请注意使用哦。", appName);
    }

    private void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            this.finish();
        } else {
            mType = bundle.getInt("type");
            // Types other than 1 to 4 create no dialog.
            if (mType == 1) {  //普通通知
                createNormalDialog(bundle);
            } else if (mType == 2) {//UDP提醒
                createUdpDialog(bundle);
            } else if (mType == 4) {
                createTokenErrorDialog(bundle);
            } else if (mType == 3) {
                createAppDownLoadDialog();
                // Only the type 3 dialog is closed from outside, so only it needs the bus.
                registerBus();
            }
        }
    }

    private void onDialogDismiss(SpecialDialog dialog) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AlertDialogActivity.this.finish();
            }
        });
    }

    /**
     * 订阅总线
     */
    private void registerBus() {
        // Events are delivered on the main thread so onRxBus can dismiss the dialog. Handler
        // exceptions are caught and logged so they do not end the subscription, and a stream error
        // subscribes again, replacing mSubscribe.
        mSubscribe = FlowHelper.getBusContract().toObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<BusEvent>() {
                    @Override
                    public void call(BusEvent event) {
                        try {
                            onRxBus(event);
                        } catch (Exception e) {
                            Lg.e("Exception", e);
                        }
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Lg.e("registerBus Throwable", throwable);
                        registerBus();
                    }
                }
        );
    }

    private void onRxBus(BusEvent event) {
        if (event != null && event.getId() == 13) {//总线
            // Event id 13 with a true "wifi_connect_info_id" extra means Wi-Fi connected; a
            // missing extra counts as false.
            boolean isConnected = event.getExtra() != null ? event.getExtra().getBoolean("wifi_connect_info_id", false) : false;
            if (isConnected) {//如果是连接成功了 关掉此页面
                // Dismissing the dialog finishes the page through its dismiss listener.
                mDownloadDialog.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Pressing back during the type 3 prompt pauses the downloads, as the negative button
        // does.
        if (mType == 3) {
            ApkMgr.pauseTasks();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before any content is set, as requestFeature requires; the activity sets no
        // layout of its own and only hosts the dialogs.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        DLog.i("onCreate :: ");
        // Touches outside the dialog area do not finish the activity.
        setFinishOnTouchOutside(false);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mSubscribe!=null) {
            mSubscribe.unsubscribe();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setVisible(true);
    }
}
