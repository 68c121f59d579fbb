/*
 * Holds one ad's tracking URL lists, click URL and ad system, a few descriptive strings (action
 * type, size, campaign and creative ids), and three flags recording whether the impression,
 * creative-view and start trackers have been called. Every field is package-private, so classes in
 * this package can read or write it without the accessors. Each setter stores exactly what it is
 * given, with no validation.
 */
package io.fenvarix.sdk.models;

import java.util.ArrayList;

public class AdUnit {
    /**
     * Each list stays null until its setter runs; the setter keeps the reference passed in rather
     * than a copy, so later changes the caller makes to that list show through the getters.
     */
    ArrayList<String> impressionUrls;
    ArrayList<String> startTrackerUrls;
    ArrayList<String> creativeViewTrackerUrls;
    /**
     * clickUrl and adSystem have no default, so their getters return null until set.
     */
    String clickUrl;
    String adSystem;

    String actionType;
    String adSize;
    String campaignId;
    String creativeId;

    /**
     * The three flags start false and change only through their setters; nothing in this class
     * ties a flag to its URL list.
     */
    boolean adImpressionCalled = false;
    boolean adCreativeTrackerCalled = false;
    boolean startTrackerCalled = false;

    /**
     * Returns the start tracker list as stored; null until setStartTrackerUrls is called.
     */
    public ArrayList<String> getStartTrackerUrls() {
        return startTrackerUrls;
    }

    public void setStartTrackerUrls(ArrayList<String> startTrackerUrls) {
        this.startTrackerUrls = startTrackerUrls;
    }

    public String getAdSystem() {
        return adSystem;
    }

    public void setAdSystem(String adSystem) {
        this.adSystem = adSystem;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setImpressionUrls(ArrayList<String> impressionUrls) {
        this.impressionUrls = impressionUrls;
    }

    public void setCreativeViewTrackerUrls(ArrayList<String> creativeViewTrackerUrls) {
        this.creativeViewTrackerUrls = creativeViewTrackerUrls;
    }

    public void setAdImpressionCalled(boolean adImpressionCalled) {
        this.adImpressionCalled = adImpressionCalled;
    }

    public void setAdCreativeTrackerCalled(boolean adCreativeTrackerCalled) {
        this.adCreativeTrackerCalled = adCreativeTrackerCalled;
    }

    public void setStartTrackerCalled(boolean startTrackerCalled) {
        this.startTrackerCalled = startTrackerCalled;
    }

    public boolean isAdImpressionCalled() {
        return adImpressionCalled;
    }

    public boolean isAdCreativeTrackerCalled() {
        return adCreativeTrackerCalled;
    }

    public boolean isStartTrackerCalled() {
        return startTrackerCalled;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public ArrayList<String> getImpressionUrls() {
        return impressionUrls;
    }

    public ArrayList<String> getCreativeViewTrackerUrls() {
        return creativeViewTrackerUrls;
    }

    public String getAdSize() {
        return adSize;
    }

    public void setAdSize(String adSize) {
        this.adSize = adSize;
    }

    /**
     * The campaign accessors are spelled with "ID", unlike getCreativeId, while the field itself
     * is campaignId.
     */
    public String getCampaignID() {
        return campaignId;
    }

    public void setCampaignID(String id) {
        this.campaignId = id;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

}
