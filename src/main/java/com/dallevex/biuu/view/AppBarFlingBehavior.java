/*
 * Changes how flings reach the app bar inside a CoordinatorLayout. onNestedPreScroll records the
 * direction of the latest pre-scroll. onNestedFling uses that direction to correct the fling's
 * sign. For upward flings over a list, it then reports the fling as consumed or not, based on the
 * list's first visible position, before passing it to the base behavior.
 */
package com.dallevex.biuu.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class AppBarFlingBehavior extends AppBarLayout.Behavior {

    /**
     * The first visible item's adapter position must be greater than this for an upward fling to
     * count as consumed.
     */
    private final static int flingPositionThreshold = 3;

    private boolean scrollingDown;

    public AppBarFlingBehavior() {
    }

    public AppBarFlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout,
                                 AppBarLayout child, View target, float velocityX, float velocityY,
                                 boolean consumed) {
        // Forces the fling's sign to match the last pre-scroll: positive when that pre-scroll went
        // down, negative otherwise. For example, a velocityY of 800 after an upward pre-scroll
        // becomes -800.
        if((!scrollingDown && velocityY > 0) || (scrollingDown && velocityY < 0))
            velocityY *= -1;
        // Only for upward flings (negative velocity): looks through the refresh wrapper to its
        // list, child 1 after its own progress circle, so the list position check below can run.
        if (target instanceof SwipeRefreshLayout && velocityY < 0)
            target = ((SwipeRefreshLayout) target).getChildAt(1);
        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            // If the top visible row is adapter position 5, consumed becomes true. At position 3
            // or below it becomes false.
            consumed = childAdapterPosition > flingPositionThreshold;
        }

        return super.onNestedFling(coordinatorLayout, child, target, velocityX,
                velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
                                  AppBarLayout appBarLayout, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, appBarLayout, target, dx, dy, consumed);
        // Set after the base call, so the next onNestedFling compares its velocity against this
        // pre-scroll.
        scrollingDown = dy > 0;
    }
}
