package io.fenvarix.sdk.fetchers;

/**
 * 
 * This class implements the default data fetcher of type DataFetcher.
 * This is used to fetch ads objects from the fenvarix server
 *
 */
public class FenvarixAdDataFetcher extends DataFetcher implements
		DataFetcher.DataFetchedListener {

	FenvarixFetcherListener fenvarixListener;
	
	public FenvarixAdDataFetcher() {
		super();
		// Registers itself as the DataFetcher listener and forwards each callback to fenvarixListener,
		// which must be set before execute().
		setOnDataFetchedListener(this);
	}

	@Override
	public void onDataFetchSuccess(String objects) {
		fenvarixListener.onFenvarixDataFetchSuccess(objects);
	}

	@Override
	public void onDataFetchFailure(String error) {
		// Called from the worker thread when the base class fails inside doInBackground.
		fenvarixListener.onFenvarixDataFetchFailure(error);
	}
	@Override
	public void onDataFetchUrlAndStatus(String url, String status) {
		fenvarixListener.onFenvarixFetchUrlAndStatus(url, status);
		
	}

	public interface FenvarixFetcherListener {
		public void onFenvarixDataFetchSuccess(String objects);

		public void onFenvarixDataFetchFailure(String error);
		
		public void onFenvarixFetchUrlAndStatus(String url,String status);
	}

	public void setFenvarixFetcherListener(FenvarixFetcherListener listener) {
		this.fenvarixListener = listener;
	}

}
