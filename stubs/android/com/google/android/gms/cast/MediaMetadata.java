/*
 * Stand-in for the Cast SDK's media metadata: typed string fields and images.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public class MediaMetadata {
	public static final int MEDIA_TYPE_MOVIE = 1;
	public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
	public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";

	private final Bundle fields = new Bundle();
	private final List<WebImage> images = new ArrayList<WebImage>();

	/**
	 * The media type is dropped; the Cast SDK keeps it for getMediaType.
	 */
	public MediaMetadata(int mediaType) {
	}

	public void putString(String key, String value) {
		fields.putString(key, value);
	}

	public String getString(String key) {
		return fields.getString(key);
	}

	public void addImage(WebImage image) {
		images.add(image);
	}

	public List<WebImage> getImages() {
		return images;
	}
}
