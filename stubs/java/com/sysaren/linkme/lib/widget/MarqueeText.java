/**
 * Stand-in for the host's shared widget bundle (lib.widget): a one-line TextView that scrolls its
 * text as a marquee without needing focus.
 */
package com.sysaren.linkme.lib.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeText extends TextView {

    public MarqueeText(Context context) {
        this(context, null);
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    /** Always focused, so the marquee runs. */
    @Override
    public boolean isFocused() {
        return true;
    }
}
