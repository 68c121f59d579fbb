/*
 * Stand-in for the media framework's playback control layer (not served): the fullscreen callback
 * a player hands on.
 */
package com.google.android.libraries.mediaframework.layeredvideo;

/**
 * Only the callback type; the framework's layer also draws controls.
 */
public class PlaybackControlLayer {
	public interface FullscreenCallback {
		void onGoToFullscreen();

		void onReturnFromFullscreen();
	}
}
