package com.talsato.shimmer.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.Window;

import com.talsato.shimmer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Values and helpers shared by every screen: server addresses, storage paths, the bitmaps handed
 * from one editing step to the next, and the blur and unzip helpers.
 */
public class CommonUtilities {

    /*
     * Ad unit and test device ids. The ad SDKs are stand-ins here (see README) and never fill.
     */
    public static String AM_BANNER_ON_HOME = "";
    public static String AM_INTERTITIAL = "";
    public static String AM_NATIVE_BIG_HOME = "";
    public static String AM_NATIVE_MEDIUM_HOME = "";
    public static String BG_Banner_KEY = "";
    public static String BG_Intertitial_KEY = "";
    public static String TestDeviceID = "";
    public static String TestDeviceFB = "";

    /**
     * The catalogue server: the system property "shimmer.server" when it is set, else port 8000
     * of this machine. Every other server address below is built from it.
     */
    public static String Server = System.getProperty("shimmer.server", "http://localhost:8000/");
    public static String SettingUrl = Server + "settings.json";
    public static String Stickers = Server + "Stickers/";
    public static String Overlay = Server + "Overlay/";
    public static String Shimmer = Server;
    public static String frames = "frames/";
    /**
     * Folder of the Shimmer templates, both on the server (after Shimmer + frames) and under
     * SDCardPath.
     */
    public static String CategoryName = "Shimmer/";

    /**
     * The app's folder under external storage; downloads are unpacked below it.
     */
    public static String SDCardPath = "/Shimmer/";

    /**
     * The picked photo (bitmap, Orizanal), the small copy the editors blur for their background
     * (BlurBitmap), and the composed image handed to the filters step (FinalBitmap).
     */
    public static Bitmap bitmap, Orizanal, BlurBitmap, FinalBitmap;
    public static int BlurProgress = 10;
    /**
     * Drawable shown unblurred behind the PIP photo when CropResultFragment.imageBackFlag is off.
     */
    public static int imageBlurResourse;

    private static boolean exists(String folder, String file) {
        return new File(Environment.getExternalStorageDirectory().toString() + SDCardPath + folder + "/" + file).exists();
    }

    /**
     * A PIP theme or background file: SDCardPath/dir/file.
     */
    public static boolean isFileFound(String dir, String file) {
        return exists(dir, file);
    }

    public static boolean isShimmerFileFound(String dir, String file) {
        return exists(CategoryName + dir, file);
    }

    public static boolean isStickersFileFound(String dir, String file) {
        return exists("Stickers/" + dir, file);
    }

    public static boolean isOverlayFileFound(String dir, String file) {
        return exists("Overlay/" + dir, file);
    }

    /**
     * Extracts every entry of zipFile below targetDirectory, keeping the folders inside the zip.
     */
    public static void unzip(File zipFile, String targetDirectory) throws IOException {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(targetDirectory, ze.getName());
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("Cannot create " + dir);
                }
                if (ze.isDirectory()) {
                    continue;
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    int count;
                    while ((count = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Returns a new bitmap, scaled by scale and box-blurred (a horizontal then a vertical pass)
     * with the given radius in pixels. A radius under 1 gives the scaled copy unblurred.
     */
    public static Bitmap fastblur(Bitmap sentBitmap, float scale, int radius) {
        int width = Math.max(1, Math.round(sentBitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(sentBitmap.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, width, height, false).copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boxBlur(pixels, width, height, 1, width, radius);
        boxBlur(pixels, height, width, width, 1, radius);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel with the radius pixels either side of it along its line, edges repeated.
     * Lines are length pixels long, step apart within a line and lineStep apart from each other.
     */
    private static void boxBlur(int[] pixels, int length, int lines, int step, int lineStep, int radius) {
        int[] line = new int[length];
        int window = 2 * radius + 1;
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[start + i * step];
            }
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int c = line[Math.min(length - 1, Math.max(0, k))];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                pixels[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                int out = line[Math.max(0, i - radius)];
                int in = line[Math.min(length - 1, i + radius + 1)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    /**
     * The Rate us dialog: submit counts the rating and opens this app's store page, or its web
     * page when no store app is there.
     */
    public static void ratingDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rating_dialog);
        dialog.findViewById(R.id.btncancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnsubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppPrefs appPrefs = new AppPrefs(activity);
                appPrefs.setisRatingDialog(appPrefs.getisRatingDialog() + 1);
                openStorePage(activity, activity.getPackageName(), -1);
            }
        });
        dialog.show();
    }

    /**
     * Opens packageName's page in the store app, or its web page when no store app is there. A
     * requestCode of -1 asks for no result.
     */
    public static void openStorePage(Activity activity, String packageName, int requestCode) {
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), requestCode);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)), requestCode);
        }
    }

    /**
     * Opens the store's list of this publisher's apps.
     */
    public static void moreApps(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Talsato")));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Talsato")));
        }
    }
}
