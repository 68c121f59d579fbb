/*
 * Full-screen video activity that plays one VideoListItem, taken from the launching intent,
 * through an ImaPlayer placed in a frame, with an optional overlay ad. When the item enables
 * casting, a cast consumer hands playback to a cast controller and then closes this screen.
 * onCreate builds the cast manager before calling createImaPlayer, because createImaPlayer
 * registers the route button with it. onStart and onStop hold and drop a screen wake lock.
 * onResume and onPause attach and detach the cast consumer and UI counter in matching pairs.
 */
package com.velsarix.utils;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;
import com.google.android.libraries.mediaframework.exoplayerextensions.Video;
import com.google.android.libraries.mediaframework.layeredvideo.PlaybackControlLayer;

import java.util.HashMap;

public class ExoPlayerActivity extends FragmentActivity implements PlaybackControlLayer.FullscreenCallback{
	/**
	 * Replaced on each createImaPlayer call, which releases the previous player first.
	 */
	private ImaPlayer imaPlayer;
	/**
	 * Null whenever the current item has no overlay ad unit id, so every lifecycle use checks for
	 * null.
	 */
	private PublisherAdView mediationAd;
	private FrameLayout videoPlayerContainer;
	/**
	 * Chooses HLS or MP4 for local playback and the live or buffered stream type for casting.
	 */
	private boolean isLive;
	/**
	 * Both cast fields are assigned only when the first item has castEnable set; later cast calls
	 * check videoItem.castEnable before using them.
	 */
	private VideoCastManager mCastManager;
	private VideoCastConsumer mCastConsumer;
	private VideoListItem videoItem;
	public PowerManager.WakeLock wakeLock = null;

