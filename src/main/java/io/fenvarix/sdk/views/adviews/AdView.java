/*
 * Base layout for ads drawn over a video: it collects Ad objects, keeps each frame's corner
 * points, reports clicks and impressions, and fires tracker URLs over HTTP. Moving ads get their
 * track data one at a time: addAdObject asks the listener for tracks, onTracksParseSuccess stores
 * each parsed frame, and onTracksParseComplete either asks for missing frames again or starts the
 * next queued ad. The fetching flag, currentObject, trackCount and pendingAds are shared by these
 * three methods, so a request for a new track starts only once the previous one finishes or is
 * queued. Corner points are kept as 8-float arrays of x,y pairs, which FenvarixAnimation maps with
 * a polygon-to-polygon matrix.
 */
package io.fenvarix.sdk.views.adviews;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import io.fenvarix.sdk.DataManager;
import io.fenvarix.sdk.FenvarixAdView;
import io.fenvarix.sdk.log.FenvarixLog;
import io.fenvarix.sdk.models.AdUnit;
import io.fenvarix.sdk.models.ads.Ad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ly.count.android.api.fenvarix.FenvarixCountly;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class AdView extends RelativeLayout {

    /**
     * Every ad added through addAdObject, in the order added; init creates the list, and it is
     * searched by spot id when tracks complete or are checked.
     */
    protected ArrayList<Ad> adObjects;
    /**
     * Starts as the no-op listener, so the send and get calls below work before
     * setOnAdViewEventListener is called. The static default is set up when the class loads, so it
     * is ready before this instance field reads it.
     */
    private OnAdViewEventListener eventListener = defaultEventListener;
    private static OnAdViewEventListener defaultEventListener = new OnAdViewEventListener() {

        @Override
        public void sendGetTrackEvent(String trackEvenString, Map<String, Object> segmentation) {
        }

        @Override
        public String getVideoId() {
            return null;
        }

        @Override
        public String getPartnerAPIKey() {
            return null;
        }
    };

    protected String mAdTrackEvent, mAdViewType;
    private DataManager dataManager = DataManager.getInstance();
    FenvarixAdView.FenvarixViewControls viewControls;
    /**
     * Map from frame number to that frame's corner points. Static ads fill it in bulk; moving ads
     * fill it one frame at a time from parsed tracks. checkForError looks for gaps in it.
     */
    protected HashMap<Long, ArrayList<ArrayList<Double>>> cornerPoints = new HashMap<Long, ArrayList<ArrayList<Double>>>();
    /**
     * FIFO queue of moving ads added while a track fetch was still running; onTracksParseComplete
     * takes them from index 0.
     */
    private ArrayList<Ad> pendingAds = new ArrayList<Ad>();
    protected Context mContext;
    protected double mVideoFrameRate;
    /**
     * Four x,y corner pairs (8 floats) used as a polygon target; destForHiding is all zeros, which
     * maps every corner to the origin.
     */
    protected float destForAnimation[], destForHiding[];
    protected AdUnit adUnit;
    /**
     * Frame at the last click; it keeps its old value (0 at first) if the player position can't be
     * read.
     */
    long clickFrame = 0;
    private boolean adFetched = false;
    boolean clicked;
    /**
     * True from the first track request for a moving ad until the queue drains with no gaps; while
     * it is true, new moving ads are queued.
     */
    private boolean fetching = false;
    protected Ad currentObject;
    protected boolean isVisible = false;
    protected ArrayList<String> spotIds;
    /**
     * Gaps found by the last checkForError, each a two-element [firstMissing, lastMissing] list
     * with both ends inclusive.
     */
    ArrayList<ArrayList<Long>> missingIntervals;
    /**
     * Number of frames parsed for currentObject since its fetch began; it is reset to 0 whenever a
     * new fetch starts.
     */
    long trackCount;

    // fields required for analytics purpose
    protected boolean shouldCloseButtonReposition=true;
    protected boolean mAdClicked = false;
    /**
     * Static, so one paused flag is shared by every AdView instance.
     */
    public static boolean isVideoPaused = false;
    /**
     * One flag per quartile of the video, indexed 0 to 3 as returned by checkVideoQuater;
     * sendImpressionEvent turns the set flags into text such as "2,4".
     */
    protected boolean[] mVideoQuartileLocations = {false, false, false, false};
    protected long START_TIME = -1, timeOnScreen = 0;
    protected boolean areAdViewDimensionsFound = false;
    /**
     * Width and height of the ad on screen, in that order, as reported in the impression event.
     */
    protected float mAdViewDimenions[] = new float[2];

    protected boolean isDataReady=false;
	
	/**
	 * Opacity steps per frame for fading in and out; both stay 0 unless the blend constructor sets
	 * them.
	 */
	protected float BLEND_IN_INCREMENT=0f, BLEND_OUT_INCREMENT = 0f;
    protected int BLEND_OUT_FRAMES = 0;

    public AdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * Blend counts are frame counts; the fade-in step is 1/blendIn, e.g. blendIn 4 gives 0.25, and
     * a count of 0 is treated as 1 so the division always works and the step is 1.
     */
    public AdView(Context context, int blendIn, int blendOut) {
		super(context);
		init(context);
		BLEND_OUT_FRAMES=blendOut;
		BLEND_IN_INCREMENT = 1f/(blendIn!=0? blendIn:1);
		// blendOut 10 gives an increment of 0.1, so the fade-out takes ten steps of
		// BLEND_OUT_FRAMES.
		BLEND_OUT_INCREMENT = 1f/(blendOut!=0? blendOut:1);
	}

    /**
     * Replaces the no-op default; later track requests and the impression log go through this
     * listener.
     */
    public void setOnAdViewEventListener(OnAdViewEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Records the spot id (the list is sorted after each add) and then handles the ad by type. A
     * moving ad starts a track request at once if none is running, or else waits in pendingAds. A
     * static ad gets the same corner points copied to frames start to end-1, e.g. start 10 and end
     * 13 fill frames 10, 11 and 12. Any other type is stored but adds no corner points.
     */
    public void addAdObject(Ad ad) {
        if (spotIds == null) {
            spotIds = new ArrayList<String>();
        }
        spotIds.add(ad.getSpotId());
        adObjects.add(ad);
        if (ad.getType().equals("moving")) {
            if (!fetching) {
                fetching = true;
                currentObject = ad;
                trackCount = 0;
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("spotId", ad.getSpotId());
                FenvarixLog.d("FETCHING NOW", "Adding: " + ad.getSpotId());
                eventListener.sendGetTrackEvent(mAdTrackEvent, segmentation);
            } else {
                FenvarixLog.d("ALREADY FETCHING", "Adding: " + ad.getSpotId());
                pendingAds.add(ad);
            }
        } else if (ad.getType().equals("static")) {
            for (long i = ad.getStartFrame(); i < ad.getEndFrame(); i++) {
                cornerPoints.put(i, ad.getCornerPoints());
            }
            currentObject = ad;
        }
        Collections.sort(spotIds);
    }

    /**
     * Stores the corner points parsed for a frame.
     *
     * @param cornerPoints
     */
    public void onTracksParseSuccess(long frameNum, ArrayList<ArrayList<Double>> cornerPoints, String id) {
        // trackCount is compared with currentObject's frame span in onTracksParseComplete to
        // decide whether enough frames have arrived.
        trackCount++;
        this.cornerPoints.put(frameNum, cornerPoints);
    }

    /**
     * Finds the first ad whose spot id matches and acts only on that ad. The frame count is
     * checked against currentObject's span: frames 100 to 199 give a span of 99, so at least 100
     * parsed frames are needed. If there are enough frames but gaps remain, only the missing
     * intervals are asked for again and fetching stays true. With no gaps, the next pending ad is
     * fetched, or fetching ends if none is queued.
     */
    public void onTracksParseComplete(long frameNum, String id, String clickUrl) {
        FenvarixLog.e("ADVIEW-PARSE COMPLETE", id + "*" + frameNum + "*" + clickUrl);
        for (Ad object : adObjects) {
            if (object.getSpotId().equals(id)) {
                if (trackCount > currentObject.getEndFrame() - currentObject.getStartFrame()) {
                    if (checkForError(id)) {
                        FenvarixLog.e("ADVIEW-Error", "Some data is missing!");
                        requestCorruptDataCorrection(object.getSpotId());
                    } else {
                        if (pendingAds.size() == 0) {
                            FenvarixLog.d("Track", "Complete for SpotIds:" + spotIds.toString());
                            fetching = false;
                        } else {
                            // Counting restarts for the next ad before its request goes out, so
                            // frames from the earlier ad are not counted toward it.
                            trackCount = 0;
                            currentObject = pendingAds.get(0);
                            Map<String, Object> segmentation = new HashMap<String, Object>();
                            segmentation.put("spotId", currentObject.getSpotId());
                            FenvarixLog.e("TrackHOLO", "Fetching for: " + currentObject.getSpotId());
                            eventListener.sendGetTrackEvent(mAdTrackEvent, segmentation);
                            pendingAds.remove(0);
                        }
                    }
                } else {
                    FenvarixLog.e("ADVIEW-NOT COMPLETE YET", "WAITING FOR MORE!");
                }
                break;
            }
        }
    }

    /**
     * Sends a second track request that carries the intervals from the last checkForError, then
     * clears that list; the next checkForError builds a new one.
     */
    public void requestCorruptDataCorrection(String spotId) {
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("spotId", spotId);
        segmentation.put("intervals", missingIntervals);
        eventListener.sendGetTrackEvent(mAdTrackEvent, segmentation);
        missingIntervals.clear();
    }

    /**
     * Uses currentObject when its id matches, and otherwise searches adObjects; an unknown id
     * leaves object null, the interval list empty, and the result false. It scans start to end
     * inclusive and groups runs of frames with no corner points. For example, with start 10, end
     * 15, and frames 12, 13 and 15 missing, it records [12,13] when frame 14 is found and [15,15]
     * at the end frame.
     */
    public boolean checkForError(String spotId) {
        Ad object = null;
        if (!currentObject.getSpotId().equals(spotId)) {
            for (Ad o : adObjects) {
                if (o.getSpotId().equals(spotId)) {
                    object = o;
                    break;
                }
            }
        }
        else {
            object = currentObject;
        }
        long startFrame = 0;
        boolean start = true;
        missingIntervals = new ArrayList<ArrayList<Long>>();
        if (object != null) {
            for (long i = object.getStartFrame(); i <= object.getEndFrame(); i++) {
                if (this.cornerPoints.get(i) == null) {
                    if (start) {
                        startFrame = i;
                        start = false;
                    }
                    // A gap that runs to the last frame has no later present frame to close it, so
                    // it is closed here with the end frame.
                    if (i == object.getEndFrame()) {
                        long endFrame = object.getEndFrame();
                        ArrayList<Long> list = new ArrayList<Long>();
                        list.add(startFrame);
                        list.add(endFrame);
                        missingIntervals.add(list);
                        start = true;
                    }
                } else {
                    if (!start) {
                        ArrayList<Long> list = new ArrayList<Long>();
                        list.add(startFrame);
                        list.add(i - 1);
                        missingIntervals.add(list);
                        start = true;
                    }
                }
            }
        }
        return missingIntervals.size() != 0;
    }

    /**
     * Shared by every constructor: it gives a 500x500 layout and keeps the view invisible until it
     * is shown. destForAnimation starts as eight zeros until setFrameDest replaces the array.
     */
    private void init(final Context context) {
        mContext = context;
        destForAnimation = new float[8];
        destForHiding = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        adObjects = new ArrayList<Ad>();
        setLayoutParams(new LayoutParams(500, 500));
        setVisibility(View.INVISIBLE);
    }


    public void setFenvarixViewControls(FenvarixAdView.FenvarixViewControls viewControls) {
        this.viewControls = viewControls;
    }

    public void setDataReady(boolean isReady){
        isDataReady=isReady;
    }
    public boolean isDataReady(){
        return isDataReady;
    }

    /**
     * Stores the caller's array itself, so later changes to that array also change the animation
     * target.
     */
    public void setFrameDest(float frameDest[]) {
        destForAnimation = frameDest;
    }

    public float[] getFrameDest() {
        return destForAnimation;
    }

    public void setAdUnit(AdUnit unit) {
        this.adUnit = unit;
    }

    public AdUnit getAdUnit() {
        return adUnit;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public ArrayList<Ad> getAdObjects() {
        return adObjects;
    }

    /**
     *  client tracking urls for impressions, creative views and start
      */
    protected void callTrackerUrls(final AdUnit ad){
        if(ad != null) {
            ArrayList<String> impressionUrls = ad.getImpressionUrls();
            if (impressionUrls != null && impressionUrls.size() > 0 && !ad.isAdImpressionCalled()) {
                ad.setAdImpressionCalled(true);
                HttpClient client = new DefaultHttpClient();

                for (int count = 0; count < impressionUrls.size(); count++) {
                    try {

                        FenvarixLog.e("ImageAdView", "impressionTrackerUrl: " + impressionUrls.get(count));
                        HttpResponse response = client.execute(new HttpGet(impressionUrls.get(count)));
                        FenvarixLog.e("ImageAdView", "calling IMPRESSION URL: responseCode: " + response.getStatusLine().getStatusCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                        FenvarixLog.e("ImageAdView", "impressionTrackerUrl: " + e.toString());
                        ad.setAdImpressionCalled(false);
                    }
                }
                client.getConnectionManager().shutdown();
            }

            ArrayList<String> creativeViewUrls = ad.getCreativeViewTrackerUrls();
            if (creativeViewUrls != null && creativeViewUrls.size() > 0 && !ad.isAdCreativeTrackerCalled()) {
                ad.setAdCreativeTrackerCalled(true);
                HttpClient client = new DefaultHttpClient();
                for (int count = 0; count < creativeViewUrls.size(); count++) {
                    try {

                        FenvarixLog.e("ImageAdView", "creativeTrackerUrl: " + creativeViewUrls.get(count));
                        HttpResponse response = client.execute(new HttpGet(creativeViewUrls.get(count)));
                        FenvarixLog.e("ImageAdView", "calling creativeTracker URL: responseCode: " + response.getStatusLine().getStatusCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                        FenvarixLog.e("ImageAdView", "creativeTrackerUrl: " + e.toString());
                        ad.setAdCreativeTrackerCalled(false);
                    }
                }
                client.getConnectionManager().shutdown();
            }

            ArrayList<String> startUrls = ad.getStartTrackerUrls();
            if (startUrls != null && startUrls.size() > 0 && !ad.isStartTrackerCalled()) {
                ad.setStartTrackerCalled(true);
                HttpClient client = new DefaultHttpClient();
                for (int count = 0; count < startUrls.size(); count++) {
                    try {

                        FenvarixLog.e("ImageAdView", "startTrackerUrl: " + startUrls.get(count));
                        HttpResponse response = client.execute(new HttpGet(startUrls.get(count)));
                        FenvarixLog.e("ImageAdView", "calling startTrackerUrl URL: responseCode: " + response.getStatusLine().getStatusCode());
                    } catch (Exception e) {
                        e.printStackTrace();
                        FenvarixLog.e("ImageAdView", "startTrackerUrl: " + e.toString());
                        ad.setStartTrackerCalled(false);
                    }
                }
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Applies a fixed perspective mapping from the four source corners to the four destination
     * corners. interpolatedTime is ignored, so every frame of the animation applies the full
     * mapping and there are no in-between steps.
     */
    protected class FenvarixAnimation extends Animation {

        private float sourceRect[];
        private float destinationRect[];

        public FenvarixAnimation(float[] sourceRect, float[] destinationRect) {
            this.sourceRect = sourceRect;
            this.destinationRect = destinationRect;
        }

        @Override
        public boolean willChangeTransformationMatrix() {
            return true;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Matrix transformationMatrix = t.getMatrix();
            if (transformationMatrix != null) {
                // Both arrays must hold at least 8 floats (4 x,y points), since the count passed
                // is 4.
                transformationMatrix.setPolyToPoly(sourceRect, 0, destinationRect, 0, 4);
            }
        }

        public float[] getAnimationSourceRect() {
            return sourceRect;
        }

        public void setAnimationSourceRect(float[] sourceRect) {
            this.sourceRect = sourceRect;
        }

        public float[] getAnimationDestinationRect() {
            return destinationRect;
        }

        public void setAnimationDestinationRect(float[] destinationRect) {
            this.destinationRect = destinationRect;
        }

    }

    /**
     * ad analytics code
      */
    /**
     * Records the ad clicked
     *
      */
    public void onAdClick() {
        mAdClicked = true;
        try {
            clickFrame = (long) Math.ceil(viewControls.getPlayerCurrentPosition() * mVideoFrameRate);
        }catch (Exception e){
            Log.e("FenvarixView", "Player object is null." + e.toString());
        }
        String spotId=currentObject.getSpotId();
        String initialAction=adUnit.getActionType();
        String clickUrl=adUnit.getClickUrl();
        sendAdClickEvent(spotId, String.valueOf(clickFrame), initialAction, clickUrl);
    }
    /**
     * Returns the current video quartile, used to check which part of the ad was viewed by the user
     *
     */
    protected int checkVideoQuater(){
        // Starts at 1 so that a failed player read gives quartile index 0.
        double quartileBoundary = 1;
        try {
            // Duration split into four; e.g. duration 100000 and position 30000 give an interval
            // of 25000 and a boundary of 1.2, then ceil 2 minus 1 gives index 1, the second
            // quartile.
            long QUATER_INTERVAL = (viewControls.getPlayerDuration())/4;
            quartileBoundary = 1d * ( 1d * viewControls.getPlayerCurrentPosition() / QUATER_INTERVAL);
        }catch (Exception e){
            Log.e("FenvarixView", "Player object is null." + e.toString());
        }

        // Position 0 gives -1 and a zero interval gives an infinite or NaN boundary; the range
        // check below sends both cases to index 0.
        int quartileTapped = (int) Math.ceil(quartileBoundary) - 1;

        if(quartileTapped < 0 || quartileTapped > 3) //keep the index within the four quartiles
            quartileTapped = 0;
        return quartileTapped;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            FenvarixLog.e("AdView logs: ", "CampaignID: " + adUnit.getCampaignID());
            FenvarixLog.e("AdView logs: ", "CreativeID: " + adUnit.getCreativeId());
            FenvarixLog.e("AdView logs: ", "time: " + timeOnScreen);
            FenvarixLog.e("AdView logs: ", "quartile: " + mVideoQuartileLocations[0] + " " + mVideoQuartileLocations[1] + " " + mVideoQuartileLocations[2] + " " + mVideoQuartileLocations[3]);
            FenvarixLog.e("AdView logs: ", "click: " + (mAdClicked ? adUnit.getClickUrl() : "Not Clicked"));
            FenvarixLog.e("AdView logs: ", "impression: " + (adUnit.isAdImpressionCalled() ? adUnit.getImpressionUrls().get(0) : "NOT CALLED"));
            FenvarixLog.e("AdView logs: ", "adView width: " + mAdViewDimenions[0] + " height: " + mAdViewDimenions[1]);
            sendImpressionEvent();
        } catch (Exception e) {
            FenvarixLog.e("AdView", e.toString());
        }

    }

    /**
     * Null or empty values become "-" so every key in the click event has a value; the event is
     * recorded once under "adClick".
     */
    private void sendAdClickEvent(String spotId, String frame, String initial_action, String action_url){
        if(spotId==null || spotId.isEmpty())
            spotId="-";
        if(frame==null || frame.isEmpty())
            frame="-";
        if(initial_action==null || initial_action.isEmpty())
            initial_action="-";
        if(action_url==null || action_url.isEmpty())
            action_url="-";

        Map<String,String> segmentation=new HashMap<String, String>();
        segmentation.put("spotId", spotId);
        segmentation.put("frameNumber", frame);
        segmentation.put("actionType", initial_action);
        segmentation.put("url",action_url);

        FenvarixCountly.sharedInstance().recordEvent("adClick", segmentation,1);

    }
    /**
     * Builds the impression event from the time on screen, the on-screen size and the quartiles
     * seen. The quartile text drops a leading comma, so flags for quartiles 2 and 4 give "2,4".
     * Impression URLs are joined with "  |||  " only when impressions were called. The log prints
     * the partner key only as "<set>" or "null".
     */
    private void sendImpressionEvent(){
        String impressionURLs = "";
        if (adUnit.isAdImpressionCalled()) {
            for (String x : adUnit.getImpressionUrls())
                impressionURLs += x + "  |||  ";
        }
        Map<String,String> segmentation=new HashMap<String, String>();

        segmentation.put("timeOfFlight", String.valueOf(timeOnScreen));
        segmentation.put("widthOnScreen",""+mAdViewDimenions[0]);
        segmentation.put("heightOnScreen",""+mAdViewDimenions[1]);

        String quartileTapped="";
        if (mVideoQuartileLocations[0]) quartileTapped += ""+1;
        if (mVideoQuartileLocations[1]) quartileTapped += ",2";
        if (mVideoQuartileLocations[2]) quartileTapped += ",3";
        if (mVideoQuartileLocations[3]) quartileTapped += ",4";
        if(quartileTapped.startsWith(","))
            quartileTapped=quartileTapped.substring(1);

        segmentation.put("quartile", quartileTapped);
        FenvarixCountly.sharedInstance().recordEvent("adImpression", segmentation,1);

        String message= "campID: " + adUnit.getCampaignID() + " creativeID: " + adUnit.getCreativeId() +
                " timeOnScreen: " + timeOnScreen + " spaceOnScreen: width=" + mAdViewDimenions[0] + " height=" + mAdViewDimenions[1] + " quartile: " +quartileTapped +
                " clickUrl: " + adUnit.getClickUrl() + " impressionUrls: " + impressionURLs + " videoID: " + eventListener.getVideoId() +
                " partnerKey: " + (eventListener.getPartnerAPIKey() != null ? "<set>" : "null");
        FenvarixLog.e("FenvarixAdView", "Submitting: " + message);
    }

    /**
     * Clears the dimensions-found flag so the ad size is measured again, and marks the orientation
     * change for code that reads orientationChanged.
     */
    public void onOrientationChanged(){
        areAdViewDimensionsFound = false;
        orientationChanged=true;
    }

    protected boolean orientationChanged=false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width,height);
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }
    /**
     * Static, so every AdView shares one conversion listener and setting it on any view replaces
     * it for all views.
     */
    protected static OnAdviewCoordinatesConversionListener listener;
    public interface OnAdviewCoordinatesConversionListener{
        public void onCoordinatesConversionComplete(AdView ad);
    }
    public void setAdViewCoordinateConversionListener(OnAdviewCoordinatesConversionListener listener){
        AdView.listener = listener;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean isAdFetched() {
        return adFetched;
    }

    public void setAdFetched(boolean adFetched) {
        this.adFetched = adFetched;
    }
    //----------------------------interface for fenvarix predefined events to partners-----------------//
    public interface OnAdViewEventListener {
        /**
         * Called to request track data; segmentation always carries "spotId", plus "intervals"
         * when only missing frame ranges are asked for again.
         */
        public void sendGetTrackEvent(String trackEvenString, Map<String, Object> segmentation);

        public String getVideoId();


        public String getPartnerAPIKey();
    }
    //-----------------------------------------------------------------------------------------------//
}
