/*
 * Static helpers: a point-in-polygon test, a lookup for whether a frame has corner points, and the
 * status bar height.
 */
package io.fenvarix.sdk.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is Utility class to hold all utility functions for sdk. All are static functions
 */
public class UtilityMethods {

    public static boolean pnpoly(int nvert, float[] vertx, float[] verty, float testx, float testy){

        int i, j;
        boolean c = false;
        // j trails i and starts at the last vertex, so the closing edge is tested too. Each edge
        // that straddles testy and crosses a rightward ray from testx flips c, so an odd crossing
        // count means inside.
        for (i = 0, j = nvert-1; i < nvert; j = i++) {
            // The straddle test guarantees verty[j] differs from verty[i], so the division that
            // follows never divides by zero.
            if ( ((verty[i]>testy) != (verty[j]>testy)) &&
                    (testx < (vertx[j]-vertx[i]) * (testy-verty[i]) / (verty[j]-verty[i]) + vertx[i]) )
                c = !c;
        }

        return c;
    }

    public static boolean hasFrame(HashMap<Long,ArrayList<ArrayList<Double>>> cornerPoints, long frameNumber) {
        ArrayList<ArrayList<Double>> frame = cornerPoints.get(frameNumber);

        // Only a non-null list counts; a frame key mapped to null reports false, the same as a
        // missing key.
        if (frame != null)
            return true;
        else
            return false;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and the height then
        // stays 0.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
