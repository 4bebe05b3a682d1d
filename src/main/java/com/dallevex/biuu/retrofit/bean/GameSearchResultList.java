/*
 * Search payload that splits results into exact matches and fuzzy matches, each a list of
 * GameInfo.
 */
package com.dallevex.biuu.retrofit.bean;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class GameSearchResultList {
	/**
	 * Each getter returns its field as is, so a list the payload never filled stays null.
	 */
	private List<GameInfo> fullMatchGames;
	private List<GameInfo> fuzzyMatchGames;

	public List<GameInfo> getFuzzyMatchGames() {
		return fuzzyMatchGames;
	}

	public void setFuzzyMatchGames(List<GameInfo> fuzzyMatchGames) {
		this.fuzzyMatchGames = fuzzyMatchGames;
	}

	public List<GameInfo> getFullMatchGames() {
		return fullMatchGames;
	}

	public void setFullMatchGames(List<GameInfo> fullMatchGames) {
		this.fullMatchGames = fullMatchGames;
	}
}
