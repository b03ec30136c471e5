/*
 * Data holder for one overlay category: its name, a favicon value and an images value.
 * OverlayCategoryAdapter reads only the name and builds the favicon location from it.
 */
package com.talsato.shimmer.bean;

public class OverlayBeans {


    String Overlay;
    String Favicon;
    String Images;

    public OverlayBeans(String overlay, String favicon, String images) {
        this.Overlay = overlay;
        this.Favicon = favicon;
        this.Images = images;
    }
    /**
     * Two-value form that leaves Favicon null.
     */
    public OverlayBeans(String overlay, String images) {
        this.Overlay = overlay;
        this.Images = images;
    }

    public String getOverlay() {
        return Overlay;
    }

    public void setOverlay(String overlay) {
        Overlay = overlay;
    }

    public String getFavicon() {
        return Favicon;
    }

    public void setFavicon(String favicon) {
        Favicon = favicon;
    }

    public String getImages() {
        return Images;
    }

    public void setImages(String images) {
        Images = images;
    }
}
