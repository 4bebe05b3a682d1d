package com.dallevex.biuu.view;

import android.view.View;

/**
 * Forwards every click to FloatView.onShareClick; build it through of(), because the constructor
 * is private.
 */
final class FloatViewClickForwarderB implements View.OnClickListener{

    private final FloatView floatView;

    private FloatViewClickForwarderB(FloatView view) {
        this.floatView = view;
    }

    public static View.OnClickListener of(FloatView view) {
        return  new FloatViewClickForwarderB(view);
    }

    @Override
    public void onClick(View v) {
        floatView.onShareClick(v);
    }
}
