package io.fenvarix.sdk.fetchers;

import io.fenvarix.sdk.util.configuration.ConfigurationManager;

import java.util.Random;

/**
 * This class fetches local data files from
 * /Fenvarix/ on external storage
 * 
 *
 */
public class LocalVastDataFetcher extends LocalDataFetcher implements LocalDataFetcher.OnDataFetchedListener{

	protected String mAdType;
	protected int mAdIndex;

	VastFetcherListener vastListener;

	/**
	 * The file name is not taken here. It is passed to execute() and read as params[0].
	 */
	public LocalVastDataFetcher(int adIndex , String adType, String adObjectKey) {
		super();

		this.mAdType = adType;
		this.mAdIndex = adIndex;
		setOnDataFetchedListener(this);
		
		String objectSizes = ConfigurationManager.getInstance().getSizeForFetchingAdObject(adObjectKey);

		String[] sizes = objectSizes.split(",");
		int randomIndex = (new Random()).nextInt(sizes.length - 0) + 0;
		
		
	}

	@Override
	public void onDataFetched(String result) {
		// The base class calls onDataFetched only when the file was read, so never after
		// onVastFetchFail.
		vastListener.onVastFetchSuccess(result, mAdIndex, mAdType);
	}

	@Override
	public void onFailure(String error) {
		// Called on the worker thread. vastListener must be set before execute().
		vastListener.onVastFetchFail(error, mAdIndex, mAdType);
	}

	public interface VastFetcherListener {
		public void onVastFetchUrlAndStatus(String url, int index, String type);
		public void onVastFetchSuccess(String vast, int index, String type);
		public void onVastFetchFail(String error, int index, String type);
	}

	public void setVastFetcherListener(VastFetcherListener listener) {
		this.vastListener = listener;
	}

}
