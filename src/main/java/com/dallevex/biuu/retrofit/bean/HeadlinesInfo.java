/*
 * Gson target for a headlines result, category 3 of BiuuInfo.
 */
package com.dallevex.biuu.retrofit.bean;

public class HeadlinesInfo {
	public String title;
	public String summary;
	public String url;
}
