/*
 * Game detail payload: the game itself plus a list of recommended games.
 */
package com.dallevex.biuu.retrofit.bean;

import java.util.ArrayList;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class GameDetailInfo {
	public GameInfo game;
	public ArrayList<GameInfo> recomList;
}
