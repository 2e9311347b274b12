// Stand-in for the maker's copy of Universal Image Loader (com.elvania.universalimageloader, not
// served): hands on to the real com.nostra13.universalimageloader.core.ImageLoader singleton (which
// ignores repeated init calls).
package com.elvania.universalimageloader.core;

import android.widget.ImageView;

public final class ImageLoader {

	private static final ImageLoader instance = new ImageLoader();

	private final com.nostra13.universalimageloader.core.ImageLoader delegate =
			com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	private ImageLoader() {
	}

	public static ImageLoader getInstance() {
		return instance;
	}

	public void init(ImageLoaderConfiguration configuration) {
		delegate.init(configuration.delegate);
	}

	public void displayImage(String uri, ImageView imageView) {
		delegate.displayImage(uri, imageView);
	}
}
