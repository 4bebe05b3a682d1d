/*
 * Gson target for a plain game list; list is null when the reply has none.
 */
package com.dallevex.biuu.retrofit.bean;

import java.util.List;

public class GameBeanList {
	public List<GameInfo> list;
}
