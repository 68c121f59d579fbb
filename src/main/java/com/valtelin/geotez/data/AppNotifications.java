/*
 * Mutable holder for one push message's numeric id, text and type.
 */
package com.valtelin.geotez.data;

public class AppNotifications {
    public int remoteID = 0;
    public String title = null;
    public String type = "";
}
