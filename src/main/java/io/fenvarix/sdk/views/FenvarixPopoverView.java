/*
 * Shows a popover overlay: this view fills a host ViewGroup, places a content layout in the
 * largest free region beside an anchor rectangle, and adds an arrow image pointing from that
 * region to the anchor. showPopoverFromRectInViewGroup stores metrics and a container in static
 * fields and derives the reference frame screenFrame from them. computeFrames then builds one
 * candidate frame per requested direction, getBestRect picks the largest, and addContentAt and
 * addArrow place children at offsets from screenFrame's top-left. A touch on the overlay fades it
 * out through dissmissPopover, delegate calls bracket showing and dismissing, and the animating
 * flag keeps fades from overlapping.
 */
package io.fenvarix.sdk.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.fenvarix.sdk.R;
import io.fenvarix.sdk.log.FenvarixLog;
import io.fenvarix.sdk.models.ConversionMetrics;

import java.util.HashMap;
import java.util.Map;

public class FenvarixPopoverView extends RelativeLayout implements View.OnTouchListener {

	public interface PopoverViewDelegate {
		void popoverViewWillShow(FenvarixPopoverView view);

		void popoverViewDidShow(FenvarixPopoverView view);

		void popoverViewWillDismiss(FenvarixPopoverView view);

		void popoverViewDidDismiss(FenvarixPopoverView view);

		void popoverViewDismissedOnTouch();
	}

	private ViewGroup hostGroup;

	/**
	 * Direction constants are single bits so callers can OR them into the arrowDirections mask; a
	 * direction names where the arrow points, that is, the side of the content that faces the
	 * anchor.
	 */
	public static final int PopoverArrowDirectionUp = 1;

	public static final int PopoverArrowDirectionDown = 1 << 1;

	public static final int PopoverArrowDirectionLeft = 1 << 2;

	public static final int PopoverArrowDirectionRight = 1 << 3;

	/**
	 * All four direction bits together: 1 | 2 | 4 | 8 = 15.
	 */
	public static final int PopoverArrowDirectionAny = 15;
	
	/**
	 * Edges of the centered surface rectangle, written by getFrameFromSurfaceView and shared by
	 * every instance.
	 */
	static float surfaceTop, surfaceLeft, surfaceBottom, surfaceRight;
	
	/**
	 * Static like metrics: the most recent show call sets both for all instances, and
	 * getFrameForView reads them. The show lets go of the container once its frame is known.
	 */
	static ViewGroup containerView;
	

	/**
	 * Size requested by the caller; paddedContentSize is that size plus contentLayout's padding,
	 * and only the padded size caps the candidate frames, with 0 on an axis meaning that axis
	 * fills the free space.
	 */
	private Point contentSizeForViewInPopover = new Point(0, 0);
	private Point paddedContentSize = new Point(0, 0);

	/**
	 * Candidate content frames keyed by arrow direction, each relative to screenFrame's top-left;
	 * replaced by a new map on each computeFrames call.
	 */
	private Map<Integer, Rect> arrowFrames;

	/**
	 * Reference rectangle for placement: every child margin is an offset from its left and top, so
	 * the anchor rect and this frame must use the same coordinate space.
	 */
	private Rect screenFrame;

	private RelativeLayout contentLayout;

	/**
	 * True while a fade in or out runs; while it is set, no new fade starts and touches do not
	 * dismiss.
	 */
	private boolean animating = false;
	private int fadeAnimationTime = 300;

	private PopoverViewDelegate delegate;

	/**
	 * Shared with containerView by every instance; the latest show call replaces it.
	 */
	private static ConversionMetrics metrics;
	

	// styles
	private int popoverBackgroundDrawable;
	/**
	 * The arrow ids are read in addArrow at show time, so setting them before a show changes which
	 * arrow image is drawn.
	 */
	private int popoverArrowUpDrawable;
	private int popoverArrowDownDrawable;
	private int popoverArrowLeftDrawable;
	private int popoverArrowRightDrawable;

	/**
	 * Every constructor hands its content to initialize; the resId forms first inflate that layout
	 * resource with no parent.
	 */
	public FenvarixPopoverView(Context context, AttributeSet attrs, int resId) {
		super(context, attrs);
		initialize(inflate(context, resId, null));
	}

