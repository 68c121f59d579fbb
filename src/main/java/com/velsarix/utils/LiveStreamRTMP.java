/*
 * Shows a live stream page in a WebView that is rebuilt each time the activity resumes and torn
 * down on pause and destroy. onCreate reads a session key, a URL format string and a private key
 * from the launching intent. prepareLayout then hashes the key and session into a token and fills
 * the format with it, the screen size, device id, density and app version. The inner chrome client
 * moves a page's fullscreen video view into a touch-absorbing holder on the window's decor view
 * and sets the fullscreen flag, and onHideCustomView reverses this.
 */
package com.velsarix.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class LiveStreamRTMP extends Activity {

	/**
	 * Holds the WebView; it is emptied on pause and destroy so the next prepareLayout can add a
	 * fresh one.
	 */
	private RelativeLayout mWebContainer = null;
	
	public localWebViewClient localWViewClient = new localWebViewClient();
	
	/**
	 * Filled in prepareLayout from Util.getDeviceResolution, whose "height" and "width" entries
	 * must parse as integers.
	 */
	public Hashtable<String, String> deviceResolution = null;
	
	public class localWebViewClient extends WebViewClient {
		
		/**
		 * Load errors are ignored, so nothing is shown or retried when the page fails.
		 */
		@Override
		public void onReceivedError(WebView wView, int errorCode, String description, String failingURL) {			                			 
		}
	}
	
	public localChromeWebClient localChromeWViewClient = new localChromeWebClient();
	
	public class localChromeWebClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
			result.confirm(); // Consume JavaScript alerts without showing a dialog, letting the page's script go on
			return true;
		}
		
		/**
		 * A non-null mCustomView marks fullscreen as active, and onShowCustomView refuses a second
		 * view while it is set.
		 */
		private View mCustomView;
	    private WebChromeClient.CustomViewCallback mCustomViewCallback;
	    protected FrameLayout mFullscreenContainer;
	        
		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	    public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
	    	// Before ICE_CREAM_SANDWICH, or for a view that is not a FrameLayout, the method
	    	// returns after the super call without going fullscreen.
	    	super.onShowCustomView(view, callback);
	    	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return;
            }

            if (!(view instanceof FrameLayout)) {
                return;
            }
            
            // A second request while a view is already shown is answered by telling the page the
            // new view is hidden.
            if (this.mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // The page's WebView is hidden and the custom view, wrapped in FullscreenHolder, is
            // laid over the whole decor view.
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            liveTvView.setVisibility(View.INVISIBLE);
            mFullscreenContainer = new FullscreenHolder(ctx);
            mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
            decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
            this.mCustomView = view;
            setFullscreen(true);
            this.mCustomViewCallback = callback;
	    	
	    }
		
	    @Override
	    @TargetApi(Build.VERSION_CODES.HONEYCOMB) 
		public void onHideCustomView() {
            // The WebView is made visible even when no custom view is showing, because onPause
            // calls this method every time.
            liveTvView.setVisibility(View.VISIBLE);
            if (mCustomView == null) {
                return;
            }        
            setFullscreen(false);
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            decor.removeView(mFullscreenContainer);
            mFullscreenContainer = null;
            mCustomView = null;
            // The page is told last, after the holder is removed and the state is cleared.
            mCustomViewCallback.onCustomViewHidden();
        }
	    
	    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void setFullscreen(boolean enabled) {
		    Window win = activity.getWindow();
		    WindowManager.LayoutParams winParams = win.getAttributes();
		    final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		    if (enabled) {
		        winParams.flags |= bits;
		    } else {
		        winParams.flags &= ~bits;
		        if (mCustomView != null) {
		            mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		        }
		    }
		    win.setAttributes(winParams);
		}
	    
	}
	
	protected String PLATFORM_NAME = "android";
	/**
	 * Match-parent params, used both for the custom view inside its holder and for the holder on
	 * the decor view.
	 */
	protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livetv_activity);
				
		// These extras are read only here, so every resume builds its URL from the same values.
		sessionKey = getIntent().getStringExtra("sessionKey");
		URL_LIVE_TV = getIntent().getStringExtra("URL_LIVE_TV");
		LIVETV_PRIVATE_KEY = getIntent().getStringExtra("LIVETV_PRIVATE_KEY");
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	 @SuppressLint("NewApi")
	@Override
	    public void onPause() {
	        super.onPause();
	        // Pause empties the container, leaves fullscreen and destroys the WebView. onResume
	        // builds a new one, so each resume starts from a fresh page load.
	        if(mWebContainer != null){
	        	mWebContainer.removeAllViews();
	        }
	        if (localChromeWViewClient != null) {
	        	localChromeWViewClient.onHideCustomView();
	        }
	        if(liveTvView != null){
	        	liveTvView.destroy();
	        }
	    }

	    @Override
	    public void onResume() {
	        super.onResume();
	        prepareLayout();
	    }
	    
	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();	    	 
	    	if(mWebContainer != null){
	        	mWebContainer.removeAllViews();
	        }
	    	if(liveTvView != null){
	        	liveTvView.destroy();
	        }
	    }

	@SuppressLint("SetJavaScriptEnabled")
	public void prepareLayout() {
		
		mWebContainer = (RelativeLayout) findViewById(R.id.livetv_layout);
		
		// A new WebView on every call, because the previous one was destroyed in onPause.
		liveTvView = new WebView(this);
    	liveTvView.setHorizontalScrollBarEnabled(true);
    	liveTvView.setVerticalScrollBarEnabled(true);
    	liveTvView.getSettings().setJavaScriptEnabled(true);
    	
    	// Turn plugins on through reflection
    	WebSettings webViewSettings = liveTvView.getSettings();
    	// The mPluginState field is looked up only to learn its enum type, and setPluginState is
    	// then called with that type's ON constant. Any failure is printed and setup goes on
    	// without plugins.
    	Class wvcClass = webViewSettings.getClass();
        try {
        	Field pluginState = wvcClass.getDeclaredField("mPluginState");
        	Class psClass = pluginState.getType();
        	Method setPluginState = wvcClass.getMethod("setPluginState", psClass);
        	setPluginState.invoke(webViewSettings, Enum.valueOf(psClass, "ON"));        	
        } catch (NoSuchMethodException e) {            
            e.printStackTrace();
        } catch (IllegalAccessException e) {            
            e.printStackTrace();
        } catch (IllegalArgumentException e) {           
            e.printStackTrace();
        } catch (InvocationTargetException e) {           
            e.printStackTrace();
        } catch (NoSuchFieldException e) { 
            e.printStackTrace();
        }
        
        liveTvView.getSettings().setAllowFileAccess(true);
        liveTvView.getSettings().setLoadsImagesAutomatically(true);
        liveTvView.setWebChromeClient(localChromeWViewClient);
        liveTvView.setWebViewClient(localWViewClient);
    
    	mWebContainer.addView(liveTvView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
				    	 
    	deviceResolution = Util.getDeviceResolution(this);
		// A missing entry or a non-number throws here, outside the try below, and the WebView is
		// left without a URL.
		String screenH = Integer.valueOf(Integer.parseInt(deviceResolution.get("height"))).toString();
		String screenW = Integer.valueOf(Integer.parseInt(deviceResolution.get("width"))).toString();
		
		String livetvUrl = "";
		try {        	
        	// The token is Util.getMD5 applied to the private key followed directly by the session
        	// key.
        	String token = Util.getMD5(LIVETV_PRIVATE_KEY + sessionKey);	      
			
			// Get App version name from manifest file
    		PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
    		String version = pInfo.versionName; 
					
    		float density = getApplicationContext().getResources().getDisplayMetrics().density;	

    		// URL_LIVE_TV's placeholders take, in order: token, session key, platform, width,
    		// height, device id, density as a float, and version. If any step throws, livetvUrl
    		// stays empty and is loaded as is.
    		livetvUrl = String.format(URL_LIVE_TV, token, sessionKey, PLATFORM_NAME, screenW,  screenH,
    				Util.getDeviceId(this), density, version);        	
        } catch (Exception e) {
        	e.printStackTrace();
        }
		
        liveTvView.loadUrl(livetvUrl);				
      
	}
	
	protected String URL_LIVE_TV; 
	protected String sessionKey; 
	protected String LIVETV_PRIVATE_KEY;
	
	private WebView liveTvView = null;
	
	/**
	 * Both fields refer to this activity so the inner classes can reach its window and context.
	 */
	final Activity activity = this;
	final Context ctx = this; 
	
	/**
	 * A transparent frame whose onTouchEvent returns true, consuming touches its child leaves
	 * unhandled so they never reach views beneath.
	 */
	static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(Color.TRANSPARENT);
        }
        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    } 
}
