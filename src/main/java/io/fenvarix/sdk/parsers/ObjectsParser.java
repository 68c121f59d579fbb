/*
 * Parses a JSON array of object ad entries off the main thread into a list of ObjectAd. Each entry
 * needs id, type, size, startFrame and endFrame. The ad server falls back to the configured
 * default, and corner points are optional. The list is filled in doInBackground and handed over
 * whole in onPostExecute. A JSON error is reported from the background thread and blocks the
 * success call.
 */
package io.fenvarix.sdk.parsers;

import android.os.AsyncTask;

import io.fenvarix.sdk.models.ads.ObjectAd;
import io.fenvarix.sdk.util.configuration.ConfigurationManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectsParser extends AsyncTask<String, ObjectAd, Void> {

    private ObjectsParsedListener listener;
    private boolean failed;
    private ArrayList<ObjectAd> objects;
    private static ObjectsParsedListener defaultListener = new ObjectsParsedListener() {
        @Override
        public void onObjectsParseSuccess(ArrayList<ObjectAd> objects) {

        }

        @Override
        public void onObjectsParseFailure(String error) {

        }
    };

    public interface ObjectsParsedListener {

        public abstract void onObjectsParseSuccess(ArrayList<ObjectAd> objects);

        public abstract void onObjectsParseFailure(String error);

    }

    public ObjectsParser() {
        this.listener = defaultListener;
        this.failed = false;
        this.objects = new ArrayList<ObjectAd>();
    }

    public void setOnObjectsParsedListener(ObjectsParsedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... args) {

        try {
            // A JSON error in any entry ends the loop. Entries already added stay in the list, but
            // no success is reported.
            JSONArray json = new JSONArray(args[0]);

            for (int i_object = 0; i_object < json.length(); i_object++) {

                JSONObject object = json.getJSONObject(i_object);
                String spotId = object.getString("id");
                String type = object.getString("type");
                String size = object.getString("size");
                long startFrame = object.getLong("startFrame");
                long endFrame = object.getLong("endFrame");
                String adServer = "";

                // Any exception reading adServer, including a missing key, falls back to
                // ConfigurationManager's default ad server.
                try {
                    adServer = object.getString("adServer");
                } catch (Exception e) {
                    adServer = ConfigurationManager.getInstance().getDefaultAdServer();
                }

                ArrayList<ArrayList<Double>> cornerPoints = new ArrayList<ArrayList<Double>>();
                // Corner points are best effort. A missing key or a bad point ends this loop
                // quietly and keeps the points read before it, so an ad may get none, some or all
                // of its points. Each point keeps only its first two numbers: [0.1, 0.2, 0.3]
                // becomes [0.1, 0.2].
                try {
                    JSONArray pointsContainer = object.getJSONArray("cornerPoints");
                    for (int j_corner = 0; j_corner < pointsContainer.length(); j_corner++) {

                        JSONArray corner = pointsContainer.getJSONArray(j_corner);
                        ArrayList<Double> point = new ArrayList<Double>();
                        point.add(corner.getDouble(0));
                        point.add(corner.getDouble(1));
                        cornerPoints.add(point);

                    }
                } catch (JSONException e) {
                }

                ObjectAd obj = new ObjectAd(spotId, type, startFrame, endFrame, adServer, cornerPoints, size);
                objects.add(obj);
            }

        } catch (JSONException e) {
            // Reported from the background thread. failed then keeps onPostExecute silent.
            listener.onObjectsParseFailure("ObjectsParser -> Exception: " + e.toString());
            failed = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Passes the same list object filled in doInBackground.
        if (!failed)
            listener.onObjectsParseSuccess(objects);

    }
}
