/*
 * Gson leaves object as a generic map or list, so readers convert it again according to category.
 */
package com.dallevex.biuu.retrofit.bean;

/**
 * A random result. category: 1 game, 2 joke, 3 headlines, 4 quote, 5 horoscope; object is parsed
 * again into the matching bean.
 */
public class BiuuInfo {
	public int category;
	public Object object;
}
