/*
 * Pairs a Date with a selection flag; the date is fixed by the constructor and has no setter,
 * while the flag can be changed later through setSelected.
 */
package com.elvania.and.resto.vo;

import java.util.Date;

public class DatePickerData {

	private Date date;
	private boolean selected;

	public Date getDate() {
		return date;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public DatePickerData(Date date, boolean selected) {
		this.date = date;
		this.selected = selected;
	}
}
