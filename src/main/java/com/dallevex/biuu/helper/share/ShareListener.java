/*
 * Optional callbacks a share helper fires when a share completes, is cancelled or fails.
 */
package com.dallevex.biuu.helper.share;

public interface ShareListener {
    void onComplete();

    void onCancel();

    void onError();
}
