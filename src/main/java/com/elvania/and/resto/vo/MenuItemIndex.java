/*
 * Read-only pair of an index and a category name, with no setters.
 */
package com.elvania.and.resto.vo;

public class MenuItemIndex {

	private int index;
	private String categoryName;

	public int getIndex() {
		return index;
	}

	public String getCategoryName() {
		return categoryName;
	}
}
