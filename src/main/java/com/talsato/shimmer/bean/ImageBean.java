/*
 * Data holder pairing a category name and a pip name with an int value. The constructor sets all
 * three, and each can be changed through its setter.
 */
package com.talsato.shimmer.bean;

public class ImageBean {

    String CategoryName;
    String PipName;
    int imgName;

    public ImageBean(String categoryName, String pipName, int imgName) {
        this.CategoryName = categoryName;
        this.PipName = pipName;
        this.imgName = imgName;
    }

    /**
     * Returns the int held in imgName, which is a number and not a file name string.
     */
    public int getImgName() {
        return imgName;
    }

    public void setImgName(int imgName) {
        this.imgName = imgName;
    }

    public String getPipName() {
        return PipName;
    }

    public void setPipName(String pipName) {
        PipName = pipName;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }
}
