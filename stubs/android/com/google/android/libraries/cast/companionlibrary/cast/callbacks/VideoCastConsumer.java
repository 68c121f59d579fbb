/*
 * Stand-in for the cast companion library's consumer callbacks (not served).
 */
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;

/**
 * Holds only these callbacks; the library's interface has more, such as ones for disconnects.
 */
public interface VideoCastConsumer {
	void onCastDeviceDetected(MediaRouter.RouteInfo info);

	void onCastAvailabilityChanged(boolean castPresent);

	void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

	void onConnectionSuspended(int cause);

	void onConnectivityRecovered();

	void onConnectionFailed(ConnectionResult result);

	void onFailed(int resourceId, int statusCode);
}
