/*
 * Gson target for one comment row; all fields are public and are filled by name from the reply.
 */
package com.dallevex.biuu.retrofit.bean;

/**
 * One comment on a game. praiseStatus 1 means the current user already praised it.
 */
public class CommentInfo {
	public String id;
	public String content;
	public long createdTime;
	public String nickname;
	public String portrait;
	public int praiseCount;
	public int praiseStatus;
}
