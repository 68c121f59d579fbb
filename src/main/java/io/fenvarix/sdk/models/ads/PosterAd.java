/*
 * An Ad that also carries an aspect ratio string. PostersParser reads the ratio from each poster
 * entry and always passes the size "small", because its input has no size field.
 */
package io.fenvarix.sdk.models.ads;

import java.util.ArrayList;

public class PosterAd extends Ad {

    private String aspectRatio;

    public PosterAd(String spotId, String type, long startFrame, long endFrame, String adServer, ArrayList<ArrayList<Double>> cornerPoints, String size, String aspectRatio) {
        super(spotId, type, startFrame, endFrame, adServer, cornerPoints, size);
        this.aspectRatio = aspectRatio;
    }

    public String getAspectRatio() {
        return this.aspectRatio;
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
