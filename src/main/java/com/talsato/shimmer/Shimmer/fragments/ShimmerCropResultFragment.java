/*
 * Composes the cropped photo inside a downloadable frame and mask over a blurred backdrop, and
 * passes the square result on to the filters screen. onCreateView loads the ads, then FindControls
 * wires the views, fills the horizontal frame strip from the database through BindData and applies
 * the saved frame with doMasking. Tapping a tile re-masks at once when that frame's files are
 * already on storage; otherwise the tile's position joins the stack queue, and Download and
 * downloadReceiver fetch and unzip one archive at a time. The static views, mContext and progress
 * are shared with the static helpers, so FindControls must have run before showProgress,
 * dismissProgress or blurImage are called.
 */
package com.talsato.shimmer.Shimmer.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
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
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.talsato.shimmer.MaskableFrameLayout.MaskableFrameLayout;
import com.talsato.shimmer.R;
import com.talsato.shimmer.Shimmer.activities.ShimmerMainActivity;
import com.talsato.shimmer.Utils.AppPrefs;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.activities.MainActivity;
import com.talsato.shimmer.adapter.DatabaseAdapter;
import com.talsato.shimmer.bean.ShimmerBean;
import com.talsato.shimmer.multiTouchLib.MultiTouchListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as its own interstitial listener and as the click listener for the Done button.
 */
public class ShimmerCropResultFragment extends Fragment implements InterstitialAdListener, View.OnClickListener {

    /**
     * Built in BindData; downloadReceiver calls notifyDataSetChanged on it after each finished
     * download.
     */
    public ShimmerAdapter gridAdapter;
    /**
     * Created empty in FindControls and filled in BindData; the adapter gets this same list
     * object, so both see the same rows.
     */
    ArrayList<ShimmerBean> arrayList;

    /**
     * Static so that the static blurImage can reach these views; they are assigned in
     * FindControls.
     */
    private static ImageView mainImageView, imgPngFrame, imgJpgFrame, imgBlurView;

    private static MaskableFrameLayout imgMaskableFrameLayout;

    /**
     * Assigned in FindControls from getActivity(); showProgress builds its dialog on it and
     * doMasking uses its resources for the mask drawable.
     */
    private static Context mContext;
    private static ProgressDialog progress;
    /**
     * External storage root; joined with SDCardPath, CategoryName and a frame folder name to build
     * every local frame path.
     */
    private static String path = Environment.getExternalStorageDirectory().toString();
    AppPrefs appPrefs;
    DatabaseAdapter databaseAdapter;
    private RecyclerView recyclerView;
    RelativeLayout RL_BannerAd;
    /**
     * Used as both the width and the height of FL_ImageFinal, which makes the composed image
     * square.
     */
    int DisplayWidth;

    private static RelativeLayout FL_ImageFinal;
    LinearLayout LL_Done;


