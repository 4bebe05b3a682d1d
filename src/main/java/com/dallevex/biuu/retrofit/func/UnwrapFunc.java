/*
 * Maps a BaseResponse to its data. An unsuccessful response becomes an ApiException, which RxJava
 * delivers to the subscriber's onError.
 */
package com.dallevex.biuu.retrofit.func;

import rx.functions.Func1;

import com.dallevex.biuu.retrofit.base.BaseResponse;

public class UnwrapFunc<T> implements Func1<BaseResponse<T>, T> {
	@Override
	public T call(BaseResponse<T> tBaseResponse) {
		if (!tBaseResponse.isRequestSuccess()) {
			throw new ApiException(tBaseResponse.getStatus(), tBaseResponse.getMessage());
		}
		return tBaseResponse.getData();
	}
}
