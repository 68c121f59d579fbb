/*
 * Describes another app as a list row. Its name is the editable title, thumbUrl is the image URL,
 * and type and position are fixed.
 */
package com.valtelin.geotez.data;

public class OtherApp implements BaseAdapterItem {
    /**
     * The constructor leaves id at its default of 0.
     */
    public int id;
    public String appName;
    public String packageName;
    public String thumbUrl;

    public OtherApp(String appName,String packageName, String thumbUrl){
        this.thumbUrl = thumbUrl;
        this.appName = appName;
        this.packageName = packageName;
    }
    @Override
    public String getTitle() {
        return appName;
    }

    @Override
    public void setTitle(String title) {
        this.appName = title;
    }

    @Override
    public String getBitmapUrl() {
        return thumbUrl;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public int getPosition() {
        return 0;
    }
}
