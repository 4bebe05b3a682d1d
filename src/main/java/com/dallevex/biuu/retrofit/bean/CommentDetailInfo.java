/*
 * Holds the single CommentInfo that addComment returns. The Keep annotations stop ProGuard from
 * stripping or renaming it.
 */
package com.dallevex.biuu.retrofit.bean;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class CommentDetailInfo {
	public CommentInfo comment;

	public CommentInfo getComment() {
		return comment;
	}

	public void setComment(CommentInfo comment) {
		this.comment = comment;
	}
}
