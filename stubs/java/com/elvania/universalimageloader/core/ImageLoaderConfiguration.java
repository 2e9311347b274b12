// Stand-in for the maker's copy of Universal Image Loader (com.elvania.universalimageloader, not
// served): hands on to the real com.nostra13.universalimageloader.core.ImageLoaderConfiguration.
package com.elvania.universalimageloader.core;

import android.content.Context;

public final class ImageLoaderConfiguration {

	final com.nostra13.universalimageloader.core.ImageLoaderConfiguration delegate;

	private ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration delegate) {
		this.delegate = delegate;
	}

	public static ImageLoaderConfiguration createDefault(Context context) {
		return new ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(context));
	}
}
