package com.dallevex.biuu.view;

import android.view.View;

/**
 * Forwards every click to FloatView.onFavoritesClick; build it through of(), because the
 * constructor is private.
 */
final class FloatViewClickForwarderA implements View.OnClickListener {
    private final FloatView floatView;

    private FloatViewClickForwarderA(FloatView sysActivity) {
        this.floatView = sysActivity;
    }

    public static View.OnClickListener of(FloatView sysActivity) {
        return  new FloatViewClickForwarderA(sysActivity);
    }

    @Override
    public void onClick(View v) {
        floatView.onFavoritesClick(v);
    }
}
