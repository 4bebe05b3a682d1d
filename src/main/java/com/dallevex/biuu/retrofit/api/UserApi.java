/*
 * Declares the Retrofit account endpoints: phone registration, login and auth, password change,
 * third-party login and profile update. The form methods take a field map, so callers choose
 * exactly which fields to send. Most return a String payload inside BaseResponse. The third-party
 * login and the multipart profile update return a UserInfo instead.
 */
package com.dallevex.biuu.retrofit.api;

import rx.Observable;

import com.dallevex.biuu.retrofit.base.BaseResponse;
import com.dallevex.biuu.retrofit.bean.UserInfo;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface UserApi {
	/**
	 * 用户注册，登陆，修改密码
	 */
	@FormUrlEncoded
	@POST("oauth/reg_phone.do")
	Observable<BaseResponse<String>> registerByPhone(@FieldMap Map<String, String> fields);

	@FormUrlEncoded
	@POST("oauth/login_phone.do")
	Observable<BaseResponse<String>> loginByPhone(@FieldMap Map<String, String> fields);

	@FormUrlEncoded
	@POST("oauth/auth.do")
	Observable<BaseResponse<String>> authenticate(@FieldMap Map<String, String> fields);

	@FormUrlEncoded
	@POST("oauth/auth_phone.do")
	Observable<BaseResponse<String>> authByPhone(@FieldMap Map<String, String> fields);

	@FormUrlEncoded
	@POST("oauth/alter_passwd.do")
	Observable<BaseResponse<String>> alterPassword(@FieldMap Map<String, String> fields);

	/**
	 * Unlike the oauth calls, this path is under api/profile and returns a UserInfo rather than a
	 * String.
	 */
	@FormUrlEncoded
	@POST("api/profile/loginByThird.do")
	Observable<BaseResponse<UserInfo>> loginByThird(@FieldMap Map<String, String> fields);

	/**
	 * 更新用户信息
	 */
	@Multipart
	@POST("api/profile/updateInfo.do")
	Observable<BaseResponse<UserInfo>> updateProfile(@PartMap Map<String, RequestBody> filters, @Part List<MultipartBody.Part> parts);
}
