package com.sysaren.linkme.lib.bisnav;

import android.content.Context;

/**
 * Stand-in for the host's page router (lib.bisnav): opens an activity with string extras, or
 * routes a link (app scheme through Small, http(s) to the web page activity).
 */
public interface IPageJumper {

    IPageJumper putExtra(String key, String value);

    void jumpTo(Context context, Class<?> target);

    void handlePageJump(Context context, String url);
}
