package com.elvania.and.common.util;

import java.util.Calendar;

/**
 * One time slot offered for an order: its time, its label and whether it is the ASAP slot.
 */
public class CalendarCell {

	int id;
	Calendar time;
	boolean asap;
	String text;
	private boolean selected;

	public String getText() {
		return text;
	}

	public Calendar getTime() {
		return time;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
