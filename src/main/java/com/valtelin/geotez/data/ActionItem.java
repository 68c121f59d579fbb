/*
 * Holds the data for one drawer row, which MenuListAdapter reads through the BaseAdapterItem
 * interface. The fields are public, so other code can also change them directly.
 */
package com.valtelin.geotez.data;

/**
 * One drawer entry: its title, a tag naming the screen, and its drawer position.
 */
public class ActionItem implements BaseAdapterItem {
    public String title;
    public String tag;
    public int position;

    public ActionItem(String title, String tag, int position) {
        this.title = title;
        this.tag = tag;
        this.position = position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getBitmapUrl() {
        // Drawer entries have no picture.
        return null;
    }

    @Override
    public int getType() {
        // Always 0 for every drawer entry, because the getter returns a constant rather than a
        // stored field.
        return 0;
    }

    @Override
    public int getPosition() {
        return position;
    }
}
