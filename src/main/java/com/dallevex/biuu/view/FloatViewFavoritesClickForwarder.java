/*
 * Adapts FloatView's favorites handler to View.OnClickListener, so a favorites button is wired
 * with setOnClickListener(of(floatView)); the listener keeps a reference to that FloatView for as
 * long as it is attached.
 */
package com.dallevex.biuu.view;

import android.view.View;

/**
 * Forwards every click to FloatView.onFavoritesClick; build it through of(), because the
 * constructor is private.
 */
final class FloatViewFavoritesClickForwarder implements View.OnClickListener {
    private final FloatView floatView;

    private FloatViewFavoritesClickForwarder(FloatView floatView) {
        this.floatView = floatView;
    }

    public static View.OnClickListener of(FloatView floatView) {
        return  new FloatViewFavoritesClickForwarder(floatView);
    }

    @Override
    public void onClick(View v) {
        floatView.onFavoritesClick(v);
    }
}
