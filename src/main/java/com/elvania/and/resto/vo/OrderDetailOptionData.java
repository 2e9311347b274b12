/*
 * Holds one option chosen for an order line, tied to that line through appOrderDetailId, with the
 * option's id, text and price; it has getters and setters only.
 */
package com.elvania.and.resto.vo;

public class OrderDetailOptionData {

	private int appOrderDetailOptionId;
	private int appOrderDetailId;
	private int menuOptionId;
	private String menuOption;
	private float price;

	/**
	 * No getter exists, yet RowVO.fromVO reads the field by reflection, so it still goes out as a
	 * column.
	 */
	public void setAppOrderDetailOptionId(int appOrderDetailOptionId) {
		this.appOrderDetailOptionId = appOrderDetailOptionId;
	}

	public int getAppOrderDetailId() {
		return appOrderDetailId;
	}

	public void setAppOrderDetailId(int appOrderDetailId) {
		this.appOrderDetailId = appOrderDetailId;
	}

	public int getMenuOptionId() {
		return menuOptionId;
	}

	public void setMenuOptionId(int menuOptionId) {
		this.menuOptionId = menuOptionId;
	}

	public String getMenuOption() {
		return menuOption;
	}

	public void setMenuOption(String menuOption) {
		this.menuOption = menuOption;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}
}
