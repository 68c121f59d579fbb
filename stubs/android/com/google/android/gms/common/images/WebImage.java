/*
 * Stand-in for Play services' WebImage: an image by its address, of which only the count is
 * handed on.
 */
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {
	/**
	 * The address is dropped; Play services' WebImage keeps it for getUrl.
	 */
	public WebImage(Uri url) {
	}
}
