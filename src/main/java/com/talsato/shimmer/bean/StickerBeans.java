/*
 * Data holder pairing a sticker name with an images value, both set by the constructor and each
 * changeable through its setter.
 */
package com.talsato.shimmer.bean;

public class StickerBeans {


    String Sticker;
    String Images;

    public StickerBeans(String sticker, String images) {
        this.Sticker = sticker;
        this.Images = images;
    }

    public String getSticker() {
        return Sticker;
    }

    public void setSticker(String sticker) {
        Sticker = sticker;
    }

    public String getImages() {
        return Images;
    }

    public void setImages(String images) {
        Images = images;
    }
}
