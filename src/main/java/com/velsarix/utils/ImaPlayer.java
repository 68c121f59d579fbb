/*
 * Builds a stack of layers inside the given FrameLayout. From bottom to top these are a
 * SurfaceView for the MediaPlayer, the FenvarixAdView, a top bar with title, cast button and logo,
 * and any overlay ads added later. play() either requests a preroll or goes straight to
 * playContent, which sets the data source and prepares asynchronously. The controller reaches the
 * player only through playerControl, which guards every call with the prepared flag. onPrepared
 * sets that flag, honours a start requested earlier, and starts the ad view. After release the
 * player reference is null.
 */
package com.velsarix.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v7.app.MediaRouteButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.android.libraries.mediaframework.exoplayerextensions.Video;
import com.google.android.libraries.mediaframework.layeredvideo.PlaybackControlLayer;

import io.fenvarix.sdk.FenvarixAdView;
import io.fenvarix.sdk.views.FenvarixPlayerController;

import java.io.IOException;
import java.util.HashMap;

/**
 * Plays a video in the container with the framework MediaPlayer. The preroll tag is asked for
 * first and the content plays once the ad service is done. The Fenvarix SDK sits over the video
 * and its player controller holds playback until the SDK is ready.
 */
public class ImaPlayer {
	private static final String TAG = "ImaPlayer";

	private final Activity activity;
	private final FrameLayout container;
	private final Video video;
	private final String prerollTag;
	private final boolean isLive;
	private MediaPlayer contentPlayer;
	/**
	 * prepared becomes true in onPrepared and false in release. startWhenPrepared records a start
	 * that was requested before preparation finished.
	 */
	private boolean prepared, startWhenPrepared;
	/**
	 * The last percentage reported by the player; it stays 0 until the first buffering update
	 * arrives.
	 */
	private int bufferPercentage;
	private final FenvarixAdView fenvarixAdView;
	private final FenvarixPlayerController playerController;
	private final ImageView logoView;
	private final MediaRouteButton mediaRouteButton;

	/**
	 * The controller's view of the content player. Until the player is prepared, start only
	 * marks that playback should begin once it is.
	 */
	private final FenvarixPlayerController.MediaPlayerControl playerControl = new FenvarixPlayerController.MediaPlayerControl() {
		@Override
		public void start() {
			if (prepared) {
				contentPlayer.start();
			} else {
				startWhenPrepared = true;
			}
		}

		@Override
		public void pause() {
			// Clearing the pending flag means a pause before preparation cancels an earlier start,
			// so onPrepared will not begin playback.
			startWhenPrepared = false;
			if (prepared) {
				contentPlayer.pause();
			}
		}

		@Override
		public int getDuration() {
			// Returns 0 before preparation. FenvarixAdView reads this same value through
			// getPlayerDuration.
			return prepared ? contentPlayer.getDuration() : 0;
		}

		@Override
		public int getCurrentPosition() {
			return prepared ? contentPlayer.getCurrentPosition() : 0;
		}

		@Override
		public void seekTo(int pos) {
			if (prepared) {
				contentPlayer.seekTo(pos);
			}
		}

		@Override
		public boolean isPlaying() {
			return prepared && contentPlayer.isPlaying();
		}

		@Override
		public int getBufferPercentage() {
			return bufferPercentage;
		}

		@Override
		public boolean canPause() {
			return true;
		}

		// A live stream has no range to seek in.
		@Override
		public boolean canSeekBackward() {
			return !isLive;
		}

		@Override
		public boolean canSeekForward() {
			return !isLive;
		}

		@Override
		public int getAudioSessionId() {
			return contentPlayer.getAudioSessionId();
		}
	};

