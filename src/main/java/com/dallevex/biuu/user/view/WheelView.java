/*
 * Draws a vertical picker from a WheelAdapter and turns vertical drags into index steps. The
 * adapter supplies the item count, the item text and the longest text length, which drive drawing
 * and measuring. setCurrentItem is the one place the index changes, for callers and for drags
 * alike, so listeners fire and the view redraws along a single path. A drag offset shared by
 * onTouchEvent and onDraw shifts the drawn rows between steps, and it is cleared when the gesture
 * ends.
 */
package com.dallevex.biuu.user.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical number wheel: the current item sits in the middle with two neighbours above and
 * below; dragging by one item height moves the selection by one. Every change of the current
 * item, also from setCurrentItem, is told to the changing listeners.
 */
public class WheelView extends View {
    /**
     * Number of rows drawn at once. onDraw draws VISIBLE_ITEMS / 2 = 2 rows on each side of the
     * current one, and onMeasure asks for five row heights.
     */
    private static final int VISIBLE_ITEMS = 5;

    /** Extra width in pixels around the widest item text. */
    public int padding;

    private WheelAdapter adapter;
    private boolean cyclic;
    private String label = "";
    /**
     * Index of the middle row. Only setCurrentItem changes it, and that method keeps it within
     * 0..count-1 of the adapter set at the time of the call.
     */
    private int currentItem;
    private final List<BirthDialog.WheelChangeListener> changingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private float lastY;
    /**
     * Pixels by which the rows are shifted from rest during a drag. onTouchEvent keeps it within
     * half an item height and resets it to 0 when the gesture ends.
     */
    private float dragOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Each row is 40 dp high, e.g. 80 px at density 2, which makes the preferred height 400
        // px.
        itemHeight = (int) (40 * density);
        paint.setTextSize(18 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Wraps an out-of-range index on a cyclic wheel. E.g. with count 12, -1 gives (-1 +
            // 12) % 12 = 11 and 13 gives (1 + 12) % 12 = 1.
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (BirthDialog.WheelChangeListener listener : changingListeners) {
                listener.onWheelChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(BirthDialog.WheelChangeListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cast applies to the digit width alone. E.g. a 10.6 px digit, max length 4 and
        // padding 5 give 10 * 6 + 10 = 70 px; with no adapter the wanted width is 0.
        int textWidth = adapter == null ? 0
                : (int) paint.measureText("0") * (adapter.getMaxTextLength() + 2) + 2 * padding;
        setMeasuredDimension(resolveSize(textWidth, widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        float centerY = getHeight() / 2f + dragOffset;
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // Ascent is negative, so subtracting half of descent plus ascent centres the glyphs
            // vertically on the row's line.
            float baseline = centerY + i * itemHeight - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(i == 0 ? text + label : text, getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down shows earlier items, dragging up later ones.
                while (dragOffset > itemHeight / 2f) {
                    dragOffset -= itemHeight;
                    // At either end of a non-cyclic wheel, setCurrentItem ignores the step but the
                    // offset is still reduced. E.g. with 80 px rows, a 130 px drag down goes 130 →
                    // 50 → -30 and steps back twice.
                    setCurrentItem(currentItem - 1);
                }
                while (dragOffset < -itemHeight / 2f) {
                    dragOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                break;
            // Up, cancel and any other action snap the rows back to rest; returning true keeps the
            // rest of the gesture's events coming here.
            default:
                dragOffset = 0;
                invalidate();
                break;
        }
        return true;
    }
}
