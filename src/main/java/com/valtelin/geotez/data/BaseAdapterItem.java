/*
 * Row contract for list adapters; Drawer matches items by title and position.
 */
package com.valtelin.geotez.data;

public interface BaseAdapterItem {
    String getTitle();
    void setTitle(String title);
    String getBitmapUrl();
    int getType();
    int getPosition();
}
