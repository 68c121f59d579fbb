/*
 * Stand-in for Google Analytics (Play services are not served): the trackers' hits are kept here,
 * in order, instead of going to Google.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(this, trackingId);
	}

	/**
	 * Ignored: hits are kept in memory at once and never sent on a period.
	 */
	public void setLocalDispatchPeriod(int seconds) {
	}

	synchronized void dispatch(Map<String, String> hit) {
		hits.add(hit);
	}

	/** The hits sent so far. */
	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<Map<String, String>>(hits);
	}
}