	public FenvarixPopoverView(Context context, int resId) {
		super(context);
		initialize(inflate(context, resId, null));
	}

	public FenvarixPopoverView(Context context, AttributeSet attrs, View v) {
		super(context, attrs);
		initialize(v);
	}

	public FenvarixPopoverView(Context context, View v) {
		super(context);
		initialize(v);
	}

	public FenvarixPopoverView(Context context, AttributeSet attrs, int defStyle, int resId) {
		super(context, attrs, defStyle);
		initialize(inflate(context, resId, null));
	}

	public FenvarixPopoverView(Context context, AttributeSet attrs, int defStyle, View v) {
		super(context, attrs, defStyle);
		initialize(v);
	}
	
	/**
	 * Centers a rectangle of the metrics surface size inside containerView, so both static fields
	 * must be set, which holds only during a show before containerView is cleared. The result
	 * depends on the container's size and the metrics. Example: container 1080x1920 and surface
	 * 720x1280 give top 960 - 640 = 320 and left 540 - 360 = 180, so the rect is (180, 320, 900,
	 * 1600). Container sizes are halved with integer division first, so an odd height of 1921
	 * still halves to 960.
	 */
	public static Rect getFrameForView(View v){
		
		int[] coords = new int[2];
		v.getLocationOnScreen(coords);
		
		int surfStartPosY = (int) ((containerView.getHeight()/2)  - (float) metrics.getSurfaceViewHeight()/2f);
		int surfStartPosX = (int)((containerView.getWidth()/2  - (float) metrics.getSurfaceViewWidth()/2f));
		
		Rect rect = new Rect(surfStartPosX, surfStartPosY, (int) (surfStartPosX + metrics.getSurfaceViewWidth()),  (int) (surfStartPosY + metrics.getSurfaceViewHeight()));
		
		FenvarixLog.e("bolo", "YOLO surfStartPosX: " + (rect.left) + "" + " surfaceStartY: " + (rect.top));
		FenvarixLog.e("bolo", "YOLO surfStartPosXWIDTH: " + (rect.left + metrics.getSurfaceViewWidth()) + " surfaceStartHEIGHT: " + (rect.top + metrics.getSurfaceViewHeight()) + " right: " + (rect.right));
		
		return rect;
		
	}
	
	
	/**
	 * Same centering as getFrameForView, but from explicit container sizes and the given metrics,
	 * and it also stores the four edges in the static surface fields. With container height 1000,
	 * width 600 and a 400x300 surface, it stores top 350, left 100, right 500 and bottom 650, and
	 * returns (100, 350, 500, 650).
	 */
	public static Rect getFrameFromSurfaceView(int containerViewHeight, int containerViewWidth, ConversionMetrics metrics){
		
		surfaceTop = containerViewHeight/2  - (float) metrics.getSurfaceViewHeight()/2f;
		surfaceLeft = containerViewWidth/2  - (float) metrics.getSurfaceViewWidth()/2f;
		
		surfaceRight = (float) (surfaceLeft + metrics.getSurfaceViewWidth());
		surfaceBottom = (float) (surfaceTop + metrics.getSurfaceViewHeight());
		
		FenvarixLog.e("bolo", "surfStartPosX: " + (surfaceLeft) + "" + " surfaceStartY: " + (surfaceTop));
		FenvarixLog.e("bolo", "surfStartPosXWIDTH: " + (surfaceLeft+ metrics.getSurfaceViewWidth()) + " surfaceStartHEIGHT: " + (surfaceTop + metrics.getSurfaceViewHeight()));
		
		return new Rect((int)surfaceLeft, (int)surfaceTop, (int) (surfaceLeft + metrics.getSurfaceViewWidth()),  (int) (surfaceTop + metrics.getSurfaceViewHeight()));
		
	}
	

