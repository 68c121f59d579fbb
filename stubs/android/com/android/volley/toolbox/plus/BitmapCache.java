/*
 * Stand-in for the volley-plus BitmapCache (not served): one in-memory image cache for the
 * process, an eighth of the heap, counted in kilobytes.
 */
package com.android.volley.toolbox.plus;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
	private static BitmapCache instance;

	private BitmapCache(int maxKilobytes) {
		super(maxKilobytes);
	}

	public static synchronized BitmapCache getInstance(FragmentManager fragmentManager) {
		if (instance == null) {
			instance = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		}
		return instance;
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return bitmap.getByteCount() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
