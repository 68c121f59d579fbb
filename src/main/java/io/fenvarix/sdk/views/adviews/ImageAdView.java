/*
 * Draws a downloaded ad image over video playback, mapping it each tick onto a four-corner quad
 * taken from per-frame tracking points. startAnimating runs an endless 16 ms animation. Its repeat
 * callback turns the player position into a frame number, picks the ad for the view's spots, fades
 * the view in or out, and moves the animation's destination quad. Fields such as
 * mAnimationFrameNumber are shared with subclasses that read them. Nothing shows until
 * setImageBitmap has been called, since display waits on isImageDownloaded.
 */
package io.fenvarix.sdk.views.adviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.fenvarix.sdk.log.DebugLog;
import io.fenvarix.sdk.models.ConversionMetrics;
import io.fenvarix.sdk.models.ads.Ad;
import io.fenvarix.sdk.models.ads.PosterAd;
import io.fenvarix.sdk.models.ads.TickerAd;
import io.fenvarix.sdk.util.UtilityMethods;
import io.fenvarix.sdk.util.configuration.ConfigurationManager;

public class ImageAdView extends AdView {
    ImageView imageView;
    /**
     * Whether the ad image has been set and can be displayed
     */
    protected boolean isImageDownloaded = false;
    private final String logTag = "ImageAdView";
    private AdView.FenvarixAnimation animation;
    private Ad currentAd;
    /**
     * Fade level, stepped up or down each tick; it can overshoot past 1 or drop below 0, and the
     * repeat callback clamps it back.
     */
    float blendAlpha = 0f;
    long lastFrameNumber = 0;
    /**
     * Latch that keeps the chosen ad fixed while its frames play; it is cleared when the frame
     * leaves the tracked range, so the next appearance searches again.
     */
    private boolean adFound = false;

    public ImageAdView(Context context,
                       int blendIn, int blendOut) {
        super(context, blendIn, blendOut);
        init(context);
    }

    public ImageAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds the child image view hidden and stretched to fill its bounds; it is shown only when
     * the animation starts. The white backing appears only when debug logging is on.
     */
    private void init(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(500, 500);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(layoutParams);
        if (DebugLog.shouldLog)
            imageView.setBackgroundColor(Color.WHITE);
        addView(imageView);
    }

    public void setImageDownloaded(boolean isImageDownloaded) {
        this.isImageDownloaded = isImageDownloaded;
    }

    public boolean getImageDownloaded() {
        return isImageDownloaded;
    }

    double scaledFramePosition;
    int destIndex;
    /**
     * Frame index from the last tick; PosterAdView's listener reads it, so that listener sees
     * whatever this class's tick last computed.
     */
    protected long mAnimationFrameNumber;
    protected long currentPosition;
    /**
     * Ratio of the ad unit's size value to the ad's size value; 0 means it has not been computed
     * yet, and once set it is kept.
     */
    float sizeRatio = 0;

