/*
 * Switches a TextView between a three-line view ellipsized at the end and the full text on each
 * tap, then reports the new state to an optional listener. The view registers itself as its own
 * click listener in the constructor, so a caller's later setOnClickListener replaces the toggling.
 */
package com.dallevex.biuu.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text shown collapsed to a few lines; a tap expands it to full length and the next tap
 * collapses it again. State 0 is collapsed, 1 expanded.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {
    public static final int STATE_COLLAPSED = 0;
    public static final int STATE_EXPANDED = 1;
    private static final int COLLAPSED_LINES = 3;

    private int expandState = STATE_COLLAPSED;
    private ExpandListener expandListener;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(this);
    }

    public void setExpandListener(ExpandListener listener) {
        expandListener = listener;
    }

    /**
     * The width is not needed: the view measures itself, so 0 works too.
     */
    public void setContent(String text, int width, int state) {
        setText(text);
        // The state is applied as given; any value other than STATE_EXPANDED shows the collapsed
        // three lines.
        applyState(state);
    }

    public int getExpandState() {
        return expandState;
    }

    private void applyState(int state) {
        expandState = state;
        setMaxLines(state == STATE_EXPANDED ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }

    @Override
    public void onClick(View v) {
        // The state flips before the listener runs, so the callback sees the new state through
        // getExpandState.
        applyState(expandState == STATE_EXPANDED ? STATE_COLLAPSED : STATE_EXPANDED);
        if (expandListener == null) {
            return;
        }
        if (expandState == STATE_EXPANDED) {
            expandListener.onExpandStateChanged(this);
        } else {
            expandListener.onCollapseStateChanged(this);
        }
    }

    public interface ExpandListener {
        void onExpandStateChanged(ExpandableTextView view);

        void onCollapseStateChanged(ExpandableTextView view);
    }
}
