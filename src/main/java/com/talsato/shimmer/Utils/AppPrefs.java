package com.talsato.shimmer.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and choices, kept in SharedPreferences.
 */
public class AppPrefs {

    private final SharedPreferences prefs;

    public AppPrefs(Context context) {
        prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Base URL of the catalogue server, ending with a slash; themes and backgrounds are read below
     * it. Defaults to CommonUtilities.Server.
     */
    public String getDownloadURL() {
        return prefs.getString("DownloadURL", CommonUtilities.Server);
    }

    /**
     * Name of the catalogue file under getDownloadURL().
     */
    public String getFileName() {
        return prefs.getString("FileName", "catalogue.json");
    }

    public String getLastAMID() {
        return prefs.getString("LastAMID", "");
    }

    public void setLastAMID(String lastAMID) {
        prefs.edit().putString("LastAMID", lastAMID).apply();
    }

    /**
     * Folder name of the theme or template chosen last.
     */
    public String getPipName() {
        return prefs.getString("PipName", "");
    }

    public void setPipName(String pipName) {
        prefs.edit().putString("PipName", pipName).apply();
    }

    /**
     * "frame.jpg" or "frame.png": the frame file of the chosen Shimmer template.
     */
    public String getFrameName() {
        return prefs.getString("FrameName", "");
    }

    public void setFrameName(String frameName) {
        prefs.edit().putString("FrameName", frameName).apply();
    }

    /**
     * How many times the user has submitted a rating.
     */
    public int getisRatingDialog() {
        return prefs.getInt("isRatingDialog", 0);
    }

    public void setisRatingDialog(int count) {
        prefs.edit().putInt("isRatingDialog", count).apply();
    }
}
