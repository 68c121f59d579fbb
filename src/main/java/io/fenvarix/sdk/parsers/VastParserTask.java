/*
 * Parses one VAST XML string off the main thread with VASTXmlParser and gives the listener an
 * AdUnit plus the static resource URL. doInBackground copies the click URL, the impression,
 * creative-view and start tracking URLs, and the size, campaign, creative and ad system values
 * into fields. onPostExecute then builds the AdUnit from those fields on the main thread. Null or
 * empty input marks the task failed without parsing. Otherwise the parser's own failure flag
 * decides whether onPostExecute calls onFailure or onVastDataParsed.
 */
package io.fenvarix.sdk.parsers;

import android.content.Context;
import android.os.AsyncTask;

import io.fenvarix.sdk.log.DebugLog;
import io.fenvarix.sdk.log.FenvarixLog;
import io.fenvarix.sdk.models.AdUnit;
import io.fenvarix.sdk.models.VASTXmlParser;

import java.util.ArrayList;

/**
 * Asynchronous class to parse VAST-XML response
 */
public class VastParserTask extends AsyncTask<String, Void, Void> {

    private final String tag = "VastParserTask";
    private String clickUrl;
    private ArrayList<String> impressionUrls;
    private ArrayList<String> creativeViewUrls;
    private String staticResourceUrl;
    private String adSize;
    private String adSystem;
    private String campaignId, creativeId;
    private VastParserListener listener;
    private boolean parsingFailed = false;
    private ArrayList<String> startTrackingUrls;
    private Context context;
    /**
     * Shared no-op listener used until setOnVastParserListener is called.
     */
    private static VastParserListener defaultListener = new VastParserListener() {
        @Override
        public void onVastDataParsed(String url, AdUnit adUnit) {

        }

        @Override
        public void onFailure(String message) {

        }
    };

    public interface VastParserListener {
        public void onVastDataParsed(String staticResourceUrl, AdUnit adUnit);

        public void onFailure(String message);
    }

    public VastParserTask(Context context) {
        this.listener = defaultListener;
        this.parsingFailed = false;
        this.context = context;
    }

    public void setOnVastParserListener(VastParserListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... vastXml) {

        String vastData = vastXml[0];

        if (vastData == null || vastData.equals("")) {
            // This callback runs on the background thread. Because parsingFailed is also set,
            // onPostExecute then takes its failure branch as well.
            this.listener.onFailure("VastParserTask -> EMPTY DATA");
            this.parsingFailed = true;
            return null;
        }

        VASTXmlParser vastParser = new VASTXmlParser(this.context, null, vastData);

        staticResourceUrl = vastParser.getStaticResourceURL();
        impressionUrls = new ArrayList<String>();
        creativeViewUrls = new ArrayList<String>();
        // The casts require the parser to return ArrayList instances. Any other List type throws
        // ClassCastException on the background thread, and this method does not catch it.
        startTrackingUrls = (ArrayList<String>) vastParser.getTrackingByType(VASTXmlParser.Tracking.EVENT_START);
        creativeViewUrls = (ArrayList<String>) vastParser.getTrackingByType(VASTXmlParser.Tracking.EVENT_CREATIVE_VIEW);
        impressionUrls = (ArrayList<String>) vastParser.getImpressionTrackerUrl();
        clickUrl = vastParser.getClickThroughUrl();
        adSize = vastParser.getAdSize();
        campaignId = vastParser.getCampaignID();
        creativeId = vastParser.getCreativeID();
        adSystem = vastParser.getAdSystem();
        // The parser's flag replaces the initial false. After a failed parse the fields above are
        // still set, but onPostExecute reports failure and does not use them.
        parsingFailed = vastParser.isParsingFailed();

        FenvarixLog.e(tag, "Ad: " + adSize + " AdClickUrl: " + clickUrl + " AdImageURL:" + staticResourceUrl);
        DebugLog.d(tag, "Ad: " + adSize + " AdClickUrl: " + clickUrl + " AdImageURL:" + staticResourceUrl);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (parsingFailed) {
            this.listener.onFailure("VastParserTask -> No data returned");
        }
        else {
            // Built on the main thread from fields written in doInBackground. AsyncTask makes
            // those writes visible to onPostExecute.
            AdUnit adUnit = new AdUnit();
            adUnit.setClickUrl(clickUrl);
            adUnit.setImpressionUrls(impressionUrls);
            adUnit.setCreativeViewTrackerUrls(creativeViewUrls);
            adUnit.setAdSize(adSize);
            adUnit.setCampaignID(campaignId);
            adUnit.setCreativeId(creativeId);
            adUnit.setAdSystem(adSystem);
            adUnit.setStartTrackerUrls(startTrackingUrls);

            // The static resource URL is not set on the AdUnit and goes to the listener as a
            // separate argument.
            this.listener.onVastDataParsed(staticResourceUrl, adUnit);
        }
    }
}
