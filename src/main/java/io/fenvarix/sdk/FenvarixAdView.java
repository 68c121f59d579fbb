/*
 * Runs the ad pipeline for one video. start connects DataManager; the parsed metadata then
 * triggers requests for the object, poster and ticker lists. Ads from each parsed list are grouped
 * by spot into one AdView per group. Each new view fetches VAST, parses it, downloads the image
 * and starts animating on the tracked corners, while moving spots receive their tracks through
 * onTracksParseSuccess. checkReady counts the three lists and the completed tracks, and setReady
 * tells the player controller once so held playback can continue. Touches are intercepted to close
 * posters or to open a tapped ad in a browser card or popover.
 */
package io.fenvarix.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import io.fenvarix.sdk.fetchers.DownloadAdImage;
import io.fenvarix.sdk.fetchers.VASTAdDataFetcher;
import io.fenvarix.sdk.log.FenvarixLog;
import io.fenvarix.sdk.models.AdUnit;
import io.fenvarix.sdk.models.ConversionMetrics;
import io.fenvarix.sdk.models.Metadata;
import io.fenvarix.sdk.models.ads.Ad;
import io.fenvarix.sdk.models.ads.ObjectAd;
import io.fenvarix.sdk.models.ads.PosterAd;
import io.fenvarix.sdk.models.ads.TickerAd;
import io.fenvarix.sdk.parsers.MetadataParser;
import io.fenvarix.sdk.parsers.ObjectsParser;
import io.fenvarix.sdk.parsers.PostersParser;
import io.fenvarix.sdk.parsers.TickersParser;
import io.fenvarix.sdk.parsers.TracksParser;
import io.fenvarix.sdk.parsers.VastParserTask;
import io.fenvarix.sdk.util.DFPUrlManager;
import io.fenvarix.sdk.util.UtilityMethods;
import io.fenvarix.sdk.util.configuration.ConfigurationManager;
import io.fenvarix.sdk.views.FenvarixBrowser;
import io.fenvarix.sdk.views.FenvarixPlayerController;
import io.fenvarix.sdk.views.FenvarixPopoverView;
import io.fenvarix.sdk.views.FenvarixWebView;
import io.fenvarix.sdk.views.TickerView;
import io.fenvarix.sdk.views.adviews.AdView;
import io.fenvarix.sdk.views.adviews.ImageAdView;
import io.fenvarix.sdk.views.adviews.ObjectAdView;
import io.fenvarix.sdk.views.adviews.PosterAdView;
import io.fenvarix.sdk.views.adviews.TickerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ly.count.android.api.fenvarix.FenvarixCountly;

/**
 * The SDK's view, laid over the video by the player. It gets the metadata and the ads of the
 * video through DataManager, puts one ad view per linked spot group over the video, fetches each
 * group's ad from the ad server and animates it onto the spot's corners, and opens an ad the
 * user taps. Playback is held by the player controller until the data is ready.
 */
