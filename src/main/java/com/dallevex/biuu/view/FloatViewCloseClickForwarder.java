/*
 * Adapts FloatView's close handler to View.OnClickListener, so a close button is wired with
 * setOnClickListener(of(floatView)); the listener keeps a reference to that FloatView for as long
 * as it is attached.
 */
package com.dallevex.biuu.view;

import android.view.View;

/**
 * Forwards every click to FloatView.onCloseClick; instances come only from of(), since the
 * constructor is private.
 */
final class FloatViewCloseClickForwarder implements View.OnClickListener {
    private final FloatView floatView;

    private FloatViewCloseClickForwarder(FloatView floatView) {
        this.floatView = floatView;
    }

    public static View.OnClickListener of(FloatView floatView) {
        return  new FloatViewCloseClickForwarder(floatView);
    }

    @Override
    public void onClick(View v) {
        floatView.onCloseClick(v);
    }
}
