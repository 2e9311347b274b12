package com.elvania.and.resto.and.ui;

/**
 * What the menu home's fragments ask of the menu home screen.
 */
public interface MenuHomeNavigationListener {
	void onNavigate2MenuList();

	void onReloadCategoryList();

	void onNavigate2OfferList();
}
