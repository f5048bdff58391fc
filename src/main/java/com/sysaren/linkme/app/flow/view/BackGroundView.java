/*
 * Fills a yellow shape over the view's top whose lower edge is a downward curve, rebuilt from the
 * current size on each draw.
 */
package com.sysaren.linkme.app.flow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class BackGroundView extends View{

    private Paint paint;
    private Path path;

    public BackGroundView(Context context) {
        this(context, null);
    }

    public BackGroundView(Context context,@Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackGroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setColor(Color.parseColor("#ffda2b"));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);

        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The path object is reused between draws, so it must be cleared or old outlines would
        // pile up.
        path.reset();
        path.moveTo(0,0);
        path.lineTo(0,height * 2 / 3);
        // Both sides stop at two thirds of the height; for height 300 they end at 200 with the
        // control point at 330, so the curve's midpoint dips to 265, inside the view.
        path.quadTo(width / 2,height * 1.1f,width,2 * height / 3);
        path.lineTo(width,0);
        path.close();

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));

        canvas.drawPath(path,paint);

    }

}
