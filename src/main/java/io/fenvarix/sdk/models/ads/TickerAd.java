/*
 * An Ad for a ticker overlay that adds background and text colours, a font, an aspect ratio and a
 * text string for Twitter. TickersParser fills font, aspectRatio and twitterText with empty
 * strings when the JSON lacks them.
 */
package io.fenvarix.sdk.models.ads;

import java.util.ArrayList;

public class TickerAd extends Ad {

    private String backgroundColor, textColor, font, aspectRatio, twitterText;

    public TickerAd(String spotId, long startFrame, long endFrame, String adServer, ArrayList<ArrayList<Double>> cornerPoints,
                    String backgroundColor, String textColor, String font, String aspectRatio, String twitterText) {
        // Tickers take no type or size arguments. The type is fixed to "static" and the size to an
        // empty string, so getType and getSize return these values unless a setter changes them.
        super(spotId, "static", startFrame, endFrame, adServer, cornerPoints, "");
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.font = font;
        this.aspectRatio = aspectRatio;
        this.twitterText = twitterText;
    }

    public String getTwitterText() {
        return twitterText;
    }

    public void setTwitterText(String twitterText) {
        this.twitterText = twitterText;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

}
