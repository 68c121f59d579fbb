/*
 * Every method locks on the shared preferences object, then reads a whole JSON array, changes it
 * and writes it back. Two stores of the same app cannot interleave a read with a write this way.
 * Requests are appended at the end and FenvarixConnectionProcessor takes index 0, so they leave in
 * the order they were added.
 */
package ly.count.android.api.fenvarix;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Queued requests and recorded events, kept in SharedPreferences as JSON arrays so they outlive
 * the process. The preferences object is shared by every store of the app, so it is the lock.
 */
public class FenvarixCountlyStore {
	private static final String PREFERENCES = "FENVARIX_COUNTLY_STORE";
	private static final String CONNECTIONS_PREFERENCE = "CONNECTIONS";
	private static final String EVENTS_PREFERENCE = "EVENTS";
	/**
	 * FenvarixDeviceId reads and writes its id under this key through getPreference and
	 * setPreference.
	 */
	static final String DEVICE_ID_PREFERENCE = "DEVICE_ID";

	private final SharedPreferences preferences;

	FenvarixCountlyStore(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	String[] connections() {
		// getSharedPreferences returns the same object for the same name within a process, which
		// is why locking on it covers every store instance.
		synchronized (preferences) {
			JSONArray array = read(CONNECTIONS_PREFERENCE);
			String[] connections = new String[array.length()];
			for (int i = 0; i < connections.length; i++)
				connections[i] = array.optString(i);
			return connections;
		}
	}

	boolean isEmptyConnections() {
		return connections().length == 0;
	}

	void addConnection(String data) {
		synchronized (preferences) {
			JSONArray array = read(CONNECTIONS_PREFERENCE);
			// New requests go to the end of the array, so index 0 is always the oldest.
			array.put(data);
			write(CONNECTIONS_PREFERENCE, array);
		}
	}

	/** Removes the first entry equal to data. */
	void removeConnection(String data) {
		synchronized (preferences) {
			JSONArray array = read(CONNECTIONS_PREFERENCE);
			JSONArray kept = new JSONArray();
			boolean removed = false;
			for (int i = 0; i < array.length(); i++) {
				String connection = array.optString(i);
				// Only the first match is skipped: ["a","b","a"] with data "a" leaves ["b","a"].
				if (!removed && connection.equals(data))
					removed = true;
				else
					kept.put(connection);
			}
			write(CONNECTIONS_PREFERENCE, kept);
		}
	}

	void addEvent(String key, Map<String, String> segmentation, int timestamp, int count) {
		synchronized (preferences) {
			JSONArray array = read(EVENTS_PREFERENCE);
			try {
				JSONObject event = new JSONObject();
				event.put("key", key);
				event.put("count", count);
				event.put("timestamp", timestamp);
				// With a null map the event has no "segmentation" key at all, rather than an empty
				// object.
				if (segmentation != null)
					event.put("segmentation", new JSONObject(segmentation));
				array.put(event);
			} catch (JSONException e) {
				// JSONObject.put throws for invalid values such as a NaN number, and that is
				// reported here as a bad argument.
				throw new IllegalArgumentException(e);
			}
			write(EVENTS_PREFERENCE, array);
		}
	}

	/** The stored events as a JSON array. */
	String eventsJSON() {
		synchronized (preferences) {
			return read(EVENTS_PREFERENCE).toString();
		}
	}

	void removeEvents() {
		synchronized (preferences) {
			// The whole key is removed, and read then supplies "[]" for it, so the next eventsJSON
			// returns an empty array.
			preferences.edit().remove(EVENTS_PREFERENCE).commit();
		}
	}

	/**
	 * These two accessors take no lock. They serve single-string values such as the device id,
	 * which are not read, changed and written back.
	 */
	String getPreference(String key) {
		return preferences.getString(key, null);
	}

	void setPreference(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	private JSONArray read(String key) {
		try {
			// A missing key reads as an empty array. A stored value that is not a JSON array
			// throws IllegalStateException.
			return new JSONArray(preferences.getString(key, "[]"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void write(String key, JSONArray array) {
		// commit writes to disk before returning, so the data outlives the process as soon as this
		// call ends.
		preferences.edit().putString(key, array.toString()).commit();
	}
}