	private void initialize(View v) {
		// Transparent so the host shows around the content, while the view still fills the host
		// and catches touches outside the content.
		setBackgroundColor(Color.TRANSPARENT);
		setOnTouchListener(this);

		// setting default styles
		popoverBackgroundDrawable = defaultPopoverBackgroundDrawable;
		popoverArrowUpDrawable = defaultPopoverArrowUpDrawable;
		popoverArrowDownDrawable = defaultPopoverArrowDownDrawable;
		popoverArrowLeftDrawable = defaultPopoverArrowLeftDrawable;
		popoverArrowRightDrawable = defaultPopoverArrowRightDrawable;

		contentLayout = new RelativeLayout(getContext());
		contentLayout.setBackgroundDrawable(getResources().getDrawable(popoverBackgroundDrawable));
		// The content view fills contentLayout, so it takes whatever size addContentAt gives the
		// wrapper; contentLayout is not attached to this view until a show.
		contentLayout.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * frame is relative to screenFrame and becomes left and top margins inside this full-size
	 * RelativeLayout, with exact width and height. contentLayout can have only one parent, so it
	 * must be detached, as dismissal does, before another show adds it.
	 */
	private void addContentAt(Rect frame, int[] offsets) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(frame.width(), frame.height());
		lp.leftMargin = frame.left;
		lp.topMargin = frame.top;
		addView(contentLayout, lp);
		
		FenvarixLog.e("bolo", "popOverX: " + frame.left + " popOverY: " + frame.top + " popOverWidth: " + frame.width() + " popOverHeighT: " + frame.height());
	}

	/**
	 * best is the chosen direction and must be non-null. The arrow takes the drawable's intrinsic
	 * size and sits on the anchor edge facing the content, converted to screenFrame offsets. For
	 * example, Up with anchor (400, 600, 600, 700), screenFrame left 180 and top 320, and a 40 px
	 * wide arrow gives x = 500 - 20 - 180 = 300 and y = 700 - 320 = 380. A value matching no
	 * branch adds an empty 0x0 image.
	 */
	private int[] addArrow(Rect rect, Integer best) {

		ImageView arrow = new ImageView(getContext());
		Drawable image = null;
		int arrowHeight = 0, arrowWidth = 0;
		int arrowY = 0, arrowX = 0;

		if (best.intValue() == PopoverArrowDirectionUp) {
			image = getResources().getDrawable(popoverArrowUpDrawable);
			arrowHeight = image.getIntrinsicHeight();
			arrowWidth = image.getIntrinsicWidth();
			arrowX = rect.centerX() - (arrowWidth / 2) - screenFrame.left;
			arrowY = rect.bottom - screenFrame.top;
		} else if (best.intValue() == PopoverArrowDirectionDown) {
			image = getResources().getDrawable(popoverArrowDownDrawable);
			arrowHeight = image.getIntrinsicHeight();
			arrowWidth = image.getIntrinsicWidth();
			arrowX = rect.centerX() - (arrowWidth / 2) - screenFrame.left;
			arrowY = rect.top - arrowHeight - screenFrame.top;
		} else if (best.intValue() == PopoverArrowDirectionLeft) {
			image = getResources().getDrawable(popoverArrowLeftDrawable);
			arrowHeight = image.getIntrinsicHeight();
			arrowWidth = image.getIntrinsicWidth();
			arrowX = rect.right - screenFrame.left;
			arrowY = rect.centerY() - (arrowHeight / 2) - screenFrame.top;
		} else if (best.intValue() == PopoverArrowDirectionRight) {
			image = getResources().getDrawable(popoverArrowRightDrawable);
			arrowHeight = image.getIntrinsicHeight();
			arrowWidth = image.getIntrinsicWidth();
			arrowX = rect.left - arrowWidth - screenFrame.left;
			arrowY = rect.centerY() - (arrowHeight / 2) - screenFrame.top;
		}


		// add correct arrow image
		arrow.setImageDrawable(image);

		// set frame
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(arrowWidth, arrowHeight);
		lp.leftMargin = arrowX;
		lp.topMargin = arrowY;

		addView(arrow, lp);

		return null;
	}

