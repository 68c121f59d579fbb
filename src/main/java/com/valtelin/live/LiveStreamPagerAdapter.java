/*
 * Pager adapter over a fixed list of five live streams, one LiveStreamFragment per page. The list
 * is built in the constructor and reordered once so that the stream whose package matches the
 * caller's package comes first. That first page gets position 1, which the fragment treats as the
 * in-app player page.
 */
package com.valtelin.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class LiveStreamPagerAdapter extends FragmentPagerAdapter{
	String appPackageName;
	ArrayList<StreamLive> liveStreamList;

	public LiveStreamPagerAdapter(FragmentManager fm, Bundle extras) {
		super(fm);
		// A missing key leaves appPackageName null; equalsIgnoreCase(null) is false, so the list
		// keeps its built order. This must be set before populateStreamList, which compares
		// against it.
		appPackageName = (String) extras.get(Settings.CALLER_PACKAGE);
		populateStreamList();
	}

	@Override
	public int getCount() {
		return liveStreamList.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Pages are 0-based here but fragments get position + 1, so page 0 becomes position 1.
		return LiveStreamFragment.newInstance(liveStreamList.get(position), position + 1);
	}
	
	private void populateStreamList() {
		liveStreamList = new ArrayList<StreamLive>();
		StreamLive liveEnt = new StreamLive("Variety - Live", "com.valtelin.ent", "com.valtelin.geoent.ui.LiveStream", R.layout.live_entertainment_fragment, R.drawable.entbg);
		liveStreamList.add(liveEnt);
		StreamLive liveGEONews = new StreamLive("Headlines - Live", "com.valtelin", "com.valtelin.ui.LiveStream", R.layout.live_geonews_fragment, R.drawable.geonewsbg);
		liveStreamList.add(liveGEONews);
		StreamLive liveGEOTez = new StreamLive("Rapid - Live", "com.valtelin.geotez", "com.valtelin.geotez.ui.LiveStream", R.layout.live_tez_fragment, R.drawable.tezbg);
		liveStreamList.add(liveGEOTez);
		StreamLive liveKahani = new StreamLive("Stories - Live", "com.valtelin.kahani", "com.valtelin.kahani.ui.LiveStream", R.layout.live_kahani_fragment, R.drawable.kahanibg);
		liveStreamList.add(liveKahani);
		StreamLive liveGEOSuper = new StreamLive("Sports - Live", "com.valtelin.geosuper", "com.valtelin.geosuper.ui.LiveStream", R.layout.live_geosuper_fragment, R.drawable.superbg);
		liveStreamList.add(liveGEOSuper);
		Iterator<StreamLive> it = liveStreamList.iterator();
		// Swap, not move: if the caller matches index 3, index 3 takes the old first entry and
		// index 0 the match, giving Stories, Headlines, Rapid, Variety, Sports. A match at index 0
		// writes the same object back twice, leaving the order unchanged.
		StreamLive tempStreamObj = liveStreamList.get(0);
		while (it.hasNext()) {
			StreamLive currentStreamObj = it.next();
			if (currentStreamObj.getPackageName().equalsIgnoreCase(appPackageName)) {
				liveStreamList.set(liveStreamList.indexOf(currentStreamObj), tempStreamObj);
				liveStreamList.set(0, currentStreamObj);
				break;
			}
		}
		
	}

}
