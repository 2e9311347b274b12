package com.elvania.and.resto.and.ui;

import com.elvania.and.resto.vo.RestaurantDeploymentData;

/**
 * Row buttons of a restaurant list: show the restaurant on the map, show its opening hours.
 */
public interface LocateRestListener {
	void onLocateRestOnMap(RestaurantDeploymentData deploymentData);

	void showRestaurantCalender(RestaurantDeploymentData deploymentData);
}
