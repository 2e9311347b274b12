package com.elvania.and.resto.and.ui;

import com.elvania.and.resto.vo.RestaurantDeploymentData;

/**
 * What the restaurant list and map tabs ask of the restaurant selection screen.
 */
public interface MasterRestSelectionListener {
	void onRestaurantSelected(RestaurantDeploymentData deploymentData);

	void onShowMap(RestaurantDeploymentData deploymentData);

	void onReloadAllRestaurant();

	void showRestaurantCalender(RestaurantDeploymentData deploymentData);
}