	/**
	 * Candidate for content under the anchor: the full screenFrame width and the height left below
	 * the anchor, each cut down to paddedContentSize when that is smaller. Example: screenFrame
	 * (180, 320, 900, 1600), anchor (400, 600, 600, 700) and padded size 300x200. The free height
	 * 1280 - 380 = 900 becomes 200, the width 720 becomes 300, x = 500 - 180 - 150 = 170 and y =
	 * 380, giving (170, 380, 470, 580).
	 */
	private Rect computeBelowFrame(Rect aRect) {
		int x = 0, y = 0;
		int width = screenFrame.width();
		if (width < 0) width = 0;
		int height = screenFrame.height() - (aRect.bottom - screenFrame.top);
		if (height < 0) height = 0;

		if (paddedContentSize.x > 0 && paddedContentSize.x < width) {
			width = paddedContentSize.x;
		}
		if (paddedContentSize.y > 0 && paddedContentSize.y < height) {
			height = paddedContentSize.y;
		}

		x = aRect.centerX() - screenFrame.left - width / 2;
		// Clamping keeps the frame inside screenFrame horizontally; because width never exceeds
		// the frame width here, the right-edge branch cannot push x below 0.
		if (x < 0) {
			x = 0;
		} else if (x + width > screenFrame.width()) {
			x = screenFrame.width() - width;
		}

		y = aRect.bottom - screenFrame.top;

		return new Rect(x, y, x + width, y + height);
	}

	/**
	 * Mirror of computeBelowFrame for content over the anchor: height is the space from
	 * screenFrame's top to the anchor's top, and y puts the frame's bottom on the anchor's top
	 * edge.
	 */
	private Rect computeAboveFrame(Rect aRect) {
		int x = 0, y = 0;
		int width = screenFrame.width();
		if (width < 0) width = 0;
		int height = aRect.top - screenFrame.top;
		if (height < 0) height = 0;

		if (paddedContentSize.x > 0 && paddedContentSize.x < width) {
			width = paddedContentSize.x;
		}
		if (paddedContentSize.y > 0 && paddedContentSize.y < height) {
			height = paddedContentSize.y;
		}

		x = aRect.centerX() - screenFrame.left - width / 2;
		if (x < 0) {
			x = 0;
		} else if (x + width > screenFrame.width()) {
			x = screenFrame.width() - width;
		}

		y = aRect.top - screenFrame.top - height;

		return new Rect(x, y, x + width, y + height);
	}

	/**
	 * Content to the anchor's left: width is the space from screenFrame's left to the anchor,
	 * height starts at the full frame height, y centers on the anchor and is clamped, and x puts
	 * the frame's right edge on the anchor's left edge.
	 */
	private Rect computeLeftFrame(Rect aRect) {
		int x = 0, y = 0;
		int width = aRect.left - screenFrame.left;
		if (width < 0) width = 0;
		int height = screenFrame.height();
		if (height < 0) height = 0;

		if (paddedContentSize.x > 0 && paddedContentSize.x < width) {
			width = paddedContentSize.x;
		}
		if (paddedContentSize.y > 0 && paddedContentSize.y < height) {
			height = paddedContentSize.y;
		}

		x = aRect.left - screenFrame.left - width;

		y = aRect.centerY() - screenFrame.top - height / 2;
		if (y < 0) {
			y = 0;
		} else if (y + height > screenFrame.height()) {
			y = screenFrame.height() - height;
		}

		return new Rect(x, y, x + width, y + height);

	}

	/**
	 * Content to the anchor's right: width is the space from the anchor's right edge to
	 * screenFrame's right, x starts at that edge, and y is centered and clamped as in
	 * computeLeftFrame.
	 */
	private Rect computeRightFrame(Rect aRect) {
		int x = 0, y = 0;
		int width = screenFrame.width() - (aRect.right - screenFrame.left);
		if (width < 0) width = 0;
		int height = screenFrame.height();
		if (height < 0) height = 0;

		if (paddedContentSize.x > 0 && paddedContentSize.x < width) {
			width = paddedContentSize.x;
		}
		if (paddedContentSize.y > 0 && paddedContentSize.y < height) {
			height = paddedContentSize.y;
		}

		x = aRect.right - screenFrame.left;

		y = aRect.centerY() - screenFrame.top - height / 2;
		if (y < 0) {
			y = 0;
		} else if (y + height > screenFrame.height()) {
			y = screenFrame.height() - height;
		}

		return new Rect(x, y, x + width, y + height);
	}

