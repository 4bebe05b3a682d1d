/*
 * A FrameLayout wrapper that owns at most one CircleNavigator child and relays the selected page
 * to it.
 */
package com.dallevex.biuu.view.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds a page navigator and hands it the pager's page changes (see IndicatorHelper.bind).
 */
public class MagicIndicator extends FrameLayout {
    private CircleNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CircleNavigator navigator) {
        this.navigator = navigator;
        // Removing the old children first means only the newest navigator stays on screen.
        removeAllViews();
        addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onPageSelected(int position) {
        // Page changes that arrive before a navigator is set are dropped, not stored.
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }
}
