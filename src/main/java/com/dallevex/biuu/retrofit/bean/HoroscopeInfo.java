/*
 * Gson target for a horoscope result, category 5 of BiuuInfo.
 */
package com.dallevex.biuu.retrofit.bean;

public class HoroscopeInfo {
	public String icon;
	public String title;
	public int star;
	public String shortDesc;
	public String url;
}
