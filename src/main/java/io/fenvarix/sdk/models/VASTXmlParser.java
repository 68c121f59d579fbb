/*
 * Parses a VAST XML string with Android's pull parser inside the constructor, descending from VAST
 * through Ad, InLine or Wrapper, Creatives and Creative to Linear or NonLinearAds, and storing
 * duration, media, click, resource and tracking values in fields. The handlers are entered on an
 * element's start tag and, apart from the early exit in parseInLine, return on its end tag, so the
 * enclosing loop's next() moves on. A Wrapper's VASTAdTagURI is handed to the listener, and
 * another instance can later be attached with setWrapper. Most getters then block until that
 * instance is ready and either fall back to its value or append its lists to this document's.
 */
package io.fenvarix.sdk.models;

import android.content.Context;
import android.util.Xml;

import io.fenvarix.sdk.log.FenvarixLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VASTXmlParser {

    /**
     * Written through setWrapper, possibly from another thread, while getters poll it in
     * waitForWrapper; volatile makes that write visible to the polling thread.
     */
    private volatile VASTXmlParser wrappedVASTXml; 
    /**
     * Set when a Wrapper element is met; with a listener present it makes getters wait for
     * wrappedVASTXml.
     */
    private volatile boolean hasWrapper;
    private VASTWrapperListener listener;
    
    public interface VASTWrapperListener {
        void onVASTWrapperFound(String wrapperUrl);
    }
    
    /**
     * One tracking URL with its event name turned into an index of EVENT_MAPPING; the EVENT_
     * constants equal those indexes, e.g. "midpoint" sits at 4, which is EVENT_MID.
     */
    public class Tracking {
        
        public static final int EVENT_FIRSTQ = 3;
        public static final int EVENT_MID = 4;
        public static final int EVENT_THIRDQ = 5;
        public static final int EVENT_COMPLETE = 6;
        public static final int EVENT_START = 2;
        public static final int EVENT_IMPRESSION = 1;
        public static final int EVENT_FINAL_RETURN = 0;
        public static final int EVENT_MUTE = 7;
        public static final int EVENT_UNMUTE = 8;
        public static final int EVENT_PAUSE = 9;
        public static final int EVENT_RESUME = 10;
        public static final int EVENT_FULLSCREEN = 11;
        public static final int EVENT_COLLAPSE = 12;
        public static final int EVENT_CREATIVE_VIEW = 13;
               
        /**
         * Order matters: each name's position is the event code stored by the constructor, so
         * inserting a name shifts every code after it.
         */
        public final String[] EVENT_MAPPING = {"finalReturn", "impression", "start", "firstQuartile", 
                                               "midpoint", "thirdQuartile", "complete", "mute",
                                               "unmute", "pause", "resume", "fullscreen", 
                                               "collapse", "creativeView"};
        
        private int event;
        private String url;
        
        public Tracking(String event, String url) {
            this.event = indexOfEvent(event);
            this.url = url;
        }
        
        /**
         * Linear search by exact, case-sensitive match; an unknown or null event gives -1, which
         * no EVENT_ constant equals, so getTrackingByType never returns such entries for a
         * constant.
         */
        private int indexOfEvent(String event) {
            for (int i = 0; i < EVENT_MAPPING.length; i++) {
                if (EVENT_MAPPING[i].equals(event)) return i;
            }
            return -1;
        }
        
        public int getEvent() {
            return event;
        }
        
        public String getUrl() {
            return url;
        }
        
    }
    private String clickTracking;
    private String clickThroughUrl;
    private String mediaFileUrl;

    private Context context;

    /**
     * Becomes true once any Ad element has been parsed to its end, and stays true even if a later
     * Ad throws; it stays false if the root has no Ad or an exception stops parsing before the
     * first Ad ends.
     */
    private boolean parsed = false;
    
    private List<Tracking> trackings = new ArrayList<Tracking>();

    private String duration;
    /**
     * Zero means no skipoffset was read and -1 marks an hh:mm:ss offset; getSkipOffset falls back
     * to the wrapped document for both.
     */
    private int skipOffset;
    private String impressionTracker;
    private String adTitle;
    private String adSystem;
    /**
     * Set at the end of the constructor whether or not parsing threw, so on its own it only marks
     * construction as finished.
     */
    private boolean ready = false;
    /**
     * Start as empty strings but are overwritten by the id attributes, and become null when the
     * attribute is missing.
     */
    private String campaignId = "";
    private String creativeId = "";
    private String staticResourceUrl;


    public VASTXmlParser(Context context, VASTWrapperListener listener, String vastXml) {

        this.context = context;
        this.listener = listener;
        try {
            this.parse(vastXml);
        } catch (Exception e) {
            FenvarixLog.e("JOLO", e.toString());
        }

        ready = true;

    }

    private void parse(String vastXml) throws XmlPullParserException, IOException {
        parsed = false;

        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(vastXml));
        parser.nextTag();

        parser.require(XmlPullParser.START_TAG, null, "VAST");
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();

            if (name.equals("Ad")) {
                // With several Ad elements the last id wins, and scalar fields set by a later Ad
                // overwrite earlier ones, except mediaFileUrl, which keeps the first.
                this.campaignId = parser.getAttributeValue(null, "id");
                parseAd(parser);
                parsed = true;
            }

        }

    }

    private void parseAd(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Ad");
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name.equals("InLine")) {
                parseInLine(parser);
            }

            if (name.equals("Wrapper")) {
                // Set before the Wrapper is read, so the flag is true even if VASTAdTagURI is
                // missing or parsing fails inside the Wrapper.
                hasWrapper = true;
                parseWrapper(parser);
            }
        }

    }

    private void parseTrackingEvents(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "TrackingEvents");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name != null && name.equals("Tracking")) {
                // Read before readText, which moves the parser off the start tag that carries the
                // attribute.
                String event = parser.getAttributeValue(null, "event");
                parser.require(XmlPullParser.START_TAG, null, "Tracking");
                Tracking tracking = new Tracking(event, readText(parser));
                this.trackings.add(tracking);
                parser.require(XmlPullParser.END_TAG, null, "Tracking");
            } else {
                skipElement(parser);
            }
        }
    }

    private void parseNonLinearAds(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "NonLinearAds");

        while (parser.next() != XmlPullParser.END_TAG) {

            String name = parser.getName();

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (name != null && name.equals("NonLinear")) {
                parseNonLinear(parser);
            } else if (name != null && name.equals("TrackingEvents")) {
                parseTrackingEvents(parser);
            } else {
                skipElement(parser);
            }

        }

    }

    // Reads a Linear creative's duration, first media file, click tracking and tracking events.
    private void parseLinear(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Linear");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Duration")) {
                this.duration = readText(parser);
            } else if (name.equals("MediaFiles") || name.equals("VideoClicks")) {
                // the child elements are read here; the loop's next() then leaves the group
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    // Only the first MediaFile read is kept, even across creatives and Ads, while
                    // a later ClickTracking replaces an earlier one.
                    if (parser.getName().equals("MediaFile") && this.mediaFileUrl == null) {
                        this.mediaFileUrl = readText(parser);
                    } else if (parser.getName().equals("ClickTracking")) {
                        this.clickTracking = readText(parser);
                    } else {
                        // Any other child is skipped whole so nextTag resumes from its end tag;
                        // non-whitespace text between children makes nextTag throw
                        // XmlPullParserException.
                        skipElement(parser);
                    }
                }
            } else if (name.equals("TrackingEvents")) {
                parseTrackingEvents(parser);
            } else {
                skipElement(parser);
            }
        }
    }

    private void parseNonLinear(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "NonLinear");

        while (parser.next() != XmlPullParser.END_TAG) {

            String name = parser.getName();

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (name != null && name.equals("StaticResource")) {
                // StaticResource and NonLinearClickThrough keep the last value read, including
                // across NonLinear elements and Ads.
                this.staticResourceUrl = readText(parser);
            } else if (name != null && name.equals("NonLinearClickThrough")) {
                parser.require(XmlPullParser.START_TAG, null, "NonLinearClickThrough");
                this.clickThroughUrl = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "NonLinearClickThrough");
            } else {
                skipElement(parser);
            }

        }

    }

    public void readCreative(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Creative");
        // The last Creative's id wins; a Creative without an id sets creativeId to null.
        this.creativeId = parser.getAttributeValue(null, "id");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;

            }
            String name = parser.getName();
            if (name != null && name.equals("Linear")) {
                parseLinear(parser);
            } else if (name != null && name.equals("NonLinearAds")) {
                // Read here from the NonLinearAds start tag, before parseNonLinearAds moves the
                // parser past it.
                String skip = parser.getAttributeValue(null, "skipoffset");
                // Offset without ':' - drop the trailing unit character and parse the number
                if (skip != null && skip.indexOf(":") < 0) {
                    // For "15s" the substring is "15", giving 15; a one-character value such as
                    // "s" leaves an empty string, and parseInt throws NumberFormatException.
                    skipOffset = Integer.parseInt(skip.substring(0, skip.length() - 1));
                } else if (skip != null && skip.indexOf(":") >= 0) {
                    // hh:mm:ss formatted offsets are not parsed
                    skipOffset = -1;
                }
                parseNonLinearAds(parser);
            } else {
                skipElement(parser);
            }
        }
    }

    private void parseCreatives(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Creatives");

        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name != null && name.equals("Creative")) {
                readCreative(parser);
            } else {
                skipElement(parser);
            }
        }

    }

    private void parseVastAdTagUri(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "VASTAdTagURI");
        // The listener runs synchronously on the parsing thread, inside the constructor, before
        // ready is set; an empty element is passed on as an empty string.
        String wrapperUrl = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "VASTAdTagURI");
        if (this.listener != null) this.listener.onVASTWrapperFound(wrapperUrl);
    }

    private void parseWrapper(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Wrapper");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name != null && name.equals("Impression")) {
                parser.require(XmlPullParser.START_TAG, null, "Impression");
                // Shares impressionTracker with InLine, so a document holding both keeps whichever
                // Impression was read last.
                this.impressionTracker = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "Impression");
            } else if (name != null && name.equals("Creatives")) {
                parseCreatives(parser);
            } else if (name != null && name.equals("VASTAdTagURI")) {
                parseVastAdTagUri(parser);
            } else {
                skipElement(parser);
            }
        }

    }

    private void parseInLine(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "InLine");
        // Once Creatives has been parsed, the loop ends after one further next(), so an AdTitle,
        // AdSystem or Impression placed after Creatives is not read here.
        boolean parsingSuccessful = false;
        while (parser.next() != XmlPullParser.END_TAG && !parsingSuccessful) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;

            }

            String name = parser.getName();

            if (name != null && name.equals("AdTitle")) {
                parser.require(XmlPullParser.START_TAG, null, "AdTitle");
                this.adTitle = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "AdTitle");
            } else if (name != null && name.equals("AdSystem")) {
                parser.require(XmlPullParser.START_TAG, null, "AdSystem");
                this.adSystem = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "AdSystem");
            } else if (name != null && name.equals("Creatives")) {
                parseCreatives(parser);
                parsingSuccessful = true;
            } else if (name != null && name.equals("Impression")) {
                parser.require(XmlPullParser.START_TAG, null, "Impression");
                this.impressionTracker = readText(parser);
                parser.require(XmlPullParser.END_TAG, null, "Impression");
            } else {
                skipElement(parser);
            }
        }

    }

    private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counting stops on the matching end tag: for <A><B/></A> depth goes 1, 2, 1, 0 and
        // stops on A's end tag, so the caller's next() continues after A.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Expects the parser on a start tag; text is returned trimmed with the parser left on the end
     * tag, e.g. " abc " gives "abc", and an empty element gives "" with the parser already on its
     * end tag.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {

        String result = "";

        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();

        }
        return result.trim();
    }

    /**
     * Starts with this document's Impression, which is null when none was read, then appends the
     * wrapped chain's URLs recursively, so a two-level chain yields own first, then wrapped.
     */
    public List<String> getImpressionTrackerUrl() {
        waitForWrapper();
        List<String> impressionUrls = new ArrayList<String>();
        impressionUrls.add(this.impressionTracker);
        if (wrappedVASTXml != null)impressionUrls.addAll(wrappedVASTXml.getImpressionTrackerUrl());
        return impressionUrls;
    }

    /**
     * Reads this document only, with no wait and no fallback to the wrapped one, as do
     * getAdSystem, getCampaignID and getCreativeID.
     */
    public String getStaticResourceURL() {
        return staticResourceUrl;
    }

    /**
     * Scalar getters use the wrapped document only when this one's value is null.
     */
    public String getDuration() {
        waitForWrapper();
        if (duration == null && wrappedVASTXml!= null) return wrappedVASTXml.getDuration();
        return duration;
    }

    public String getMediaFileUrl() {
        waitForWrapper();
        if (mediaFileUrl == null && wrappedVASTXml != null) return wrappedVASTXml.getMediaFileUrl();
        return mediaFileUrl;
    }

    public List<Tracking> getTrackings() {
        waitForWrapper();
        List<Tracking> allTrackings = new ArrayList<Tracking>(this.trackings);
        if (wrappedVASTXml != null) allTrackings.addAll(wrappedVASTXml.getTrackings());
        return allTrackings;
    }
    
    /**
     * Filters by event code, e.g. EVENT_START (2) picks entries whose attribute was "start", own
     * entries before the wrapped chain's.
     */
    public List<String> getTrackingByType(int eventType) {
        waitForWrapper();
        Iterator<Tracking> iter = trackings.iterator();
        List<String> urls = new ArrayList<String>();
        while (iter.hasNext()) {
            Tracking tracking = iter.next();
            if (tracking.getEvent() == eventType) urls.add(tracking.getUrl());
        }
        if (wrappedVASTXml != null) urls.addAll(wrappedVASTXml.getTrackingByType(eventType));
        return urls;
    }

    public int getSkipOffset() {
        waitForWrapper();
        // Falls back when the offset is 0 (none read) or -1 (hh:mm:ss), so the wrapped document's
        // offset is used in those cases.
        if (skipOffset <= 0 && wrappedVASTXml != null)return wrappedVASTXml.getSkipOffset();
        return skipOffset;
    }

    public String getClickThroughUrl() {
        waitForWrapper();
        if (clickThroughUrl == null && wrappedVASTXml != null) return wrappedVASTXml.getClickThroughUrl();
        return clickThroughUrl;
    }
    
    public List<String> getClickTrackingUrl() {
        waitForWrapper();
        List<String> clickTrackingUrls = new ArrayList<String>();
        // Unlike getImpressionTrackerUrl, a missing value adds nothing here, so the list can be
        // empty.
        if (clickTracking != null) clickTrackingUrls.add(this.clickTracking);
        if (wrappedVASTXml != null) clickTrackingUrls.addAll(wrappedVASTXml.getClickTrackingUrl());
        return clickTrackingUrls;
    }

    public String getAdSize() {
        return this.adTitle;
    }

    public String getAdSystem() {
        return this.adSystem;
    }

    /**
     * Counts as ready only when the whole wrapper chain is: with no wrapped instance attached, one
     * that saw a Wrapper reports false, for example after an interrupted wait or with no listener;
     * the lock is held during the wait, so other isReady callers on this object wait too.
     */
    public synchronized boolean isReady() {

        waitForWrapper();
        if (wrappedVASTXml != null) return (ready && wrappedVASTXml.isReady());
        else return (ready && !hasWrapper);
    }

    // Blocks until the wrapped VAST document has been set and is ready
    private void waitForWrapper() {
        // Returns at once when no Wrapper was seen, or when no listener was told of it, since
        // only a listener fetches the wrapped document. Otherwise it polls every 750 ms until an
        // interrupt ends the wait.
        if (hasWrapper && listener != null) {
            // Rechecks wrappedVASTXml on each pass because it is set from elsewhere; the wrapped
            // instance's own isReady may in turn wait for its own wrapper.
            while ((hasWrapper && ((wrappedVASTXml == null) || (wrappedVASTXml != null && (!wrappedVASTXml.isReady()))))) {
                try {
                    Thread.sleep(750);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller can see it; the getter then
                    // proceeds with whatever wrapper is attached, possibly none.
                    Thread.currentThread().interrupt();
                    return;
                }
                Thread.yield();
            }
        }
    }

    public void setWrapper(VASTXmlParser wrapper) {
        this.wrappedVASTXml = wrapper;
    }

    public VASTXmlParser getWrappedVASTXml() {
        return wrappedVASTXml;
    }

    public boolean hasWrapper() {
        return hasWrapper;
    }

    public String getCampaignID() {
        return this.campaignId;
    }

    public String getCreativeID() {
        return this.creativeId;
    }

    public boolean isParsingFailed() {
        return (parsed ? false : true);
    }

}
