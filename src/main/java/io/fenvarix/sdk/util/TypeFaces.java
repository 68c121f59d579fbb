package io.fenvarix.sdk.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Class to hold all TypeFaces under single reference that is shared across application
 */

public class TypeFaces {

    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context c, String typeFace) {
        synchronized (cache) {
            if (!cache.containsKey(typeFace)) {
                Typeface t = Typeface.createFromAsset(c.getAssets(),String.format("fonts/%s.ttf", typeFace));
                cache.put(typeFace, t);
            }
            return cache.get(typeFace);
        }
    }
}