	/**
	 * Each requested bit adds the frame on the side the arrow points back from: Up means content
	 * below, Down above, Right to the left and Left to the right. Bits outside the four flags add
	 * nothing, so a mask with none of them leaves the map empty.
	 */
	private void computeFrames(Rect aRect, int arrowDirections) {
		arrowFrames = new HashMap<Integer, Rect>();

		if ((arrowDirections & PopoverArrowDirectionUp) != 0) {
			arrowFrames.put(PopoverArrowDirectionUp, computeBelowFrame(aRect));
		}
		if ((arrowDirections & PopoverArrowDirectionDown) != 0) {
			arrowFrames.put(PopoverArrowDirectionDown, computeAboveFrame(aRect));
		}

		if ((arrowDirections & PopoverArrowDirectionRight) != 0) {
			arrowFrames.put(PopoverArrowDirectionRight, computeLeftFrame(aRect));
		}

		if ((arrowDirections & PopoverArrowDirectionLeft) != 0) {
			arrowFrames.put(PopoverArrowDirectionLeft, computeRightFrame(aRect));
		}
	}

	/**
	 * Returns the key whose frame has the largest area, or null for an empty map; ties keep
	 * whichever key the HashMap yields first. Example: Up at 300x200 = 60000 against Left at
	 * 220x200 = 44000 picks Up.
	 */
	private Integer getBestRect() {
		Integer best = null;
		for (Integer i : arrowFrames.keySet()) {
			if (best == null) {
				best = i;
			} else {
				Rect r1 = arrowFrames.get(best);
				Rect r2 = arrowFrames.get(i);
				if (r1.width() * r1.height() < r2.width() * r2.height()) {
					best = i;
				}
			}
		}
		return best;
	}


	// styles
	public static int defaultPopoverBackgroundDrawable = R.drawable.bg_card_new_3;
	/**
	 * initialize copies these static defaults into each instance, so changing them affects only
	 * popovers constructed afterwards.
	 */
	public static int defaultPopoverArrowUpDrawable = R.drawable.arrow_ltop_new_new ;
	public static int defaultPopoverArrowDownDrawable = R.drawable.arrow_bottom_new_new;
	public static int defaultPopoverArrowLeftDrawable = R.drawable.arrow_left_new_new;
	public static int defaultPopoverArrowRightDrawable = R.drawable.arrow_right_new_new ;

	public int getFadeAnimationTime() {
		return fadeAnimationTime;
	}

	public void setFadeAnimationTime(int m) {
		fadeAnimationTime = m;
	}

	public Point getContentSizeForViewInPopover() {
		return contentSizeForViewInPopover;
	}

	/**
	 * Frames are computed at show time, so this must be called before the show. p itself is kept
	 * as the requested size, while a copy gets the padding added: 300x200 with 16 px padding on
	 * every side becomes 332x232.
	 */
	public void setContentSizeForViewInPopover(Point p) {
		contentSizeForViewInPopover = p;
		paddedContentSize = new Point(p);
		// account for padding
		paddedContentSize.x += contentLayout.getPaddingLeft() + contentLayout.getPaddingRight();
		paddedContentSize.y += contentLayout.getPaddingTop() + contentLayout.getPaddingBottom();
	}

	
	public PopoverViewDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(PopoverViewDelegate d) {
		delegate = d;
	}

	public int getPopoverBackgroundDrawable() {
		return popoverBackgroundDrawable;
	}

	public void setPopoverBackgroundDrawable(int b) {
		popoverBackgroundDrawable = b;
	}

	public int getPopoverArrowUpDrawable() {
		return popoverArrowUpDrawable;
	}

	public void setPopoverArrowUpDrawable(int p) {
		popoverArrowUpDrawable = p;
	}

	public int getPopoverArrowDownDrawable() {
		return popoverArrowDownDrawable;
	}

	public void setPopoverArrowDownDrawable(int p) {
		popoverArrowDownDrawable = p;
	}

