/*
 * Gives press feedback for list items. On a finger-down over an item it asks the listener whether
 * to dim that adapter position. It calls onDimReset once the finger moves more than 15 px from the
 * down point, lifts, or the gesture is cancelled. Both touch callbacks share the dimming flag, so
 * the reset fires at most once per dim, whichever callback sees the end of the gesture. Without a
 * listener, all touch handling is the RecyclerView default.
 */
package com.dallevex.biuu.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可处理Dim事件，按下时通知监听者Item变暗，移动、抬起或取消时通知恢复
 *
 * */
public class ItemDimRecyclerView extends RecyclerView {

    private OnItemDimListener itemDimListener;

    public void setOnItemDimListener(OnItemDimListener itemDimListener) {
        this.itemDimListener = itemDimListener;
    }

    public ItemDimRecyclerView(Context context) {
        super(context);
    }

    public ItemDimRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemDimRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Where the current gesture went down, in view pixels; only the move check reads them.
     */
    private float touchDownX, touchDownY;

    //存在Item正处于Dim状态
    private boolean dimming;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        if (itemDimListener == null)
            return super.onInterceptTouchEvent(e);

        // ACTION_MASK drops the pointer index bits, so multi-touch actions fold to their base
        // code. This override always returns the superclass result, so it observes touches without
        // changing who handles them.
        switch (e.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:

                touchDownX = e.getX();
                touchDownY = e.getY();

                View downUnderView = findChildViewUnder(touchDownX, touchDownY);

                if (downUnderView != null) {

                    int downPosition = getChildAdapterPosition(downUnderView);

                    // A child whose adapter position is unknown gives NO_POSITION, and such a
                    // press never asks the listener.
                    if (downPosition != NO_POSITION) {

                        //处理Item变暗逻辑
                        dimming = itemDimListener.shouldDimItem(downPosition);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE: {

                if (!dimming)
                    break;

                // Either axis moving past 15 px counts. A down at (100, 100) and a move to (110,
                // 120) resets, because the vertical 20 exceeds 15.
                float currentX = e.getX();
                float currentY = e.getY();

                //处理Item恢复逻辑
                if (
                        Math.abs(currentX - touchDownX) > 15f ||
                                Math.abs(currentY - touchDownY) > 15f) {

                    dimming = false;
                    itemDimListener.onDimReset();
                }

                break;
            }
            case MotionEvent.ACTION_UP:


                // Once the RecyclerView takes over the gesture, for example to scroll, UP and
                // CANCEL arrive only in onTouchEvent. Both places therefore reset, and the flag
                // stops a second call.
                if (dimming) {

                    dimming = !dimming;
                    itemDimListener.onDimReset();
                }

                break;
            case MotionEvent.ACTION_CANCEL:


                if (dimming) {

                    dimming = !dimming;
                    itemDimListener.onDimReset();
                }

                break;

        }

        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        if (itemDimListener == null)
            return super.onTouchEvent(e);

        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:

                if (dimming) {

                    dimming = !dimming;
                    itemDimListener.onDimReset();
                }

                break;

            case MotionEvent.ACTION_CANCEL:

                if (dimming) {

                    dimming = !dimming;
                    itemDimListener.onDimReset();
                }

                break;
        }

        return super.onTouchEvent(e);
    }

    public interface OnItemDimListener {

        boolean shouldDimItem(int dimIndex);

        void onDimReset();


    }
}
