/*
 * Builds an ad-metadata URL from the ad type and fetches it through the inherited DataFetcher.
 * Results are passed on together with the ad index, type, key, URL and status. The URL and status
 * are captured in onDataFetchUrlAndStatus, which runs in onPostExecute before the success
 * callback. Failure callbacks from the worker thread run earlier, so they carry null URL and
 * status.
 */
package io.fenvarix.sdk.fetchers;

import io.fenvarix.sdk.log.FenvarixLog;
import io.fenvarix.sdk.util.DFPUrlManager;

/**
 * 
 * This class implements the VAST metadata fethcer
 *
 */
public class VASTAdDataFetcher extends DataFetcher implements
		DataFetcher.DataFetchedListener {

	private final String tag = "VASTAdDataFetcher";
	
	protected String mAdType;
	protected int mAdIndex;
	private String adKey;
	private String fetchedUrl;
	private String fetchedStatus;
	VastFetcherListener vastListener;

	public VASTAdDataFetcher(int adIndex, String adType, String sizeOrRatio,
			String adSize, String adServer) {

		super();

		FenvarixLog.e(tag, "FenvarixVastFetcher: calling");

		this.mAdType = adType;
		this.mAdIndex = adIndex;
		// The key comes from adSize. sizeOrRatio is used only to build the URL.
		this.adKey  = adSize;
		
		// The branches match by substring, in this order. A type containing both "object" and
		// "posters" gets the objects URL. A type matching none leaves mDataUrl null, and the fetch
		// then fails.
		if(adType.contains("object")){
			mDataUrl = DFPUrlManager.getObjectsUrl(sizeOrRatio, adServer);
		}
		else if(adType.contains("posters")){
			mDataUrl = DFPUrlManager.getPostersUrl(sizeOrRatio, adServer);
		}
		else if(adType.contains("tickers")){
			mDataUrl = DFPUrlManager.getTickersUrl(sizeOrRatio, adServer);
		}
		
		FenvarixLog.e("VastAdFetcher", mDataUrl);
		setOnDataFetchedListener(this);
	}

	@Override
	public void onDataFetchSuccess(String vast) {
		// vastListener must be set before execute(), since it is called without a null check.
		vastListener.onVastFetchSuccess(vast, mAdIndex, mAdType,adKey, fetchedUrl, fetchedStatus);
	}

	@Override
	public void onDataFetchFailure(String error) {
		FenvarixLog.e(tag, "FenvarixVast: fialed "+error);
		vastListener.onVastFetchFail(error, mAdIndex, mAdType,adKey, fetchedUrl, fetchedStatus);
	}
	
	@Override
	public void onDataFetchUrlAndStatus(String url, String status) {
		// Cached here so the success call that follows can pass them on.
		this.fetchedUrl = url;
		this.fetchedStatus = status;
	}

	public interface VastFetcherListener {
		public void onVastFetchSuccess(String vast, int index, String type, String adKey,String url,String status );

		public void onVastFetchFail(String error, int index, String type, String adKey,String url,String status);
	}

	public void setVastFetcherListener(VastFetcherListener listener) {
		this.vastListener = listener;
	}

}
