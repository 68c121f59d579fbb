package io.fenvarix.sdk.views.adviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image ad that differs only in the type name and track event it reports.
 */
public class ObjectAdView extends ImageAdView {
    public ObjectAdView(Context context,
                        int adUnitResource, int closeButtonResource) {
        super(context, adUnitResource, closeButtonResource);
        sendImpressionEvent();
    }

    public ObjectAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sendImpressionEvent();
    }

    public ObjectAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sendImpressionEvent();
    }

    /**
     * This runs after the superclass constructor, so these values are the ones in place once
     * construction finishes.
     */
    private void sendImpressionEvent() {
        mAdViewType = "Object";
        mAdTrackEvent = "getObjectTrack";
    }
}
