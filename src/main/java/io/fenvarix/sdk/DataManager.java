/*
 * Keeps one socket connection to the metadata server for the whole process and turns replies into
 * DataListener callbacks. connect() builds the socket, registers every reply handler, connects and
 * sends an init "get"; a matching, error-free "init" reply triggers the first getMetadata request,
 * and callers send the other requests through emitEvent. Each request stores its requestId per
 * type, and each handler drops replies whose requestId or sessionId differs from the stored ones.
 * A "config" reply goes to ConfigurationManager, and onConfigUpdated resends init. connect must
 * run before emitEvent, which uses the socket unchecked.
 */
package io.fenvarix.sdk;

import android.os.Build;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import io.fenvarix.sdk.log.FenvarixLog;
import io.fenvarix.sdk.util.configuration.ConfigurationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DataManager is a singleton class that take care of retrieving all the data
 * from servers and sending it to the DataListener class to be used by other
 * managers.
 * It initializes the socket connection, receives all 7 requests
 * (metadata, objects, tickers, posters, and its 3 tracking requests).
 * Emitt all requests, get back with an error message in case something went
 * wrong so it can be logged.
 */
public class DataManager {
    // static members

    private static DataManager instance = null;

    // local members
    private String sessionId;
    /**
     * Set by connect and copied into every outgoing request; null until the first connect.
     */
    private String apiKey;
    private String videoId;
    private String sdkVersion;
    private String configVersion;
    /**
     * Null before connect, after disconnect and when IO.socket fails; emitEvent and
     * requestConnection use it without a null check.
     */
    private Socket socket;
    private String logTag = "DataManager";

    // listener
    private DataListener dataListener;

    // ids
    private String initRequestId;
    /**
     * Last requestId sent for each request type. Ids are whole seconds of the wall clock as
     * decimal text, e.g. 1234567 ms gives "1234", so two requests of one type in the same second
     * share an id and replies to both pass the filter, while a request in a later second makes
     * replies to the earlier one be dropped.
     */
    private String metadataRequestId;
    private String objectsRequestId;
    private String postersRequestId;
    private String tickersRequestId;
    private String objectTrackRequestId;
    private String posterTrackRequestId;
    private String tickerTrackRequestId;

    // empty listener so we don't have to check for null listeners
    private static DataListener emptyListener = new DataListener() {

        @Override
        public void onMetadataReceived(String metadata, String sessionId) { }

        @Override
        public void onObjectsReceived(String objects, String sessionId) { }

        @Override
        public void onPostersReceived(String posters, String sessionId) { }

        @Override
        public void onTickersReceived(String tickers, String sessionId) { }

        @Override
        public void onTracksReceived(String track, String type) { }

        @Override
        public void onError(String errorMsg, String sessionId) { }

        @Override
        public void onSocketConnect(String sessionId) { }
    };

    /**
     * Constructor
     */
    protected DataManager() {
        // Starts with the no-op listener, so replies arriving before setOnDataListener are parsed
        // and then discarded.
        dataListener = emptyListener;
    }

    /**
     * Used to get the single instance of the class
     * @return The instance of DataManager
     */
    public static synchronized DataManager getInstance() {
        // Lazily created on the first call; the method is synchronized, so concurrent first calls
        // still create a single instance.
        if (DataManager.instance == null) {
            synchronized (DataManager.class) {
                DataManager.instance = new DataManager();
            }
        }
        return DataManager.instance;
    }

