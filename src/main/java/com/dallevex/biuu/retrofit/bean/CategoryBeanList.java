/*
 * Gson target for the category list. Each CategoryBean has the server fields id and name, plus two
 * client-only fields, categoryItemType and selected, which stay 0 and false after parsing until
 * client code sets them.
 */
package com.dallevex.biuu.retrofit.bean;

import java.util.List;

/**
 * The game categories. categoryItemType and selected are set by the client only.
 */
public class CategoryBeanList {
	private List<CategoryBean> list;

	public List<CategoryBean> getList() {
		return list;
	}

	public static class CategoryBean {
		private int id;
		private String name;
		private int categoryItemType;
		/**
		 * This is false after parsing, so no category starts out selected.
		 */
		private boolean selected;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getCategoryItemType() {
			return categoryItemType;
		}

		public void setCategoryItemType(int categoryItemType) {
			this.categoryItemType = categoryItemType;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}
}
