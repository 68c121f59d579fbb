/*
 * Keeps a list of Ad objects alongside a list of link lists. The one-argument constructor starts
 * with a fresh empty list; the two-argument constructor and setAds store the given reference, so
 * ads added with addAdObject also appear in the caller's list.
 */
package io.fenvarix.sdk.models;

import io.fenvarix.sdk.models.ads.Ad;

import java.util.ArrayList;

public class Ticker {
    private ArrayList<Ad> ads; 
    private ArrayList<ArrayList<String>> links;
	
	public Ticker(ArrayList<ArrayList<String>> links) {
		super();
                ads = new ArrayList<Ad>();
		this.links = links;
	}

	public Ticker(ArrayList<Ad> ads, ArrayList<ArrayList<String>> links) {
	    super();
	    this.ads = null;
	    this.ads = ads;
	    this.links = links;
	}

	public ArrayList<Ad> getAds() {
	    return ads;
	}
	public void addAdObject(Ad _ad) {
	    this.ads.add(_ad);
	}

	public void setAds(ArrayList<Ad> ads) {
	    this.ads = ads;
	}

	public ArrayList<ArrayList<String>> getLinks() {
            return links;
        }

        public void setLinks(ArrayList<ArrayList<String>> links) {
            this.links = links;
        }
 
}
