package io.fenvarix.sdk.fetchers;

import android.os.AsyncTask;
import android.os.Environment;

import io.fenvarix.sdk.log.FenvarixLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class LocalDataFetcher extends AsyncTask<String, Void, String>{

	private OnDataFetchedListener listener;
	private final String tag = "LocalDataFetcher";
	private boolean failed = false;
	

	public void setOnDataFetchedListener(OnDataFetchedListener listener){
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		
		String fileName = params[0];
		StringBuilder fileData = new StringBuilder();
		
		// Files are read from the Fenvarix folder at the root of external storage. For example,
		// "ads.json" resolves to <root>/Fenvarix/ads.json.
		String path =  Environment.getExternalStorageDirectory().getAbsolutePath()+"/Fenvarix/" + fileName;
		
		FenvarixLog.e(tag, "LOCAL_META_DATA path: "+path);
		
		File file = new File(path);
		
		// A missing file is reported once, and nothing more is read.
		if(!file.exists()){
			listener.onFailure("File Doesn't Exist: "+file.getName());
			failed = true;
			return null;
		}
		
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			
		       String line = null;
		       while((line = reader.readLine())!=null){
		    	   
		    	   // readLine drops line terminators, so the lines are joined with no separator.
		    	   fileData.append(line);
		    	   
		       }
			
		} catch (IOException e) {
			listener.onFailure("IOException: "+e.getLocalizedMessage());
			failed = true;
		}catch (Exception e){
			listener.onFailure("Exception: "+e.toString());
			failed = true;
		}
		
		
		return fileData.toString();
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Called only when the file was read, never after onFailure.
		if(!failed)
			listener.onDataFetched(result);
	}


	public interface OnDataFetchedListener {
		public void onDataFetched(String result);
		
		public void onFailure(String error);
	}
	
	
	

}
