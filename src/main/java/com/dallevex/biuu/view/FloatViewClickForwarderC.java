package com.dallevex.biuu.view;

import android.view.View;

/**
 * Forwards every click to FloatView.onCloseClick; instances come only from of(), since the
 * constructor is private.
 */
final class FloatViewClickForwarderC implements View.OnClickListener {
    private final FloatView floatView;

    private FloatViewClickForwarderC(FloatView sysActivity) {
        this.floatView = sysActivity;
    }

    public static View.OnClickListener of(FloatView sysActivity) {
        return  new FloatViewClickForwarderC(sysActivity);
    }

    @Override
    public void onClick(View v) {
        floatView.onCloseClick(v);
    }
}
