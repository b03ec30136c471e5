/*
 * Data holder for a directory name, a zip name and a small preview value, all set by the
 * constructor. ZipName and Smallpreview are declared below the constructor, which Java allows for
 * fields.
 */
package com.talsato.shimmer.bean;

public class ShimmerBean {


    String DirName;

    public ShimmerBean(String dirName, String zipName, String smallpreview) {
        this.DirName = dirName;
        this.ZipName = zipName;
        this.Smallpreview = smallpreview;
    }

    String ZipName;
    String Smallpreview;

    public String getDirName() {

        return DirName;
    }

    public void setDirName(String dirName) {

        this.DirName = dirName;
    }

    public String getZipName() {
        return ZipName;
    }

    public void setZipName(String zipName) {
        this.ZipName = zipName;
    }

    public String getSmallpreview() {
        return Smallpreview;
    }

    public void setSmallpreview(String smallpreview) {
        this.Smallpreview = smallpreview;
    }
}
