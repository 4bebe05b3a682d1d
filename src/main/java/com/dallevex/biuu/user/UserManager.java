/*
 * Keeps the signed-in user in one lazily created instance, which is loaded from the "user_pref"
 * SharedPreferences file when first built. saveUserInfo writes every field after a login,
 * updateUserInfo rewrites only the profile fields, and clearUserInfo blanks them all. Each of
 * these also updates the cached UserInfo, so reads through getUserInfo and getTokenId never touch
 * preferences. The post methods only broadcast a UserEvent on the event bus and change no stored
 * state, so callers pair them with the matching save or clear call.
 */
package com.dallevex.biuu.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.retrofit.bean.UserInfo;

import hermeseventbus.EventBusHelper;

public class UserManager {

	public static String PREF_NAME = "user_pref";

	private static UserManager instance;
	private static Context appContext;

	/**
	 * Cached user; it is null when there is no stored token or after clearUserInfo.
	 */
	private UserInfo userInfo;

	/**
	 * 登录、注销和更新资料时都会发送该 Event
	 */
	public static class UserEvent {

		/**
		 * type takes one of these three values; the constructor used decides which.
		 */
		public static final int TYPE_LOGOUT = 0;
		public static final int TYPE_LOGIN = 1;
		public static final int TYPE_UPDATE = 2;

		public UserEvent(boolean isLogin, UserInfo user) {
			type = isLogin ? TYPE_LOGIN : TYPE_LOGOUT;
			userInfo = user;
		}

		public UserEvent(UserInfo user) {
			type = TYPE_UPDATE;
			userInfo = user;
		}

		/**
		 * Logout event with userInfo left null; its type matches UserEvent(false, user).
		 */
		public UserEvent() {
			type = TYPE_LOGOUT;
		}

		public int type;
		public UserInfo userInfo;
	}

	/**
	 * The first call builds the instance, and that also reads the stored user from preferences.
	 */
	public static UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	private UserManager() {
		appContext = AppUtils.getAppContext();
		userInfo = loadUserInfo();
	}

	public boolean isLoggedIn() {
		// Both a user and a non-empty token are required, so a UserInfo whose tokenId is "" still
		// counts as logged out.
		return userInfo != null && !TextUtils.isEmpty(userInfo.tokenId);
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public String getTokenId() {
		// Returns "" rather than null when no user is cached.
		return userInfo == null ? "" : userInfo.tokenId;
	}

	public void saveUserInfo(UserInfo newUserInfo) {
		// An empty birthday is stored as "0", which is the same default that loadUserInfo and
		// clearUserInfo use.
		if (TextUtils.isEmpty(newUserInfo.birthday)) {
			newUserInfo.birthday = "0";
		}
		SharedPreferences sp = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("tokenId", newUserInfo.tokenId);
		editor.putInt("userId", newUserInfo.userId);
		editor.putString("nickname", newUserInfo.nickname);
		editor.putString("birthday", newUserInfo.birthday);
		editor.putString("portrait", newUserInfo.portrait);
		editor.putString("signature", newUserInfo.signature);
		editor.putInt("gender", newUserInfo.gender);

		editor.commit();
		editor.apply();

		// The caller's object becomes the cache itself, so later changes the caller makes to it
		// show up through getUserInfo.
		this.userInfo = newUserInfo;
	}

	/**
	 * tokenId and userId are left untouched. A user must already be cached, because the fields are
	 * copied onto userInfo below.
	 */
	public void updateUserInfo(UserInfo newUserInfo) {
		SharedPreferences sp = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("birthday", newUserInfo.birthday);
		editor.putString("nickname", newUserInfo.nickname);
		editor.putString("portrait", newUserInfo.portrait);
		editor.putString("signature", newUserInfo.signature);
		editor.putInt("gender", newUserInfo.gender);

		editor.commit();
		editor.apply();

		userInfo.birthday = newUserInfo.birthday;
		userInfo.nickname = newUserInfo.nickname;
		userInfo.portrait = newUserInfo.portrait;
		userInfo.signature = newUserInfo.signature;
		userInfo.gender = newUserInfo.gender;

	}

	public void clearUserInfo() {
		SharedPreferences sp = appContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// Keys are overwritten with empty and zero values rather than removed; the empty tokenId
		// is what makes loadUserInfo return null on the next launch.
		editor.putString("tokenId", "");
		editor.putString("nickname", "");
		editor.putString("birthday", "0");
		editor.putString("portrait", "");
		editor.putString("signature", "");
		editor.putInt("gender", 0);
		editor.putInt("userId", 0);

		editor.commit();

		userInfo = null;
	}

	private UserInfo loadUserInfo() {
		SharedPreferences sp = appContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		String tokenId = sp.getString("tokenId", "");

		UserInfo userInfo = null;
		// The token alone decides whether a user exists; the other fields fall back to the values
		// clearUserInfo writes.
		if (!TextUtils.isEmpty(tokenId)) {
			userInfo = new UserInfo();
			userInfo.tokenId = tokenId;
			userInfo.nickname = sp.getString("nickname", "");
			userInfo.birthday = sp.getString("birthday", "0");
			userInfo.portrait = sp.getString("portrait", "");
			userInfo.signature = sp.getString("signature", "");
			userInfo.gender = sp.getInt("gender", 0);
			userInfo.userId = sp.getInt("userId", 0);
		}
		return userInfo;
	}

	public void postLoginEvent(UserInfo userInfo) {
		EventBusHelper.post(new UserEvent(true, userInfo));
	}

	public void postLogoutEvent() {
		EventBusHelper.post(new UserEvent());
	}

	public void postUpdateEvent(UserInfo userInfo) {
		EventBusHelper.post(new UserEvent(userInfo));
	}
}