    private InterstitialAd interstitialAd;
    AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.shimmer_fragment_crop_result, container, false);

        AdSettings.addTestDevice(CommonUtilities.TestDeviceFB);

        // The interstitial is shown as soon as it loads, from onAdLoaded.
        loadInterstitialAd();

        FindControls(rootView);

        // onBindViewHolder and the click handlers read stack, so it has to exist before the strip
        // binds its first rows.
        stack = new ArrayList<>();

        // The banner container must be looked up before displayFBBanner, because both banner
        // callbacks add their view into it.
        RL_BannerAd = (RelativeLayout) rootView.findViewById(R.id.adViewContainer);
        displayFBBanner();

        return rootView;
    }

    private void FindControls(View rootView) {
        // Any exception here skips all the setup steps that follow, including the first doMasking
        // call.
        try {
            mainImageView = (ImageView) rootView.findViewById(R.id.imgCroppdImage);
            imgPngFrame = (ImageView) rootView.findViewById(R.id.imgPngFrame);
            imgJpgFrame = (ImageView) rootView.findViewById(R.id.imgJpgFrame);
            imgBlurView = (ImageView) rootView.findViewById(R.id.imgBlurView);
            imgMaskableFrameLayout = (MaskableFrameLayout) rootView.findViewById(R.id.imgMaskableFrameLayout);

            FL_ImageFinal = (RelativeLayout) rootView.findViewById(R.id.FL_ImageFinal);
            // The drawing cache is turned on here so that onClick can read the rendered
            // composition through getDrawingCache.
            FL_ImageFinal.setDrawingCacheEnabled(true);
            FL_ImageFinal.buildDrawingCache();

            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

            LL_Done = (LinearLayout) rootView.findViewById(R.id.LL_Done);
            LL_Done.setVisibility(View.VISIBLE);
            LL_Done.setOnClickListener(this);

            TextView txtHeaderName = (TextView) rootView.findViewById(R.id.txtHeaderName);
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/harington.TTF");

            txtHeaderName.setTypeface(tf);

            arrayList = new ArrayList<>();
            appPrefs = new AppPrefs(getActivity());
            databaseAdapter = new DatabaseAdapter(getActivity());

            // BindData needs recyclerView, arrayList and databaseAdapter, which are all set above.
            BindData();

            mContext = getActivity();

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayWidth = display.getWidth();

            // Restores the frame that was chosen last, using the name kept in AppPrefs.
            doMasking(appPrefs.getPipName());

            mainImageView.setOnTouchListener(new MultiTouchListener());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays the tiles out as a horizontal strip, loads every shimmer row from the database into
     * arrayList and attaches a ShimmerAdapter over that list.
     */
    private void BindData() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        arrayList.addAll(databaseAdapter.getAllShimmerData());

        gridAdapter = new ShimmerAdapter(getActivity(), arrayList);

        recyclerView.setAdapter(gridAdapter);
    }

    /**
     * Sets the blurred copy of CommonUtilities.BlurBitmap as the backdrop, so that bitmap has to
     * be set before doMasking runs.
     */
    private static void blurImage() {
        imgBlurView.setDrawingCacheEnabled(true);
        imgBlurView.setImageBitmap(CommonUtilities.fastblur(CommonUtilities.BlurBitmap, 1, 10));
    }

    /**
     * Sizes the composition square, refreshes the blur, loads the frame, the mask and the photo
     * for the folder PipName, then closes the progress dialog. The frame type comes from the saved
     * frame name and not from the arguments, so callers save it first. For example, PipName "Rose"
     * with frame name "frame.jpg" reads <root><SDCardPath><CategoryName>Rose/frame.jpg and
     * Rose/mask.png.
     */
    private void doMasking(String PipName) throws IOException {
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_8888 keeps an alpha channel, so transparency in the png frame and in the mask
            // survives decoding.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayWidth, DisplayWidth);
            FL_ImageFinal.setLayoutParams(layoutParams);

            blurImage();

            // Any saved name containing "frame.jpg" selects the jpg view; every other name falls
            // through to frame.png. Only one of the two frame views is left visible.
            if (appPrefs.getFrameName().contains("frame.jpg")) {
                Bitmap bmpFrameImage = BitmapFactory.decodeFile(path + CommonUtilities.SDCardPath + CommonUtilities.CategoryName + PipName + "/frame.jpg", options);
                imgJpgFrame.setImageBitmap(bmpFrameImage);
                imgPngFrame.setVisibility(View.GONE);
                imgJpgFrame.setVisibility(View.VISIBLE);
            } else {
                Bitmap bmpFrameImage = BitmapFactory.decodeFile(path + CommonUtilities.SDCardPath + CommonUtilities.CategoryName + PipName + "/frame.png", options);
                imgPngFrame.setImageBitmap(bmpFrameImage);
                imgPngFrame.setVisibility(View.VISIBLE);
                imgJpgFrame.setVisibility(View.GONE);
            }
            // Both frame types share one mask.png, which MaskableFrameLayout uses to clip the
            // photo.
            Bitmap bmp = BitmapFactory.decodeFile(path + CommonUtilities.SDCardPath + CommonUtilities.CategoryName + PipName + "/mask.png", options);
            Drawable drawable = new BitmapDrawable(mContext.getResources(), bmp);
            imgMaskableFrameLayout.setMask(drawable);
            // Shows the shared CommonUtilities.Orizanal bitmap as the photo under the mask.
            mainImageView.setImageBitmap(CommonUtilities.Orizanal);
            // Closes the dialog that a tile tap opens before it calls doMasking.
            dismissProgress();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Opens a new dialog each time and keeps it in the static progress field. The user can't
     * cancel it by the back key or by touching outside it.
     */
    public static void showProgress() {
        progress = new ProgressDialog(mContext);
        progress.setMessage("Please Wait ...");
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.show();
    }

    /**
     * Dismisses the dialog 1000 ms after the call, and only if it is showing at the time of the
     * call. Exceptions from both the check and the delayed dismiss are swallowed.
     */
    public static void dismissProgress() {
        try {
            if (progress.isShowing()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.dismiss();
                        } catch (Exception e) {
                        }
                    }
                }, 1000);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        // Only LL_Done is registered with this listener.
        switch (v.getId()) {
            case R.id.LL_Done:
                // Builds a bitmap from the rendered FL_ImageFinal and stores it in the shared
                // CommonUtilities.FinalBitmap field before switching screens.
                CommonUtilities.FinalBitmap = Bitmap.createBitmap(FL_ImageFinal.getDrawingCache());
                FragmentManager fragmentManager = getFragmentManager();
                ShimmerFiltersFragment shimmerFiltersFragment = new ShimmerFiltersFragment();
                // The replace is not added to the back stack.
                fragmentManager.beginTransaction().replace(R.id.MainContainer, shimmerFiltersFragment).commit();
                break;
        }
    }

    /**
     * Uses this fragment as the listener, so onAdLoaded shows the ad right away.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getActivity(), CommonUtilities.BG_Intertitial_KEY);
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }

    /**
     * The remaining interstitial callbacks are empty; after an error no interstitial is shown and
     * nothing retries.
     */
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
        interstitialAd.show();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * Fallback banner, called only from the Facebook banner's onError.
     */
    public void displayAdMobBannerAds() {

        // This local final adView shadows the field of the same name; the listener inserts this
        // local view into RL_BannerAd.
        final AdView adView = new AdView(getActivity());

        adView.setAdSize(AdSize.SMART_BANNER);

        adView.setAdUnitId(CommonUtilities.AM_BANNER_ON_HOME);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(CommonUtilities.TestDeviceID)
                .build();

        adView.loadAd(adRequest);

        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                try {
                    Log.e("AM Banner Ads", "onAdLoaded");
                    // Clearing the container first keeps only one banner in it.
                    RL_BannerAd.removeAllViews();
                    RL_BannerAd.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.e("AM Banner Ads", "onAdFailedToLoad " + i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * Tries the Facebook banner first and switches to the AdMob banner when it reports an error.
     */
    private void displayFBBanner() {
        final com.facebook.ads.AdView adFbView = new com.facebook.ads.AdView(getActivity(), CommonUtilities.BG_Banner_KEY, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adFbView.loadAd();

        adFbView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("FB Banner Ads", "onError " + adError.getErrorMessage());
                displayAdMobBannerAds();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("FB Banner Ads", "onAdLoaded");
                RL_BannerAd.removeAllViews();
                RL_BannerAd.addView(adFbView);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.e("FB Banner Ads", "onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e("FB Banner Ads", "onLoggingImpression");
            }
        });
    }

    /**
     * A non-static inner class, so its click handler and download code use the fragment's
     * appPrefs, stack, doMasking and download fields directly.
     */
    public class ShimmerAdapter extends RecyclerView.Adapter<ShimmerAdapter.ViewHolder> {

        private Context mContext;
        private ArrayList<ShimmerBean> arrayList;
        Display display;
        int height, width;
        int w;
        private Activity activity;

        public ShimmerAdapter(Context mContext, ArrayList<ShimmerBean> arrayList) {
            this.mContext = mContext;
            this.arrayList = arrayList;

            // The constructor's context must be an Activity, because the cast is needed to read
            // the display size.
            activity = (Activity) mContext;
            display = activity.getWindowManager().getDefaultDisplay();
            height = display.getHeight();
            width = display.getWidth();
            // Gives 28 percent of the screen width; for example, a width of 1080 gives 30240 / 100
            // = 302.
            w = (width * 28) / 100;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shimmer_crop_pip_card_row, parent, false);
            // Replaces the constructor's context with the parent's context, which Picasso then
            // uses in onBindViewHolder.
            this.mContext = parent.getContext();
            return new ViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            try {
                // The trimmed name is shown on the tile, and NewThemeName swaps spaces for %20 for
                // the remote URL; for example, "Gold Leaf" becomes "Gold%20Leaf".
                String ThemeName = arrayList.get(position).getDirName().trim();

                String NewThemeName = ThemeName.replaceAll(" ", "%20");

                String pipname = arrayList.get(position).getDirName();
                pipname = pipname.trim();

                holder.txtThemeName.setText(ThemeName);

                holder.download_icon.setVisibility(View.VISIBLE);

                // A tile counts as downloaded when it has a jpg or png frame with a mask.
                // Downloaded tiles load their preview from local storage; the rest load it from
                // the server.
                if ((CommonUtilities.isShimmerFileFound(pipname, "frame.jpg") && CommonUtilities.isShimmerFileFound(pipname, "mask.png")) || (CommonUtilities.isShimmerFileFound(pipname, "frame.png") && CommonUtilities.isShimmerFileFound(pipname, "mask.png"))) {

                    holder.download_icon.setVisibility(View.GONE);

                    // This local path shadows the static field with the same value.
                    String path = Environment.getExternalStorageDirectory().toString();

                    File file = new File(path + CommonUtilities.SDCardPath + CommonUtilities.CategoryName + pipname + "/smallpreview.jpg");
                    Uri bmpUriFrame = Uri.fromFile(file);
                    holder.imageView.setImageURI(bmpUriFrame);

                } else {
                    // Remote preview URL: Shimmer + frames + CategoryName + encoded folder name +
                    // "/" + the row's smallpreview file name.
                    Picasso.with(mContext)
                            .load(CommonUtilities.Shimmer + CommonUtilities.frames + CommonUtilities.CategoryName + NewThemeName + "/" + arrayList.get(position).getSmallpreview())
                            .into(holder.imageView);
                }

                // The progress overlay shows on every position that is still queued or
                // downloading, so it stays correct after a row is rebound.
                if (stack.contains(position)) {
                    holder.LL_Progress.setVisibility(View.VISIBLE);
                } else {
                    holder.LL_Progress.setVisibility(View.GONE);
                }

                // The position at bind time is kept as a string tag, and the click handler parses
                // it back to find its row.
                holder.imageView.setTag("" + position);

                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            int pos = Integer.parseInt(v.getTag().toString());

                            String pipname = arrayList.get(pos).getDirName();
                            pipname = pipname.trim();

                            // When both frame.jpg and frame.png exist with a mask, jpg wins,
                            // because it is checked first.
                            if (CommonUtilities.isShimmerFileFound(pipname, "frame.jpg") && CommonUtilities.isShimmerFileFound(pipname, "mask.png")) {

                                showProgress();

                                appPrefs.setPipName(pipname);
                                appPrefs.setFrameName("frame.jpg");
                                doMasking(pipname);

                            } else if (CommonUtilities.isShimmerFileFound(pipname, "frame.png") && CommonUtilities.isShimmerFileFound(pipname, "mask.png")) {

                                showProgress();

                                appPrefs.setPipName(pipname);
                                appPrefs.setFrameName("frame.png");
                                doMasking(pipname);

                            } else {

                                // Tapping a queued tile again doesn't queue it a second time.
                                if (!stack.contains(pos)) {
                                    stack.add(pos);
                                }

                                // Starts a download only when none is running; otherwise
                                // downloadReceiver reaches this position later through the queue.
                                if (!currentDownloadingFlag) {
                                    currentDownloadingFlag = true;
                                    Download(pos);
                                }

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

        /**
         * Position serves as both the id and the view type, so each position gets its own view
         * type, and RecyclerView reuses a row only for that same position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView txtThemeName;
            protected ImageView imageView, download_icon;
            FrameLayout LL_Progress;

            public ViewHolder(View view) {
                super(view);

                txtThemeName = (TextView) view.findViewById(R.id.txtThemeName);
                imageView = (ImageView) view.findViewById(R.id.ThemePreviewImage);
                download_icon = (ImageView) view.findViewById(R.id.download_icon);
                LL_Progress = (FrameLayout) view.findViewById(R.id.LL_Progress);
            }
        }

        /**
         * True from the first Download until the receiver finds the queue empty, so a tap while it
         * is true only queues the position.
         */
        boolean currentDownloadingFlag = false;

        /**
         * Makes sure the temp folder exists, then asks DownloadManager to fetch the row's zip into
         * temp/<ZipName>. It registers downloadReceiver for the completion broadcast. ZipName,
         * DIRName, request and downloadvalue are kept in fields because the receiver reads them
         * later.
         */
        private void Download(int Position) {
            File direct = new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + CommonUtilities.CategoryName + "temp/");
            if (!direct.exists()) {
                direct.mkdirs();
            }
            downloadManager = (DownloadManager) MainActivity.activity.getSystemService(Context.DOWNLOAD_SERVICE);

            ZipName = arrayList.get(Position).getZipName();
            DIRName = arrayList.get(Position).getDirName().trim();

            // Spaces become %20 only in the URL; the local destination uses ZipName unchanged.
            DIRName = DIRName.replaceAll(" ", "%20");

            Uri downloadUri = Uri.parse(CommonUtilities.Shimmer + CommonUtilities.frames + CommonUtilities.CategoryName + DIRName + "/" + ZipName);
            request = new DownloadManager.Request(downloadUri);

            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle("Themes Downloading")
                    .setDescription("Themes Downloading, Please Wait ...")
                    .setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + CommonUtilities.CategoryName + "temp/", ZipName)));

            // The system notification shows while the file is downloading and stays after it
            // finishes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // The id is kept so that the receiver can pick this download out of the broadcasts.
            downloadvalue = downloadManager.enqueue(request);

            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // Registered once for each download; the receiver unregisters itself when that
            // download ends, and the next Download registers it again.
            ShimmerMainActivity.activity.registerReceiver(downloadReceiver, intentFilter);
        }

        // Unzips a finished download and starts the next queued one
        private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The completion broadcast is not limited to this app's download, so the status is
                // read back by the stored id.
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadvalue);
                Cursor c = downloadManager.query(query);
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = c.getInt(columnIndex);
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        try {

                            request.setDescription("Please Wait ...");

                            File f = new File(path + CommonUtilities.SDCardPath + CommonUtilities.CategoryName + "temp/" + ZipName);
                            // Extracts into the category folder; once a folder named after the
                            // tile holds a frame file and mask.png, the tile check in
                            // onBindViewHolder treats the tile as downloaded.
                            CommonUtilities.unzip(f, path + CommonUtilities.SDCardPath + CommonUtilities.CategoryName);
                            // The zip is deleted after extraction; the description changes only
                            // when the delete succeeds.
                            boolean deleted = f.delete();
                            if (deleted) {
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
                            // Index 0 is always the download that just ended, because
                            // Download is only ever started for the head of the stack or for
                            // the first entry added while idle.
                            stack.remove(0);
                            if (stack.size() != 0) {
                                Download(stack.get(0));
                            } else {
                                currentDownloadingFlag = false;
                            }
                        } catch (Exception e) {
                        } finally {
                            // Runs after the queue update, even if the next Download throws. The
                            // rebind switches finished tiles to local previews and updates the
                            // progress overlays.
                            gridAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Closed whether or not a row matched the id.
                c.close();
            }
        };
    }

    /**
     * Shared by Download and downloadReceiver; they describe only the download currently running.
     */
    DownloadManager downloadManager;
    long downloadvalue;
    DownloadManager.Request request;
    String DIRName, ZipName;
    // Positions waiting to be downloaded, in order
    ArrayList<Integer> stack;
}
