/* Stand-in for the whiteboard SDK's com.herewhite.sdk.domain.ImageInformation: where an inserted image sits. */
package com.herewhite.sdk.domain;

public class ImageInformation {
    private String uuid;
    private double centerX;
    private double centerY;
    private double width;
    private double height;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public double getCenterX() {
        return centerX;
    }

    public void setCenterX(double centerX) {
        this.centerX = centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    public void setCenterY(double centerY) {
        this.centerY = centerY;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }
}
