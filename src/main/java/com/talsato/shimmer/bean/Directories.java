/*
 * Data holder for a directory entry, made of a category name, a directory name and a small preview
 * value. The constructor sets all three fields, and each has a getter and setter.
 */
package com.talsato.shimmer.bean;

public class Directories {

    String CategoryName;
    String DirName;
    String Smallpreview;

    public Directories(String categoryName, String DirName, String smallpreview) {
        this.CategoryName = categoryName;
        this.DirName = DirName;
        this.Smallpreview = smallpreview;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public String getDirName() {
        return DirName;
    }

    public void setDirName(String DirName) {
        this.DirName = DirName;
    }

    public String getSmallpreview() {
        return Smallpreview;
    }

    public void setSmallpreview(String smallpreview) {
        Smallpreview = smallpreview;
    }
}
