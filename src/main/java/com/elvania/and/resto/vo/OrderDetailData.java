/*
 * Holds one line of an order: the order and menu ids it links to, the item's name, quantity, price
 * and price label, notes and a closed-deal text, each behind a plain getter and setter with no
 * checks. When RowVO fills or reads it, columns are matched to these field names by reflection, so
 * renaming a field stops that column from reaching it.
 */
package com.elvania.and.resto.vo;

public class OrderDetailData {

	private int appOrderDetailId;
	private int orderId;
	private int menuId;
	private String itemName;
	/**
	 * A float, so RowVO turns "1.5" into 1.5, where an int field would cut it to 1.
	 */
	private float menuQuantity;
	private float price;
	private String priceLabel;
	private String orderNotes;
	private String closedDealMenu;

	public int getAppOrderDetailId() {
		return appOrderDetailId;
	}

	public void setAppOrderDetailId(int appOrderDetailId) {
		this.appOrderDetailId = appOrderDetailId;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public float getMenuQuantity() {
		return menuQuantity;
	}

	public void setMenuQuantity(float menuQuantity) {
		this.menuQuantity = menuQuantity;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getPriceLabel() {
		return priceLabel;
	}

	public void setPriceLabel(String priceLabel) {
		this.priceLabel = priceLabel;
	}

	public String getOrderNotes() {
		return orderNotes;
	}

	public void setOrderNotes(String orderNotes) {
		this.orderNotes = orderNotes;
	}

	public String getClosedDealMenu() {
		return closedDealMenu;
	}

	public void setClosedDealMenu(String closedDealMenu) {
		this.closedDealMenu = closedDealMenu;
	}
}
