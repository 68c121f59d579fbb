/*
 * Single-method callback that implementers run when onEvent is called.
 */
package com.velsarix.utils;

public interface TrackEvent {
	public void onEvent();
}
