/*
 * Gson target for the signed-in user's profile and token. toString prints only userId and
 * nickname, so tokenId and the other fields stay out of logs.
 */
package com.dallevex.biuu.retrofit.bean;

/**
 * The signed-in user. birthday is milliseconds as a decimal string; portrait is a URL.
 */
public class UserInfo {
	public String tokenId;
	public int userId;
	public String nickname;
	public String birthday;
	public String portrait;
	public String signature;
	public int gender;

	@Override
	public String toString() {
		return "UserInfo{userId=" + userId + ", nickname=" + nickname + "}";
	}
}
