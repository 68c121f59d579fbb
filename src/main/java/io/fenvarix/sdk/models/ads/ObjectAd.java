/*
 * An Ad with no fields of its own; ObjectsParser builds one for each entry of its JSON array.
 */
package io.fenvarix.sdk.models.ads;

import java.util.ArrayList;

public class ObjectAd extends Ad {
    public ObjectAd(String spotId, String type, long startFrame, long endFrame, String adServer, ArrayList<ArrayList<Double>> cornerPoints, String size) {
        super(spotId, type, startFrame, endFrame, adServer, cornerPoints, size);
    }
}
