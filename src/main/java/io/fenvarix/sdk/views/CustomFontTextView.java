/*
 * Applies a font loaded through TypeFaces to this TextView and reports through its boolean result
 * whether the font could be loaded.
 */
package io.fenvarix.sdk.views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import io.fenvarix.sdk.log.DebugLog;
import io.fenvarix.sdk.log.FenvarixLog;
import io.fenvarix.sdk.util.TypeFaces;

public class CustomFontTextView extends TextView {

	Context context;

	public CustomFontTextView(Context context) {
		super(context);
	}

	/**
	 * If TypeFaces.get throws, the message goes to both logs and false is returned before
	 * setTypeface, so the current typeface stays as it was.
	 */
	public boolean setCustomFont(Context ctx, String asset) {

		context = ctx;

		Typeface typeface = null;

		try {

			typeface = TypeFaces.get(ctx, asset);

		} catch (Exception e) {

			FenvarixLog.e("TextView", "Exception Error: " + e.getMessage());
			DebugLog.e("TextView", "Exception Error: " + e.getMessage());

			return false;
		}

		setTypeface(typeface);

		return true;

	}
}
