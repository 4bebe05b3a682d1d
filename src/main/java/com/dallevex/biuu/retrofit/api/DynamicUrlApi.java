/*
 * Sends a GET to a URL chosen at call time and emits the result as a String.
 */
package com.dallevex.biuu.retrofit.api;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface DynamicUrlApi {
	@GET
	Observable<String> fetchUrl(@Url String url);
}
