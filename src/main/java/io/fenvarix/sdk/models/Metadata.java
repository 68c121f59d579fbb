/*
 * Bundles the objects, posters and tickers containers with a frame count and three maps from
 * String to Integer named after those containers. The constructor takes every value at once and
 * keeps the references as given; setters replace them one at a time, and nothing here checks that
 * a map agrees with its container.
 */
package io.fenvarix.sdk.models;

import java.util.Map;

public class Metadata {

    private FenvarixObject objects;
    private Poster posters;
    private Ticker tickers;
    /**
     * frameCount is stored as passed, with no range check, so zero or negative values are kept.
     */
    private int frameCount;

    /**
     * These maps are package-private, so classes in this package can read or replace them without
     * the accessors.
     */
    Map<String, Integer> objectsMap;
    Map<String, Integer> postersMap;
    Map<String, Integer> tickersMap;

    public Metadata(FenvarixObject objects, Poster posters, Ticker tickers, int frameCount,
	    Map<String, Integer> objectsMap, Map<String, Integer> postersMap, Map<String, Integer> tickersMap) {
	super();
	this.objects = objects;
	this.posters = posters;
	this.tickers = tickers;
	this.frameCount = frameCount;
	this.objectsMap = objectsMap;
	this.postersMap = postersMap;
	this.tickersMap = tickersMap;
    }

    public FenvarixObject getObjects() {
	return objects;
    }

    public void setObjects(FenvarixObject objects) {
	this.objects = objects;
    }

    public Poster getPosters() {
	return posters;
    }

    public void setPosters(Poster posters) {
	this.posters = posters;
    }

    public Ticker getTickers() {
	return tickers;
    }

    public void setTickers(Ticker tickers) {
	this.tickers = tickers;
    }

    public int getFrameCount() {
	return frameCount;
    }

    public void setFrameCount(int frameCount) {
	this.frameCount = frameCount;
    }

    public Map<String, Integer> getObjectsMap() {
	return objectsMap;
    }

    public void setObjectsMap(Map<String, Integer> objectsMap) {
	this.objectsMap = objectsMap;
    }

    public Map<String, Integer> getPostersMap() {
	return postersMap;
    }

    public void setPostersMap(Map<String, Integer> postersMap) {
	this.postersMap = postersMap;
    }

    public Map<String, Integer> getTickersMap() {
	return tickersMap;
    }

    public void setTickersMap(Map<String, Integer> tickersMap) {
	this.tickersMap = tickersMap;
    }
}
