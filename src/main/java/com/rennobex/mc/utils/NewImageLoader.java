/*
 * Lazily created singleton around the process-wide Universal Image Loader. The first getInstance
 * configures it with memory and disc caching, and loadImage prefixes every relative path with the
 * host.
 */
package com.rennobex.mc.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Shows the menu images from the app's image host through Universal Image Loader, cached in
 * memory and on disc.
 */
public class NewImageLoader {

	/**
	 * The image host, as for the images of ImageLoaderService.
	 */
	private static final String IMAGE_HOST = "https://app.example/";

	private static NewImageLoader instance;

	private final ImageLoader imageLoader;
	private final DisplayImageOptions options;

	private NewImageLoader(Context context) {
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			// The application context is used because the loader outlives any activity; an
			// existing configuration is kept as it is.
			imageLoader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.defaultDisplayImageOptions(options).build());
		}
	}

	public static synchronized NewImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new NewImageLoader(context);
		}
		return instance;
	}

	/**
	 * Displays the image at the image host + partUrl in the view and reports to the listener.
	 */
	public void loadImage(String partUrl, ImageView imageView, ImageLoadingListener listener) {
		// Example: partUrl "img/a.png" gives IMAGE_HOST followed by img/a.png; the host already
		// ends in a slash, so partUrl should not start with one.
		imageLoader.displayImage(IMAGE_HOST + partUrl, imageView, options, listener);
	}

	public void clearMemoryCache() {
		imageLoader.clearMemoryCache();
	}
}
