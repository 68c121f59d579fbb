/*
 * Adds a close button to the image ad and keeps it pinned near the ad's first corner.
 * startAnimating runs the parent's tracking animation, adds the button to the parent view group,
 * then runs a second endless 16 ms animation on the button. The button's tick reads
 * mAnimationFrameNumber and shouldCloseButtonReposition from the parent's tick, so the button
 * moves only after the parent has just placed the ad. setCancelled stops the ad animation and
 * hides the button.
 */
package io.fenvarix.sdk.views.adviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import io.fenvarix.sdk.R;
import io.fenvarix.sdk.models.ConversionMetrics;
import io.fenvarix.sdk.util.UtilityMethods;

public class PosterAdView extends ImageAdView {

    private AdView.FenvarixAnimation posterAnimation;
    int cancelDestIndex;
    float[] cancelFrameDest;
    private ImageView closeButton;

    public PosterAdView(Context context,
                        int blendIn, int blendOut) {
        super(context, blendIn, blendOut);
        init(context);
    }

    public PosterAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PosterAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs after ImageAdView's own init. The button is created hidden and is not attached until
     * startAnimating; cancelFrameDest holds four x,y pairs.
     */
    private void init(final Context context) {
        mAdViewType = "Poster";
        mAdTrackEvent = "getPosterTrack";
        closeButton = new ImageView(context);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setVisibility(View.GONE);
        closeButton.setImageResource(R.drawable.close);
        cancelFrameDest = new float[8];
    }

    @Override
    public void startAnimating(double rate, final ConversionMetrics mMetrics) {
        super.startAnimating(rate, mMetrics);
        ((ViewGroup) getParent()).addView(closeButton);
        posterAnimation = new AdView.FenvarixAnimation(new float[]{
                getLeft(), getTop(), getRight(), getTop(), getRight(), getBottom(), getLeft(), getBottom()
        }, new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        posterAnimation.setFillAfter(true);
        posterAnimation.setDuration(16);
        posterAnimation.setRepeatCount(Animation.INFINITE);

        posterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                PosterAdView.this.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Sends the button to destForHiding whenever the shared frame has no tracking data
                // or the image is not ready.
                if (UtilityMethods.hasFrame(cornerPoints, mAnimationFrameNumber) && isImageDownloaded) {
                    cancelDestIndex = 0;
                    // The parent's tick sets this flag on each placement, and clearing it here
                    // moves the button once per placement.
                    if (shouldCloseButtonReposition) {
                        shouldCloseButtonReposition = false;
                        // Close button is placed around the first corner point of the frame
                        for (int i = 0; i < 4; i++) {
                            float pointX = cornerPoints.get(mAnimationFrameNumber).get(0).get(0).floatValue();
                            float pointY = cornerPoints.get(mAnimationFrameNumber).get(0).get(1).floatValue();
                            float convertedX = (float) (pointX * mMetrics.getScaleRatio());
                            float convertedY = (float) (pointY * mMetrics.getScaleRatio());
                            convertedX = (float) (convertedX + mMetrics.getCurrentOrientationWidthValue() / 2
                                    - mMetrics.getSurfaceViewWidth() / 2.0);
                            convertedY = (float) (convertedY + mMetrics.getCurrentOrientationHeightValue() / 2
                                    - mMetrics.getSurfaceViewHeight() / 2.0);
                            cancelFrameDest[cancelDestIndex] = convertedX;
                            cancelFrameDest[++cancelDestIndex] = convertedY;
                            cancelDestIndex++;
                        }
                        // The offsets turn that point into a 103-pixel square running from 24
                        // up-left to 79 down-right. Example: corner (200, 150) gives (176,126),
                        // (279,126), (279,229) and (176,229).
                        cancelFrameDest[0] -= 24;
                        cancelFrameDest[1] -= 24;
                        cancelFrameDest[2] += 79;
                        cancelFrameDest[3] -= 24;

                        cancelFrameDest[4] += 79;
                        cancelFrameDest[5] += 79;
                        cancelFrameDest[6] -= 24;
                        cancelFrameDest[7] += 79;
                        posterAnimation.setAnimationDestinationRect(cancelFrameDest);
                    }

                } else {
                    posterAnimation.setAnimationDestinationRect(destForHiding);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        closeButton.startAnimation(posterAnimation);
    }

    public void setClosButtonImageResource(int resId) {
        closeButton.setImageResource(resId);
    }

    /**
     * Returns the live array that the button's tick writes into, not a copy.
     */
    public float[] getCancelFrameDest() {
        return cancelFrameDest;
    }

    /**
     * Stops this view's own animation, which ends the parent tick that places and fades the ad,
     * and hides the button; the button's own animation is not cleared.
     */
    public void setCancelled(boolean bool) {
        clearAnimation();
        closeButton.setVisibility(View.GONE);
    }

    /**
     * The repeat callback writes eight entries into whatever array is set here.
     */
    public void setCancelFrameDest(float[] cancelFrameDest) {
        this.cancelFrameDest = cancelFrameDest;
    }
}
