/*
 * Stand-in for the Ad Manager ad request: carries nothing, the stand-in ad service fills nothing.
 */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {
	public static final int ERROR_CODE_NO_FILL = 3;

	private PublisherAdRequest() {
	}

	/**
	 * Has no targeting setters, unlike the library's builder.
	 */
	public static final class Builder {
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
