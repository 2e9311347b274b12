/*
 * One option group for a menu item: a description, a single-select value and 25 numbered label
 * slots, each with a price slot of the same number, option1 with optionPrice1 through option25
 * with optionPrice25. The slots are separate fields rather than an array, so a caller wanting a
 * list must call the 25 getters of each kind in turn and decide how to treat a slot whose label is
 * null. Only the two ids and singleSelect have setters; the description, labels and prices are
 * read-only here.
 */
package com.elvania.and.resto.vo;

public class MenuItemOptionData {

	/**
	 * menuOptionId and menuId are separate int ids, both settable, and each defaults to 0.
	 */
	private int menuOptionId;
	private int menuId;
	private String optionDesc;
	/**
	 * singleSelect is a String, not a boolean, so the value that marks single selection must be
	 * compared as text; nothing here limits how many of the 25 options may be chosen.
	 */
	private String singleSelect;
	/**
	 * Slots are numbered from 1, not 0: a zero-based loop index i maps to getOptionN with N = i +
	 * 1, so i = 24 reaches option25, the last slot.
	 */
	private String option1;
	private String option2;
	private String option3;
	private String option4;
	private String option5;
	private String option6;
	private String option7;
	private String option8;
	private String option9;
	private String option10;
	private String option11;
	private String option12;
	private String option13;
	private String option14;
	private String option15;
	private String option16;
	private String option17;
	private String option18;
	private String option19;
	private String option20;
	private String option21;
	private String option22;
	private String option23;
	private String option24;
	private String option25;
	/**
	 * Prices are floats defaulting to 0.0, so a free option and an empty slot both read 0.0;
	 * adding 0.1f three times gives 0.3 only approximately.
	 */
	private float optionPrice1;
	private float optionPrice2;
	private float optionPrice3;
	private float optionPrice4;
	private float optionPrice5;
	private float optionPrice6;
	private float optionPrice7;
	private float optionPrice8;
	private float optionPrice9;
	private float optionPrice10;
	private float optionPrice11;
	private float optionPrice12;
	private float optionPrice13;
	private float optionPrice14;
	private float optionPrice15;
	private float optionPrice16;
	private float optionPrice17;
	private float optionPrice18;
	private float optionPrice19;
	private float optionPrice20;
	private float optionPrice21;
	private float optionPrice22;
	private float optionPrice23;
	private float optionPrice24;
	private float optionPrice25;

	public int getMenuOptionId() {
		return menuOptionId;
	}

	public void setMenuOptionId(int menuOptionId) {
		this.menuOptionId = menuOptionId;
	}

	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	public String getOptionDesc() {
		return optionDesc;
	}

	public String getSingleSelect() {
		return singleSelect;
	}

	public void setSingleSelect(String singleSelect) {
		this.singleSelect = singleSelect;
	}

	/**
	 * Each label getter only returns its field; none checks whether the slot is filled.
	 */
	public String getOption1() {
		return option1;
	}

	public String getOption2() {
		return option2;
	}

	public String getOption3() {
		return option3;
	}

	public String getOption4() {
		return option4;
	}

	public String getOption5() {
		return option5;
	}

	public String getOption6() {
		return option6;
	}

	public String getOption7() {
		return option7;
	}

	public String getOption8() {
		return option8;
	}

	public String getOption9() {
		return option9;
	}

	public String getOption10() {
		return option10;
	}

	public String getOption11() {
		return option11;
	}

	public String getOption12() {
		return option12;
	}

	public String getOption13() {
		return option13;
	}

	public String getOption14() {
		return option14;
	}

	public String getOption15() {
		return option15;
	}

	public String getOption16() {
		return option16;
	}

	public String getOption17() {
		return option17;
	}

	public String getOption18() {
		return option18;
	}

	public String getOption19() {
		return option19;
	}

	public String getOption20() {
		return option20;
	}

	public String getOption21() {
		return option21;
	}

	public String getOption22() {
		return option22;
	}

	public String getOption23() {
		return option23;
	}

	public String getOption24() {
		return option24;
	}

	public String getOption25() {
		return option25;
	}

	/**
	 * Price getters match the label getters one to one: getOptionPriceN goes with getOptionN for
	 * the same N.
	 */
	public float getOptionPrice1() {
		return optionPrice1;
	}

	public float getOptionPrice2() {
		return optionPrice2;
	}

	public float getOptionPrice3() {
		return optionPrice3;
	}

	public float getOptionPrice4() {
		return optionPrice4;
	}

	public float getOptionPrice5() {
		return optionPrice5;
	}

	public float getOptionPrice6() {
		return optionPrice6;
	}

	public float getOptionPrice7() {
		return optionPrice7;
	}

	public float getOptionPrice8() {
		return optionPrice8;
	}

	public float getOptionPrice9() {
		return optionPrice9;
	}

	public float getOptionPrice10() {
		return optionPrice10;
	}

	public float getOptionPrice11() {
		return optionPrice11;
	}

	public float getOptionPrice12() {
		return optionPrice12;
	}

	public float getOptionPrice13() {
		return optionPrice13;
	}

	public float getOptionPrice14() {
		return optionPrice14;
	}

	public float getOptionPrice15() {
		return optionPrice15;
	}

	public float getOptionPrice16() {
		return optionPrice16;
	}

	public float getOptionPrice17() {
		return optionPrice17;
	}

	public float getOptionPrice18() {
		return optionPrice18;
	}

	public float getOptionPrice19() {
		return optionPrice19;
	}

	public float getOptionPrice20() {
		return optionPrice20;
	}

	public float getOptionPrice21() {
		return optionPrice21;
	}

	public float getOptionPrice22() {
		return optionPrice22;
	}

	public float getOptionPrice23() {
		return optionPrice23;
	}

	public float getOptionPrice24() {
		return optionPrice24;
	}

	/**
	 * optionPrice25 is the last slot, so a group with more than 25 options has no field for the
	 * 26th.
	 */
	public float getOptionPrice25() {
		return optionPrice25;
	}
}