    /**
     * Builds each of the 7 possible messages we can send via socket
     * @param eventName the type of the message we want
     * @param options the options needed to send the message
     */
    public void emitEvent(String eventName, Map<String, Object> options) {
        // Options are copied first; the fixed keys added below (requestId, sessionId, apiKey,
        // videoId, environment) are written afterwards and replace any option with the same name.
        // An empty map is allowed and sends only those fixed keys.
        JSONObject msgData = new JSONObject();

        // get all the params send from the SDK
        for (String key : options.keySet()) {
            try {
                // Only ArrayList values become JSON arrays; other values are stored as given, and
                // a JSONException on any key drops the whole message unsent.
                if (options.get(key) instanceof ArrayList) {
                    msgData.put(key, new JSONArray((ArrayList<?>) options.get(key)));
                } else {
                    msgData.put(key, options.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        try {
            // generate the requestId for this message
            String eventId = Long.valueOf(System.currentTimeMillis() / 1000).toString();

            // save each 7 requests differently so we can validate and clear them when returned from the server
            if (eventName.equals("getMetadata")) {
                // An event name outside these seven is still sent, but no stored id changes.
                metadataRequestId = eventId;
            } else if (eventName.equals("getObjects")) {
                objectsRequestId = eventId;
            } else if (eventName.equals("getPosters")) {
                postersRequestId = eventId;
            } else if (eventName.equals("getTickers")) {
                tickersRequestId = eventId;
            } else if (eventName.equals("getObjectTrack")) {
                objectTrackRequestId = eventId;
            } else if (eventName.equals("getPosterTrack")) {
                posterTrackRequestId = eventId;
            } else if (eventName.equals("getTickerTrack")) {
                tickerTrackRequestId = eventId;
            }
            msgData.put("requestId", eventId);
            // sessionId is the one from the latest init request, so replies are matched to the
            // current session.
            msgData.put("sessionId", sessionId);
            msgData.put("apiKey",apiKey);
            msgData.put("videoId", videoId);
            Map<String, String> environment = new HashMap<String, String>();
            environment.put("configVersion", configVersion);
            environment.put("sdkVersion", sdkVersion);
            // Build.VERSION.RELEASE is the device's Android version string.
            environment.put("platformVersion", Build.VERSION.RELEASE);
            environment.put("platform", "android");
            msgData.put("environment", new JSONObject(environment));
        } catch (Exception e) {
            FenvarixLog.e(logTag, "Exception emit: " + e.toString());
            e.printStackTrace();
            return;
        }

        // Logs the caller's options, not msgData, so the api key and ids added above are not
        // written to the log.
        FenvarixLog.e(logTag, "EMIT: "+eventName+" : " + options.toString());
        // send the built specific message for the specific socket server id
        socket.emit(eventName, msgData);
    }

    /**
     * Initialize socket connection with the server and prepare all the message listeners
     */
    public void connect(String sdk, String config, String video, String apiKey) {
        // if socket had already been initialized, clear the instances, so we get fresh one
        if (socket != null) {
            // Disconnecting and closing first leaves this instance holding at most one open socket
            // after a repeat connect.
            socket.disconnect();
            socket.close();
            socket = null;
        }

        try {
            // socket uri
            socket = IO.socket(System.getProperty("fenvarix.metadata.url", "http://api.metadata.example:1338"));

            // unique session id for this player, so we can filter if messages are for it or not
            sessionId = Long.valueOf(System.currentTimeMillis() / 1000).toString();

            // save all the data we received
            this.apiKey = apiKey;
            this.videoId = video;
            sdkVersion = sdk;
            configVersion = config;

            // prepare all the listeners for the actual messages
            socket.on("config", configListener);
            socket.on("init", initListener);
            socket.on(Socket.EVENT_CONNECT, connectListener);
            socket.on(Socket.EVENT_ERROR, errorListener);
            socket.on("metadata", metadataListener);
            socket.on("objects", objectsListener);
            socket.on("posters", postersListener);
            socket.on("tickers", tickersListener);
            socket.on("objectTrack", objectTrackListener);
            socket.on("posterTrack", posterTrackListener);
            socket.on("tickerTrack", tickerTrackListener);

            // connect the socket after all events are ready to accept data
            socket.connect();
            // Sends init right after connect, which also creates initRequestId and a new
            // sessionId.
            requestConnection();

        } catch (Exception e) {
            // If IO.socket throws, socket stays null and no init is sent; the error is only
            // logged.
            FenvarixLog.e(logTag, "Exception connect: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Build init message and send it via socket
     */
    private void requestConnection() {
        // Unlike emitEvent's flat payload, init wraps its fields in method, headers (empty), data
        // and url.
        JSONObject msgObj = new JSONObject();

        try {
            // init request message is "get" and the data contained are in "data"
            msgObj.put("method", "get");
            JSONObject headerObj = new JSONObject();
            msgObj.put("headers", headerObj);
            JSONObject dataObj = new JSONObject();
            initRequestId = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            dataObj.put("requestId", initRequestId);
            // A new sessionId on every init request, including those from onConfigUpdated; replies
            // still carrying the old one fail every handler's filter.
            sessionId = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            dataObj.put("sessionId", sessionId);
            dataObj.put("apiKey", apiKey);
            JSONObject environmentObj = new JSONObject();
            environmentObj.put("configVersion", configVersion);
            environmentObj.put("sdkVersion", sdkVersion);
            environmentObj.put("platformVersion", Build.VERSION.RELEASE);
            environmentObj.put("platform", "android");
            dataObj.put("environment", environmentObj);
            msgObj.put("data", dataObj);
            // The server property and its default are read again here, as in connect.
            msgObj.put("url", System.getProperty("fenvarix.metadata.url", "http://api.metadata.example:1338") + "/metadataStream/init");
        } catch (Exception e) {
            FenvarixLog.e(logTag, "Exception requestConnection: " + e.toString());
            e.printStackTrace();
            // On failure nothing is sent, though initRequestId and sessionId may already hold new
            // values.
            return;
        }

        // log only the url so the api key stays out of the log
        FenvarixLog.e("GET", msgObj.optString("url"));
        socket.emit("get", msgObj);
    }

    public void onConfigUpdated(String config) {
        // Stores the new config version and resends init, which also rotates initRequestId and
        // sessionId; needs a socket from connect.
        configVersion = config;
        requestConnection();
    }

    /**
     * Clear all listeners and close socket connection
     */
    public void disconnect() {
        // Does nothing when not connected. Clearing socket makes the next connect build a fresh
        // one; the session and request ids are kept.
        if (socket != null) {
            socket.disconnect();
            socket.close();

            socket.off("init");
            socket.off("config");
            socket.off("error");
            socket.off("metadata");
            socket.off("objects");
            socket.off("objectTrack");
            socket.off("posters");
            socket.off("posterTrack");
            socket.off("tickers");
            socket.off("tickerTrack");
            socket = null;
        }
    }

    private Emitter.Listener configListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                // get the data
                JSONObject msData = (JSONObject)(args[0]);
                FenvarixLog.d("Socket-onConfigUpdate", "data: " + msData.toString());
                // specify the id of the message so we can delete it or filter other requests/messages
                String requestId = msData.getString("requestId");
                String sesId = msData.getString("sessionId");

                // Config replies are accepted only for the current init request and session.
                if (!requestId.equals(initRequestId) || !sesId.equals(sessionId)) {
                    return;
                }

                String config = msData.getString("config");
                // Passes the raw config string on; this handler itself does not change
                // configVersion.
                ConfigurationManager.getInstance().updateConfiguration(config);

            } catch (Exception e) {
                FenvarixLog.e(logTag,"Exception onConfigUpdate: " + e.toString());
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener initListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                // get the data
                JSONObject msData = (JSONObject)(args[0]);
                // specify the id of the message so we can delete it or filter other requests/messages
                String eventId = msData.getString("requestId");
                String sesId = msData.getString("sessionId");

                if (!eventId.equals(initRequestId) || !sesId.equals(sessionId)) {
                    return;
                }

                // isNull is true for a missing key and for JSON null, so only a real error value
                // goes to onError and stops the flow.
                if (!msData.isNull("error")) {
                    String errorMsg = msData.getString("error");
                    dataListener.onError(errorMsg, sessionId);
                    return;
                }
            } catch (Exception e) {
                FenvarixLog.e(logTag,"Exception onInit: " + e.toString());
                e.printStackTrace();
                return;
            }

            // empty object because we won't send any params to the server and don't want to
            Map<String, Object> options = new HashMap<String, Object>();

            // A successful init starts the data flow with the first getMetadata request; the other
            // request types are left to callers of emitEvent.
            emitEvent("getMetadata", options);
        }
    };

    private Emitter.Listener connectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Reports the connection with the sessionId in effect at that moment.
            dataListener.onSocketConnect(sessionId);
            FenvarixLog.d(logTag, "connect");
        }
    };

    private Emitter.Listener errorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Socket errors are only logged at debug level; the listener is not told.
            FenvarixLog.d(logTag, "error");
        }
    };

