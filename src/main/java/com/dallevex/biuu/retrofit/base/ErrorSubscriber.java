/*
 * Subclasses supply onNext and onCompleted. onError only logs the throwable and then calls
 * onCompleted, so both paths end in the same code.
 */
package com.dallevex.biuu.retrofit.base;

import com.apkfuns.logutils.LogUtils;

import rx.Subscriber;

/**
 * Base subscriber of the API calls. An error is logged and then ends the call like a completion,
 * so the caller's onCompleted closes its loading state.
 */
public abstract class ErrorSubscriber<T> extends Subscriber<T> {
	@Override
	public void onError(Throwable e) {
		LogUtils.e(e);
		onCompleted();
	}
}
