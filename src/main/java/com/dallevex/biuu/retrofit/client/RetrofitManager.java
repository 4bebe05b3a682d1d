/*
 * Owns the shared Retrofit and the helpers the service classes call. create returns API proxies
 * from a Retrofit that getRetrofit rebuilds whenever the base URL read from the system property
 * differs from the one in use. The OkHttp client built with it runs every request through
 * addCommonParams. subscribe fixes the threading of every call: network work on Schedulers.io,
 * callbacks on the Android main thread.
 */
package com.dallevex.biuu.retrofit.client;

import android.text.TextUtils;

import com.dallevex.biuu.common.AppConfig;
import com.dallevex.biuu.user.UserManager;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Builds the one Retrofit of the app. Every request carries the User-Agent and, when a user is
 * signed in, the token as field (POST form) or query parameter (GET) "tokenId".
 */
public class RetrofitManager {
	/**
	 * The API host, a setting: the system property "biuu.api" or this default.
	 */
	public static final String DEFAULT_BASE_URL = "https://service.example/";

	private static Retrofit retrofit;

	public static String getBaseUrl() {
		// The property is read on every getRetrofit call, so changing it at run time switches the
		// host for the next create.
		return System.getProperty("biuu.api", DEFAULT_BASE_URL);
	}

	public static <T> T create(Class<T> apiClass) {
		return getRetrofit().create(apiClass);
	}

	/** Runs the call on an io thread and answers the observer on the main thread. */
	static <T> Subscription subscribe(Observable<T> observable, Observer<? super T> observer) {
		return observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(observer);
	}

	private static synchronized Retrofit getRetrofit() {
		String baseUrl = getBaseUrl();
		// The cached instance is reused only while its URL string equals the current property.
		// Otherwise a new client and a new Retrofit replace it, and proxies made earlier keep
		// using the old one.
		if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
			OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
				@Override
				public Response intercept(Chain chain) throws IOException {
					// The interceptor rewrites each request before it is sent.
					return chain.proceed(addCommonParams(chain.request()));
				}
			}).build();
			retrofit = new Retrofit.Builder()
					.baseUrl(baseUrl)
					.client(client)
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
					.build();
		}
		return retrofit;
	}

	private static Request addCommonParams(Request request) {
		Request.Builder builder = request.newBuilder();
		// The header is set only when AppConfig.userAgent is non-empty, and it replaces any
		// User-Agent already present.
		if (!TextUtils.isEmpty(AppConfig.userAgent)) {
			builder.header("User-Agent", AppConfig.userAgent);
		}
		String token = UserManager.getInstance().getTokenId();
		// When signed out, the request goes on with only the header change.
		if (TextUtils.isEmpty(token)) {
			return builder.build();
		}
		// A form body is rebuilt from its existing encoded pairs with tokenId added as one more
		// field. addEncoded keeps those pairs from being encoded twice.
		if (request.body() instanceof FormBody) {
			FormBody form = (FormBody) request.body();
			FormBody.Builder body = new FormBody.Builder();
			for (int i = 0; i < form.size(); i++) {
				body.addEncoded(form.encodedName(i), form.encodedValue(i));
			}
			// The method is kept, e.g. POST, while the new body replaces the old one.
			builder.method(request.method(), body.add("tokenId", token).build());
		} else {
			// Any other request, including GET and POSTs with non-form bodies, gets tokenId in the
			// query string instead.
			builder.url(request.url().newBuilder().addQueryParameter("tokenId", token).build());
		}
		return builder.build();
	}
}
