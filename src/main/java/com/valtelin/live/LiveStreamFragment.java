/*
 * Shows one live stream as a pager page and decides what its watch button does. The host activity
 * supplies playback, an image loader and a branding URL through LiveActivityInterface. The stream
 * object and a 1-based page position arrive in the arguments bundle and are read back in onCreate,
 * before onCreateView inflates the stream's own layout. Position 1 plays inside the host and shows
 * branding and the quality menu item; other positions hand off to another installed app or to its
 * store page.
 */
package com.valtelin.live;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;
import java.util.Locale;

public class LiveStreamFragment extends Fragment {
	/**
	 * Host activity, cast in onAttach; supplies the branding URL, the image loader and in-app
	 * playback.
	 */
	private LiveActivityInterface activityListener;
	private StreamLive currentObj;
	private Button buttonView;
	/**
	 * 1-based page index from the adapter; 1 marks the in-app player page.
	 */
	private int position;

	/**
	 * Values go into the arguments bundle rather than fields so the fragment gets them back when
	 * the system recreates it.
	 */
	public static LiveStreamFragment newInstance(StreamLive currentStreamObj, int fragmentPosition) {
		LiveStreamFragment liveStream = new LiveStreamFragment();
		Bundle args = new Bundle();
		args.putInt(Settings.FRAGMENT_POSITION, fragmentPosition);
		args.putParcelable(Settings.STREAM_OBJECT, currentStreamObj);
		liveStream.setArguments(args);

		return liveStream;
	}
	
	@Override
    public void onAttach(Activity activity) {
		// A host that does not implement LiveActivityInterface fails here with ClassCastException.
		activityListener = (LiveActivityInterface) activity;
		super.onAttach(activity);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Needed for onCreateOptionsMenu to be called for this fragment.
	    setHasOptionsMenu(true);

		// Assumes creation through newInstance; without arguments getArguments returns null.
		currentObj = getArguments().getParcelable(Settings.STREAM_OBJECT);
		position = getArguments().getInt(Settings.FRAGMENT_POSITION);
	}

	public void prepareLayout(View rootView) {
		// The live-requirement label shows only below API 16; both branches null-check it since
		// not every stream layout has it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (rootView.findViewById(R.id.label_live_req) != null) {
                rootView.findViewById(R.id.label_live_req).setVisibility(View.INVISIBLE);
            }
        } else {
        	if (rootView.findViewById(R.id.label_live_req) != null){
	            rootView.findViewById(R.id.label_live_req).setVisibility(View.VISIBLE);
        	}
        }
		if (position == 1) {
			String imgUrl = activityListener.getBrandingURL();
			
			// isEmpty is true for both null and "", so with no branding URL the wallpaper keeps
			// whatever the layout sets.
			if (!TextUtils.isEmpty(imgUrl)) {
				NetworkImageView networkImageView;
				networkImageView = (NetworkImageView) rootView.findViewById(R.id.wallpaper);
				// The stream's own background drawable shows while loading and when the download
				// fails.
				networkImageView.setDefaultImageResId(currentObj.getBackgroundImageId());
				networkImageView.setErrorImageResId(currentObj.getBackgroundImageId());
				networkImageView.setImageUrl(imgUrl, activityListener.getImageLoader());
			}
		}
		buttonView = (Button) rootView.findViewById(R.id.btn_live_watch);
		buttonView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (position == 1) {
					// For live stream
					activityListener.playLive();
				} else {
					// If the target app is installed, its action is started when some activity
					// answers it, otherwise the app's launcher entry opens; if it is not
					// installed, its store page opens.
					if (Utils.packageExists(getActivity(), currentObj.getPackageName())) {
						Intent intent = new Intent(currentObj.getIntentName());

						PackageManager manager = getActivity().getPackageManager();
						List<ResolveInfo> info = manager.queryIntentActivities(
								intent, PackageManager.MATCH_DEFAULT_ONLY);
						// MATCH_DEFAULT_ONLY counts only activities that accept implicit intents
						// with the default category.
						if (info.size() > 0) {
							intent.putExtra(Settings.INDIRECT_CALL, true);
							intent.putExtra(Settings.TRACKER_MSG,
									"Live from " + getActivity().getPackageName());
							// The target opens in a new task, with any existing task of it
							// cleared.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						} else {
							Intent intent1 = new Intent(Intent.ACTION_MAIN);
							intent1 = manager.getLaunchIntentForPackage(currentObj
									.getPackageName());
							intent1.addCategory(Intent.CATEGORY_LAUNCHER);
							startActivity(intent1);
						}
					} else {
						// Locale.US keeps the formatting independent of the device locale; the ref
						// parameter carries this app's package name.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(String
										.format(Locale.US,
												"http://play.google.com/store/apps/details?id=%s&ref=%s",
												currentObj.getPackageName(),
												getActivity()
														.getApplicationContext()
														.getPackageName()))));
					}
				}
			}
		});

	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item is looked up, not inflated, so the menu must already hold it; it stays visible
        // only on position 1 on API 16 or later.
        MenuItem quality = menu.findItem(R.id.live_quality);
        if (position != 1 || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            quality.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// currentObj is set in onCreate, which runs before onCreateView.
		View rootView = inflater.inflate(getResources().getLayout(currentObj.getLayoutId()),
				container, false);
		prepareLayout(rootView);

		return rootView;
	}
}
