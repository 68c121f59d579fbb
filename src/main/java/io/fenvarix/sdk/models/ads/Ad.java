/*
 * Holds one ad placement: a spot id, type and size string, the ad server to ask, a start and end
 * frame, and a list of corner points, each a list of two doubles. The parsers build one per JSON
 * entry. Every field except spotId has a setter, so callers may change them after parsing.
 */
package io.fenvarix.sdk.models.ads;

import java.util.ArrayList;

public class Ad {

    private String spotId, type, size;
    private String adServer;
    private long startFrame;
    private long endFrame;
    /**
     * Stored by reference, not copied, so changes made to the caller's list or through
     * getCornerPoints are seen here.
     */
    private ArrayList<ArrayList<Double>> cornerPoints;

    /**
     * size comes last in the argument list, after cornerPoints, and the subclass constructors pass
     * it through in that order.
     */
    public Ad(String spotId, String type, long startFrame, long endFrame, String adServer, ArrayList<ArrayList<Double>> cornerPoints, String size) {
        this.spotId = spotId;
        this.type = type;
        this.size = size;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.adServer = adServer;
        this.cornerPoints = cornerPoints;
    }

    //Getters and setters
    public String getAdServer() {
        return this.adServer;
    }

    public void setAdServer(String adServer) {
        this.adServer = adServer;
    }

    public String getSpotId() {
        return spotId;
    }

    public long getStartFrame() {

        return startFrame;
    }

    public void setStartFrame(long startFrame) {
        this.startFrame = startFrame;
    }

    public long getEndFrame() {
        return endFrame;
    }

    public void setEndFrame(long endFrame) {
        this.endFrame = endFrame;
    }

    public ArrayList<ArrayList<Double>> getCornerPoints() {
        return cornerPoints;
    }

    public void setCornerPoints(ArrayList<ArrayList<Double>> cornerPoints) {
        this.cornerPoints = cornerPoints;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

}