	public ImaPlayer(Activity activity, FrameLayout container, Video video, String title, String prerollTag,
			boolean isLive, String remoteID, String fenvarixId) {
		this.activity = activity;
		this.container = container;
		this.video = video;
		this.prerollTag = prerollTag;
		this.isLive = isLive;

		contentPlayer = new MediaPlayer();
		contentPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Set before the pending start is handled, so any controller call made from here
				// on reaches the player.
				prepared = true;
				if (startWhenPrepared) {
					mp.start();
				}
				// The SDK times its ads by the duration, which is known from here on.
				fenvarixAdView.start();
			}
		});
		contentPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				bufferPercentage = percent;
			}
		});
		contentPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				// Forwarded so the ad view can recompute the fitted video rectangle it uses to
				// place ads.
				fenvarixAdView.setVideoSize(width, height);
			}
		});

		SurfaceView surfaceView = new SurfaceView(activity);
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// The null checks cover surface callbacks that arrive after release has dropped
				// the player.
				if (contentPlayer != null) {
					contentPlayer.setDisplay(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (contentPlayer != null) {
					contentPlayer.setDisplay(null);
				}
			}
		});
		// Added first, so it is drawn beneath the ad view and top bar that are added after it.
		container.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		// Assigned after the player listeners that refer to fenvarixAdView. Those listeners only
		// run when player callbacks arrive, and by then the final field is set.
		fenvarixAdView = new FenvarixAdView(activity, fenvarixId, remoteID);
		fenvarixAdView.setFenvarixViewControls(new FenvarixAdView.FenvarixViewControls() {
			@Override
			public long getPlayerCurrentPosition() {
				// Position and duration go through playerControl, so the ad view sees 0 before
				// preparation instead of querying an unprepared player.
				return playerControl.getCurrentPosition();
			}

			@Override
			public long getPlayerDuration() {
				return playerControl.getDuration();
			}
		});
		container.addView(fenvarixAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Title, cast button and logo along the top. The cast button stays hidden until the cast
		// manager finds a device.
		LinearLayout topBar = new LinearLayout(activity);
		topBar.setGravity(Gravity.CENTER_VERTICAL);
		TextView titleView = new TextView(activity);
		titleView.setText(title);
		titleView.setTextColor(Color.WHITE);
		// Zero width with weight 1 lets the title take all the space left after the cast button
		// and logo.
		topBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		mediaRouteButton = new MediaRouteButton(activity);
		mediaRouteButton.setVisibility(View.INVISIBLE);
		topBar.addView(mediaRouteButton);
		logoView = new ImageView(activity);
		topBar.addView(logoView);
		container.addView(topBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

		// Anchored before the player is set: binding the seek bar reports a progress change, which
		// with a player of no duration yet would count as the end and clear the playing flag.
		playerController = new FenvarixPlayerController(activity);
		playerController.setAnchorView(container);
		playerController.setMediaPlayer(playerControl);
		// The ad view keeps this controller and tells it once, when its data is ready.
		fenvarixAdView.setPlayerController(playerController);
	}

	/**
	 * This player has no fullscreen control of its own that would call it back.
	 */
	public void setFullscreenCallback(PlaybackControlLayer.FullscreenCallback fullscreenCallback) {
	}

	public void setObjectTag(String tag) {
		fenvarixAdView.setObjectTag(tag);
	}

	public void setTickerTag(String tag) {
		fenvarixAdView.setTickerTag(tag);
	}

	public void setPosterTag(String tag) {
		fenvarixAdView.setPosterTag(tag);
	}

	public void setCustomTargetingParams(HashMap<String, Object> params) {
		fenvarixAdView.setCustomTargetingParams(params);
	}

	public void setLogoImage(Drawable logo) {
		logoView.setImageDrawable(logo);
	}

	/**
	 * The overlay ad sits at the bottom centre of the video.
	 */
	public void addOverlayAdView(View adView) {
		// Added after the other layers, so it is drawn over the video, the ad view and the top
		// bar.
		container.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	public MediaRouteButton getMediaRouteButton() {
		return mediaRouteButton;
	}

	/**
	 * Null once released.
	 */
	public MediaPlayer getContentPlayer() {
		return contentPlayer;
	}

	/**
	 * Asks for the preroll first when there is a tag; the content follows once the ad service
	 * is done with it.
	 */
	public void play() {
		// An empty or null tag skips the ad request entirely.
		if (TextUtils.isEmpty(prerollTag)) {
			playContent();
			return;
		}
		AdsLoader adsLoader = new AdsLoader(activity);
		adsLoader.addAdErrorListener(new AdsLoader.AdErrorListener() {
			@Override
			public void onAdError(String message) {
				// An ad error is logged at info level, and the content starts anyway.
				Log.i(TAG, "No preroll: " + message);
				playContent();
			}
		});
		adsLoader.requestAds(prerollTag);
	}

	private void playContent() {
		// Released while the preroll was asked for.
		if (contentPlayer == null) {
			return;
		}
		try {
			// setDataSource needs a player in its idle state, so play must be called once per
			// instance. A second call throws IllegalStateException, which this catch for
			// IOException does not handle.
			contentPlayer.setDataSource(video.getUrl());
			contentPlayer.prepareAsync();
		} catch (IOException e) {
			// An unreadable URL is logged and nothing plays. prepared stays false, so the
			// controller keeps seeing position 0.
			Log.e(TAG, "Cannot play " + video.getUrl(), e);
		}
	}

	public void pause() {
		// Goes through playerControl, so a start that is still pending is cancelled too.
		playerControl.pause();
	}

	public void release() {
		// The controller and ad view stop first. prepared is cleared before the player is
		// released, so controller calls made in between do nothing.
		playerController.hide();
		fenvarixAdView.release();
		prepared = false;
		if (contentPlayer != null) {
			contentPlayer.release();
			// Nulling the field is the condition that playContent and the surface callbacks check.
			contentPlayer = null;
		}
	}
}