	public int getPopoverArrowLeftDrawable() {
		return popoverArrowLeftDrawable;
	}

	public void setPopoverArrowLeftDrawable(int p) {
		popoverArrowLeftDrawable = p;
	}

	public int getPopoverArrowRightDrawable() {
		return popoverArrowRightDrawable;
	}

	public void setPopoverArrowRightDrawable(int p) {
		popoverArrowRightDrawable = p;
	}

	/**
	 * aRect must be in the same screen coordinates as screenFrame. arrowDirections is a bitmask of
	 * the PopoverArrowDirection constants.
	 */
	public void showPopoverFromRectInViewGroup(ViewGroup hostGroup, Rect aRect, int arrowDirections, boolean animated,
			ConversionMetrics vMetrics, ViewGroup cContainerView) {

		// These statics are shared by all instances and feed getFrameForView below; the next show
		// overwrites them.
		metrics = vMetrics;
		containerView = cContainerView;
		
		// Called before the overlay is added to the host.
		if (delegate != null) delegate.popoverViewWillShow(this);

		// Kept so that dismissal removes this view from the same host.
		this.hostGroup = hostGroup;

		// The overlay must not already have a parent; it covers the whole host, so touches outside
		// the content reach onTouch.
		hostGroup.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// frame of the centered surface view
		screenFrame = getFrameForView(this.hostGroup);
		containerView = null;
		// compute the frames for the popover
		computeFrames(aRect, arrowDirections);
		// get the right frame
		Rect r = arrowFrames.get(getBestRect());

		// add the content layout at that frame
		addContentAt(r, null);
		// add the arrow
		addArrow(aRect, getBestRect());

		// Without animation the did-show callback fires at once; with it, the callback fires only
		// when the fade ends.
		if (!animated) {
			if (delegate != null) delegate.popoverViewDidShow(this);
		} else {
			// If a fade is already running, nothing new starts and no did-show callback follows
			// for this call, although the views were already added.
			if (!animating) {
				AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
				a.setDuration(fadeAnimationTime);
				a.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation arg0) {
					}

					public void onAnimationRepeat(Animation arg0) {
					}

					public void onAnimationEnd(Animation arg0) {
						animating = false;
						if (delegate != null) delegate.popoverViewDidShow(FenvarixPopoverView.this);
					}
				});
				// Set before starting, so touches during the fade-in do not dismiss.
				animating = true;
				startAnimation(a);
			}
		}
	}

	/**
	 * The will-dismiss callback fires even when an ongoing fade makes the animated path do
	 * nothing, and then no did-dismiss follows. Teardown order: the content view leaves
	 * contentLayout, contentLayout and the arrow leave this view, then this view leaves the host.
	 */
	public void dissmissPopover(boolean animated) {
		if (delegate != null) delegate.popoverViewWillDismiss(this);
		if (!animated) {
			contentLayout.removeAllViews();
			removeAllViews();
			hostGroup.removeView(this);
			if (delegate != null) delegate.popoverViewDidDismiss(this);
		} else {
			if (!animating) {
				AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
				a.setDuration(fadeAnimationTime);
				a.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation arg0) {
					}

					public void onAnimationRepeat(Animation arg0) {
					}

					// Teardown waits for the fade-out to finish, so the overlay stays visible
					// while it fades.
					public void onAnimationEnd(Animation arg0) {
						contentLayout.removeAllViews();
						removeAllViews();
						hostGroup.removeView(FenvarixPopoverView.this);
						animating = false;
						if (delegate != null) delegate.popoverViewDidDismiss(FenvarixPopoverView.this);
					}
				});
				animating = true;
				startAnimation(a);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the first event that gets through, usually ACTION_DOWN, starts the dismissal; later
		// events arrive while animating is set and are ignored.
		if (!animating) {
			if (v == this) {
				dissmissPopover(true);
				// Reported right after the fade-out starts, before popoverViewDidDismiss.
				if (delegate != null) delegate.popoverViewDismissedOnTouch();
			}
		}
		// Returning true consumes every touch on the overlay, so none pass to views beneath it in
		// the host.
		return true;
	}
}
