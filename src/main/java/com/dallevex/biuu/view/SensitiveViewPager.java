/*
 * Keeps the pager from taking over diagonal drags, leaving them to its children, by comparing each
 * move with where the finger went down.
 */
package com.dallevex.biuu.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class SensitiveViewPager extends ViewPager {

    private int touchSlop;
    private int verticalSlop;

    private float downX;
    private float downY;

    /**
     * Fallback slop in pixels, used if the platform value cannot be read.
     */
    private final int defaultSlop = 64;

    public SensitiveViewPager(Context context) {
        super(context);
        initSlop(context);
    }

    public SensitiveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSlop(context);
    }

    private void initSlop(Context context) {
        ViewConfiguration conf = ViewConfiguration.get(context);

        try {
            touchSlop = conf.getScaledPagingTouchSlop();
        } catch (Exception e) {
            touchSlop = defaultSlop;
        }

        // The vertical tolerance is a quarter of the paging slop: 8 px when the slop is 32.
        verticalSlop = touchSlop / 4;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();

                float diffX = Math.abs(x - downX);
                float diffY = Math.abs(y - downY);

                // A move counts as diagonal when it passes the slop horizontally and its quarter
                // vertically. With slop 32, a move of (40, 10) is not intercepted, while (40, 5)
                // goes to ViewPager. super is skipped for diagonal events, so ViewPager's own drag
                // tracking never sees them.
                if (diffX > touchSlop && diffY > verticalSlop) {
                    return false;
                } else {
                    return super.onInterceptTouchEvent(ev);
                }
            default:
                return super.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
