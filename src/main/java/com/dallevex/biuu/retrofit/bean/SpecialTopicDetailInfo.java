/*
 * Topic detail payload: the topic's own fields plus the games listed under it.
 */
package com.dallevex.biuu.retrofit.bean;

import java.util.ArrayList;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class SpecialTopicDetailInfo {
	public SpecialTopicInfo topic;
	public ArrayList<GameInfo> games;
}
