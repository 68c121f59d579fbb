/*
 * Shows one line of text sliding endlessly across a colored or image background. setDirection
 * builds a pair of translate animations whose listeners hand off to each other: the primary moves
 * the text across, and the zero-length secondary snaps it back to the start. startAnimation sets
 * the primary's duration from the text and ticker widths and starts it. It needs setDirection
 * first, a nonzero width from setTickerViewWidth and nonempty text. stopAnimation, which
 * setDirection also calls, hides the view and drops both animations.
 */
package io.fenvarix.sdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

public class TickerView extends FrameLayout {

	public static final int LEFT_TO_RIGHT = 0;
	public static final int RIGHT_TO_LEFT = 1;

	/**
	 * Multiplied by display density in startAnimation, so it is taken in density-independent
	 * units; 0 blocks starting.
	 */
	int tickerViewWidth;
	/**
	 * -1 until setDirection; any value other than LEFT_TO_RIGHT is handled as right to left.
	 */
	int animationDirection = -1;

	ImageView backgroundImageView;
	CustomFontTextView textView;
	TranslateAnimation primaryAnimation, secondaryAnimation;
	Context context;

	public TickerView(Context context, String bgColor, String tickerTextColor, String tickerFont) {
		super(context);
		initialize(context, bgColor, tickerTextColor, tickerFont);
	}

	private void initialize(Context context, String bgColor, String tickerTextColor, String tickerFont) {
		this.context = context;
		setBackgroundColor(Color.parseColor(bgColor));
		// Consumes every touch, so none reach views under the ticker.
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		backgroundImageView = new ImageView(context);
		backgroundImageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		backgroundImageView.setVisibility(View.INVISIBLE);
		addView(backgroundImageView);

		// HorizontalScrollView measures its child without a width limit, so long text stays on one
		// line at full width; the text is moved by the animations rather than by scrolling.
		HorizontalScrollView scrollView = new HorizontalScrollView(context);
		scrollView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalScrollBarEnabled(false);

		textView = new CustomFontTextView(context);
		textView.setBackgroundColor(Color.TRANSPARENT);
		textView.setTextColor(Color.parseColor(tickerTextColor));
		textView.setLines(1);

		scrollView.addView(textView);
		addView(scrollView);

		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
	}

	public void setBackgroundImage(Bitmap bmp) {
		// A 1x1 bitmap keeps the background color showing behind the stretched image; any other
		// size clears the color to transparent.
		if(bmp.getWidth() != 1 || bmp.getHeight() != 1){
			setBackgroundColor(Color.TRANSPARENT);
		}
		
		backgroundImageView.setVisibility(View.VISIBLE);
		backgroundImageView.setImageBitmap(bmp);
	}

	public void setFont(String fontType) {
		textView.setCustomFont(context, fontType);
	}

	public void setTickerViewWidth(int tickerViewWidth) {
		this.tickerViewWidth = tickerViewWidth;
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setAppearance(String backgroundColor, String tickerTextColor, String font) {
		setBackgroundColor(Color.parseColor(backgroundColor));
		textView.setBackgroundColor(Color.TRANSPARENT);
		textView.setTextColor(Color.parseColor(tickerTextColor));
		setFont(font);
	}

	/**
	 * Returns false and changes nothing when the width is 0 or the text is empty. The duration
	 * covers the text's pixel width plus the ticker width in pixels at 0.2 px per ms: text 500 px,
	 * width 360 and density 3 give (500 + 1080) / 0.2 = 7900 ms.
	 */
	public boolean startAnimation() {

		boolean isAnimationStarted = false;

		if (tickerViewWidth != 0 && !textView.getText().toString().isEmpty()) {

			Rect bounds = new Rect();
			Paint textPaint = textView.getPaint();
			textPaint.getTextBounds(textView.getText().toString(), 0, textView.getText().length(), bounds);

			int width = bounds.width();

			// Ticker speed: 0.2 pixels per millisecond
			int durationMilliSecond = (int) ((width + tickerViewWidth * getResources().getDisplayMetrics().density) / .2f);

			primaryAnimation.setDuration(durationMilliSecond);
			textView.startAnimation(primaryAnimation);
			// Made visible here because setDirection and stopAnimation leave the view GONE.
			setVisibility(View.VISIBLE);

			isAnimationStarted = true;
		}

		return isAnimationStarted;
	}

	public void setDirection(int scrollDirection) {

		animationDirection = scrollDirection;
		stopAnimation();

		if (scrollDirection == LEFT_TO_RIGHT) {

			// Left to right: the text starts one text width to the left of its place, fully
			// hidden, and ends one parent width to the right. The secondary starts and ends at
			// that same off-left position, so running it resets the text to the start.
			primaryAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);

			secondaryAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
		} else {

			// Right to left: the text goes from one parent width to the right to one text width to
			// the left.
			primaryAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);

			secondaryAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
		}

		primaryAnimation.setRepeatCount(Animation.INFINITE);
		primaryAnimation.setInterpolator(new LinearInterpolator());
		primaryAnimation.setFillAfter(true);

		secondaryAnimation.setRepeatCount(Animation.INFINITE);
		secondaryAnimation.setDuration(0);
		secondaryAnimation.setFillAfter(true);
		secondaryAnimation.setInterpolator(new LinearInterpolator());

		primaryAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				textView.startAnimation(secondaryAnimation);
			}

			// With infinite repeat, the end of the first cycle arrives here. Cancelling ends the
			// animation, and its end listener starts the other one, so the two alternate.
			@Override
			public void onAnimationRepeat(Animation animation) {
				primaryAnimation.cancel();
			}
		});

		secondaryAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				textView.startAnimation(primaryAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				secondaryAnimation.cancel();
			}
		});
	}

	public Animation getAnim() {
		return primaryAnimation;
	}

	public int getAnimationDirection() {
		return animationDirection;
	}

	/**
	 * Cancels and drops both animations, so setDirection must be called again before
	 * startAnimation.
	 */
	public void stopAnimation() {
		setVisibility(View.GONE);

		if (primaryAnimation != null) {
			primaryAnimation.cancel();
			primaryAnimation = null;
		}

		if (secondaryAnimation != null) {
			secondaryAnimation.cancel();
			secondaryAnimation = null;
		}
	}
}
