/*
 * Stand-in for the cast companion library's helpers: a MediaInfo packed into a Bundle.
 */
package com.google.android.libraries.cast.companionlibrary.utils;

import android.os.Bundle;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

public class Utils {
	public static Bundle mediaInfoToBundle(MediaInfo info) {
		Bundle wrapper = new Bundle();
		wrapper.putString("movie-urls", info.getContentId());
		wrapper.putString("content-type", info.getContentType());
		wrapper.putInt("stream-type", info.getStreamType());
		MediaMetadata metadata = info.getMetadata();
		if (metadata != null) {
			wrapper.putString(MediaMetadata.KEY_TITLE, metadata.getString(MediaMetadata.KEY_TITLE));
			wrapper.putString(MediaMetadata.KEY_SUBTITLE, metadata.getString(MediaMetadata.KEY_SUBTITLE));
			// Only the count is kept; the library's bundle holds the image addresses.
			wrapper.putInt("images", metadata.getImages().size());
		}
		return wrapper;
	}
}
