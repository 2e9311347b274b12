/*
 * Describes one entry of a navigation drawer: the feature it opens, its text, an image resource
 * id, an item type and a visibility value, all set and read through plain accessors.
 */
package com.elvania.and.resto.vo;

import com.elvania.and.resto.and.ui.RestoFeature;

public class RestoDrawerItem {

	/**
	 * Not a primitive, String or Date, so RowVO.getFields skips it and rows never carry it.
	 */
	private RestoFeature restoFeature;
	private String text;
	private int imgResourceId;
	private int itemType;
	private int visibility;

	public RestoFeature getRestoFeature() {
		return restoFeature;
	}

	public void setRestoFeature(RestoFeature restoFeature) {
		this.restoFeature = restoFeature;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getImgResourceId() {
		return imgResourceId;
	}

	public void setImgResourceId(int imgResourceId) {
		this.imgResourceId = imgResourceId;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}
}
