/*
 * Works like UnwrapFunc for paged responses: it checks success, then returns the list inside
 * BaseData.
 */
package com.dallevex.biuu.retrofit.func;

import rx.functions.Func1;

import com.dallevex.biuu.retrofit.base.BaseData;
import com.dallevex.biuu.retrofit.base.BaseResponse;

import java.util.List;

public class UnwrapListFunc<T> implements Func1<BaseResponse<BaseData<T>>, List<T>> {
	@Override
	public List<T> call(BaseResponse<BaseData<T>> tBaseResponse) {
		if (!tBaseResponse.isRequestSuccess()) {
			throw new ApiException(tBaseResponse.getStatus(), tBaseResponse.getMessage());
		}
		// A successful response with null data throws at this line, and the error reaches the
		// subscriber's onError.
		return tBaseResponse.getData().getList();
	}
}
