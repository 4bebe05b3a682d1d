/*
 * Gson target for a quote result, category 4 of BiuuInfo, with its content and author.
 */
package com.dallevex.biuu.retrofit.bean;

public class MingRenMingYanInfo {
	public String content;
	public String author;
}
