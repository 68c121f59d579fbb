/*
 * Provides a transparent, visible ViewGroup that positions no children and returns false from
 * onTouchEvent, so it never claims a touch sequence it receives.
 */
package io.fenvarix.sdk.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class DummyView extends ViewGroup {

	public DummyView(Context context) {
		super(context);
		init();
	}

	public DummyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DummyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Children added here are never given positions by this method.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Do nothing. Do not handle layout.
	}

	private void init() {
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
