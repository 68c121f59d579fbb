/*
 * Stand-in for Play services' WebImage: an image by its address.
 */
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {
	private final Uri url;

	public WebImage(Uri url) {
		this.url = url;
	}

	public Uri getUrl() {
		return url;
	}
}
