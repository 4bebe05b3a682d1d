/*
 * Gson shapes for the banner list. BannerBeanList wraps the list, and each BannerBean carries its
 * type, its target ids and its image string.
 */
package com.dallevex.biuu.retrofit.bean;

import java.util.List;

/**
 * Holder of the banner beans of api/promote/list.do (data {list: [...]}).
 */
public class BannerResponse {

	/**
	 * type 1 opens the game gameId, type 2 the topic topicId.
	 */
	public static class BannerBean {
		private int type;
		private String gameId;
		/**
		 * Only one of gameId and topicId applies, and type chooses which.
		 */
		private int topicId;
		private String img;

		public int getType() {
			return type;
		}

		public String getGameId() {
			return gameId;
		}

		public int getTopicId() {
			return topicId;
		}

		public String getImg() {
			return img;
		}
	}

	public static class BannerBeanList {
		private List<BannerBean> list;

		public List<BannerBean> getList() {
			return list;
		}
	}
}
