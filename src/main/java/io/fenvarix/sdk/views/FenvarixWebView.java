package io.fenvarix.sdk.views;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FenvarixWebView {

	private FenvarixWebviewEventsListener eventsListener;

	private WebView webView;

	public WebView getWebviewInstance() {
		return webView;

	}

	public FenvarixWebView(Context context, int webViewID) {
		webView = new WebView(context);
		webView.setId(webViewID);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		// Zoom out so the content fits the screen width
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new RedirectWebViewClient());
	}

	public void disableZooming() {
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);
	}

	/**
	 * Hides only the controls; setSupportZoom stays true.
	 */
	public void disableZoomingControl() {
		webView.getSettings().setBuiltInZoomControls(false);
	}

	public void setFenvarixWebViewEventListener(FenvarixWebviewEventsListener eventListener) {
		this.eventsListener = eventListener;
	}

	class RedirectWebViewClient extends WebViewClient {

		/**
		 * Every navigation is loaded in this same WebView. Returning true tells the WebView to
		 * skip its default handling.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.contains("market://")) {
				eventsListener.onRedirection(url);
			} else {
				view.loadUrl(url);
			}
			return true;

		}
	}

	/**
	 * getWebviewInstance returns null after this.
	 */
	public void destroyWebView() {
		if(webView != null) {
			webView.onPause();
			webView.destroy();
		}
		webView = null;
	}

	public static interface FenvarixWebviewEventsListener {
		public void onRedirection(String url);
	}

}
