/*
 * Reuses ImageAdView's image placement and fading unchanged, only tagging the view as type
 * "Object" with track event "getObjectTrack" after the parent constructor has built the image
 * view.
 */
package io.fenvarix.sdk.views.adviews;

import android.content.Context;
import android.util.AttributeSet;

public class ObjectAdView extends ImageAdView {
    public ObjectAdView(Context context,
                        int blendIn, int blendOut) {
        super(context, blendIn, blendOut);
        initAdType();
    }

    public ObjectAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdType();
    }

    public ObjectAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAdType();
    }

    private void initAdType() {
        mAdViewType = "Object";
        mAdTrackEvent = "getObjectTrack";
    }
}
