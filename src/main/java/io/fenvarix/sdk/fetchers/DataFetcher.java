/*
 * Runs one HTTP GET on a background thread and hands the response body to a DataFetchedListener. A
 * subclass sets mDataUrl before execute(). Failure callbacks fire from doInBackground on the
 * worker thread. onPostExecute then reports the URL and status on the UI thread, and reports
 * success only if no failure was flagged.
 */
package io.fenvarix.sdk.fetchers;

import android.os.AsyncTask;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 *
 * This class is responsible for fetching the objects from HTTP/HTTPS calls
 *
 *
 */
public class DataFetcher extends AsyncTask<Void, Void, String>{
	
	private final String tag = "DataFetcher";
	/**
	 * Must hold an absolute URL before execute(). A null or malformed value makes the URI
	 * constructor throw, which is reported as an exception failure.
	 */
	protected String mDataUrl;
	/**
	 * Set when an exception is thrown or the reply is not 200, so onPostExecute reports success
	 * only with a body.
	 */
	private boolean failed = false;
	
	/**
	 * Stays -1 when the request throws before any response arrives, and is then reported as "-1".
	 */
	private int statusCode = -1;

	private DataFetchedListener listener;
	
    public DataFetcher(){
    	
    }
	public void setOnDataFetchedListener(DataFetchedListener listener){
		this.listener = listener;
	}


	@Override
	protected String doInBackground(Void... params) {
		
		String _objects = null;
		
		try {
			
			HttpGet hg = new HttpGet(new URI(mDataUrl));
			HttpParams hp = new BasicHttpParams();
			hp.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			// This is a 15-second connect timeout; no read timeout is set here.
			HttpConnectionParams.setConnectionTimeout(hp, 15000);
			
			HttpClient _httpClient = new DefaultHttpClient(hp);
			HttpResponse hr = _httpClient.execute(hg);
			statusCode = hr.getStatusLine().getStatusCode();
			
			HttpEntity resEntity = hr.getEntity();
			
			// This report does not end the method, so the status check below still runs.
			if(resEntity == null && listener!=null){
				listener.onDataFetchFailure("DataFetcher -> EMPTY RESPONSE");
			}
			
			if(statusCode == HttpStatus.SC_OK){
				_objects = EntityUtils.toString(resEntity);
			}
			else{
				statusCode = hr.getStatusLine().getStatusCode();
				if(listener!=null){
					listener.onDataFetchFailure("DataFetcher -> RESPONSE CODE: "+statusCode);	
				}
				failed = true;
			}
			_httpClient.getConnectionManager().shutdown();
				
			
		} catch (Exception e) {
			if(listener!=null){
				listener.onDataFetchFailure("DataFetcher -> Exception: "+e.toString());
			}
			failed = true;
		} 
		
		return _objects;
	}
	
	
	@Override
	protected void onPostExecute(String objects) {
		super.onPostExecute(objects);
		
		if(listener!=null){
			
			// This runs on every completion, before onDataFetchSuccess, so a listener already has
			// the URL and status when success arrives.
			listener.onDataFetchUrlAndStatus(mDataUrl, String.valueOf(statusCode));
			if(!failed)
		 	   listener.onDataFetchSuccess(objects);  
		}
		
	}
	
	
	public interface DataFetchedListener{
		public void onDataFetchSuccess(String objects);
		public void onDataFetchFailure(String error);
		public void onDataFetchUrlAndStatus(String url,String status);
	}
	
}
