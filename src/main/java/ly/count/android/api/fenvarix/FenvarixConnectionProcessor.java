/*
 * Each run of this Runnable drains the store's request queue, one GET per entry. The URL is the
 * server URL, "/i?", the queued query string and this device's id. After each successful answer
 * the entry is removed and the store is read again.
 */
package ly.count.android.api.fenvarix;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the queued requests one at a time, oldest first. A request leaves the store only when
 * the server answers 200; any other answer or error ends the run and leaves it queued for the
 * next one.
 */
public class FenvarixConnectionProcessor implements Runnable {
	private static final String TAG = "FenvarixCountly";

	private final String serverUrl;
	private final FenvarixCountlyStore countlyStore;
	private final FenvarixDeviceId deviceId;

	FenvarixConnectionProcessor(String serverUrl, FenvarixCountlyStore countlyStore,
			FenvarixDeviceId deviceId) {
		this.serverUrl = serverUrl;
		this.countlyStore = countlyStore;
		this.deviceId = deviceId;
	}

	@Override
	public void run() {
		while (true) {
			// The store is re-read on every pass, so a request queued while another is being sent
			// goes out in the same run; an empty array ends the loop.
			String[] connections = countlyStore.connections();
			if (connections.length == 0)
				break;

			String data = connections[0];
			HttpURLConnection connection = null;
			try {
				// The device id is added when the request is sent, so queued strings never hold
				// it.
				URL url = new URL(serverUrl + "/i?" + data + "&device_id=" + deviceId.getId());
				connection = (HttpURLConnection) url.openConnection();
				int responseCode = connection.getResponseCode();
				if (responseCode != HttpURLConnection.HTTP_OK) {
					Log.w(TAG, "HTTP " + responseCode + " from the server, request kept: " + data);
					break;
				}
			} catch (IOException e) {
				Log.w(TAG, "Request not sent, kept: " + data, e);
				break;
			} finally {
				if (connection != null)
					connection.disconnect();
			}
			// This removes only the first entry equal to data, so a query string queued twice
			// needs two successful sends.
			countlyStore.removeConnection(data);
		}
	}
}
