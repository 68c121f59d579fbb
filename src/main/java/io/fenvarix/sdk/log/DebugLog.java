/*
 * Gates android.util.Log behind the public static shouldLog flag: each of the four methods writes
 * at its own level only while the flag is true, and otherwise does nothing.
 */
package io.fenvarix.sdk.log;

import android.util.Log;

public class DebugLog {

    public static boolean shouldLog = false;
    private static String tagPrefix = "IDB";

    public static void d(String tag, String message) {
        if (shouldLog) {
            // Tags are concatenated, so tag "Player" is logged as "IDBPlayer".
            Log.d(tagPrefix + tag, message);
        }
    }

    public static void v(String tag, String message) {
        if (shouldLog) {
            Log.v(tagPrefix + tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (shouldLog) {
            Log.e(tagPrefix + tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (shouldLog) {
            Log.i(tagPrefix + tag, message);
        }
    }
}
