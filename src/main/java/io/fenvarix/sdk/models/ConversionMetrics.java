/*
 * Holds a scale ratio, the current orientation's width and height as ints, and a surface view's
 * width and height as doubles. Every field starts at zero and is only read or replaced through its
 * accessors; nothing here derives one value from another or checks them.
 */
package io.fenvarix.sdk.models;

public class ConversionMetrics {
    /**
     * A ratio left at its default of zero turns any size multiplied by it into zero.
     */
    private double scaleRatio;
    private int currentOrientationWidthValue;
    private int currentOrientationHeightValue;
    
    private double surfaceViewWidth;
    private double surfaceViewHeight;
    
    public double getScaleRatio() {
	return scaleRatio;
    }
    public void setScaleRatio(double scaleRatio) {
	this.scaleRatio = scaleRatio;
    }
    public int getCurrentOrientationWidthValue() {
	return currentOrientationWidthValue;
    }
    public void setCurrentOrientationWidthValue(int currentOrientationWidthValue) {
	this.currentOrientationWidthValue = currentOrientationWidthValue;
    }
    public int getCurrentOrientationHeightValue() {
	return currentOrientationHeightValue;
    }
    public void setCurrentOrientationHeightValue(int currentOrientationHeightValue) {
	this.currentOrientationHeightValue = currentOrientationHeightValue;
    }
    
    
    public double getSurfaceViewHeight() {
        return surfaceViewHeight;
    }
    public void setSurfaceViewHeight(double surfaceViewHeight) {
        this.surfaceViewHeight = surfaceViewHeight;
    }
    public double getSurfaceViewWidth() {
        return surfaceViewWidth;
    }
    public void setSurfaceViewWidth(double surfaceViewWidth) {
        this.surfaceViewWidth = surfaceViewWidth;
    }

    
}
