/*
 * Stand-in for the cast companion library's mini controller (not served): an empty bar that shows
 * only while a cast device is connected.
 */
package com.google.android.libraries.cast.companionlibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MiniController extends LinearLayout {
	/**
	 * Holds no controls, unlike the library's bar with its play and pause button.
	 */
	public MiniController(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}
}
