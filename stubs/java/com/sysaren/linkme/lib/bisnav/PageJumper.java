package com.sysaren.linkme.lib.bisnav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sysaren.linkme.lib.biswebview.ActionItemActivity;

import net.wequick.small.Small;

/**
 * Stand-in for the host's page router (lib.bisnav): the IPageJumper handed out by
 * ILibBisNavContract.
 */
final class PageJumper implements IPageJumper {
    private final Intent extras = new Intent();

    @Override
    public IPageJumper putExtra(String key, String value) {
        extras.putExtra(key, value);
        return this;
    }

    @Override
    public void jumpTo(Context context, Class<?> target) {
        Intent intent = new Intent(context, target);
        intent.putExtras(extras);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void handlePageJump(Context context, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            putExtra("param_url", url).jumpTo(context, ActionItemActivity.class);
        } else {
            Small.openUri(url, context);
        }
    }
}
