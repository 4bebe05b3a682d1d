/*
 * Gson target holding one config value as a string; value stays null when the reply omits it.
 */
package com.dallevex.biuu.retrofit.bean;

/**
 * One client setting from api/clientConfig/get.do.
 */
public class OnlineConfigBean {
	private String value;

	public String getValue() {
		return value;
	}
}
