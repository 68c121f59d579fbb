/*
 * Decodes one bitmap on a background thread from a source picked by the constructor. A "DISK"
 * source reads a file path. Otherwise, "FENVARIX" mode base64-decodes the text after the first
 * comma, and any other mode streams the URL. A failure is reported from the worker thread, and a
 * result only from onPostExecute.
 */
package io.fenvarix.sdk.fetchers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import io.fenvarix.sdk.log.FenvarixLog;

import java.io.InputStream;
import java.net.URL;

public class DownloadAdImage extends AsyncTask<String, Void, Bitmap> {

	private OnAdImageDownloadListener listener;
	private final String tag = "DownloadAdImage";
	
	/**
	 * Set only in the catch block. A decoder that returns null without throwing leaves this false.
	 */
	private boolean failed = false;
	
	private String imageSource;
	
	//may be FENVARIX or not
	private String decodeMode;
	

	/**
	 * Takes a source, either "DISK" or anything else, and a mode, either "FENVARIX" or anything
	 * else. Both are compared case-sensitively, and a null in either makes doInBackground throw.
	 */
	public DownloadAdImage(String source, String mode) {
		this.imageSource = source;
		this.decodeMode = mode;
	}

	public void setOnAdImageDownloadListener(OnAdImageDownloadListener listener){
		this.listener = listener;
	}

	@Override
	protected Bitmap doInBackground(String... url) {

		Bitmap bitmap = null;

		try {

			if(imageSource.equals("DISK")){
				bitmap = BitmapFactory.decodeFile(url[0]);
			}
			else{
				// FENVARIX mode expects a payload after the first comma. With no comma,
				// substring(-1) throws and the catch reports failure.
				if(decodeMode.equals("FENVARIX")){
					//base64 encoded image data
					String base64String = url[0].substring(url[0].indexOf(","));  	
					byte[] decodedBytes = Base64.decode(base64String, Base64.DEFAULT);
					bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
					
					FenvarixLog.e(tag, "Image download complete");
				}
				else{
					// try-with-resources closes the network stream even when decoding fails.
					try (InputStream stream = new URL(url[0]).openStream()) {
						bitmap = BitmapFactory.decodeStream(stream);
					}
					
					FenvarixLog.e(tag, "Image download complete");
				}			
			}

		} catch (Exception e) {
			
			// The listener is called without a null check, so it must be set before execute().
			listener.onFailure("DownloadAdImage -> Exception: "+e.toString());
            failed = true;
		}
		
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		
		// A null bitmap can still arrive here, for example when BitmapFactory cannot decode the
		// data.
		if(failed == false)
		   listener.onImageDownloadComplete(result);
		
	}
	
	public interface OnAdImageDownloadListener{
		public void onImageDownloadComplete(Bitmap bitmap);
		public void onFailure(String error);
	}
}
