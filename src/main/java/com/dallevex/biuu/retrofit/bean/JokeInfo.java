/*
 * Gson target for a joke result, category 2 of BiuuInfo.
 */
package com.dallevex.biuu.retrofit.bean;

public class JokeInfo {
	public String title;
	public String url;
}
