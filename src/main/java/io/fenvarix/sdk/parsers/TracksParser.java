/*
 * Parses one track JSON document off the main thread and streams it to the listener frame by
 * frame. The document gives a spotId, an endFrame and a track object that maps frame-number keys
 * to lists of corner points. Each key becomes a Track passed through publishProgress, which
 * reaches onTracksParseSuccess on the main thread together with the spotId and the trackSource
 * given to the constructor. After all frames are published, onPostExecute calls
 * onTracksParseComplete with endFrame. Frames arrive in the order the JSON object's key iterator
 * yields them, and the code does not sort them.
 */
package io.fenvarix.sdk.parsers;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @class TracksParser
 * Description: Asynchronous class to parse a JSON tracks response.
 */

public class TracksParser extends AsyncTask<String, TracksParser.Track, Long> {

    private TracksParsedListener listener;
    private boolean failed;
    private String spotId;
    private String trackSource;
    /**
     * Shared no-op listener used until setOnTracksParsedListener is called, so the callbacks need
     * no null check.
     */
    private static TracksParsedListener defaultListener = new TracksParsedListener() {
        @Override
        public void onTracksParseSuccess(long frame, ArrayList<ArrayList<Double>> cornerPoints, String spotId, String trackSource) {

        }

        @Override
        public void onTracksParseComplete(long endFrame, String spotId, String trackSource) {

        }

        @Override
        public void onTracksParseFailure(String error) {

        }
    };

    public interface TracksParsedListener {

        public abstract void onTracksParseSuccess(long frame, ArrayList<ArrayList<Double>> cornerPoints, String spotId, String trackSource);

        public abstract void onTracksParseComplete(long endFrame, String spotId, String trackSource);

        public abstract void onTracksParseFailure(String error);

    }

    /**
     * Carries one frame's number and corner points from doInBackground to onProgressUpdate. As a
     * non-static inner class, each instance holds a reference to its parser.
     */
    public class Track {

        long frame;
        ArrayList<ArrayList<Double>> cornerPoints;

        public Track(long frameNumber, ArrayList<ArrayList<Double>> cornerPoints) {
            this.frame = frameNumber;
            this.cornerPoints = cornerPoints;
        }

    }

    /**
     * @name TracksParser
     * Constructor
     * @param trackSource    Track source identifier passed back to the listener
     */
    public TracksParser(String trackSource) {
        this.listener = defaultListener;
        this.failed = false;
        this.trackSource = trackSource;
    }

    public void setOnTracksParsedListener(TracksParsedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Long doInBackground(String... jsonData) {

        try {

            JSONObject json = new JSONObject(jsonData[0]);

            // Kept in a field because onProgressUpdate and onPostExecute read it on the main
            // thread for every callback.
            spotId = json.getString("spotId");

            long endFrame = json.getLong("endFrame");
            JSONObject track = json.getJSONObject("track");

            Iterator<String> itr = track.keys();
            while (itr.hasNext()) {

                ArrayList<ArrayList<Double>> cornerPoints = new ArrayList<ArrayList<Double>>();
                // Keys must be decimal frame numbers, such as "120", which becomes 120.
                // Long.parseLong throws NumberFormatException on any other key, and the broad
                // catch below turns that into a failure.
                String frameKey = itr.next();
                JSONArray points = track.getJSONArray(frameKey);
                for (int j = 0; j < points.length(); j++) {
                    JSONArray cornerContainer = points.getJSONArray(j);
                    ArrayList<Double> corner = new ArrayList<Double>();
                    // Only the first two numbers of each corner are kept. A corner with fewer
                    // numbers throws and fails the parse.
                    corner.add(cornerContainer.getDouble(0));
                    corner.add(cornerContainer.getDouble(1));
                    cornerPoints.add(corner);
                }

                // Each frame is published as soon as it is read. If a later frame fails, frames
                // published before it still reach onTracksParseSuccess, but onTracksParseComplete
                // does not run.
                publishProgress(new Track(Long.parseLong(frameKey), cornerPoints));
            }
            return endFrame;

        }
        catch (Exception e) {
            listener.onTracksParseFailure("TracksParser -> Exception: " + e.toString());
            failed = true;
        }
        // The result is null only on failure. onPostExecute checks failed before passing endFrame
        // to the long parameter, so the null is never unboxed.
        return null;
    }

    @Override
    protected void onProgressUpdate(Track... track) {
        super.onProgressUpdate(track);
        // Each update carries exactly one Track, published in doInBackground.
        listener.onTracksParseSuccess(track[0].frame, track[0].cornerPoints, spotId, trackSource);
    }

    @Override
    protected void onPostExecute(Long endFrame) {
        super.onPostExecute(endFrame);
        if (!failed) {
            listener.onTracksParseComplete(endFrame, spotId, trackSource);
        }
    }

}
