/*
 * Stand-in for the media framework's Video (not served): a URL; the framework player it is played
 * with finds the stream type itself.
 */
package com.google.android.libraries.mediaframework.exoplayerextensions;

public class Video {
	public enum VideoType {
		HLS, MP4
	}

	private final String url;

	/**
	 * The type is dropped; the framework's Video keeps it.
	 */
	public Video(String url, VideoType videoType) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
