package com.elvania.and.resto.vo;

import com.elvania.and.resto.and.ui.RestoFeature;

public class RestoDrawerItem {

	private RestoFeature restoFeature;
	private String text;
	private int imgResourceId;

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
//EXTRA
}
