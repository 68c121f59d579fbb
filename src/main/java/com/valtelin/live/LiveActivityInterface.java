/*
 * Callbacks a host activity gives its live-stream pages: playback, images, branding.
 */
package com.valtelin.live;

import com.android.volley.toolbox.ImageLoader;

public interface LiveActivityInterface {
    void playLive();
    ImageLoader getImageLoader();
    String getBrandingURL();
}
