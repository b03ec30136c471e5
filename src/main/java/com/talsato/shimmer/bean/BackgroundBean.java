package com.talsato.shimmer.bean;

/**
 * One background image: its category (Backgrounds, Textures, Patterns or Gradiants), which is also
 * its folder, and its file name.
 */
public class BackgroundBean {

    String CategoryName;
    String ImageName;

    public BackgroundBean(String categoryName, String imageName) {
        this.CategoryName = categoryName;
        this.ImageName = imageName;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public String getImageName() {
        return ImageName;
    }
}
