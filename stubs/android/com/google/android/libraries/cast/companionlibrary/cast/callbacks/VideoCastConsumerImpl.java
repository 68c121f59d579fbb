/*
 * Stand-in for the cast companion library's no-op consumer, to override what one needs.
 */
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;

public class VideoCastConsumerImpl implements VideoCastConsumer {
	@Override
	public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
	}

	@Override
	public void onCastAvailabilityChanged(boolean castPresent) {
	}

	@Override
	public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectivityRecovered() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onFailed(int resourceId, int statusCode) {
	}
}
