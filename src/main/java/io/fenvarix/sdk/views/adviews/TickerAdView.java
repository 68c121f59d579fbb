/*
 * Shows a ticker ad as either scrolling text in a TickerView or a still image in an ImageView, and
 * moves it every frame so it sits over tracked corner points in a playing video. init builds both
 * children hidden, and setTickerType removes whichever one is not used. startAnimating then runs
 * an endlessly repeating 16 ms animation. On each repeat it reads the player position, turns it
 * into a frame index and fades the view in or out, depending on whether corner points exist for
 * that frame. It also maps the four corners to screen coordinates and updates the animation's
 * destination, using the cornerPoints, spotIds, adObjects and timing state inherited from AdView.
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
import io.fenvarix.sdk.log.FenvarixLog;
import io.fenvarix.sdk.models.ConversionMetrics;
import io.fenvarix.sdk.models.ads.Ad;
import io.fenvarix.sdk.util.UtilityMethods;
import io.fenvarix.sdk.views.TickerView;

public class TickerAdView extends AdView
{

    /**
     * Last player position read in the repeat callback and the frame index derived from it.
     */
    long playerPosition;
    long frameIndex;
	
    /**
     *  Used to specify the ticker type as Text
     */
    public final static int TICKER_TYPE_TEXT = 1;
    /**
     *  Used to specify the ticker type as Image
     */
    public final static int TICKER_TYPE_IMAGE = 2;
    
    TickerView tickerView;
    ImageView imageView;

    double scaledPosition;
    /**
     * Frame index at the most recent fade-in step.
     */
    long lastFrameIndex;
    
    /**
     * The callback reads this field through TickerAdView.this, so each call to startAnimating
     * replaces the ratio it uses.
     */
    double playbackRatio;
    /**
     * Current fade level, clamped near the 0 to 1 range each tick and then stepped up or down by
     * the blend increments.
     */
    float blendAlpha;

    FenvarixAnimation animation; 
    /**
     * Write cursor into destForAnimation, reset to 0 before the four corners are written.
     */
    int pointIndex;
    
    private Ad currentAd;
    
	private final String TAG = "AdView";
    /**
     * Makes sure tickerView.startAnimation runs once after the ad width is known, apart from
     * restarts on orientation change.
     */
    boolean tickerStarted = false;
    
    /**
     * The search for currentAd runs only while this is false, and it is set false again whenever
     * frame data runs out.
     */
    private boolean adFound = false;

    protected boolean isImageDownloaded = false;
	
	/**
	 * -1 means no type has been chosen, and in that case setImageBitmap only logs.
	 */
	private int tickerType = -1;
	
        /**
         *  Contructor
         * Creates and initializes a new instance of the TickerAdView class.
         * @param  context android.content.Context parameter.
         *  @param  blendIn frames of the fade-in.
         *  @param  blendOut frames of the fade-out.
             */
	    public TickerAdView(Context context, int blendIn,
            int blendOut) {
        super(context,blendIn,blendOut);
        init(context);
    }
	    
	    /**
         * Contructor
         * Creates and initializes a new instance of the TickerAdView class.
         * @param context android.content.Context.
         * @param attrs android.util.AttributeSet.         
         */
	    public TickerAdView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        init(context);
	    }
	    
	    /**
         * Contructor
         * Creates and initializes a new instance of the TickerAdView class.
         * @param context android.content.Context.
         * @param attrs android.util.AttributeSet.
         * @param defStyle default style.         
         */
	    public TickerAdView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        init(context);
	    }
	    
	    private void init(Context cont) {
	    	mAdViewType = "Ticker";
	        mAdTrackEvent = "getTickerTrack";
	        mContext = cont;
	        
	        RelativeLayout.LayoutParams params = null;
	        // The outer view gets a fixed 500x100 size, while the image child below is 500x500 and
	        // centred.
	        params = new RelativeLayout.LayoutParams(500,100); 
	        setLayoutParams(params);
		    
	        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
	        // White and black colours with empty text, kept hidden until the animation starts.
	        tickerView = new TickerView(mContext,"#ffffff","#000000", ""); 
	        tickerView.setVisibility(View.GONE);
	        tickerView.setLayoutParams(params);
		    
	        addView(tickerView);
	        imageView = new ImageView(cont);
	        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	        imageView.setVisibility(View.GONE);
	        
	        params = new RelativeLayout.LayoutParams(500,500);  
	        params.addRule(RelativeLayout.CENTER_IN_PARENT);
	        imageView.setLayoutParams(params);
	       
	        // With debug logging on, the white background shows the image bounds.
	        if (DebugLog.shouldLog)
	        	imageView.setBackgroundColor(Color.WHITE);
	        
	        addView(imageView);
	    }
	    
	    /**
		 * Sets the font used by the ticker view.
		 * 
		 * @param font fontName to be provided for developer to use customised fonts.
		 */
	    
	    public void setFont(String font){
	    	tickerView.setFont(font);
	    }

	    /**
	     * Used to set the Tickerview Type.
	     */
	    
		public void setTickerType(int tickerType) {
			
			// Any value other than the two constants leaves the type and the children unchanged.
			// Nothing in this class adds a removed child back, so the type only needs setting
			// once.
			if (tickerType == TICKER_TYPE_IMAGE)
			{
				FenvarixLog.e("ImageTicker", "type: image");
				this.tickerType = TICKER_TYPE_IMAGE;
				removeView( tickerView);
			}
			else
				if (tickerType == TICKER_TYPE_TEXT)
				{
					FenvarixLog.e("ImageTicker", "type: text");
					this.tickerType = TICKER_TYPE_TEXT;
					removeView( imageView);
				}
			
		}

		/**
		 * Used to set the Boolean values of ImageDownloaded.
		 * @param isImageDownloaded Boolean.
		 */
		
		public void setImageDownloaded(boolean isImageDownloaded) {
			this.isImageDownloaded = isImageDownloaded;
		}
		
		/**
		 * Used to image downloaded values.
		 * @return Boolean of image downloaded.
		 */
		public boolean getImageDownloaded()
	    {
	    	return isImageDownloaded;
	    }
		
		/**
		 * Used to give image source to the view.
		 * @param bitmap of image.
		 */
		public void setImageBitmap(Bitmap bitmap)
		{
			FenvarixLog.e("ImageTicker", "bit map set");
			// An image ticker shows the bitmap and counts it as downloaded, while a text ticker
			// uses it as the background behind its text.
			if (tickerType == TICKER_TYPE_IMAGE)
			{ 
				setImageDownloaded(true);
				imageView.setImageBitmap(bitmap);
			}
			if (tickerType == TICKER_TYPE_TEXT)
			{
				tickerView.setBackgroundImage(bitmap);
			} 
		}
	    public void setTickerAppearance(String bgColor,String textColor, String font)
	    {
	    	tickerView.setAppearance(bgColor, textColor, font);
	    }
	    
	    public void setAnimationDirection(int direction)
	    {
	    	tickerView.setDirection(direction);
	    }
	    /**
    	 * Set text for the tickerView
    	 */
	    public void setText(String text) {
			tickerView.setText(text);
    	}

	    /**
         * Starts the per-frame animation that places the ad over the video.
         */
	public void startAnimating(final double playbackRatio, final ConversionMetrics convMetrics)
	{
			this.playbackRatio = playbackRatio;
		
			// The source quad is the current bounds in the order top-left, top-right,
			// bottom-right, bottom-left. The destination stays all zeros until the first frame
			// that has corner data.
			animation = new FenvarixAnimation(new float[]{getLeft(), getTop(),getRight(), getTop(),getRight(),getBottom(),getLeft(),getBottom()}, new float[]{0,0,0,0,0,0,0,0});
			
			animation.setFillEnabled(true);		
			
			animation.setFillAfter(true);
			
			// A 16 ms duration repeated without end makes onAnimationRepeat a tick of about 60 per
			// second, and fill-after keeps the last transform between repeats.
			animation.setDuration(16);
			
			animation.setRepeatCount(Animation.INFINITE);
			
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				// Both children are made visible, even though setTickerType may already have
				// detached one of them.
				tickerView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					if(null != viewControls) {
						try{
							// If this throws, the previous playerPosition is used for this tick.
							playerPosition = viewControls.getPlayerCurrentPosition();
						}catch(Exception e)
						{
							Log.e(TAG, "Exception getPlayerCurrentPosition Error: " + e.toString());
						}
					// Maps the player position to a frame index.
					scaledPosition = TickerAdView.this.playbackRatio*playerPosition;
					
			        // For example, a ratio of 0.03 at position 1000 gives 30.0, so frame 30, while
			        // 1001 gives 30.03, which ceil turns into frame 31.
			        frameIndex = (long)Math.ceil(scaledPosition);

			         if(frameIndex<0)
			        	 frameIndex = 0;
			         
			       
				// Fading out starts when either the current frame or the frame BLEND_OUT_FRAMES
				// ahead has no points, so the fade can finish before the data ends.
				if(!UtilityMethods.hasFrame(cornerPoints, frameIndex)  || !UtilityMethods.hasFrame(cornerPoints, frameIndex+BLEND_OUT_FRAMES)) {
					adFound = false;
					isVisible = false;
					// Alpha is clamped to 1 and then drops by BLEND_OUT_INCREMENT each tick. Once
					// it goes below 0, the view is sent to destForHiding and the visible time is
					// added to timeOnScreen. START_TIME of -1 means no visible period is being
					// timed.
					if(blendAlpha > 1)
			        	 blendAlpha = 1;
					if(blendAlpha >=0)
					{  
						blendAlpha = blendAlpha - BLEND_OUT_INCREMENT;
			        	setAlpha(blendAlpha);

						
					}
					else
					{
						setAlpha(0);
						TickerAdView.this.animation.setAnimationDestinationRect(destForHiding);//offScreen
						if(START_TIME != -1)
		        		{
		        			timeOnScreen += System.currentTimeMillis() - START_TIME;
		        			START_TIME = -1;
		        		}
						
  					}
				
				}else{
					// Takes the first ad, in spotIds order, whose spot matches and whose end frame
					// lies after the current frame. The inner break leaves the adObjects loop and
					// the check below leaves the spotIds loop.
					if(!adFound) {
						for(String spotId:spotIds){
		                for(Ad ad:adObjects){
		                    if(spotId.equals(ad.getSpotId())){
		                        if(frameIndex<ad.getEndFrame()){
		                            currentAd = null;
		                            currentAd = ad;
		                            adFound = true;
		                            break;
		                        }
		                    }
		                }
		                if(adFound)
		                    break;
		            }
					}
					// The visible period starts timing on the first tick that has frame data.
					if(START_TIME== -1){
						START_TIME = java.lang.System.currentTimeMillis();
					}
					
					//Alpha Channel
					
					if(blendAlpha<0)
			        	 blendAlpha = 0;
			         
			         // With an increment of 0.25 starting from 0, alpha goes 0.25, 0.5, 0.75, 1.0
			         // and then 1.25. At that point the check below sets it to 1.
			         if(blendAlpha<=1){
			        	 blendAlpha = blendAlpha+BLEND_IN_INCREMENT;
			        	 setAlpha(blendAlpha);
			        	 lastFrameIndex = frameIndex;
			         }
					
			         if(blendAlpha>1){
			             setAlpha(1);
			         } 
			                  
			          // Marks the slot returned by checkVideoQuater as reached.
			          mVideoQuartileLocations[checkVideoQuater()] = true;
					//for static ads
					if(! (currentAd.getType().equals("static") && isVisible && !orientationChanged && tickerStarted ))
					{
				isVisible = true;

			         pointIndex = 0;
					// Each corner's x (index 0) and y (index 1) is scaled, then shifted by half
					// the difference between the orientation size and the surface size. For
					// example, a 1920 width with a 1280 surface adds 320. The results are stored
					// as interleaved x, y pairs.
					for(int i=0;i<4;i++){
						float cornerPointX = cornerPoints.get(frameIndex).get(i).get(0).floatValue();
						float cornerPointY = cornerPoints.get(frameIndex).get(i).get(1).floatValue();
						float destX = (float)(cornerPointX * convMetrics.getScaleRatio());
						float destY = (float)(cornerPointY * convMetrics.getScaleRatio());
						// offset by the difference between the screen and the video surface
						destX = (float)(destX+((convMetrics.getCurrentOrientationWidthValue()/2)-(convMetrics.getSurfaceViewWidth()/2.0)));
		         		destY = (float)(destY+((convMetrics.getCurrentOrientationHeightValue()/2)-(convMetrics.getSurfaceViewHeight()/2.0)));
		         		destForAnimation[pointIndex] = destX;
		         		pointIndex++;
						destForAnimation[pointIndex] = destY;
						pointIndex++;
						
					}

					// Measured once, as width = top-right x minus top-left x and height =
					// bottom-right y minus top-left y.
					if(! areAdViewDimensionsFound ){
						 mAdViewDimenions[0] = destForAnimation[2] - destForAnimation[0];
						 mAdViewDimenions[1] = destForAnimation[5] - destForAnimation[1];
						areAdViewDimensionsFound = true;
					 }
					TickerAdView.this.animation.setAnimationDestinationRect(destForAnimation);//onScreen
					
					// The ticker starts only after a width is known and only if TickerView has an
					// animation.
					if(!tickerStarted && tickerView.getAnim() != null ){
						tickerView.setTickerViewWidth((int)mAdViewDimenions[0]);
						tickerView.startAnimation();	
						tickerStarted = true;
					}
					
				
					// After an orientation change the listener is told, and the ticker restarts
					// with its previous direction and the stored width.
					if(orientationChanged )
					{
						orientationChanged = false;
						AdView.listener.onCoordinatesConversionComplete(TickerAdView.this);
						tickerView.stopAnimation();
						if(tickerView.getAnimationDirection() != -1)
						{
							tickerView.setDirection( tickerView.getAnimationDirection());
							tickerView.setTickerViewWidth((int)mAdViewDimenions[0]);
							tickerView.startAnimation();
						}
					}
					
					// Tracker calls run off the UI thread, and only while the unit reports no
					// impression yet.
					if (adUnit!=null && !adUnit.isAdImpressionCalled())
					{
						new Thread(new Runnable() {
						@Override
						public void run() {callTrackerUrls(adUnit);}
						}).start();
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

}
