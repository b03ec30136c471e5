/*
 * Shows a three-column grid of shimmer frame themes read from the database. Tapping a theme
 * downloads its zip, or, if its files are already present, hands it to MainActivity to pick a
 * gallery image. onCreateView sets up ads and calls FindControls to create the list, prefs and
 * database adapter, then fills arrayList and binds it to the inner ShimmerAdapter. The adapter
 * checks for each row whether the theme is already on external storage, and keeps a queue of row
 * positions in the fragment's stack field so only one DownloadManager request runs at a time. A
 * BroadcastReceiver unpacks each finished zip and starts the next queued download.
 */
package com.talsato.shimmer.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.talsato.shimmer.R;
import com.talsato.shimmer.Utils.AppPrefs;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.activities.MainActivity;
import com.talsato.shimmer.adapter.DatabaseAdapter;
import com.talsato.shimmer.bean.ShimmerBean;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class ShimmerPreviewFragment extends Fragment implements InterstitialAdListener {

    /**
     * External storage root, captured once when the class loads; the receiver builds the zip and
     * unzip paths from it.
     */
    private static String path = Environment.getExternalStorageDirectory().toString();

    RecyclerView recycler_view;
    public ShimmerAdapter gridAdapter;
    ArrayList<ShimmerBean> arrayList;
    DatabaseAdapter databaseAdapter;
    /**
     * Download queue of row positions: index 0 is the download in progress and later entries wait
     * their turn; onBindViewHolder shows a progress overlay for every position in it.
     */
    ArrayList<Integer> stack;
    LinearLayout template_container;
    AppPrefs appPrefs;

    AdView adView;
    LinearLayout LL_Done;
    private InterstitialAd interstitialAd;

    /**
     * State of the single running download, written by Download and read by downloadReceiver; it
     * stays consistent because currentDownloadingFlag lets only one download run at a time.
     */
    DownloadManager downloadManager;
    DownloadManager.Request request;
    long downloadvalue;
    String ZipName, DIRName;
    GridLayoutManager gridLayoutManager;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.shimmer_fragment_preview, container, false);

        // The test device is registered before loadInterstitialAd issues its request.
        AdSettings.addTestDevice(CommonUtilities.TestDeviceFB);
        loadInterstitialAd();

        // Must run before the list is filled, because it creates arrayList and databaseAdapter,
        // which the next lines use.
        FindControls(view);



        gridLayoutManager= new GridLayoutManager(getActivity(), 3);
        recycler_view.setLayoutManager(gridLayoutManager);
        arrayList.addAll(databaseAdapter.getAllShimmerData());
        gridAdapter = new ShimmerAdapter(getActivity(),arrayList);
        recycler_view.setAdapter(gridAdapter);
        // Created after the adapter is set, but it is only read during binding and clicks, which
        // come after onCreateView returns.
        stack = new ArrayList<>();
        template_container = (LinearLayout) view.findViewById(R.id.template_container);

        adView = new AdView(getActivity());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(CommonUtilities.AM_BANNER_ON_HOME);

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(CommonUtilities.TestDeviceID).build();
        adView.loadAd(adRequest);
        // The banner is attached to template_container only once it has an ad; clearing first
        // leaves just this banner in the container.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    template_container.removeAllViews();
                    template_container.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    private void FindControls(View view) {
        recycler_view= (RecyclerView) view.findViewById(R.id.recycler_view);

        LL_Done= (LinearLayout) view.findViewById(R.id.LL_Done);
        LL_Done.setVisibility(View.GONE);

        TextView txtHeaderName= (TextView) view.findViewById(R.id.txtHeaderName);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/harington.TTF");
        txtHeaderName.setTypeface(tf);

        arrayList = new ArrayList<>();
        appPrefs= new AppPrefs(getActivity());
        databaseAdapter= new DatabaseAdapter(getActivity());

    }
    /**
     * The listener is this fragment, whose onAdLoaded shows the ad as soon as it arrives.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getActivity(), CommonUtilities.BG_Intertitial_KEY);
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }


    /**
     * Binds each ShimmerBean to a card and handles taps. As an inner class it reads and writes the
     * fragment's stack, appPrefs and gridAdapter.
     */
    public class ShimmerAdapter extends RecyclerView.Adapter<ShimmerAdapter.ViewHolder>  {

        private Context mContext;

        private ArrayList<ShimmerBean> arrayList;

        /**
         * True while a download is in progress; the click handler sets it before the first
         * Download call, and the receiver clears it when the queue empties.
         */
        boolean currentDownloadingFlag=false;

        int width,height,w;
        Display display;
        private Activity activity;

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtThemeName;
            protected ImageView imageView,download_icon;
            FrameLayout LL_Progress;
            public ImageView ic_star1,ic_star2,ic_star3,ic_star4,ic_star5;

            public ViewHolder(View view) {
                super(view);
                txtThemeName= (TextView) view.findViewById(R.id.txtThemeName);
                imageView = (ImageView) view.findViewById(R.id.ThemePreviewImage);
                download_icon= (ImageView) view.findViewById(R.id.download_icon);
                LL_Progress= (FrameLayout) view.findViewById(R.id.LL_Progress);
                ic_star1 = (ImageView) itemView.findViewById(R.id.ic_star1);
                ic_star2 = (ImageView) itemView.findViewById(R.id.ic_star2);
                ic_star3 = (ImageView) itemView.findViewById(R.id.ic_star3);
                ic_star4 = (ImageView) itemView.findViewById(R.id.ic_star4);
                ic_star5 = (ImageView) itemView.findViewById(R.id.ic_star5);

            }
        }

        /**
         * The context must be an Activity, since it is cast to read the default display. w is 28%
         * of the display width in integer math; for example, 1080 px gives 1080*28/100 = 302.
         */
        public ShimmerAdapter(Context mContext, ArrayList<ShimmerBean> arrayList) {
            this.mContext = mContext;
            this.arrayList=arrayList;
            activity = (Activity) mContext;
            display =  activity.getWindowManager().getDefaultDisplay();
            height = display.getHeight();
            width = display.getWidth();
            w= width *28/100;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.shimmer_card_view_list, parent, false);

            // mContext is replaced by the parent's context, which Picasso later loads with.
            mContext = parent.getContext();
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            try {
                // nextInt(51) returns 0..50, so rating falls in 50..100 inclusive, the exact range
                // setStarRating covers. A fresh value is drawn on each bind, so a row's stars can
                // change when it is bound again.
                int rating = 50 + (new Random()).nextInt(51);
                setStarRating(holder, rating);

                // The shown name has spaces turned into %20 for the remote path, so Gold Rings
                // becomes Gold%20Rings, while pipname keeps the spaces for the local folder name.
                String ThemeName = arrayList.get(position).getDirName().trim();
                String NewThemeName = ThemeName.replaceAll(" ", "%20");
                String pipname=arrayList.get(position).getDirName();
                pipname= pipname.trim();

                holder.txtThemeName.setText(ThemeName);
                holder.download_icon.setVisibility(View.VISIBLE);
                // A row counts as downloaded when it has frame.jpg or frame.png, plus mask.png.
                // It then shows its local small preview instead of the remote one.
                if ((CommonUtilities.isShimmerFileFound(pipname, "frame.jpg") && CommonUtilities.isShimmerFileFound(pipname, "mask.png"))||(CommonUtilities.isShimmerFileFound(pipname, "frame.png") && CommonUtilities.isShimmerFileFound(pipname, "mask.png"))) {
                    holder.download_icon.setVisibility(View.GONE);
                    // The local preview sits in the folder the zip unpacks into: storage root +
                    // SDCardPath + CategoryName + theme name + /smallpreview.jpg.
                    String path = Environment.getExternalStorageDirectory().toString();

                    File file = new File(path + CommonUtilities.SDCardPath+CommonUtilities.CategoryName+pipname+"/smallpreview.jpg");
                    Uri bmpUriFrame = Uri.fromFile(file);
                    holder.imageView.setImageURI(bmpUriFrame);

                } else {
                    // When the theme is not yet local, the small preview is fetched from Shimmer +
                    // frames + CategoryName + encoded name + / + the bean's smallpreview file
                    // name.
                    Picasso.with(mContext).load(CommonUtilities.Shimmer + CommonUtilities.frames + CommonUtilities.CategoryName + NewThemeName+"/"+arrayList.get(position).getSmallpreview()).into(holder.imageView);

                }

                // Binding restores the overlay from the queue, so a recycled card shows progress
                // only for queued positions.
                if (stack.contains(position)) {
                    holder.LL_Progress.setVisibility(View.VISIBLE);
                } else {

                    holder.LL_Progress.setVisibility(View.GONE);
                }

                // The position is stored as text in the tag and parsed back on click, so the
                // handler uses the position the view was last bound to.
                holder.imageView.setTag(""+position);
                holder.imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            final int pos=Integer.parseInt(v.getTag().toString());

                            String pipname=arrayList.get(pos).getDirName();
                            pipname= pipname.trim();


                            // frame.jpg is checked first, so when both frame files exist the jpg
                            // is chosen. The folder and frame name are stored in AppPrefs
                            // alongside the gallery pick started by pickFromGallery.
                            if (CommonUtilities.isShimmerFileFound(pipname, "frame.jpg")&& CommonUtilities.isShimmerFileFound(pipname, "mask.png")) {
                                MainActivity.counter = 4;
                                MainActivity.Cat=5;
                                MainActivity.pickFromGallery();
                                appPrefs.setPipName(pipname);
                                appPrefs.setFrameName("frame.jpg");

                            } else if(CommonUtilities.isShimmerFileFound(pipname,"frame.png") && CommonUtilities.isShimmerFileFound(pipname, "mask.png")){
                                MainActivity.counter = 4;
                                MainActivity.Cat=5;
                                MainActivity.pickFromGallery();
                                appPrefs.setPipName(pipname);
                                appPrefs.setFrameName("frame.png");

                            }else{

                                // Queue the item for download; only one download runs at a time
                                if (!stack.contains(pos)) {
                                    stack.add(pos);
                                }

                                // Only a tap made while idle starts a download; later taps join
                                // the queue and the receiver picks them up in order. For example,
                                // tapping row 4 then row 7 gives stack [4, 7], with only row 4
                                // downloading.
                                if (!currentDownloadingFlag) {
                                    currentDownloadingFlag = true;
                                    Download(pos);
                                }

                                // The overlay is shown at once rather than waiting for the row to
                                // be bound again.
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
            // Ids are plain positions, so they shift if the list order changes.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }



        /**
         * Maps the 50..100 rating to five star icons in bands of ten. 50-60 gives three full
         * stars, each further band adds half a star, and 91-100 gives five full stars. For
         * example, 73 falls in 71-80 and gives four full stars and one empty. A value outside
         * 50..100 leaves the icons as they were.
         */
        private void setStarRating(ViewHolder holder, int rating) {
            if (rating >= 50 && rating <= 60) {
                holder.ic_star1.setImageResource(R.drawable.ic_star_black_24dp);
                holder.ic_star2.setImageResource(R.drawable.ic_star_black_24dp);
                holder.ic_star3.setImageResource(R.drawable.ic_star_black_24dp);
                holder.ic_star4.setImageResource(R.drawable.ic_star_border_black_24dp);
                holder.ic_star5.setImageResource(R.drawable.ic_star_border_black_24dp);
            } else if (rating >= 61 && rating <= 70) {
                holder.ic_star1.setImageResource(R.drawable.ic_star_black_24dp);
                holder.ic_star2.setImageResource(R.drawable.ic_star_black_24dp);
                holder.ic_star3.setImageResource(R.drawable.ic_star_black_24dp);
                holder.ic_star4.setImageResource(R.drawable.ic_star_half_black_24dp);
                holder.ic_star5.setImageResource(R.drawable.ic_star_border_black_24dp);
            } else if (rating >= 71 && rating <= 80) {
                holder.ic_star1.setImageResource(R.drawable.ic_star_black_24dp);
                holder.ic_star2.setImageResource(R.drawable.ic_star_black_24dp);
                holder.ic_star3.setImageResource(R.drawable.ic_star_black_24dp);
                holder.ic_star4.setImageResource(R.drawable.ic_star_black_24dp);
                holder.ic_star5.setImageResource(R.drawable.ic_star_border_black_24dp);
            } else if (rating >= 81 && rating <= 90) {
                holder.ic_star1.setImageResource(R.drawable.ic_star_black_24dp);
                holder.ic_star2.setImageResource(R.drawable.ic_star_black_24dp);
                holder.ic_star3.setImageResource(R.drawable.ic_star_black_24dp);
                holder.ic_star4.setImageResource(R.drawable.ic_star_black_24dp);
                holder.ic_star5.setImageResource(R.drawable.ic_star_half_black_24dp);
            } else if (rating >= 91 && rating <= 100) {
                holder.ic_star1.setImageResource(R.drawable.ic_star_black_24dp);
                holder.ic_star2.setImageResource(R.drawable.ic_star_black_24dp);
                holder.ic_star3.setImageResource(R.drawable.ic_star_black_24dp);
                holder.ic_star4.setImageResource(R.drawable.ic_star_black_24dp);
                holder.ic_star5.setImageResource(R.drawable.ic_star_black_24dp);
            }
        }


        /**
         * Starts the DownloadManager request for one row and registers downloadReceiver for
         * completion. The zip goes to a temp folder under the category path, created first if
         * missing, and is unpacked into the category folder later. The call overwrites the shared
         * ZipName, DIRName, request and downloadvalue, so it must only run when no other download
         * is in progress.
         */
        private void Download(int position) {

            File direct = new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath+CommonUtilities.CategoryName+"temp/");
            if (!direct.exists()){
                direct.mkdirs();
            }

            downloadManager = (DownloadManager)MainActivity.activity.getSystemService(Context.DOWNLOAD_SERVICE);

            ZipName= arrayList.get(position).getZipName();
            // Spaces become %20 for the URL, as in the preview path.
            DIRName= arrayList.get(position).getDirName().trim().replaceAll(" ","%20");
            final Uri downloadUri = Uri.parse(CommonUtilities.Shimmer + CommonUtilities.frames+CommonUtilities.CategoryName+DIRName+"/"+ZipName);

            request = new DownloadManager.Request(downloadUri);
            // Wi-Fi or mobile data is allowed but roaming is not, and the system notification
            // stays after completion.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setTitle("Themes Downloading")
                    .setDescription("Themes Downloading, Please Wait ...")
                    .setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath+CommonUtilities.CategoryName+"temp/", ZipName)));

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The receiver queries this returned id to find the download's status.
            downloadvalue = downloadManager.enqueue(request);

            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // The receiver unregisters itself once this download succeeds or fails, and the next
            // Download call registers it again.
            MainActivity.activity.registerReceiver(downloadReceiver, filter);

        }

        // Unzips the finished download, then starts the next queued one
        private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Status is read by querying the stored id, so a broadcast for another download
                // finds this one still pending or running and leaves the queue untouched.
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadvalue);
                Cursor c = downloadManager.query(query);

                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = c.getInt(columnIndex);
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {

                        try {

                            request.setDescription("Please Wait ...");

                            File file = new File(path +  CommonUtilities.SDCardPath+CommonUtilities.CategoryName+"temp/"+ZipName);
                            // The zip unpacks into the category folder, the same base the local
                            // preview path in onBindViewHolder uses.
                            CommonUtilities.unzip(file, path +  CommonUtilities.SDCardPath+CommonUtilities.CategoryName);
                            if (file.delete()) {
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

                            // remove(0) on a list of Integer removes by index, dropping the head,
                            // which is the download that just ended. For example, [4, 7] becomes
                            // [7] and Download(7) starts, while [4] becomes empty and the flag is
                            // cleared so the next tap starts a download.
                            stack.remove(0);
                            if (stack.size() != 0) {
                                Download(stack.get(0));
                            } else {
                                currentDownloadingFlag = false;
                            }

                        } catch (Exception e) {
                            return;
                        } finally {
                            // Runs even on the early return above, so rows refresh their overlays
                            // and rows whose files are now present switch to the local preview.
                            gridAdapter.notifyDataSetChanged();
                        }
                    }
                }
                c.close();
            }
        };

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

    /**
     * Shows the interstitial as soon as it loads; the other ad callbacks do nothing.
     */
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
}
