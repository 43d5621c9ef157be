/*
 * Gives the app one shared entry point for showing web images either with rounded corners or as
 * circles. Both public methods funnel into display, which starts Universal Image Loader lazily and
 * builds per-call options around the chosen displayer.
 */
package com.norlador.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Loads images from their URLs off the main thread (Universal Image Loader does the work). The
 * default image shows while loading, for an empty URL and when the load fails; a recycled
 * ImageView ends up with the image of the URL it was given last.
 */
public class ImageLoadManager {

	private static ImageLoadManager instance;

	/**
	 * Lazily creates the single instance; synchronized, so two threads calling at once still get
	 * the same object.
	 */
	public static synchronized ImageLoadManager getLoaderInstace() {
		if (instance == null) {
			instance = new ImageLoadManager();
		}
		return instance;
	}

	/** Shows the image with rounded corners. */
	public void disPlayRoundImg(String url, ImageView view, int defaultResId) {
		// The corner radius is a fixed 12 pixels, not density-scaled, so corners look smaller on
		// denser screens.
		display(url, view, defaultResId, new RoundedBitmapDisplayer(12));
	}

	/** Shows a card logo as a circle. */
	public void kajuan_logo_disPlayRoundImg(String url, ImageView view, int defaultResId) {
		display(url, view, defaultResId, new CircleBitmapDisplayer());
	}

	private void display(String url, ImageView view, int defaultResId, BitmapDisplayer displayer) {
		ImageLoader loader = ImageLoader.getInstance();
		// The loader is started on the first display with default settings, so callers need no
		// setup step; the application context is used so the loader does not hold onto the view's
		// activity.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
		}
		// One resource covers loading, empty URL and failure; images are kept in the memory cache,
		// so showing the same URL again skips the network.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId)
				.cacheInMemory(true).displayer(displayer).build();
		loader.displayImage(url, view, options);
	}
}
