package com.dallevex.biuu.view;

import android.view.View;

/**
 * Forwards every click to the FloatView's onMainClick, passing the clicked view along.
 */
final class FloatViewClickForwarderD implements View.OnClickListener{
    private final FloatView floatView;

    private FloatViewClickForwarderD(FloatView view) {
        this.floatView = view;
    }

    public static View.OnClickListener of(FloatView view) {
        return  new FloatViewClickForwarderD(view);
    }

    @Override
    public void onClick(View v) {
        floatView.onMainClick(v);
    }

}
