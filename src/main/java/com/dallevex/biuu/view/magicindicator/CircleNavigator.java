/*
 * Draws a centred row of page dots sized from the screen density; MagicIndicator calls
 * onPageSelected to move the filled dot.
 */
package com.dallevex.biuu.view.magicindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A row of small circles, one per page, centred; the current page's circle is filled.
 */
public class CircleNavigator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int circleCount;
    private int currentIndex;

    public CircleNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
        paint.setStrokeWidth(density);
    }

    public void setCircleCount(int count) {
        circleCount = count;
        invalidate();
    }

    public void setCircleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    void onPageSelected(int position) {
        currentIndex = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = radius * 2 + spacing;
        // The first circle's centre is half the spare width plus one radius. E.g. at density 2,
        // radius is 6 and step is 28, so three dots span 3 * 28 - 16 = 68 px; in a 200 px view
        // that gives x = 66 + 6 = 72.
        float x = (getWidth() - (circleCount * step - spacing)) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < circleCount; i++) {
            // An index outside 0..count-1 leaves every circle outlined, and a count of 0 draws
            // nothing.
            paint.setStyle(i == currentIndex ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }
}
