/** Stand-in for the host's upgrade library (lib.upgrade): the upgrade prompt (a dialog that opens the new version's url). */
package com.sysaren.linkme.lib.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sysaren.linkme.lib.upgrade.trans.UpTransNode;

/**
 * 升级提示框
 */
public class UpgradeView {
    private final Context context;

    public UpgradeView(Context context) {
        this.context = context;
    }

    public void show(UpdateHostMgr.VersionNode versionNode, final UpTransNode upTransNode) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + (versionNode.versionName == null ? "" : versionNode.versionName))
                .setMessage(versionNode.desc)
                .setCancelable(false)
                .setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(upTransNode.getUrl()));
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
