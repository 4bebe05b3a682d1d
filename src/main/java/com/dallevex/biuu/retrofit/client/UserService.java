/*
 * Singleton front for the account endpoints of UserApi. Each method packs its arguments into a
 * field map through fields and gets a fresh proxy from RetrofitManager.create. It then unwraps the
 * reply with UnwrapFunc and subscribes the caller's Observer through RetrofitManager.subscribe. A
 * phone login hands back a token string, which loginByThirdParty then exchanges for the UserInfo.
 * The tokenId parameter on later requests is added by RetrofitManager's interceptor whenever
 * UserManager holds one.
 */
package com.dallevex.biuu.retrofit.client;

import static com.dallevex.biuu.retrofit.client.RetrofitManager.subscribe;

import com.dallevex.biuu.retrofit.api.UserApi;
import com.dallevex.biuu.retrofit.bean.UserInfo;
import com.dallevex.biuu.retrofit.func.UnwrapFunc;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.Subscription;

/**
 * The account calls of UserApi, unwrapped (a non-200 status reaches onError as ApiException).
 * Phone calls give back a String; loginByThirdParty gives the UserInfo with the app token.
 */
public class UserService {
	private static UserService instance;

	/**
	 * synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized UserService getInstance() {
		if (instance == null) {
			instance = new UserService();
		}
		return instance;
	}

	private UserApi api() {
		return RetrofitManager.create(UserApi.class);
	}

	/** Retrofit refuses null field values, so a missing value is sent empty. */
	private static Map<String, String> fields(String... keyValues) {
		Map<String, String> map = new HashMap<>();
		// Pairs are read as key then value, and an odd trailing key is dropped: ("a","1","b")
		// gives {a=1}. A repeated key keeps the last value.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
		}
		return map;
	}

	/** Sends an SMS code; type "0" register, "1" reset password. */
	public Subscription sendVerifyCode(String phone, String type, String sign, Observer<? super String> observer) {
		return subscribe(api().authByPhone(fields("phone", phone, "type", type, "sign", sign))
				.map(new UnwrapFunc<String>()), observer);
	}

	/** Sends the code again. */
	public Subscription resendVerifyCode(String phone, String sign, Observer<? super String> observer) {
		// No type field is sent, unlike sendVerifyCode.
		return subscribe(api().authByPhone(fields("phone", phone, "sign", sign))
				.map(new UnwrapFunc<String>()), observer);
	}

	/** Checks the SMS code; "true" when it matches. */
	public Subscription bindAuth(String phone, String sign, String code, Observer<? super String> observer) {
		return subscribe(api().authenticate(fields("phone", phone, "sign", sign, "code", code))
				.map(new UnwrapFunc<String>()), observer);
	}

	/** Gives the account token, to be exchanged by loginByThirdParty("kk", token, ""). */
	public Subscription loginByPhonePassword(String phone, String password, String hdid, String imei, String sign,
			String appKey, Observer<? super String> observer) {
		// The sign and appKey arguments go out here under the field names ds and wk, while
		// registerByPhone sends them as sign and appKey.
		return subscribe(api().loginByPhone(fields("phone", phone, "password", password, "hdid", hdid,
				"imei", imei, "ds", sign, "wk", appKey)).map(new UnwrapFunc<String>()), observer);
	}

	public Subscription registerByPhone(String phone, String password, String hdid, String imei, String appKey,
			String sign, String messageCode, Observer<? super String> observer) {
		return subscribe(api().registerByPhone(fields("phone", phone, "password", password, "hdid", hdid,
				"imei", imei, "appKey", appKey, "sign", sign, "code", messageCode))
				.map(new UnwrapFunc<String>()), observer);
	}

	public Subscription resetPassword(String phone, String password, String hdid, String imei, String appKey,
			String sign, String messageCode, Observer<? super String> observer) {
		// Sends the same fields as registerByPhone; only the endpoint differs.
		return subscribe(api().alterPassword(fields("phone", phone, "password", password, "hdid", hdid,
				"imei", imei, "appKey", appKey, "sign", sign, "code", messageCode))
				.map(new UnwrapFunc<String>()), observer);
	}

	/** platform "kk" (phone account token), "qq", "sina" or "weixin". */
	public Subscription loginByThirdParty(String platform, String token, String openId, Observer<? super UserInfo> observer) {
		return subscribe(api().loginByThird(fields("platform", platform, "token", token, "openId", openId))
				.map(new UnwrapFunc<UserInfo>()), observer);
	}
}
