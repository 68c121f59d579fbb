/*
 * Parses a JSON array of poster ad entries off the main thread into a list of PosterAd, each with
 * the fixed size "small". Each entry needs id, type, startFrame, endFrame, aspectRatio and
 * well-formed cornerPoints. The ad server falls back to the configured default. The list reaches
 * the listener in onPostExecute, while failures are reported from doInBackground and set a flag
 * that holds back the success call.
 */
package io.fenvarix.sdk.parsers;

import android.os.AsyncTask;

import io.fenvarix.sdk.models.ads.PosterAd;
import io.fenvarix.sdk.util.configuration.ConfigurationManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostersParser extends AsyncTask<String, PosterAd, Void> {

    private PostersParsedListener listener;
    private boolean failed;
    private ArrayList<PosterAd> posters;
    private static PostersParsedListener defaultListener = new PostersParsedListener() {
        @Override
        public void onPostersParseSuccess(ArrayList<PosterAd> posters) {

        }

        @Override
        public void onPostersParseFailure(String error) {

        }
    };

    public interface PostersParsedListener {

        public abstract void onPostersParseSuccess(ArrayList<PosterAd> posters);

        public abstract void onPostersParseFailure(String error);

    }

    public PostersParser() {
        this.listener = defaultListener;
        this.failed = false;
        this.posters = new ArrayList<PosterAd>();
    }

    public void setOnPostersParsedListener(PostersParsedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... args) {

        try {
            JSONArray json = new JSONArray(args[0]);
            for (int i_poster = 0; i_poster < json.length(); i_poster++) {

                JSONObject poster = json.getJSONObject(i_poster);

                String spotId = poster.getString("id");
                String type = poster.getString("type");
                long startFrame = poster.getLong("startFrame");
                long endFrame = poster.getLong("endFrame");
                String adServer = "";
                // Any exception here, not only a missing key, makes the poster use
                // ConfigurationManager's default server.
                try {
                    adServer = poster.getString("adServer");
                } catch (Exception e) {
                    adServer = ConfigurationManager.getInstance().getDefaultAdServer();
                }
                // aspectRatio has no fallback, unlike adServer. A missing key throws JSONException
                // and fails the whole parse.
                String aspectRatio = poster.getString("aspectRatio");

                ArrayList<ArrayList<Double>> cornerPoints = new ArrayList<ArrayList<Double>>();
                // Unlike the object and ticker parsers, a corner point error here reports failure
                // and stops at once, and no success follows.
                try {
                    JSONArray pointsContainer = poster.getJSONArray("cornerPoints");
                    for (int j_corner = 0; j_corner < pointsContainer.length(); j_corner++) {
                        JSONArray corner = pointsContainer.getJSONArray(j_corner);
                        ArrayList<Double> point = new ArrayList<Double>();
                        // Only the first two numbers of each point are kept. A point with fewer
                        // than two numbers throws, and the catch below fails the parse.
                        point.add(corner.getDouble(0));
                        point.add(corner.getDouble(1));
                        cornerPoints.add(point);
                    }
                } catch (Exception e) {
                    listener.onPostersParseFailure("PostersParser -> Exception: " + e.toString());
                    failed = true;
                    // failed is already true, so onPostExecute skips success. Posters parsed
                    // before this entry stay in the list but are not passed to the listener.
                    return null;
                }

                // The input has no size field for posters, so each one is given "small".
                PosterAd post = new PosterAd(spotId, type, startFrame, endFrame, adServer, cornerPoints, "small", aspectRatio);
                posters.add(post);
            }

        } catch (JSONException e) {
            // Reached for a malformed array or a missing required field. Like the corner point
            // failure, it runs on the background thread.
            listener.onPostersParseFailure("PostersParser -> Exception: " + e.toString());
            failed = true;
        }
        return null;

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Success is reported only when neither failure path set failed.
        if (!failed)
            listener.onPostersParseSuccess(posters);

    }
}