public class FenvarixAdView extends RelativeLayout implements DataManager.DataListener,
        MetadataParser.MetadataParsedListener, ObjectsParser.ObjectsParsedListener,
        PostersParser.PostersParsedListener, TickersParser.TickersParsedListener,
        TracksParser.TracksParsedListener, AdView.OnAdViewEventListener,
        AdView.OnAdviewCoordinatesConversionListener, FenvarixPopoverView.PopoverViewDelegate,
        FenvarixWebView.FenvarixWebviewEventsListener {

    /**
     * The player's position and duration, in milliseconds.
     */
    public interface FenvarixViewControls {
        long getPlayerCurrentPosition();

        long getPlayerDuration();
    }

    private final String logTag = "FenvarixAdView";
    private String apiKey;
    private String videoId;
    private FenvarixViewControls viewControls;
    private FenvarixPlayerController playerController;
    /**
     * Moves work onto the main thread: both the failures reported from parser workers and the
     * ready signal go through it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Metadata metadata;
    // one view per linked spot group, keyed by ad type and group index, e.g. "objects0"
    private Map<String, AdView> adViews = new HashMap<String, AdView>();
    /**
     * Counts the ad lists handled, whether they succeeded or failed. checkReady waits until this
     * reaches 3, one each for objects, posters and tickers.
     */
    private int adListsParsed = 0;
    /**
     * Guards setReady so the controller is told at most once, no matter how many paths call it.
     */
    private boolean ready = false;
    private int videoWidth, videoHeight;
    /**
     * A single instance, updated in place by updateMetrics and passed to startAnimating and to the
     * popover.
     */
    private ConversionMetrics metrics = new ConversionMetrics();
    /**
     * Non-null while a popover is open. onTap ignores touches during that time, and
     * popoverViewDidDismiss clears the field.
     */
    private FenvarixPopoverView popover;

    public FenvarixAdView(Context context, String apiKey, String videoId) {
        super(context);
        this.apiKey = apiKey;
        this.videoId = videoId;
        // Made with a context here; every later call in this class uses the no-argument
        // getInstance.
        ConfigurationManager.getInstance(context);
        DFPUrlManager.setPackageName(context.getPackageName());
        FenvarixCountly.sharedInstance().init(context,
                System.getProperty("fenvarix.analytics.url", "http://api.analytics.example"), apiKey);
    }

    public void setFenvarixViewControls(FenvarixViewControls controls) {
        viewControls = controls;
    }

    /**
     * The tag setters write through DFPUrlManager's static methods, so the most recent value
     * applies to every instance in the process.
     */
    public void setObjectTag(String tag) {
        DFPUrlManager.setObjectsTag(tag);
    }

    public void setPosterTag(String tag) {
        DFPUrlManager.setPostersTag(tag);
    }

    public void setTickerTag(String tag) {
        DFPUrlManager.setTickersTag(tag);
    }

    public void setCustomTargetingParams(Map<String, Object> params) {
        DFPUrlManager.setCustomTargetingParams(params);
    }

    /**
     * Set before start(): the controller is told once when the SDK is ready.
     */
    public void setPlayerController(FenvarixPlayerController controller) {
        playerController = controller;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        updateMetrics();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMetrics();
    }

    // The video is fitted into this view and centred, as the player shows it. The views are placed
    // again on their next frame, with the new metrics.
    private void updateMetrics() {
        // The fit scale is the smaller of the two ratios. Example: a 1280x720 video in a 1080x1080
        // view gives min(0.84375, 1.5) = 0.84375, so the video is shown at 1080x607.5.
        double scale = Math.min((double) getWidth() / videoWidth, (double) getHeight() / videoHeight);
        metrics.setScaleRatio(scale);
        metrics.setSurfaceViewWidth(videoWidth * scale);
        metrics.setSurfaceViewHeight(videoHeight * scale);
        metrics.setCurrentOrientationWidthValue(getWidth());
        metrics.setCurrentOrientationHeightValue(getHeight());
        for (AdView view : adViews.values()) {
            // Every existing ad view is told, so views created before the video size was known are
            // corrected as well.
            view.onOrientationChanged();
        }
    }

    public void start() {
        // Registers this view as the listener before connecting, so no data callback can arrive
        // unheard.
        DataManager dataManager = DataManager.getInstance();
        dataManager.setOnDataListener(this);
        // The connection identifies the SDK version, the configuration version, the video and the
        // API key. Results come back through the DataListener methods below.
        dataManager.connect(getContext().getString(R.string.sdk_version),
                ConfigurationManager.getInstance().getSDKConfigurationVersion(), videoId, apiKey);
    }

    public void release() {
        // Disconnecting stops further data. Posters are marked cancelled and every view's
        // animation is cleared, but the views themselves stay attached.
        DataManager.getInstance().disconnect();
        for (AdView view : adViews.values()) {
            if (view instanceof PosterAdView) {
                ((PosterAdView) view).setCancelled(true);
            }
            view.clearAnimation();
        }
    }

    // ------------------------------ data from the metadata server ------------------------------//
    // These arrive on the socket's thread; the parsers answer on the main thread.

    @Override
    public void onMetadataReceived(String metadata, String sessionId) {
        // A successful parse leads to onMetadataParseSuccess, which then requests the three ad
        // lists.
        MetadataParser parser = new MetadataParser();
        parser.setOnMetadataParsedListener(this);
        parser.execute(metadata);
    }

    @Override
    public void onObjectsReceived(String objects, String sessionId) {
        ObjectsParser parser = new ObjectsParser();
        parser.setOnObjectsParsedListener(this);
        parser.execute(objects);
    }

    @Override
    public void onPostersReceived(String posters, String sessionId) {
        PostersParser parser = new PostersParser();
        parser.setOnPostersParsedListener(this);
        parser.execute(posters);
    }

    @Override
    public void onTickersReceived(String tickers, String sessionId) {
        TickersParser parser = new TickersParser();
        parser.setOnTickersParsedListener(this);
        parser.execute(tickers);
    }

    @Override
    public void onTracksReceived(String track, String type) {
        // The track type travels with the parser and comes back as trackSource, which viewFor uses
        // as the ad type key. It must therefore be objects, posters or tickers.
        TracksParser parser = new TracksParser(type);
        parser.setOnTracksParsedListener(this);
        parser.execute(track);
    }

    // An error or nothing for this video: playback goes on without ads.
    @Override
    public void onError(String errorMsg, String sessionId) {
        FenvarixLog.e(logTag, "onError: " + errorMsg);
        setReady();
    }

    @Override
    public void onSocketConnect(String sessionId) {
        FenvarixLog.d(logTag, "connected, session " + sessionId);
    }

    @Override
    public void onMetadataParseSuccess(Metadata metadata) {
        // Stored before the lists are requested, because addAds and viewFor read the spot groups
        // from it.
        this.metadata = metadata;
        // One empty options map is shared by all three requests.
        Map<String, Object> options = new HashMap<String, Object>();
        DataManager.getInstance().emitEvent("getObjects", options);
        DataManager.getInstance().emitEvent("getPosters", options);
        DataManager.getInstance().emitEvent("getTickers", options);
    }

    @Override
    public void onMetadataParseFailure(String error) {
        FenvarixLog.e(logTag, error);
        // Without metadata there are no groups to place ads in, so playback is released at once.
        setReady();
    }

    @Override
    public void onObjectsParseSuccess(ArrayList<ObjectAd> objects) {
        addAds("objects", objects);
    }

    @Override
    public void onObjectsParseFailure(String error) {
        FenvarixLog.e(logTag, error);
        addNoAds("objects");
    }

    @Override
    public void onPostersParseSuccess(ArrayList<PosterAd> posters) {
        addAds("posters", posters);
    }

    @Override
    public void onPostersParseFailure(String error) {
        FenvarixLog.e(logTag, error);
        addNoAds("posters");
    }

    @Override
    public void onTickersParseSuccess(ArrayList<TickerAd> tickers) {
        addAds("tickers", tickers);
    }

    @Override
    public void onTickersParseFailure(String error) {
        FenvarixLog.e(logTag, error);
        addNoAds("tickers");
    }

    @Override
    public void onTracksParseSuccess(long frame, ArrayList<ArrayList<Double>> cornerPoints, String spotId, String trackSource) {
        // The spot's group number from the metadata selects the view that holds it.
        viewFor(trackSource, spotId).onTracksParseSuccess(frame, cornerPoints, spotId);
    }

    @Override
    public void onTracksParseComplete(long endFrame, String spotId, String trackSource) {
        viewFor(trackSource, spotId).onTracksParseComplete(endFrame, spotId, trackSource);
        // Each completed track may be the last one that checkReady is waiting for.
        checkReady();
    }

    @Override
    public void onTracksParseFailure(String error) {
        // Only logged; checkReady is not called from here.
        FenvarixLog.e(logTag, error);
    }

    private Map<String, Integer> groupsOf(String type) {
        // Any type other than objects or posters reads the tickers map.
        return type.equals("objects") ? metadata.getObjectsMap()
                : type.equals("posters") ? metadata.getPostersMap() : metadata.getTickersMap();
    }

    private AdView viewFor(String type, String spotId) {
        // Key example: a spot in group 2 of posters gives "posters2". A spot absent from the map
        // gives "postersnull", which matches no view.
        return adViews.get(type + groupsOf(type).get(spotId));
    }

    /**
     * Each ad joins the view of its spot group; a spot in no group of the metadata is not shown.
     * A new view fetches its ad at once, and a moving ad asks for its track as it is added.
     */
    private void addAds(String type, ArrayList<? extends Ad> ads) {
        for (Ad ad : ads) {
            Integer group = groupsOf(type).get(ad.getSpotId());
            if (group == null) {
                continue;
            }
            AdView view = adViews.get(type + group);
            if (view == null) {
                // The first ad seen in a group decides the view's settings and the fetch
                // parameters. Later ads of the same group are only appended to that view's list.
                view = newAdView(type, ad);
                adViews.put(type + group, view);
                // Attached as a child right away, before its ad creative has arrived.
                addView(view);
                fetchAd(view, group, type, ad);
            }
            view.addAdObject(ad);
        }
        // Counted once per list even when no ad was kept, so an empty list still moves readiness
        // forward.
        adListsParsed++;
        checkReady();
    }

    // A list that failed to parse counts as in, with no ads. Parsers report failures from their
    // worker thread, so this goes on on the main thread.
    private void addNoAds(final String type) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                addAds(type, new ArrayList<Ad>());
            }
        });
    }

    private AdView newAdView(String type, Ad ad) {
        ConfigurationManager config = ConfigurationManager.getInstance();
        int blendIn = config.blendInValueFor(type);
        int blendOut = config.blendOutValueFor(type);
        AdView view;
        if (type.equals("objects")) {
            view = new ObjectAdView(getContext(), blendIn, blendOut);
        } else if (type.equals("posters")) {
            view = new PosterAdView(getContext(), blendIn, blendOut);
        } else {
            TickerAd tickerAd = (TickerAd) ad;
            TickerAdView ticker = new TickerAdView(getContext(), blendIn, blendOut);
            // An empty getTwitterText makes an image ticker; any other text makes a text ticker.
            ticker.setTickerType(tickerAd.getTwitterText().isEmpty() ? TickerAdView.TICKER_TYPE_IMAGE : TickerAdView.TICKER_TYPE_TEXT);
            ticker.setTickerAppearance(tickerAd.getBackgroundColor(), tickerAd.getTextColor(), tickerAd.getFont());
            ticker.setFont(tickerAd.getFont());
            ticker.setText(tickerAd.getTwitterText());
            ticker.setAnimationDirection(TickerView.RIGHT_TO_LEFT);
            view = ticker;
        }
        view.setOnAdViewEventListener(this);
        view.setAdViewCoordinateConversionListener(this);
        // Views take the viewControls held at this moment, so setFenvarixViewControls must be
        // called before any list is parsed.
        view.setFenvarixViewControls(viewControls);
        return view;
    }

    /**
     * VAST for the group's size (objects) or aspect ratio (posters, tickers), then its creative;
     * the view starts animating once it has the image.
     */
    private void fetchAd(final AdView view, int index, final String type, Ad ad) {
        // Posters and tickers are fetched by their aspect ratio. Objects are fetched by the size
        // the configuration maps their own size to.
        String sizeOrRatio = ad instanceof PosterAd ? ((PosterAd) ad).getAspectRatio()
                : ad instanceof TickerAd ? ((TickerAd) ad).getAspectRatio()
                : ConfigurationManager.getInstance().getSizeForFetchingAdObject(ad.getSize());
        VASTAdDataFetcher fetcher = new VASTAdDataFetcher(index, type, sizeOrRatio, ad.getSize(), ad.getAdServer());
        fetcher.setVastFetcherListener(new VASTAdDataFetcher.VastFetcherListener() {
            @Override
            public void onVastFetchSuccess(String vast, int index, String type, String adKey, String url, String status) {
                VastParserTask parser = new VastParserTask(getContext());
                parser.setOnVastParserListener(new VastParserTask.VastParserListener() {
                    @Override
                    public void onVastDataParsed(String staticResourceUrl, AdUnit adUnit) {
                        // The action type is set from the configuration for the ad type. openAd
                        // later reads it to choose between the browser card and the popover.
                        adUnit.setActionType(ConfigurationManager.getInstance().getActionType(type));
                        view.setAdUnit(adUnit);
                        DownloadAdImage download = new DownloadAdImage("SERVER", adUnit.getAdSystem());
                        download.setOnAdImageDownloadListener(new DownloadAdImage.OnAdImageDownloadListener() {
                            @Override
                            public void onImageDownloadComplete(Bitmap bitmap) {
                                startAd(view, bitmap);
                            }

                            @Override
                            public void onFailure(String error) {
                                // Only logged; startAd is never reached, so the view does not
                                // animate.
                                FenvarixLog.e(logTag, error);
                            }
                        });
                        download.execute(staticResourceUrl);
                    }

                    @Override
                    public void onFailure(String message) {
                        FenvarixLog.e(logTag, message);
                    }
                });
                parser.execute(vast);
            }

            @Override
            public void onVastFetchFail(String error, int index, String type, String adKey, String url, String status) {
                // Only logged, and no ad unit is set on the view.
                FenvarixLog.e(logTag, "VAST " + type + " " + index + ": " + error);
            }
        });
        fetcher.execute();
    }

    // Frames per millisecond of the video map the player's position to a track frame.
    private void startAd(AdView view, Bitmap bitmap) {
        // Example: 7500 frames over a 300000 ms video gives 0.025 frames per ms, so position
        // 120000 ms maps to frame 3000.
        double rate = (double) metadata.getFrameCount() / viewControls.getPlayerDuration();
        view.setVisibility(View.VISIBLE);
        // Tickers and image views each have their own startAnimating, which is why there are two
        // casts. Any object or poster view must therefore be an ImageAdView.
        if (view instanceof TickerAdView) {
            ((TickerAdView) view).setImageBitmap(bitmap);
            ((TickerAdView) view).startAnimating(rate, metrics);
        } else {
            ((ImageAdView) view).setImageBitmap(bitmap);
            ((ImageAdView) view).startAnimating(rate, metrics);
        }
    }

    // Ready once the three ad lists are in and every moving spot has its whole track.
    private void checkReady() {
        if (adListsParsed < 3) {
            return;
        }
        for (AdView view : adViews.values()) {
            for (Ad ad : view.getAdObjects()) {
                // A moving ad whose spot still returns true from checkForError holds readiness
                // back. A later onTracksParseComplete calls checkReady again.
                if (ad.getType().equals("moving") && view.checkForError(ad.getSpotId())) {
                    return;
                }
            }
        }
        setReady();
    }

    // Lets the held playback go on, once.
    private void setReady() {
        // Posted so the flag is read and written only on the main thread, whichever thread calls
        // setReady.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // If no controller has been set yet, ready stays false, so a later call can still
                // deliver the signal.
                if (!ready && playerController != null) {
                    ready = true;
                    playerController.isFenvarixReady(true);
                }
            }
        });
    }

    // ------------------------------------ ad views' events ------------------------------------//

    @Override
    public void sendGetTrackEvent(String trackEvent, Map<String, Object> segmentation) {
        // Passes the view's event straight to DataManager; the answers come back through
        // onTracksReceived.
        DataManager.getInstance().emitEvent(trackEvent, segmentation);
    }

    @Override
    public String getVideoId() {
        return videoId;
    }

    @Override
    public String getPartnerAPIKey() {
        return apiKey;
    }

    @Override
    public void onCoordinatesConversionComplete(AdView ad) {
        // Relies on the view having at least one ad object, which holds for every view addAds
        // creates.
        FenvarixLog.d(logTag, "re-placed for new metrics: " + ad.getAdObjects().get(0).getSpotId());
    }

    // ------------------------------------------ taps ------------------------------------------//

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true on a hit routes the gesture to onTouchEvent, which acts on it. Misses
        // pass on to the child views.
        return onTap(ev, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return onTap(ev, true);
    }

    /**
     * A tap on a poster's close square hides the poster; a tap inside a shown ad, where the
     * configuration lets its type be tapped, opens the ad. While the browser or a popover is
     * open they get the touches. Without act it only tells whether the tap is the SDK's.
     */
    private boolean onTap(MotionEvent ev, boolean act) {
        // Only ACTION_DOWN counts, so a tap acts when the finger goes down, not when it lifts.
        if (ev.getAction() != MotionEvent.ACTION_DOWN || !FenvarixBrowser.isFenvarixWebViewClosed() || popover != null) {
            return false;
        }
        for (AdView view : adViews.values()) {
            // Both the ad view's own visibility flag and its view visibility must show it.
            if (!view.isVisible() || view.getVisibility() != View.VISIBLE) {
                continue;
            }
            // The close square is tested before the ad area, so a tap on it closes the poster
            // rather than opening it.
            if (view instanceof PosterAdView && inQuad(((PosterAdView) view).getCancelFrameDest(), ev)) {
                if (act) {
                    ((PosterAdView) view).setCancelled(true);
                    // Marked cancelled as well as hidden, just as release marks posters cancelled.
                    view.setVisibility(View.GONE);
                }
                return true;
            }
            // The type name comes from the view class, and any other view is treated as a ticker.
            String type = view instanceof ObjectAdView ? "objects" : view instanceof PosterAdView ? "posters" : "tickers";
            if (inQuad(view.getFrameDest(), ev) && view.getAdUnit() != null
                    && ConfigurationManager.getInstance().isInteractivityEnabledFor(type)) {
                if (act) {
                    view.onAdClick();
                    openAd(view, ev);
                }
                return true;
            }
        }
        return false;
    }

    private static boolean inQuad(float[] quad, MotionEvent ev) {
        // Splits the x,y pairs: quad holds x0,y0,x1,y1,x2,y2,x3,y3, which become the four x values
        // and four y values for the point-in-polygon test.
        return UtilityMethods.pnpoly(4, new float[]{quad[0], quad[2], quad[4], quad[6]},
                new float[]{quad[1], quad[3], quad[5], quad[7]}, ev.getX(), ev.getY());
    }

    /**
     * The "standard" action opens the click URL in the browser card, grown from the tap; any other
     * action shows it in a popover beside the ad, sized by the configuration's popup size and ratio.
     */
    private void openAd(AdView view, MotionEvent ev) {
        String clickUrl = view.getAdUnit().getClickUrl();
        if (view.getAdUnit().getActionType().equals("standard")) {
            final FenvarixBrowser browser = new FenvarixBrowser(getContext());
            browser.setCloseButtonImage(R.drawable.close);
            browser.setIngrianBrowserListener(new FenvarixBrowser.OnFenvarixBrowserListener() {
                @Override
                public void onClose() {
                    removeView(browser);
                }

                @Override
                public void onRedirection(String redirectedURL) {
                    FenvarixAdView.this.onRedirection(redirectedURL);
                }
            });
            addView(browser, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The tap position is passed as fractions of the view size. For example, a tap at
            // 540,300 in a 1080x600 view gives 0.5, 0.5.
            browser.loadFenvarixBrowser(clickUrl, ev.getX() / getWidth(), ev.getY() / getHeight());
        } else {
            FenvarixWebView webView = new FenvarixWebView(getContext(), 1996);
            webView.setFenvarixWebViewEventListener(this);
            WebView content = webView.getWebviewInstance();
            content.loadUrl(clickUrl);
            ConfigurationManager config = ConfigurationManager.getInstance();
            // The popover width is a fraction of the fitted video width, and the height follows
            // the ratio. Example: a surface 1080 wide, popup size 0.5 and ratio 16:9 give 540 by
            // 540*9/16 = 303.75, truncated to 303.
            float width = (float) metrics.getSurfaceViewWidth() * config.getPopupSize();
            int[] ratio = config.getPopupRatio();
            float[] quad = view.getFrameDest();
            // Starts as a zero-size rectangle at the first corner and grows over the other three.
            // The result is the axis-aligned box around the ad, which the popover points from.
            RectF bounds = new RectF(quad[0], quad[1], quad[0], quad[1]);
            for (int i = 2; i < 8; i += 2) {
                bounds.union(quad[i], quad[i + 1]);
            }
            Rect anchor = new Rect();
            // Rounded to whole pixels for the Rect the popover takes as its anchor.
            bounds.round(anchor);
            popover = new FenvarixPopoverView(getContext(), content);
            popover.setDelegate(this);
            popover.setContentSizeForViewInPopover(new Point((int) width, (int) (width * ratio[1] / ratio[0])));
            popover.showPopoverFromRectInViewGroup(this, anchor, FenvarixPopoverView.PopoverArrowDirectionAny, true, metrics, this);
        }
    }

    // only market:// addresses come here, from the browser card or the popover: the app store takes them
    @Override
    public void onRedirection(String redirectedURL) {
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectedURL)));
    }

    @Override
    public void popoverViewWillShow(FenvarixPopoverView view) {
    }

    @Override
    public void popoverViewDidShow(FenvarixPopoverView view) {
    }

    @Override
    public void popoverViewWillDismiss(FenvarixPopoverView view) {
    }

    @Override
    public void popoverViewDidDismiss(FenvarixPopoverView view) {
        // Clearing this lets onTap handle touches again.
        popover = null;
    }

    @Override
    public void popoverViewDismissedOnTouch() {
    }
}
