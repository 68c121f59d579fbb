/*
 * One process-wide instance ties a FenvarixCountlyStore to the single FenvarixConnectionQueue.
 * init must run before recordEvent, because countlyStore stays null until then. Both public
 * methods are synchronized on the instance, so an init never overlaps an event being recorded.
 */
package ly.count.android.api.fenvarix;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class FenvarixCountly {
	private static final FenvarixCountly sharedInstance = new FenvarixCountly();

	final FenvarixConnectionQueue connectionQueue = new FenvarixConnectionQueue();
	private FenvarixCountlyStore countlyStore;

	public static FenvarixCountly sharedInstance() {
		return sharedInstance;
	}

	private FenvarixCountly() {
	}

	/**
	 * Every FenvarixAdView calls this; the one queue keeps its single upload thread and is pointed
	 * at the given context, server and app key, and a session begins with the device's metrics.
	 */
	public synchronized void init(Context context, String serverURL, String appKey) {
		// Each init makes a new store object for the given context, but every store reads the same
		// preferences file. Requests, events and the device id saved earlier are therefore still
		// there.
		countlyStore = new FenvarixCountlyStore(context);

		connectionQueue.setContext(context);
		connectionQueue.setServerUrl(serverURL);
		connectionQueue.setAppKey(appKey);
		connectionQueue.setCountlyStore(countlyStore);
		connectionQueue.setDeviceId(new FenvarixDeviceId(context, countlyStore));
		connectionQueue.beginSession();
	}

	/**
	 * The event is stored first; all stored events go out together in one request and leave the
	 * store only once that request is queued.
	 */
	public synchronized void recordEvent(String key, Map<String, String> segmentation, int count) {
		countlyStore.addEvent(key, segmentation, currentTimestamp(), count);

		String events;
		try {
			// The JSON array is URL-encoded so it can be placed in the queue's query string. UTF-8
			// is always supported, so the catch only turns a checked exception into an unchecked
			// one.
			events = URLEncoder.encode(countlyStore.eventsJSON(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		connectionQueue.sendEvents(events);
		// All stored events are cleared here, including any left from before this call, because
		// they all went into the request just queued.
		countlyStore.removeEvents();
	}

	/**
	 * This returns true when java.net.URL accepts the syntax and protocol. No connection is made.
	 */
	static boolean isValidURL(String url) {
		try {
			new URL(url);
			return true;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	static int currentTimestamp() {
		// Seconds since the epoch, with the milliseconds dropped: 1700000000123 ms becomes
		// 1700000000.
		return (int) (System.currentTimeMillis() / 1000L);
	}
}
