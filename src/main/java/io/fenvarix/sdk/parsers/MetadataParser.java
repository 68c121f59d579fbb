/*
 * Parses a metadata JSON document off the main thread into a Metadata model. The document has
 * three sections, objects, posters and tickers, each holding a links array of arrays of id
 * strings, plus an integer frameCount. For each section the code keeps the groups in order and
 * builds a reverse map from each id to the index of its group. Success is reported from
 * onPostExecute on the main thread. Any exception is reported from the background thread and sets
 * a flag that blocks the success call. Set the listener before execute, because the default
 * listener ignores both callbacks.
 */
package io.fenvarix.sdk.parsers;

import android.os.AsyncTask;

import io.fenvarix.sdk.models.FenvarixObject;
import io.fenvarix.sdk.models.Metadata;
import io.fenvarix.sdk.models.Poster;
import io.fenvarix.sdk.models.Ticker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetadataParser extends AsyncTask<String, String, Void> {

    private Metadata metadata;
    private MetadataParsedListener listener;
    private boolean failed;
    /**
     * Shared no-op listener used until setOnMetadataParsedListener is called, so doInBackground
     * and onPostExecute can call the listener without a null check.
     */
    private static MetadataParsedListener defaultListener = new MetadataParsedListener() {
        @Override
        public void onMetadataParseSuccess(Metadata metadata) {

        }

        @Override
        public void onMetadataParseFailure(String s) {

        }
    };

    public MetadataParser() {
        this.listener = defaultListener;
        this.failed = false;
    }

    public interface MetadataParsedListener {

        public abstract void onMetadataParseSuccess(Metadata metadata);

        public abstract void onMetadataParseFailure(String error);

    }

    public void setOnMetadataParsedListener(MetadataParsedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... jsonData) {

        try {
            // Only the first argument is read. A missing argument or malformed JSON throws, and
            // the broad catch below reports it.
            JSONObject json = new JSONObject(jsonData[0]);

            JSONObject o = json.getJSONObject("objects");
            JSONObject p = json.getJSONObject("posters");
            JSONObject t = json.getJSONObject("tickers");

            JSONArray objectLinks = o.getJSONArray("links");
            JSONArray posterLinks = p.getJSONArray("links");
            JSONArray tickerLinks = t.getJSONArray("links");

            ArrayList<ArrayList<String>> objectLinksContainer = new ArrayList<ArrayList<String>>();
            ArrayList<ArrayList<String>> posterLinksContainer = new ArrayList<ArrayList<String>>();
            ArrayList<ArrayList<String>> tickerLinksContainer = new ArrayList<ArrayList<String>>();

            // Maps each id to the index of the links group that holds it. For links
            // [["a","b"],["c"]], "a" and "b" map to 0 and "c" maps to 1. If an id appears in two
            // groups, put overwrites the earlier entry, so the later group's index wins.
            Map<String, Integer> objectReverseLinks = new HashMap<String, Integer>();
            for (int i = 0; i < objectLinks.length(); i++) {
                ArrayList<String> tempList = new ArrayList<String>();
                JSONArray jsonTemp = objectLinks.getJSONArray(i);
                for (int j = 0; j < jsonTemp.length(); j++) {
                    String id = jsonTemp.getString(j);
                    tempList.add(id);
                    objectReverseLinks.put(id, i);
                }
                objectLinksContainer.add(tempList);
            }

            // Poster links get the same grouping and reverse mapping as object links, and ticker
            // links follow below.
            Map<String, Integer> posterReverseLinks = new HashMap<String, Integer>();
            for (int i = 0; i < posterLinks.length(); i++) {
                ArrayList<String> tempList = new ArrayList<String>();
                JSONArray jsonTemp = posterLinks.getJSONArray(i);
                for (int j = 0; j < jsonTemp.length(); j++) {
                    String id = jsonTemp.getString(j);
                    tempList.add(id);
                    posterReverseLinks.put(id, i);
                }
                posterLinksContainer.add(tempList);
            }

            Map<String, Integer> tickerReverseLinks = new HashMap<String, Integer>();
            for (int i = 0; i < tickerLinks.length(); i++) {
                ArrayList<String> tempList = new ArrayList<String>();
                JSONArray jsonTemp = tickerLinks.getJSONArray(i);
                for (int j = 0; j < jsonTemp.length(); j++) {
                    String id = jsonTemp.getString(j);
                    tempList.add(id);
                    tickerReverseLinks.put(id, i);
                }
                tickerLinksContainer.add(tempList);
            }

            FenvarixObject fenvarixObject = new FenvarixObject(objectLinksContainer);
            Poster poster = new Poster(posterLinksContainer);
            Ticker ticker = new Ticker(tickerLinksContainer);
            // frameCount is read last, so a missing or non-integer value fails the whole parse
            // even after all three link structures are built.
            int frameCount = json.getInt("frameCount");

            metadata = new Metadata(fenvarixObject, poster, ticker, frameCount, objectReverseLinks, posterReverseLinks, tickerReverseLinks);

        } catch (Exception e) {
            // Runs on the background thread, unlike the success callback. A listener that touches
            // views must post back to the main thread itself.
            listener.onMetadataParseFailure("MetadataParser -> Exception: " + e.toString());
            failed = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // failed stays false only if doInBackground finished without an exception, and only then
        // is the built metadata delivered.
        if (!failed) {
            listener.onMetadataParseSuccess(metadata);
        }
    }
}
