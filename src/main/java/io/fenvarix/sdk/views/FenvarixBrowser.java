/*
 * Shows a web page inside a card with a close button, animating it in and out. init builds the
 * card around a FenvarixWebView and pins the close button to the card's top-left corner.
 * loadFenvarixBrowser loads the URL and plays either a slide from the right or bottom edge (after
 * squareBrowser) or a scale from a pivot point. closeFenvarixBrowser pauses the page and plays the
 * reverse animation, then calls OnFenvarixBrowserListener.onClose. The same listener receives the
 * web view's redirections, and the static webViewClosed flag reports, across instances, whether a
 * browser is open.
 */
package io.fenvarix.sdk.views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FenvarixBrowser extends RelativeLayout implements
		FenvarixWebView.FenvarixWebviewEventsListener {

	/**
	 * Shared by every instance. It is false from a load until a close animation ends or
	 * setFenvarixWebViewClosed is called.
	 */
	static boolean webViewClosed = true;
	/**
	 * Set only by squareBrowser; switches load and close from scaling around the pivot to sliding
	 * along a parent edge.
	 */
	boolean squared = false;
	/**
	 * closeButtonOffset and closeButtonSize are in dp; the size sets the button's width and
	 * height, and on older platforms both feed its margins.
	 */
	int closeButtonOffset = 30;
	int closeButtonSize = 28;
	/**
	 * Set by loadFenvarixBrowser to 500 ms for the slide or 250 ms for the scale, then reused by
	 * closeFenvarixBrowser.
	 */
	int animationDuration;
	/**
	 * Used with RELATIVE_TO_SELF, so pivotX and pivotY are fractions of this view's size, where
	 * 0.5 is the centre.
	 */
	float pivotX;
	float pivotY;
	RelativeLayout.LayoutParams closeButtonParams;
	RelativeLayout.LayoutParams cardLayoutParams;
	MyCardView cardView;
	ImageView closeButton;
	DisplayMetrics displayMetrics;
	private FenvarixWebView webView;
	private Context context;
	private OnFenvarixBrowserListener listener;

	public FenvarixBrowser(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public FenvarixBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public FenvarixBrowser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {

		displayMetrics = context.getResources().getDisplayMetrics();
		webView = new FenvarixWebView(context, 1994);
		webView.setFenvarixWebViewEventListener(this);		
		webView.disableZoomingControl();

		cardView = new MyCardView(context);
		// The close button's ALIGN_LEFT and ALIGN_TOP rules find the card by this id, so the card
		// needs one before those rules are added.
		cardView.setId(1995);
		cardView.setCardElevation(dpToPx(10));
		cardView.setMaxCardElevation(dpToPx(10));
		// Compat padding makes the card reserve room for its shadow inside its bounds.
		cardView.setUseCompatPadding(true);
		cardView.addView(webView.getWebviewInstance());
		cardView.setRadius(0);
		cardView.setPreventCornerOverlap(false);

		cardLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cardView.setLayoutParams(cardLayoutParams);

		// The same LayoutParams object stays in cardLayoutParams, so later addRule calls from
		// load, close and configuration changes act on the card's live layout.
		this.addView(cardView, cardLayoutParams);

		closeButton = new ImageView(context);
		closeButton.setScaleType(ImageView.ScaleType.FIT_XY);

		closeButtonParams = new RelativeLayout.LayoutParams(
				scaleByDensity(closeButtonSize, displayMetrics.density),
				scaleByDensity(closeButtonSize, displayMetrics.density));

		closeButtonParams.addRule(ALIGN_LEFT, cardView.getId());
		closeButtonParams.addRule(ALIGN_TOP, cardView.getId());
		closeButton.setLayoutParams(closeButtonParams);

		// Added after the card, so the button is drawn on top of it.
		this.addView(closeButton);

		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeFenvarixBrowser();
			}
		});

		// From Lollipop on, views are ordered by elevation, so the button gets the card's 10 dp;
		// without it, it would sit beneath the card.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			closeButton.setElevation(dpToPx(10));
		} else {
			// Shift the close button by half the difference between its size and the offset.
			closeButtonParams.leftMargin = Math.abs(scaleByDensity(
					closeButtonSize / 2, displayMetrics.density)
					- scaleByDensity(closeButtonOffset / 2, displayMetrics.density));
			// Same value as the left margin. For example, density 2.0 gives |int(14 × 2) − int(15
			// × 2)| = |28 − 30| = 2 px.
			closeButtonParams.topMargin = Math.abs(scaleByDensity(
					closeButtonSize / 2, displayMetrics.density)
					- scaleByDensity(closeButtonOffset / 2, displayMetrics.density));
		}
	}

	/**
	 * Truncates toward zero. For example, 28 dp at density 1.33 gives 37.24, stored as 37 px.
	 */
	private int scaleByDensity(int value, float density) {
		return (int) (value * density);
	}

	/**
	 * Affects only loads and closes that follow; nothing sets it back to false.
	 */
	public void squareBrowser() {
		squared = true;
	}

	/**
	 * Marks the shared flag open before the page starts loading; x and y are used only by the
	 * scale animation.
	 */
	public void loadFenvarixBrowser(String url, float x, float y) {

		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		webViewClosed = false;
		this.pivotX = x;
		this.pivotY = y;
		webView.getWebviewInstance().loadUrl(url);
		Animation animation;
		if (squared) {


			animationDuration = 500;
			// Orientation picks which parent edge the card hugs and which axis it slides on.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Right side animation for landscape

				cardLayoutParams.addRule(ALIGN_PARENT_RIGHT);
				// Negative right padding of 10 dp and a −1 px margin let the card extend past this
				// view's right edge.
				this.setPadding(0, 0, -dpToPx(10), 0);
				cardLayoutParams.rightMargin = -1;
				// Starts one full width of this view to the right and moves to its resting place.
				animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			} else {
				// Bottom animation for portrait
				this.setPadding(0, 0, 0, -dpToPx(10));
				cardLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
				cardLayoutParams.bottomMargin = -1;
				// Portrait version: starts one full height below and moves up.
				animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			}
		} else {

			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			webView.getWebviewInstance().setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			animationDuration = 250;
			// Grows from zero to full size around the pivot. For example, pivot (1.0, 1.0) makes
			// it unfold from the bottom-right corner.
			animation = new ScaleAnimation(0, 1, 0, 1,
					TranslateAnimation.RELATIVE_TO_SELF, pivotX,
					TranslateAnimation.RELATIVE_TO_SELF, pivotY);
		}
		animation.setFillAfter(true);
		animation.setDuration(animationDuration);
		this.startAnimation(animation);
		this.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Runs whether or not squared is set, re-applying the edge rule and negative padding for
		// the new orientation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			cardLayoutParams.addRule(ALIGN_PARENT_RIGHT);
			this.setPadding(0, 0, -dpToPx(10), 0);
		} else {
			cardLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
			this.setPadding(0, 0, 0, -dpToPx(10));
		}
	}

	/**
	 * Reuses animationDuration from loadFenvarixBrowser, so a close before any load runs with
	 * duration 0. The browser listener must be set first, since it is called when the animation
	 * ends.
	 */
	public void closeFenvarixBrowser() {

		this.setEnabled(false);
		if (webView != null) {
			// Pausing the WebView stops its processing while the exit animation plays.
			webView.getWebviewInstance().onPause();
		}

		Animation animation;
		// Mirrors the load: a slide out to the right or downward by one full size of this view, or
		// a shrink back to the pivot given at load.
		if (squared) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				cardLayoutParams.addRule(ALIGN_PARENT_RIGHT);
				animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			} else {
				cardLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
				animation = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
			}
		} else {
			animation = new ScaleAnimation(1, 0, 1, 0,
					TranslateAnimation.RELATIVE_TO_SELF, pivotX,
					TranslateAnimation.RELATIVE_TO_SELF, pivotY);
		}
		// fillAfter holds the off-screen or zero-scale end state, so the view does not snap back
		// into place once the animation ends.
		animation.setFillAfter(true);
		animation.setDuration(animationDuration);
		this.startAnimation(animation);

		// The listener is attached after startAnimation; the animation only advances on later
		// frames, so it is in place before the end callback.
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After this, webView and closeButton are null, so this instance is done and a new
				// FenvarixBrowser is needed to show another page.
				listener.onClose();

				webViewClosed = true;
				webView = null;
				closeButton = null;
			}
		});
	}

	private int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Fills the caller's array with the card's on-screen x and y in pixels; the array needs at
	 * least two elements.
	 */
	public void getFenvarixBrowserCoords(int[] Cordinates) {
		cardView.getLocationOnScreen(Cordinates);
	}

	/**
	 * Passes web view redirections to the browser listener unchanged, so that listener must
	 * already be set.
	 */
	@Override
	public void onRedirection(String redirectedURL) {
		listener.onRedirection(redirectedURL);
	}

	public void setCloseButtonImage(int resId) {

		closeButton.setImageResource(resId);
	}

	public static boolean isFenvarixWebViewClosed() {
		return webViewClosed;
	}

	public static void setFenvarixWebViewClosed() {
		webViewClosed = true;
	}

	/**
	 * Stores the single listener used for both onClose and onRedirection; a later call replaces
	 * it.
	 */
	public void setIngrianBrowserListener(OnFenvarixBrowserListener listener) {
		this.listener = listener;
	}

	public interface OnFenvarixBrowserListener {

		void onClose();

		void onRedirection(String redirectedURL);
	}

	/**
	 * Forces a square card by measuring with one spec for both sides: height in landscape, width
	 * in portrait. For example, a 1080 × 1920 portrait parent gives a 1080 × 1080 card.
	 */
	public class MyCardView extends CardView {

		public MyCardView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				super.onMeasure(heightMeasureSpec, heightMeasureSpec);
			} else {
				super.onMeasure(widthMeasureSpec, widthMeasureSpec);
			}
		}
	}

	/**
	 * Same truncation as scaleByDensity, but reads the density fresh from the resources.
	 */
	private int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		return (int) (displayMetrics.density * dp);
	}
}
