/*
 * Pairs an Ad list with a list of link lists, each link list being a list of strings. Only the
 * one-argument constructor creates its own empty ads list; otherwise addAdObject appends to the
 * list passed to the constructor or setAds, which therefore must not be null.
 */
package io.fenvarix.sdk.models;

import io.fenvarix.sdk.models.ads.Ad;

import java.util.ArrayList;

public class FenvarixObject{
    private ArrayList<Ad> ads; 
    private ArrayList<ArrayList<String>> links;
    
    public FenvarixObject(ArrayList<ArrayList<String>> links) {
        super();
        this.ads = new ArrayList<Ad>();
        this.links = links;
    }
    public FenvarixObject(ArrayList<Ad> ads, ArrayList<ArrayList<String>> links) {
	super();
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
