/*
 * Gson fills list from a paged reply; it stays null when the reply has no list.
 */
package com.dallevex.biuu.retrofit.base;

import java.util.List;

/**
 * A page of results, sent as data.list.
 */
public class BaseData<T> {
	private List<T> list;

	public List<T> getList() {
		return list;
	}
}
