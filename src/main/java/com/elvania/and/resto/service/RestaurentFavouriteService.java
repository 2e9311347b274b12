package com.elvania.and.resto.service;

import android.content.Context;

import com.elvania.and.common.service.CommonService;
import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.and.resto.db.handler.FavoriteRestDBHandler;
import com.elvania.and.resto.vo.FavoriteRestData;

import java.util.Set;

/**
 * The logged-in person's favourite restaurants, kept on the device (the list adapter marks them
 * on the main thread).
 */
public class RestaurentFavouriteService extends CommonService {

	public RestaurentFavouriteService(Context context) {
		super(context);
	}

	/**
	 * The restaurant ids the logged-in person marked as favourite.
	 */
	public Set<Integer> getFavoriteRestaurantListMap() {
		return new FavoriteRestDBHandler(context).getFavoriteRestIds(getPersonId());
	}

	public void markFavoriteRest(int restaurantId) {
		FavoriteRestDBHandler handler = new FavoriteRestDBHandler(context);
		handler.deleteFavorite(restaurantId, getPersonId());
		FavoriteRestData data = new FavoriteRestData();
		data.setRestaurantId(restaurantId);
		data.setPersonId(getPersonId());
		handler.insert(data);
	}

	public void deleteFavRestaurant(int restaurantId) {
		new FavoriteRestDBHandler(context).deleteFavorite(restaurantId, getPersonId());
	}

	private int getPersonId() {
		return RestoAppCache.getAppConfig(context).getCurrentLoginPersonId();
	}
}
