/*
 * Converts dp lengths to pixels using the screen density read once from the context, adding 0.5 so
 * a later int cast rounds to nearest.
 */
package com.sysaren.linkme.app.flow.util;

import android.content.Context;

public class DensityConverter {
    public float density;

    public DensityConverter(Context context) {
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public float toPx(float dp) {
        return (this.density * dp) + 0.5f;
    }
}