    /**
     * The source quad is the view's current bounds and the destination starts at zeros, so this
     * should be called after layout. The real work happens in onAnimationRepeat, which fires about
     * every 16 ms because the animation repeats forever with that duration.
     */
    public void startAnimating(double rate, final ConversionMetrics mMetrics) {
        mVideoFrameRate = rate;
        animation = new FenvarixAnimation(new float[]{
                getLeft(), getTop(), getRight(), getTop(), getRight(), getBottom(), getLeft(), getBottom()
        }, new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setDuration(16);
        animation.setRepeatCount(Animation.INFINITE);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (viewControls != null) {
                    try {
                        // If this throws, currentPosition keeps the value from the previous tick.
                        currentPosition = viewControls.getPlayerCurrentPosition();
                    } catch (Exception e) {
                        Log.e("ImageAdView", "Exception getPlayerCurrentPosition onAnimationRepeat: " + e.toString());
                    }
                    //Multiplying the current play position with frame rate to get the frame number
                    scaledFramePosition = mVideoFrameRate * currentPosition;
                    // Example: rate 0.03 and position 1001 give 30.03, which rounds up to frame
                    // 31; a negative position clamps to frame 0.
                    mAnimationFrameNumber = (long) Math.ceil(scaledFramePosition);
                    if (mAnimationFrameNumber < 0)
                        mAnimationFrameNumber = 0;
                    // Requiring tracking data BLEND_OUT_FRAMES ahead makes the fade-out begin that
                    // many frames before the corner points run out.
                    if (UtilityMethods.hasFrame(cornerPoints, mAnimationFrameNumber)
                            && UtilityMethods.hasFrame(cornerPoints, mAnimationFrameNumber + BLEND_OUT_FRAMES)
                            && isImageDownloaded) {
                        if (!adFound) {
                            // Picks the first ad, in spotIds order, whose spot matches and whose
                            // end frame is still ahead. If none matches, currentAd keeps its
                            // earlier value and adFound stays false, so the search repeats next
                            // tick.
                            for (String spotId : spotIds) {
                                for (Ad object : adObjects) {
                                    if (spotId.equals(object.getSpotId()) && mAnimationFrameNumber < object.getEndFrame()) {
                                        currentAd = null;
                                        currentAd = object;
                                        adFound = true;
                                        break;
                                    }
                                }
                                if (adFound) {
                                    break;
                                }
                            }
                        }
                        // Marks the start of an on-screen interval; the fade-out branch adds it to
                        // timeOnScreen and resets it to -1.
                        if (START_TIME == -1) {
                            START_TIME = System.currentTimeMillis();
                        }
                        if (blendAlpha < 0) {
                            blendAlpha = 0;
                        }
                        // With an increment of 0.1, alpha climbs from 0 to full in about ten
                        // ticks; any overshoot past 1 is pinned to full opacity just below.
                        if (blendAlpha <= 1) {
                            blendAlpha += BLEND_IN_INCREMENT;
                            setAlpha(blendAlpha);
                            lastFrameNumber = mAnimationFrameNumber;
                        }
                        if (blendAlpha > 1) {
                            setAlpha(1f);
                        }
                        mVideoQuartileLocations[checkVideoQuater()] = true;
                        // Non-"static" ads are re-placed every tick. Static ones are placed only
                        // on becoming visible or after an orientation change. Nothing is placed
                        // while no ad of this view runs at this frame.
                        if (currentAd != null && (!currentAd.getType().equals("static") || !isVisible || orientationChanged)) {
                            shouldCloseButtonReposition = true;
                            isVisible = true;
                            destIndex = 0;
                            // Each corner is scaled from video coordinates, then shifted by half
                            // the difference between the orientation size and the surface size.
                            // Example: x 100, scale 2, widths 1080 and 1000 give 200 + 40 = 240.
                            // The pairs go into destForAnimation as x0,y0 through x3,y3.
                            for (int i = 0; i < 4; i++) {
                                float pointX = cornerPoints.get(mAnimationFrameNumber).get(i).get(0).floatValue();
                                float pointY = cornerPoints.get(mAnimationFrameNumber).get(i).get(1).floatValue();
                                float convertedX = (float) (pointX * mMetrics.getScaleRatio());
                                float convertedY = (float) (pointY * mMetrics.getScaleRatio());
                                double spacingW = (mMetrics.getCurrentOrientationWidthValue() / 2)
                                        - (mMetrics.getSurfaceViewWidth() / 2.0);
                                convertedX = (float) (convertedX + spacingW);
                                double spacingH = (mMetrics.getCurrentOrientationHeightValue() / 2)
                                        - (mMetrics.getSurfaceViewHeight() / 2.0);
                                convertedY = (float) (convertedY + spacingH);
                                destForAnimation[destIndex] = convertedX;
                                destForAnimation[++destIndex] = convertedY;
                                destIndex++;
                            }
                            // The listener is told only after the quad has been rebuilt for the
                            // new orientation.
                            if (orientationChanged) {
                                orientationChanged = false;
                                listener.onCoordinatesConversionComplete(ImageAdView.this);
                            }
                            // Taken from the first placed quad only: width is corner 1 x minus
                            // corner 0 x, height is corner 2 y minus corner 0 y.
                            if (!areAdViewDimensionsFound) {
                                mAdViewDimenions[0] = destForAnimation[2] - destForAnimation[0];
                                mAdViewDimenions[1] = destForAnimation[5] - destForAnimation[1];
                                areAdViewDimensionsFound = true;
                            }

                            // Uses the first ad object, not currentAd. Ticker and poster ads skip
                            // scaling, and without an ad unit the ratio stays 0 and is tried again
                            // on later ticks.
                            if (sizeRatio == 0 && !(getAdObjects().get(0) instanceof TickerAd) && !(getAdObjects().get(0) instanceof PosterAd)) {
                                float sizeInMM = ConfigurationManager.getInstance().getValueForObjectSize(getAdObjects().get(0).getSize());
                                if (getAdUnit() != null) {
                                    float sizeOfCustomView = ConfigurationManager.getInstance().getValueForObjectSize(getAdUnit().getAdSize());
                                    sizeRatio = sizeOfCustomView / sizeInMM;

                                }
                            }
                            // Shrinks the quad toward corner 3: corner 0's y and corner 2's x move
                            // toward it, and corner 1 is rebuilt from them. Example: ratio 0.5, y0
                            // 100 and y3 300 give y0 200; x3 50 and x2 250 give x2 150, so corner
                            // 1 becomes (150, 200). Ratios of 1 or more leave the quad untouched.
                            if (sizeRatio > 0 && sizeRatio < 1) {
                                destForAnimation[1] = destForAnimation[7] - ((destForAnimation[7] - destForAnimation[1]) * sizeRatio);
                                destForAnimation[4] = destForAnimation[6] + ((destForAnimation[4] - destForAnimation[6]) * sizeRatio);
                                destForAnimation[2] = destForAnimation[4];
                                destForAnimation[3] = destForAnimation[1];
                            }
                            ImageAdView.this.animation.setAnimationDestinationRect(destForAnimation);
                            // Tracker URLs are called on a new thread so the animation tick is not
                            // blocked; a thread starts on each placement until the ad unit reports
                            // its impression as called.
                            if (adUnit != null && !adUnit.isAdImpressionCalled()) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callTrackerUrls(adUnit);
                                    }
                                }).start();
                            }
                        }
                    } else {
                        // Fades out by BLEND_OUT_INCREMENT per tick. Only once alpha drops below 0
                        // is the quad moved to destForHiding and the visible time added up.
                        isVisible = false;
                        adFound = false;
                        if (blendAlpha > 1)
                            blendAlpha = 1;
                        if (blendAlpha >= 0) {
                            blendAlpha -= BLEND_OUT_INCREMENT;
                            setAlpha(blendAlpha);
                        } else {
                            setAlpha(0f);
                            ImageAdView.this.animation.setAnimationDestinationRect(destForHiding);
                            if (START_TIME != -1) {
                                timeOnScreen += System.currentTimeMillis() - START_TIME;
                                START_TIME = -1;
                            }
                        }
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        startAnimation(animation);
    }

    /**
     * Marks the image ready first; the repeat callback shows nothing until this has been called.
     */
    public void setImageBitmap(Bitmap bitmap) {
        setImageDownloaded(true);
        imageView.setImageBitmap(bitmap);
    }
}
