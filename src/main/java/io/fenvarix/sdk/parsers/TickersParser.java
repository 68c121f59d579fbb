/*
 * Parses a JSON array of ticker entries off the main thread into a list of TickerAd. Each entry
 * needs id, backgroundColor, textColor, startFrame and endFrame. font, aspectRatio and twitterText
 * default to empty strings, the ad server defaults to the configured one, and corner points may be
 * absent or only partly read. The input has no type or size for tickers, so TickerAd sets them
 * itself. The finished list reaches the listener in onPostExecute unless a JSON error set the
 * failure flag.
 */
package io.fenvarix.sdk.parsers;

import android.os.AsyncTask;

import io.fenvarix.sdk.models.ads.TickerAd;
import io.fenvarix.sdk.util.configuration.ConfigurationManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TickersParser extends AsyncTask<String, TickerAd, Void> {

    private TickersParsedListener listener;
    private boolean failed;
    private ArrayList<TickerAd> tickers;
    private static TickersParsedListener defaultListener = new TickersParsedListener() {
        @Override
        public void onTickersParseSuccess(ArrayList<TickerAd> tickers) {

        }

        @Override
        public void onTickersParseFailure(String error) {

        }
    };

    public interface TickersParsedListener {

        public abstract void onTickersParseSuccess(ArrayList<TickerAd> tickers);

        public abstract void onTickersParseFailure(String error);

    }

    public TickersParser() {
        this.listener = defaultListener;
        this.failed = false;
        this.tickers = new ArrayList<TickerAd>();
    }

    public void setOnTickersParsedListener(TickersParsedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... args) {

        try {
            JSONArray json = new JSONArray(args[0]);
            for (int i_ticker = 0; i_ticker < json.length(); i_ticker++) {
                JSONObject ticker = json.getJSONObject(i_ticker);

                String spotId = ticker.getString("id");
                String backgroundColor = ticker.getString("backgroundColor");
                String textColor = ticker.getString("textColor");
                // Each optional string starts empty and keeps that value when its key is missing,
                // so the ticker is still built.
                String font = "";
                try {
                    font = ticker.getString("font");
                } catch (JSONException e) {
                }
                String aspectRatio = "";
                try {
                    aspectRatio = ticker.getString("aspectRatio");
                } catch (JSONException e) {
                }
                String twitterText = "";
                try {
                    twitterText = ticker.getString("twitterText");
                } catch (JSONException e) {
                }
                // startFrame and endFrame are required. A missing or non-numeric value throws and
                // ends the whole parse, including entries not yet read.
                long startFrame = ticker.getLong("startFrame");
                long endFrame = ticker.getLong("endFrame");
                String adServer = "";
                // Any exception here, not only a missing key, makes the ticker use
                // ConfigurationManager's default server.
                try {
                    adServer = ticker.getString("adServer");
                } catch (Exception e) {
                    adServer = ConfigurationManager.getInstance().getDefaultAdServer();
                }

                ArrayList<ArrayList<Double>> cornerPoints = new ArrayList<ArrayList<Double>>();
                // Best effort, as in the object parser. With points [[0.1,0.2],[0.5]], the first
                // point is kept, the short one throws, and the loop stops silently with one point.
                try {
                    JSONArray pointsContainer = ticker.getJSONArray("cornerPoints");
                    for (int j_corner = 0; j_corner < pointsContainer.length(); j_corner++) {

                        JSONArray corner = pointsContainer.getJSONArray(j_corner);
                        ArrayList<Double> point = new ArrayList<Double>();
                        point.add(corner.getDouble(0));
                        point.add(corner.getDouble(1));
                        cornerPoints.add(point);

                    }
                } catch (JSONException e) {
                }
                // The TickerAd constructor takes no type or size arguments.
                TickerAd tick = new TickerAd(spotId, startFrame, endFrame, adServer, cornerPoints, backgroundColor, textColor, font, aspectRatio, twitterText);
                tickers.add(tick);
            }

        } catch (JSONException e) {
            // Called on the background thread. failed then stops onPostExecute from reporting
            // success.
            listener.onTickersParseFailure("TickersParser -> Exception: " + e.toString());
            failed = true;
        }
        return null;

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Delivers the same list object filled in doInBackground.
        if (!failed)
            listener.onTickersParseSuccess(tickers);
    }
}
