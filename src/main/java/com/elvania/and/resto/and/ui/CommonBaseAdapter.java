package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.elvania.and.resto.common.util.RestoAppCache;
import com.elvania.universalimageloader.core.ImageLoader;
import com.elvania.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Base of the list adapters: context, inflater, the image loader and whether the restaurant shows
 * menu images. infoPopupWindow holds the popup the adapter shows over its rows.
 */
public abstract class CommonBaseAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected ImageLoader imageLoader;
	protected boolean isShowMenuImages;
	protected PopupWindow infoPopupWindow;

	public CommonBaseAdapter(Context context, PopupWindow popupWindow) {
		this.context = context;
		this.infoPopupWindow = popupWindow;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Images are shown only when the setting is "Y", in any case.
		isShowMenuImages = "Y".equalsIgnoreCase(RestoAppCache.getAppState(context).getShowMenuImges());
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}
}
