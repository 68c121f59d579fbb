/*
 * Loads fonts from the assets path fonts/<name>.ttf and caches each Typeface by name in a static
 * table, so each file is read once per process. Lookups and loads are serialized on the cache.
 */
package io.fenvarix.sdk.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Class to hold all TypeFaces under single reference that is shared across application
 */

public class TypeFaces {

    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context context, String fontName) {
        synchronized (cache) {
            if (!cache.containsKey(fontName)) {
                cache.put(fontName, Typeface.createFromAsset(context.getAssets(),String.format("fonts/%s.ttf", fontName)));
            }
            return cache.get(fontName);
        }
    }
}
