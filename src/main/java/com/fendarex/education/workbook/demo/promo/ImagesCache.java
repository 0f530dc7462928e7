package com.fendarex.education.workbook.demo.promo;

import android.graphics.Bitmap;
import android.util.LruCache;

/*
 * In-memory cache of promo banners, keyed by their URL. One instance for the whole app.
 */
public class ImagesCache {

	private static ImagesCache cache;
	private LruCache<String, Bitmap> imagesWarehouse;

	private ImagesCache() {
	}

	public static synchronized ImagesCache getInstance() {
		if (cache == null) {
			cache = new ImagesCache();
		}
		return cache;
	}

	/**
	 * Sizes the cache to an eighth of the heap, counted in kilobytes.
	 */
	public void initializeCache() {
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		imagesWarehouse = new LruCache<String, Bitmap>(maxMemory / 8) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	public void addImageToWarehouse(String key, Bitmap value) {
		if (imagesWarehouse != null && imagesWarehouse.get(key) == null) {
			imagesWarehouse.put(key, value);
		}
	}

	/**
	 * Returns null on a miss.
	 */
	public Bitmap getImageFromWarehouse(String key) {
		if (key != null && imagesWarehouse != null) {
			return imagesWarehouse.get(key);
		}
		return null;
	}
}
