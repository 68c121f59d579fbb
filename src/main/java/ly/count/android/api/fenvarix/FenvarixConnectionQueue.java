/*
 * Builds query strings for session begin, update and end, user data and events, appends each to
 * the store, and drains the store on a single background thread. Every sender first calls
 * checkState, so the context, app key, store and a valid server URL must be set through the
 * setters beforehand. processConnections submits a FenvarixConnectionProcessor only when the store
 * holds entries and no earlier submission is still running. Entries added while a processor runs
 * stay in the store for that processor or the next one.
 */
package ly.count.android.api.fenvarix;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FenvarixConnectionQueue {
	private Context context;
	private FenvarixCountlyStore countlyStore;
	private String appKey;
	private String serverUrl;
	private FenvarixDeviceId deviceId;

	private ExecutorService executor;
	private Future<?> future;

	String getAppKey() {
		return appKey;
	}

	void setAppKey(String newAppKey) {
		appKey = newAppKey;
	}

	void setContext(Context newContext) {
		context = newContext;
	}

	String getServerUrl() {
		return serverUrl;
	}

	void setServerUrl(String newServerUrl) {
		serverUrl = newServerUrl;
	}

	FenvarixCountlyStore getCountlyStore() {
		return countlyStore;
	}

	void setCountlyStore(FenvarixCountlyStore newCountlyStore) {
		countlyStore = newCountlyStore;
	}

	FenvarixDeviceId getDeviceId() {
		return this.deviceId;
	}

	public void setDeviceId(FenvarixDeviceId newDeviceId) {
		deviceId = newDeviceId;
	}

	/**
	 * Throws IllegalStateException for the first missing setting it finds, and deviceId is not
	 * checked.
	 */
	void checkState() {
		if (context == null)
			throw new IllegalStateException("context has not been set");
		if (appKey == null || appKey.length() == 0)
			throw new IllegalStateException("app key has not been set");
		if (countlyStore == null)
			throw new IllegalStateException("countly store has not been set");
		if (serverUrl == null || !FenvarixCountly.isValidURL(serverUrl))
			throw new IllegalStateException("server URL is not valid");
	}

	void beginSession() {
		checkState();

		// Device metrics are sent only with the begin-session request.
		String data = "app_key=" + appKey + "&timestamp=" + FenvarixCountly.currentTimestamp()
				+ "&sdk_version=14.11&begin_session=1&metrics="
				+ FenvarixDeviceInfo.getMetrics(context);
		countlyStore.addConnection(data);

		processConnections();
	}

	void updateSession(int duration) {
		checkState();

		// A zero or negative duration queues nothing at all.
		if (duration > 0) {
			String data = "app_key=" + appKey + "&timestamp=" + FenvarixCountly.currentTimestamp()
					+ "&session_duration=" + duration;
			countlyStore.addConnection(data);

			processConnections();
		}
	}

	void endSession(int duration) {
		checkState();

		String data = "app_key=" + appKey + "&timestamp=" + FenvarixCountly.currentTimestamp()
				+ "&end_session=1";

		// The end request is always queued, and the duration is added only when positive.
		if (duration > 0)
			data += "&session_duration=" + duration;

		countlyStore.addConnection(data);

		processConnections();
	}

	void sendUserData() {
		checkState();

		// Appended directly after the timestamp with no separator added here, and an empty result
		// means nothing is queued.
		String userdata = FenvarixUserData.getDataForRequest();

		if (!userdata.equals("")) {
			String data = "app_key=" + appKey + "&timestamp="
					+ FenvarixCountly.currentTimestamp() + userdata;

			countlyStore.addConnection(data);

			processConnections();
		}
	}

	void sendEvents(String events) {
		checkState();

		// The events string is inserted as given, with no encoding done here.
		String data = "app_key=" + appKey + "&timestamp=" + FenvarixCountly.currentTimestamp()
				+ "&events=" + events;
		countlyStore.addConnection(data);

		processConnections();
	}

	/**
	 * Created on first use and then reused, so requests are handled one at a time.
	 */
	void ensureExecutor() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
	}

	void processConnections() {
		if (!countlyStore.isEmptyConnections()) {
			// future is null before the first submit, and isDone covers both finished and failed
			// processors.
			if (future == null || future.isDone()) {
				ensureExecutor();

				future = executor.submit(new FenvarixConnectionProcessor(
						serverUrl, countlyStore, deviceId));
			}
		}
	}
}