	@SuppressLint("NewApi")
	@Override 
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The extras must be present; a missing "live" flag reads as false, so the item plays as
		// MP4.
		final Bundle b = getIntent().getExtras();
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.activity_exoplayer,null);
		ActionBar actionBar = getActionBar();
		if(actionBar != null) actionBar.hide();
		videoPlayerContainer = (FrameLayout) view.findViewById(R.id.video_frame);
		isLive = b.getBoolean("live");
		videoItem = (VideoListItem)b.get("videoitem");
		if(videoItem.castEnable){
	        mCastManager = VideoCastManager.getInstance();
	        mCastConsumer = new VideoCastConsumerImpl(){
	            @Override
				public void onCastAvailabilityChanged(boolean castPresent) {
					// This relies on imaPlayer, which createImaPlayer sets later in onCreate,
					// before any callback can arrive.
					imaPlayer.getMediaRouteButton().setVisibility(castPresent?View.VISIBLE:View.INVISIBLE);
					
				}
	        	@Override
				public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
	        			Util.trackScreen(ExoPlayerActivity.this,"Cast " + videoItem.showName + " - " + videoItem.title);
	        			 MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
	                    mediaMetadata.putString(MediaMetadata.KEY_TITLE, videoItem.showName);
	                    mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, videoItem.title);

	                    // Artwork is attached only when a wallpaper URL is set, so otherwise the
	                    // cast metadata carries no image.
	                    if(!TextUtils.isEmpty(videoItem.castWallPaper)){
	                    	mediaMetadata.addImage(new WebImage(Uri.parse(videoItem.castWallPaper)));
		                    mediaMetadata.addImage(new WebImage(Uri.parse(videoItem.castWallPaper)));
	                    }

	                    // Example: a live item is sent as "application/vnd.apple.mpegurl" with the
	                    // live stream type, and any other item as "video/mp4", buffered.
	                    MediaInfo mediaInfo = new MediaInfo.Builder(videoItem.url)
	                    .setContentType(isLive?"application/vnd.apple.mpegurl":"video/mp4")
	                    .setStreamType(isLive?MediaInfo.STREAM_TYPE_LIVE:MediaInfo.STREAM_TYPE_BUFFERED)
	                    .setMetadata(mediaMetadata)
	                    .build();

						// The start position is the local content player's current position, or 0
						// when it has none, so the cast picks up where local playback stood.
						Bundle args = Utils.mediaInfoToBundle(mediaInfo);
						// Hand playback over to the cast controller at the current position
						mCastManager.startVideoCastControllerActivity(ExoPlayerActivity.this, args, imaPlayer.getContentPlayer()!=null?imaPlayer.getContentPlayer().getCurrentPosition():0, true);
	                    super.onApplicationConnected(appMetadata, sessionId,
	                    		wasLaunched);
	                    // Closing this activity stops local playback once the cast controller has
	                    // taken over.
	                    finish();
	            }
	        };
	        // Tries to resume an earlier cast session before the layout is shown.
	        mCastManager.reconnectSessionIfPossible(20);
		}
		setContentView(view);

		createImaPlayer(videoItem);
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		// An ad loads only if createImaPlayer built an overlay view for this item.
		if(mediationAd != null) mediationAd.loadAd(adRequest);
	};
	
	@Override
	protected void onStop() {
		// Releases the lock taken in onStart; each start and stop pair holds exactly one lock.
		wakeLock.release();
		super.onStop();
	}

	@Override
	protected void onStart() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "VideoPlayer");
		wakeLock.acquire();
        super.onStart();
	}
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When casting is enabled, volume keys go first to the cast manager with a delta of 0.5.
        // If it consumes the event, true is returned; otherwise the event takes normal dispatch.
        return (videoItem!=null&&videoItem.castEnable&&mCastManager.onDispatchVolumeKeyEvent(event, 0.5))
                || super.dispatchKeyEvent(event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	final VideoListItem newItem = (VideoListItem) intent.getExtras().get("videoitem");
		// A repeat intent for the same URL, compared ignoring case, keeps the running player. For
		// example, "A.mp4" after "a.mp4" changes nothing. A different URL rebuilds the player and
		// its ad.
		if (videoItem != null && !newItem.url.equalsIgnoreCase(videoItem.url)) {
			isLive = intent.getExtras().getBoolean("live");
			videoItem = (VideoListItem) intent.getExtras().get("videoitem");
			createImaPlayer(videoItem);
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
					.build();
			if(mediationAd != null) mediationAd.loadAd(adRequest);
		}
		super.onNewIntent(intent);
	}

	@Override
	public void onPause() {
		if(mediationAd != null) mediationAd.pause();
		if(imaPlayer != null) imaPlayer.pause();
		if(videoItem!=null&&videoItem.castEnable){
			// Undoes the increment and registration made in onResume, keeping the counter
			// balanced.
			mCastManager.decrementUiCounter();
			mCastManager.removeVideoCastConsumer(mCastConsumer);
		}
		super.onPause();
	}

    @Override
	public void onResume() {
    	super.onResume();
		if(mediationAd != null) mediationAd.resume();
		if(videoItem!=null&&videoItem.castEnable){
		// Fetches the manager singleton again before registering the consumer and bumping the UI
		// counter.
		mCastManager = VideoCastManager.getInstance();
		mCastManager.addVideoCastConsumer(mCastConsumer);
		mCastManager.incrementUiCounter();
		}
	}
	@Override
	protected void onDestroy(){
		if(mediationAd != null) mediationAd.destroy();
		if(imaPlayer != null) imaPlayer.release();
		super.onDestroy();
	}
	
	/**
	 * Replaces any current player with a new one for this item and starts playback. The old player
	 * and its overlay ad view are released and its views are cleared first, so only one player
	 * holds the container and an item without an overlay loads none.
	 */
	public void createImaPlayer(VideoListItem item){
		// The old player and ad are torn down, and the container is emptied, before the new player
		// is attached.
		if(imaPlayer!=null)imaPlayer.release();
		if(mediationAd!=null)mediationAd.destroy();
		mediationAd = null;
		videoPlayerContainer.removeAllViews();
		Resources resources = getResources();
		imaPlayer = new ImaPlayer(this, videoPlayerContainer,
				new Video(item.url, isLive? Video.VideoType.HLS: Video.VideoType.MP4), item.title,
				item.prerollTag, isLive,item.remoteID,resources.getString(R.string.fenvarix_id));
		imaPlayer.setFullscreenCallback(this);
		imaPlayer.setObjectTag(item.productTag);
		imaPlayer.setTickerTag(item.tickerTag);
		imaPlayer.setPosterTag(item.posterTag);
		// The show-name targeting parameter is sent only when the item has a show name.
		if (item.showName != null) {
			HashMap<String, Object> customAdParam = new HashMap<String, Object>();
			customAdParam.put("showname",item.showName);
			imaPlayer.setCustomTargetingParams(customAdParam);
		}
		imaPlayer.setLogoImage(resources.getDrawable(R.drawable.ic_launcher));


		if(!TextUtils.isEmpty(item.overlayAdUnitId)){
			mediationAd = new PublisherAdView(this);
			mediationAd.setAdUnitId(item.overlayAdUnitId);
			mediationAd.setAdSizes(getadSize(item.overlayAdSize));
			imaPlayer.addOverlayAdView(mediationAd);
		}
		// Uses mCastManager, which onCreate assigns only for cast-enabled items.
		if(item.castEnable) mCastManager.addMediaRouterButton(imaPlayer.getMediaRouteButton());
		imaPlayer.play();
	}
	/**
	 * Case-insensitive mapping: "medium" gives FULL_BANNER, "large" gives LEADERBOARD, and any
	 * other text gives BANNER. A null argument throws a NullPointerException.
	 */
	public static AdSize getadSize(String adSize){
		AdSize adSizeEnum = AdSize.BANNER;
		if(adSize.equalsIgnoreCase("medium")) adSizeEnum = com.google.android.gms.ads.AdSize.FULL_BANNER;
		if(adSize.equalsIgnoreCase("large")) adSizeEnum = com.google.android.gms.ads.AdSize.LEADERBOARD;
		return adSizeEnum;
	}

	/**
	 * Fullscreen transitions need no work in this activity.
	 */
	@Override
	public void onGoToFullscreen() {
		
	}

	@Override
	public void onReturnFromFullscreen() {
		
	}

}
