/*
 * Adapts FloatView's share handler to View.OnClickListener, so a share button is wired with
 * setOnClickListener(of(view)); each instance stays tied to the single FloatView passed to of().
 */
package com.dallevex.biuu.view;

import android.view.View;

/**
 * Forwards every click to FloatView.onShareClick; build it through of(), because the constructor
 * is private.
 */
final class FloatViewShareClickForwarder implements View.OnClickListener{

    private final FloatView floatView;

    private FloatViewShareClickForwarder(FloatView view) {
        this.floatView = view;
    }

    public static View.OnClickListener of(FloatView view) {
        return  new FloatViewShareClickForwarder(view);
    }

    @Override
    public void onClick(View v) {
        floatView.onShareClick(v);
    }
}
