/*
 * Plain data holder for one promoted app. The constructor sets both ids, the package name, the
 * display name, the icon path and the full screen path. Category, Status and TTID are set only
 * through their setters and stay null until then. The list adapters read the package name, the
 * name and the icon path.
 */
package com.talsato.shimmer.bean;

public class AppDataBeans {

    String AMID;
    String DAID;
    String PackageName;
    String AppName;
    String IconPath;
    String FullScreenPath;
    String Category;
    String Status;
    String TTID;

    /**
     * Sets six of the nine fields; Category, Status and TTID remain null.
     */
    public AppDataBeans(String amid, String daid, String packagename, String appname, String iconpath, String fsPath) {
        this.AMID = amid;
        this.DAID = daid;
        this.PackageName = packagename;
        this.AppName = appname;
        this.IconPath = iconpath;
        this.FullScreenPath = fsPath;


    }

    public String getAMID() {
        return AMID;
    }

    public void setAMID(String AMID) {
        this.AMID = AMID;
    }

    public String getDAID() {
        return DAID;
    }

    public void setDAID(String DAID) {
        this.DAID = DAID;
    }

    /**
     * The adapters pass this to CommonUtilities.openStorePage when the install button or the icon
     * is tapped.
     */
    public String getPackageName() {
        return PackageName;
    }

    public void setPackageName(String packageName) {
        PackageName = packageName;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    /**
     * The adapters give this string straight to Picasso's load as the icon source.
     */
    public String getIconPath() {
        return IconPath;
    }

    public void setIconPath(String iconPath) {
        IconPath = iconPath;
    }

    public String getFullScreenPath() {
        return FullScreenPath;
    }

    public void setFullScreenPath(String fullScreenPath) {
        FullScreenPath = fullScreenPath;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getTTID() {
        return TTID;
    }

    public void setTTID(String TTID) {
        this.TTID = TTID;
    }
}
