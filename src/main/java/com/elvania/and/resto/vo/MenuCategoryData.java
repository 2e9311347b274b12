/*
 * One menu category of a restaurant: short and long descriptions, an image file name, three price
 * label names, a type and a display order, each read and written through plain accessors with no
 * validation.
 */
package com.elvania.and.resto.vo;

public class MenuCategoryData {

	private int categoryId;
	private int restaurantId;
	private String shortDesc;
	private String longDesc;
	private String imageFile;
	/**
	 * The three label fields are plain strings with no pairing enforced here; MenuItemData has
	 * fields of the same three names next to its price1 to price3.
	 */
	private String priceLbl1Name;
	private String priceLbl2Name;
	private String priceLbl3Name;
	private String categoryType;
	/**
	 * displayOrder is stored as given; this class neither sorts by it nor rejects two categories
	 * with the same value.
	 */
	private int displayOrder;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}

	public String getLongDesc() {
		return longDesc;
	}

	public void setLongDesc(String longDesc) {
		this.longDesc = longDesc;
	}

	public String getImageFile() {
		return imageFile;
	}

	public void setImageFile(String imageFile) {
		this.imageFile = imageFile;
	}

	public String getPriceLbl1Name() {
		return priceLbl1Name;
	}

	/**
	 * Any label may be left null; the getters return null in that case rather than a default text.
	 */
	public void setPriceLbl1Name(String priceLbl1Name) {
		this.priceLbl1Name = priceLbl1Name;
	}

	public String getPriceLbl2Name() {
		return priceLbl2Name;
	}

	public void setPriceLbl2Name(String priceLbl2Name) {
		this.priceLbl2Name = priceLbl2Name;
	}

	public String getPriceLbl3Name() {
		return priceLbl3Name;
	}

	public void setPriceLbl3Name(String priceLbl3Name) {
		this.priceLbl3Name = priceLbl3Name;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
}
