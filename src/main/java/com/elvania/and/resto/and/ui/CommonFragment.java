package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elvania.and.common.util.AndroidAppUtil;
import com.elvania.and.resto.vo.RestoDrawerItem;

/**
 * Base of the tab fragments with a list of account actions (rows of RestoDrawerItem). Keeps
 * isLoggedInUser current and receives the feature of a clicked row.
 */
public abstract class CommonFragment extends Fragment implements RestoCustomListener, UserProfileListAdapter.onClickListener {

	protected boolean isLoggedInUser;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isLoggedInUser = AndroidAppUtil.isUserLoggedIn(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Login or logout may have happened on another screen meanwhile.
		isLoggedInUser = AndroidAppUtil.isUserLoggedIn(getActivity());
	}

	/**
	 * Called with the feature of the row the user clicked.
	 */
	@Override
	public abstract void onListItemClickListener(RestoFeature feature);

	/**
	 * itemType 1 is a section header (no feature), 2 an action row; visibility is a View
	 * visibility.
	 */
	protected RestoDrawerItem getRestoDrawerItem(RestoFeature restoFeature, String text, int imgResourceId, int itemType, int visibility) {
		RestoDrawerItem item = new RestoDrawerItem();
		item.setRestoFeature(restoFeature);
		item.setText(text);
		item.setImgResourceId(imgResourceId);
		item.setItemType(itemType);
		item.setVisibility(visibility);
		return item;
	}
}