    private Emitter.Listener metadataListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String metadata;
            try {
                // get the data
                JSONObject msData = (JSONObject)(args[0]);

                // specify the id of the message so we can delete it or filter other requests/messages
                String eventId = msData.getString("requestId");
                String sesId= msData.getString("sessionId");

                // A reply to an older metadata request or to another session is ignored without
                // any log entry.
                if (!eventId.equals(metadataRequestId) || !sesId.equals(sessionId)) {
                    return;
                }

                if (!msData.isNull("error")) {
                    String errorMsg = msData.getString("error");
                    dataListener.onError(errorMsg, sessionId);
                    return;
                }

                // A missing metadata key throws here and is logged instead of reaching the
                // listener.
                metadata = msData.getString("metadata");
            } catch (Exception e) {
                FenvarixLog.e(logTag, "Exception onMetadata: " + e.toString());
                e.printStackTrace();
                return;
            }

            FenvarixLog.d(logTag, "metadata: " + metadata);
            // An empty payload is logged but not delivered.
            if (!metadata.equals("")) {
                dataListener.onMetadataReceived(metadata, sessionId);
            }
        }
    };

    private Emitter.Listener objectsListener = new Emitter.Listener() {
        @Override
        public void call(Object... arg) {
            String objects;
            try {
                // get the data
                JSONObject msData = (JSONObject) (arg[0]);

                // specify the id of the message so we can delete it or filter other requests/messages
                String eventId = msData.getString("requestId");
                String sesId = msData.getString("sessionId");

                // Same request and session filter as metadata, keyed to objectsRequestId.
                if (!eventId.equals(objectsRequestId) || !sesId.equals(sessionId)) {
                    return;
                }

                if (!msData.isNull("error")) {
                    String errorMsg = msData.getString("error");
                    dataListener.onError(errorMsg, sessionId);
                    return;
                }

                objects = msData.getString("objects");
            } catch (Exception e) {
                FenvarixLog.e(logTag, "Exception onObjects: " + e.toString());
                e.printStackTrace();
                return;
            }

            FenvarixLog.d(logTag, "objects: "+objects);
            // Empty objects strings are dropped, as with metadata.
            if (!objects.equals("")) {
                dataListener.onObjectsReceived(objects, sessionId);
            }
        }
    };

    private Emitter.Listener postersListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String posters;
            try {
                // get the data
                JSONObject msData = (JSONObject) (args[0]);

                // specify the id of the message so we can delete it or filter other requests/messages
                String eventId = msData.getString("requestId");
                String sesId = msData.getString("sessionId");

                // Same filter, keyed to postersRequestId.
                if (!eventId.equals(postersRequestId) || !sesId.equals(sessionId)) {
                    return;
                }

                if (!msData.isNull("error")) {
                    String errorMsg = msData.getString("error");
                    dataListener.onError(errorMsg, sessionId);
                    return;
                }

                posters = msData.getString("posters");
            } catch (Exception e) {
                FenvarixLog.e(logTag, "Exception onPosters: " + e.toString());
                e.printStackTrace();
                return;
            }

            FenvarixLog.d(logTag, "posters: " + posters);
            if (!posters.equals("")) {
                dataListener.onPostersReceived(posters, sessionId);
            }
        }
    };

    private Emitter.Listener tickersListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String tickers;
            try {
                // get the data
                JSONObject msData = (JSONObject) (args[0]);

                // specify the id of the message so we can delete it or filter other requests/messages
                String eventId = msData.getString("requestId");
                String sesId = msData.getString("sessionId");

                // Same filter, keyed to tickersRequestId.
                if (!eventId.equals(tickersRequestId) || !sesId.equals(sessionId)) {
                    return;
                }

                if (!msData.isNull("error")) {
                    String errorMsg = msData.getString("error");
                    dataListener.onError(errorMsg, sessionId);
                    return;
                }

                tickers = msData.getString("tickers");
            } catch (Exception e) {
                FenvarixLog.e(logTag, "Exception onTickers: " + e.toString());
                e.printStackTrace();
                return;
            }

            FenvarixLog.d(logTag, "tickers: " + tickers);
            if (!tickers.equals("")) {
                dataListener.onTickersReceived(tickers, sessionId);
            }
        }
    };

    private Emitter.Listener objectTrackListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject msData;
            try {
                // get the data
                msData = (JSONObject) (args[0]);

                // specify the id of the message so we can delete it or filter other requests/messages
                String eventId = msData.getString("requestId");
                String sesId = msData.getString("sessionId");


                // Track replies are filtered like the others but pass the whole reply object on,
                // not a single field, and skip the empty check.
                if (!eventId.equals(objectTrackRequestId) || !sesId.equals(sessionId)) {
                    return;
                }

                if (!msData.isNull("error")) {
                    String errorMsg = msData.getString("error");
                    dataListener.onError(errorMsg, sessionId);
                    return;
                }
            } catch (Exception e) {
                FenvarixLog.e(logTag, "Exception onObjectTrack: " + e.toString());
                e.printStackTrace();
                return;
            }

            FenvarixLog.d(logTag, "objectTrack: " + msData.toString());
            // The second argument names the kind of track, here "objects"; onTracksReceived gets
            // no session id.
            dataListener.onTracksReceived(msData.toString(), "objects");
        }
    };

    private Emitter.Listener posterTrackListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject msData;
            try {
                // get the data
                msData = (JSONObject) (args[0]);

                // specify the id of the message so we can delete it or filter other requests/messages
                String eventId = msData.getString("requestId");
                String sesId = msData.getString("sessionId");

                if (!eventId.equals(posterTrackRequestId) || !sesId.equals(sessionId)) {
                    return;
                }

                if (!msData.isNull("error")) {
                    String errorMsg = msData.getString("error");
                    dataListener.onError(errorMsg, sessionId);
                    return;
                }
            } catch (Exception e) {
                FenvarixLog.e(logTag, "Exception onPosterTrack: " + e.toString());
                e.printStackTrace();
                return;
            }

            FenvarixLog.d(logTag, "posterTrack: " + msData.toString());
            // Same as objectTrack, with the kind "posters".
            dataListener.onTracksReceived(msData.toString(), "posters");
        }
    };

    private Emitter.Listener tickerTrackListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject msData;
            try {
                // get the data
                msData = (JSONObject) (args[0]);

                // specify the id of the message so we can delete it or filter other requests/messages
                String eventId = msData.getString("requestId");
                String sesId = msData.getString("sessionId");

                if (!eventId.equals(tickerTrackRequestId) || !sesId.equals(sessionId)) {
                    return;
                }

                if (!msData.isNull("error")) {
                    String errorMsg = msData.getString("error");
                    dataListener.onError(errorMsg, sessionId);
                    return;
                }
            } catch (Exception e) {
                FenvarixLog.e(logTag, "Exception onTickerTrack: " + e.toString());
                e.printStackTrace();
                return;
            }

            FenvarixLog.d(logTag, "tickerTrack: " + msData.toString());
            // Same as objectTrack, with the kind "tickers".
            dataListener.onTracksReceived(msData.toString(), "tickers");
        }
    };

    /**
     * Set the object which will be handling return data from DataManager
     * @param listener the receiver of the data
     */
    public void setOnDataListener(DataListener listener) {
        // Replaces the current receiver; null is stored as is and the handlers call it without
        // checks, so pass a real listener.
        dataListener = listener;
    }

    /**
     * Receiver of parsed replies; payloads arrive as strings, and every callback except
     * onTracksReceived gets the session id current when it fires.
     */
    public interface DataListener {

        void onMetadataReceived(String metadata, String sessionId);
        void onObjectsReceived(String objects, String sessionId);
        void onPostersReceived(String posters, String sessionId);
        void onTickersReceived(String tickers, String sessionId);
        void onTracksReceived(String track, String type);
        void onError(String errorMsg, String sessionId);
        void onSocketConnect(String sessionId);
    }
}
