/*
 * Stand-in for the cast companion library's VideoCastManager (a device service, not rebuilt). No
 * cast device is around until the start or a test says so: setCastAvailable(true) shows the route
 * buttons, connect() connects. What would be cast is only recorded.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteButton;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;

import java.util.ArrayList;
import java.util.List;

public class VideoCastManager {
	private static VideoCastManager instance;

	private final List<VideoCastConsumer> consumers = new ArrayList<VideoCastConsumer>();
	private final List<View> routeViews = new ArrayList<View>();
	private boolean castAvailable;
	private boolean connected;
	private Bundle lastStartedMedia;
	private int lastStartPosition = -1;

	public static synchronized VideoCastManager initialize(Context context, String applicationId,
			Class<?> targetActivity, String dataNamespace) {
		if (instance == null) {
			instance = new VideoCastManager();
		}
		return instance;
	}

	public static VideoCastManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("VideoCastManager is not initialized");
		}
		return instance;
	}

	/**
	 * Always true; the library checks that Play services are present and may show an error dialog.
	 */
	public static boolean checkGooglePlayServices(Activity activity) {
		return true;
	}

	public VideoCastManager setVolumeStep(double step) {
		return this;
	}

	public void enableFeatures(int features) {
	}

	public void addMiniController(MiniController miniController) {
		routeViews.add(miniController);
		miniController.setVisibility(connected ? View.VISIBLE : View.GONE);
	}

	public void addMediaRouterButton(MediaRouteButton button) {
		routeViews.add(button);
		button.setVisibility(castAvailable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Only sets visibility; the library instead wires the item's action provider to its route
	 * selector.
	 */
	public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
		MenuItem item = menu.findItem(menuResourceId);
		item.setVisible(castAvailable);
		return item;
	}

	/**
	 * Ignored, so no earlier session comes back; only connect() connects.
	 */
	public void reconnectSessionIfPossible(int timeoutInSeconds) {
	}

	public boolean isConnected() {
		return connected;
	}

	public void addVideoCastConsumer(VideoCastConsumer consumer) {
		if (!consumers.contains(consumer)) {
			consumers.add(consumer);
		}
	}

	public void removeVideoCastConsumer(VideoCastConsumer consumer) {
		consumers.remove(consumer);
	}

	public void incrementUiCounter() {
	}

	public void decrementUiCounter() {
	}

	/**
	 * Only records the media and position: no controller activity starts and nothing is cast,
	 * unlike the library.
	 */
	public void startVideoCastControllerActivity(Context context, Bundle mediaWrapper, int position, boolean shouldStart) {
		lastStartedMedia = mediaWrapper;
		lastStartPosition = position;
	}

	public Bundle getLastStartedMedia() {
		return lastStartedMedia;
	}

	public int getLastStartPosition() {
		return lastStartPosition;
	}

	/** Volume keys go to the cast device while one is connected. */
	public boolean onDispatchVolumeKeyEvent(KeyEvent event, double volumeIncrement) {
		int keyCode = event.getKeyCode();
		return connected && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
	}

	/** The start's or a test's own call: a cast device appears or goes. */
	public void setCastAvailable(boolean available) {
		castAvailable = available;
		for (View view : routeViews) {
			if (view instanceof MediaRouteButton) {
				view.setVisibility(available ? View.VISIBLE : View.INVISIBLE);
			}
		}
		for (VideoCastConsumer consumer : new ArrayList<VideoCastConsumer>(consumers)) {
			consumer.onCastAvailabilityChanged(available);
		}
	}

	/** The start's or a test's own call: the user connects to the cast device. */
	public void connect() {
		connected = true;
		for (View view : routeViews) {
			if (view instanceof MiniController) {
				view.setVisibility(View.VISIBLE);
			}
		}
		for (VideoCastConsumer consumer : new ArrayList<VideoCastConsumer>(consumers)) {
			consumer.onApplicationConnected(new ApplicationMetadata(), "session", true);
		}
	}

	public void disconnect() {
		connected = false;
		lastStartedMedia = null;
		lastStartPosition = -1;
		for (View view : routeViews) {
			if (view instanceof MiniController) {
				view.setVisibility(View.GONE);
			}
		}
	}
}
