/*
 * Shows a three-column grid of themes for the category passed in the "Title" argument and
 * downloads missing ones one at a time. A cell shows a local preview when the theme's s_frame.png
 * and s_mask.png exist, and otherwise a remote one loaded with Picasso. Tapping a downloaded theme
 * stores its name and opens the gallery picker through MainActivity. Tapping a missing one queues
 * its position in stack; Download runs the head of the queue through DownloadManager, and the
 * completion receiver unzips it, drops it from the queue and starts the next. An interstitial ad
 * is requested when the view is created and shown once loaded.
 */
package com.talsato.shimmer.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdView;
import com.talsato.shimmer.R;
import com.talsato.shimmer.Utils.AppPrefs;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.activities.MainActivity;
import com.talsato.shimmer.adapter.DatabaseAdapter;
import com.talsato.shimmer.bean.Directories;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PipFragment extends Fragment implements InterstitialAdListener {

    /**
     * Root of external storage; the receiver builds the zip path from it.
     */
    private static String path = Environment.getExternalStorageDirectory().toString();
    private InterstitialAd interstitialAd;
    /**
     * Static, so it holds the category of the most recently created instance.
     */
    private static String name;
    ArrayList<Directories> arrayList;
    GridLayoutManager gridLayoutManager;
    RecyclerView mainPip;
    DatabaseAdapter databaseAdapter;
    /**
     * Written by Download and read by the receiver, so they describe the download in progress;
     * this pipname keeps its .zip ending, unlike the local copies in onBindViewHolder.
     */
    String CategoryName, pipname;
    AppPrefs appPrefs;
    RelativeLayout adViewContainer;
    AdView adView;
    LinearLayout LL_Done;
    public GridAdapter gridAdapter;
    DownloadManager downloadManager;
    DownloadManager.Request request;
    /**
     * Holds the id returned by enqueue; the receiver queries only this id.
     */
    long downloadvalue;

    /**
     * Positions waiting for download, in tap order; index 0 is the one currently downloading.
     */
    ArrayList<Integer> stack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pip_fragment_pip, container, false);

        // Registers the test device before the interstitial request below.
        AdSettings.addTestDevice(CommonUtilities.TestDeviceFB);
        loadInterstitialAd();

        mainPip = (RecyclerView) rootView.findViewById(R.id.mainPip);
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);

        mainPip.setLayoutManager(gridLayoutManager);

        arrayList = new ArrayList<>();
        appPrefs = new AppPrefs(getActivity());

        databaseAdapter = new DatabaseAdapter(getActivity());
        // The category comes from the "Title" argument, so the fragment must be created with
        // arguments that hold that key.
        name = getArguments().getString("Title");
        Log.e("Title", name);
        arrayList.addAll(databaseAdapter.getAllDataByCategory(name));

        gridAdapter = new GridAdapter(getActivity(), arrayList);
        mainPip.setAdapter(gridAdapter);

        stack = new ArrayList<>();

        return rootView;
    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getActivity(), CommonUtilities.BG_Intertitial_KEY);
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The ad is shown as soon as it loads, over this screen; the other callbacks, errors
        // included, do nothing.
        interstitialAd.show();
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {

        int w;

        private Context mContext;
        private ArrayList<Directories> arrayList;

        int height, width;
        Display display;
        private Activity activity;

        public GridAdapter(Context context, ArrayList<Directories> arrayList_inner) {
            this.mContext = context;
            this.arrayList = arrayList_inner;
            activity = (Activity) context;
            display = activity.getWindowManager().getDefaultDisplay();
            height = display.getHeight();
            width = display.getWidth();
            // 28 percent of the display width, e.g. 1080 px gives 1080*28/100 = 302.
            w = width * 28 / 100;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView;
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pip_home_sub_adapter_layout, parent, false);
            mContext = parent.getContext();
            return new ViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            try {
                // Spaces become %20 for the URL, e.g. "Summer Love" gives "Summer%20Love"; below,
                // the name without ".zip" is the local folder checked, e.g. "abc.zip" gives "abc".
                String NewCategoryName = arrayList.get(position).getCategoryName().trim().replaceAll(" ", "%20");
                String pipname = arrayList.get(position).getDirName();
                pipname = pipname.trim().replace(".zip", "");
                // Visibility is reset on every bind because rows are reused; the icon hides only
                // when both files are found.
                holder.download_icon.setVisibility(View.VISIBLE);
                if (CommonUtilities.isFileFound(pipname, "s_frame.png") && CommonUtilities.isFileFound(pipname, "s_mask.png")) {
                    holder.download_icon.setVisibility(View.GONE);
                    String path = Environment.getExternalStorageDirectory().toString();
                    File file = new File(path + CommonUtilities.SDCardPath + pipname + "/s_smallpreview.jpg");
                    Uri bmpUriFrame = Uri.fromFile(file);
                    holder.imageView.setImageURI(bmpUriFrame);
                } else {
                    // Remote preview URL: download base + "Themes/" + encoded category + "/" +
                    // small preview name.
                    Picasso.with(mContext).load(appPrefs.getDownloadURL() + "Themes/" + NewCategoryName + "/" + arrayList.get(position).getSmallpreview()).into(holder.imageView);
                }
                // The progress overlay shows for every queued position, not only the running one.
                if (stack.contains(position)) {
                    holder.LL_Progress.setVisibility(View.VISIBLE);
                } else {
                    holder.LL_Progress.setVisibility(View.GONE);
                }
                // The position is stored as a string tag and parsed back on click to find the row.
                holder.imageView.setTag("" + position);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            int pos = Integer.parseInt(v.getTag().toString());

                            String pipname = arrayList.get(pos).getDirName();
                            pipname = pipname.trim().replace(".zip", "");
                            // Files are checked again on click, since the theme may have finished
                            // downloading after the bind.
                            if (CommonUtilities.isFileFound(pipname, "s_frame.png") && CommonUtilities.isFileFound(pipname, "s_mask.png")) {

                                // For a downloaded theme, sets Cat 3 and counter 4 before
                                // pickFromGallery, then records the theme name in AppPrefs.
                                MainActivity.counter = 4;
                                MainActivity.Cat = 3;
                                MainActivity.pickFromGallery();
                                appPrefs.setPipName(pipname);

                            } else {
                                // A position joins the queue only once, so repeat taps on a
                                // loading cell add nothing.
                                if (!stack.contains(pos))
                                    stack.add(pos);
                                // Only a tap made while no download runs starts one; later taps
                                // just queue, and the receiver starts them in turn.
                                if (!currentDownloadingFlag) {
                                    currentDownloadingFlag = true;
                                    Download(pos);
                                }
                                // Shows progress on this holder right away instead of waiting for
                                // a rebind.
                                holder.LL_Progress.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Using the position as view type gives each position its own type, so a holder is
            // reused only for the same position.
            return position;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            protected ImageView imageView;
            protected ImageView download_icon;
            FrameLayout LL_Progress;

            public ViewHolder(View view) {
                super(view);
                this.imageView = (ImageView) itemView.findViewById(R.id.ThemePreviewImage);
                this.download_icon = (ImageView) itemView.findViewById(R.id.download_icon);
                LL_Progress = (FrameLayout) itemView.findViewById(R.id.LL_Progress);
            }

        }

        /**
         * True while a download runs; the receiver clears it when the queue empties.
         */
        boolean currentDownloadingFlag = false;

        /*Download Code Start*/
        private void Download(int position) {

            // Creates temp/ under the app folder to receive the zip.
            File direct = new File(Environment.getExternalStorageDirectory()
                    + CommonUtilities.SDCardPath + "temp/");

            if (!direct.exists()) {
                direct.mkdirs();
            }

            downloadManager = (DownloadManager) MainActivity.activity.getSystemService(Context.DOWNLOAD_SERVICE);

            // Same space encoding as the preview URL; pipname keeps .zip, so both URL and file
            // name point at the archive.
            CategoryName = arrayList.get(position).getCategoryName().trim().replaceAll(" ", "%20");
            pipname = arrayList.get(position).getDirName();
            pipname = pipname.trim();

            Uri downloadUri = Uri.parse(appPrefs.getDownloadURL() + "Themes/" + CategoryName + "/" + pipname);
            request = new DownloadManager.Request(downloadUri);
            // Wi-Fi or mobile, never roaming; the zip is saved as temp/<pipname> on external
            // storage.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle("Themes Downloading")
                    .setDescription("Themes Downloading, Please Wait ...")
                    .setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + "temp/", pipname)));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadvalue = downloadManager.enqueue(request);
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // Registered once per download; the receiver unregisters itself when that download
            // succeeds or fails, keeping registrations and downloads paired.
            MainActivity.activity.registerReceiver(downloadReceiver, intentFilter);
        }

        private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Filters by the stored id so that any completion broadcast reads the status of
                // this download only.
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(downloadvalue);
                Cursor cursor = downloadManager.query(q);
                // If no row matches, only the cursor is closed, and the receiver stays registered.
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor
                            .getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        try {
                            request.setDescription("Please Wait ...");
                            File file1 = new File(path + CommonUtilities.SDCardPath + "temp/" + pipname);
                            // Extracts the archive into the app folder on external storage, then
                            // deletes the zip from temp/.
                            CommonUtilities.unzip(file1, path + CommonUtilities.SDCardPath);
                            if (file1.delete()) {
                                request.setDescription("Download Complete");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        request.setDescription("Download failed");
                    }
                    // A finished or failed download leaves the queue, so the next one can start.
                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                        context.unregisterReceiver(this);
                        try {
                            // Index 0 is the position just finished: the first Download starts
                            // from a single-entry queue, and each later one starts from the head.
                            // Removing it exposes the next position.
                            stack.remove(0);
                            if (stack.size() != 0)
                                Download(stack.get(0));
                            else
                                currentDownloadingFlag = false;
                        } catch (Exception e) {
                        } finally {
                            // Runs even if the queue update throws, so every row rebinds and
                            // re-checks its files and its place in the queue.
                            gridAdapter.notifyDataSetChanged();
                        }
                    }
                }
                cursor.close();
            }
        };
    /*Download Code End*/

    }
}
