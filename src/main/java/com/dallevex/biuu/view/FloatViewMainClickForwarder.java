/*
 * Adapts FloatView's main-button handler to View.OnClickListener. of() is the only way to build
 * one, and each instance stays tied to the single FloatView given there.
 */
package com.dallevex.biuu.view;

import android.view.View;

/**
 * Forwards every click to the FloatView's onMainClick, passing the clicked view along.
 */
final class FloatViewMainClickForwarder implements View.OnClickListener{
    private final FloatView floatView;

    private FloatViewMainClickForwarder(FloatView view) {
        this.floatView = view;
    }

    public static View.OnClickListener of(FloatView view) {
        return  new FloatViewMainClickForwarder(view);
    }

    @Override
    public void onClick(View v) {
        floatView.onMainClick(v);
    }

}
