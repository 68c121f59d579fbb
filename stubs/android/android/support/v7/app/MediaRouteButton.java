/*
 * Stand-in for mediarouter-v7's cast button (not served): a plain view the cast manager shows while
 * a cast device is around.
 */
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike the library's button, a click here opens no route chooser.
 */
public class MediaRouteButton extends View {
	public MediaRouteButton(Context context) {
		super(context);
	}

	public MediaRouteButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
