/*
 * Shows one sticker category, chosen by the "SCID" argument: its stickers come from
 * DatabaseAdapter into a five-column grid, a remote promo image sets the screen colours through
 * Palette, and a native ad is loaded. The download button enqueues the category's zip with
 * DownloadManager. A broadcast receiver then checks that download, unzips it into the local
 * Stickers folder and deletes the temporary file. The category name shown in txtCategoryName is
 * the single source for the zip URL, the temporary file name and the unzip folder, so
 * BindStickerDataByCategory must run before any download. downloadManager, request and
 * downloadvalue are set in Download and read later by the receiver.
 */
package com.talsato.shimmer.PIP.fragments;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.talsato.shimmer.PIP.activities.PipResultActivity;
import com.talsato.shimmer.R;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.activities.MainActivity;
import com.talsato.shimmer.adapter.DatabaseAdapter;
import com.talsato.shimmer.bean.StickerBeans;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class StickersDownloadFragment extends Fragment implements View.OnClickListener {
    /**
     * This is computed once, when the class loads. The receiver uses it to build the temporary and
     * target paths.
     */
    private static String path = Environment.getExternalStorageDirectory()
            .toString();
    StickerAdapter stickerAdapter;
    TextView txtCategoryName, AppName;
    Button btnDownload;
    ImageView PreviewIcon;
    FrameLayout PaletteContainer;
    GridLayoutManager layoutManager;
    LinearLayout mainlayout,LL_Done;

    // Sticker Grid View
    RecyclerView Sticker_Detail_Recycler_View;

    // DataBase Adapter
    DatabaseAdapter databaseAdapter;

    // Model
    ArrayList<StickerBeans> arStickerBean;

    String CID;

    /**
     * Holds the id returned by enqueue. The receiver queries only this id, whatever download the
     * broadcast was for.
     */
    long downloadvalue;
    DownloadManager downloadManager;
    DownloadManager.Request request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.xpro_fragment_download_container, container, false);

        // The order matters: FindControls fills the views that BindStickerDataByCategory writes
        // to, and the binding needs databaseAdapter. Any failure, such as missing arguments or an
        // empty category, is printed, and the root view is still returned, possibly without a grid
        // adapter or an ad.
        try {

            getActivity().setTitle("Sticker Download");

            // Database Adapter
            databaseAdapter = new DatabaseAdapter(getActivity());

            FindControls(rootView);

            CID = getArguments().getString("SCID");
            BindStickerDataByCategory(CID);
            AddContainer(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * The ad view is only put into the container after it loads. removeAllViews makes it the only
     * child, and any failure here is ignored silently.
     */
    private void AddContainer(View view) {
        try {
            final RelativeLayout adViewContainer = (RelativeLayout) view.findViewById(R.id.adViewContainer);
            final NativeExpressAdView nativeAdView = new NativeExpressAdView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            nativeAdView.setLayoutParams(layoutParams);

            // The ad size is 360 by 132 density-independent pixels.
            nativeAdView.setAdSize(new AdSize(360, 132));
            nativeAdView.setAdUnitId(CommonUtilities.AM_NATIVE_MEDIUM_HOME);

            nativeAdView.loadAd(new AdRequest.Builder().addTestDevice(CommonUtilities.TestDeviceID).build());
            nativeAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try{
                        adViewContainer.removeAllViews();
                        adViewContainer.addView(nativeAdView);
                        Log.e("NativeAddStatus", "Loded");
                    }catch (Exception e){

                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void FindControls(View view) {

        PreviewIcon = (ImageView) view.findViewById(R.id.PreviewIcon);
        txtCategoryName = (TextView) view.findViewById(R.id.txtCategoryName);

        AppName = (TextView) view.findViewById(R.id.AppName);


        btnDownload = (Button) view.findViewById(R.id.btnDownload);
        PaletteContainer = (FrameLayout) view.findViewById(R.id.PaletteContainer);


        // Grid View
        Sticker_Detail_Recycler_View = (RecyclerView) view.findViewById(R.id.Sticker_Detail_Recycler_View);


        TextView txtHeaderName = (TextView) view.findViewById(R.id.txtHeaderName);

        // If the font asset is missing, createFromAsset throws, and the catch in onCreateView
        // stops the rest of the setup.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Rochester-Regular.ttf");

        txtHeaderName.setTypeface(tf);


        mainlayout = (LinearLayout) view.findViewById(R.id.mainlayout);
        LL_Done = (LinearLayout) view.findViewById(R.id.LL_Done);
        // The done panel starts hidden.
        LL_Done.setVisibility(View.GONE);
        // The fragment itself handles the button, through onClick.
        btnDownload.setOnClickListener(this);
    }

    //Stickers Grid View Binding
    private void BindStickerDataByCategory(final String CID) {

        // The grid has 5 columns.
        layoutManager = new GridLayoutManager(getActivity(), 5);
        Sticker_Detail_Recycler_View.setLayoutManager(layoutManager);
        Sticker_Detail_Recycler_View.setItemAnimator(new DefaultItemAnimator());

        arStickerBean = new ArrayList<StickerBeans>();
        // The category's rows are copied into a new list, which the adapter below shares.
        arStickerBean.addAll(databaseAdapter.getStickerByCategory(CID));

        // The category title is taken from the first sticker's getSticker. An empty category
        // throws here, the catch in onCreateView handles it, and no adapter is set.
        txtCategoryName.setText(arStickerBean.get(0).getSticker());

       // The promo URL is Stickers + the encoded name + "/promo.jpg"; for example "Love Hearts"
       // gives <Stickers>Love%20Hearts/promo.jpg.
       Picasso.with(getActivity()).load(CommonUtilities.Stickers+arStickerBean.get(0).getSticker().trim().replaceAll(" ", "%20")+"/promo.jpg").into(PreviewIcon, new Callback() {
           @Override
           public void onSuccess() {
               // This reads the bitmap that Picasso has just placed in PreviewIcon, so a palette
               // can be built from it.
               Bitmap mBitmap = ((BitmapDrawable) PreviewIcon.getDrawable()).getBitmap();
               Palette mPalette = Palette.from(mBitmap).generate();

               // getDarkMutedSwatch returns null when the palette finds no such colour, and then
               // every colour is left at its default.
               Palette.Swatch mSwatch = mPalette.getDarkMutedSwatch();

               if (mSwatch != null) {


                   PaletteContainer.setBackgroundColor(mSwatch.getRgb());
                   mainlayout.setBackgroundColor(mSwatch.getRgb());
                   txtCategoryName.setTextColor(Color.WHITE);
                    AppName.setTextColor(mSwatch.getBodyTextColor());
                   btnDownload.setBackgroundColor(mSwatch.getTitleTextColor());
                   // setStatusBarColor only exists from Lollipop on, and it needs
                   // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS for the colour to be drawn.
                   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                       try {

                           Window window = getActivity().getWindow();
                           window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                           window.setStatusBarColor(mSwatch.getRgb());
                       } catch (Exception ex) {
                       }

                   }



               }
           }

           // If the load fails, there is no preview and the default colours stay.
           @Override
           public void onError() {

           }
       });



        stickerAdapter = new StickerAdapter(arStickerBean, getActivity());
        Sticker_Detail_Recycler_View.setAdapter(stickerAdapter);

    }


    private void Download() {

        // DownloadManager writes into Stickers/temp/, so that folder is created first.
        File direct = new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + "Stickers/temp/");

        if (!direct.exists()) {
            direct.mkdirs();
        }


        downloadManager = (DownloadManager) MainActivity.activity.getSystemService(Context.DOWNLOAD_SERVICE);

        String categoryName =  txtCategoryName.getText().toString();

        // The name is encoded the same way as everywhere else, so "Love Hearts" becomes
        // "Love%20Hearts".
        String CategoryName =  categoryName.trim().replaceAll(" ", "%20");


        // The URL has the form <Stickers>Love%20Hearts/Love%20Hearts.zip.
        Uri downloadUri = Uri.parse(CommonUtilities.Stickers + CategoryName+ "/" + CategoryName + ".zip");


        request = new DownloadManager.Request(downloadUri);
        // The download may use Wi-Fi or mobile data, but not roaming. It is saved as temp/<encoded
        // name> with no extension; the receiver rebuilds exactly this path, so the two must change
        // together.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle(txtCategoryName.getText())
                .setDescription("Something useful. No, really.")
                .setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + "Stickers/temp/", CategoryName)));

        // The system notification stays visible while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        downloadvalue = downloadManager.enqueue(request);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // The receiver is registered through PipResultActivity.activity. It unregisters itself
        // through the context it is given.
        PipResultActivity.activity.registerReceiver(downloadReceiver,
                intentFilter);


    }

    /**
     * Runs for each download-complete broadcast until this download reaches success or failure.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(downloadvalue);

            // If no row exists for the id, moveToFirst is false and the cursor is only closed.
            Cursor c = downloadManager.query(q);
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // The receiver stays registered while the status is neither successful nor failed.
                if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED)
                    context.unregisterReceiver(this);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // process download
                    try {

                        // The button is hidden while the zip is being unpacked.
                        btnDownload.setVisibility(View.GONE);
                        request.setDescription("Please Wait ...");

                        String categoryName =  txtCategoryName.getText().toString();

                        String CategoryName =  categoryName.trim().replaceAll(" ", "%20");

                        // The file is unzipped into Stickers/<encoded name>, the same folder
                        // PIP.adapter.StickerAdapter reads stickers from.
                        File direct = new File(path + CommonUtilities.SDCardPath + "Stickers/temp/" + CategoryName);
                        CommonUtilities.unzip(direct, path + CommonUtilities.SDCardPath + "Stickers/" + CategoryName);
                        // The temporary file is only deleted after unzip returns, and the
                        // description changes only if the delete succeeds.
                        if (direct.delete()) {
                            request.setDescription("Download Complete");
                        }
                    } catch (IOException e) {
                        // If unpacking fails, the button is shown again with a failure text, and a
                        // tap on it starts Download again.
                        e.printStackTrace();
                        btnDownload.setText("Download failed");
                        btnDownload.setVisibility(View.VISIBLE);
                    }
                } else if (status == DownloadManager.STATUS_FAILED) {
                    // On a failed download only the texts change; the button stays visible, so it
                    // can be tapped again.
                    String message = "Download failed";
                    request.setDescription(message);
                    btnDownload.setText(message);
                }
            }
            c.close();
        }


    };


    @Override
    public void onClick(View v) {
        // The text changes at once, before the download is enqueued.
        btnDownload.setText("Please Wait ...");
        Download();
    }

    /**
     * Lists a category's stickers before they are downloaded. An icon is shown from a local file
     * when the file check passes; otherwise it is fetched from the server with Picasso and the
     * download badge stays visible.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.MyViewHolder> {
        public ArrayList<StickerBeans> dataSet;
        private Context mContext;

        public StickerAdapter(ArrayList<StickerBeans> data, Context mContext) {
            this.dataSet = data;
            this.mContext = mContext;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.xpro_sticker_card_row, parent, false);

            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {

            try {
                String StickersCName = dataSet.get(listPosition).getSticker();
                String Filename = dataSet.get(listPosition).getImages();

                StickersCName = StickersCName.trim();
               String NewStickerName = StickersCName.replaceAll(" ","%20");

                holder.imageViewIcon.setTag("" + listPosition);
                // The badge is reset to visible on every bind, because holders are reused; it is
                // only hidden once a local file is found.
                holder.download_icon.setVisibility(View.VISIBLE);

                // Entries whose image name contains "Accessories.zip", "favicon" or "promo" get no
                // image loaded.
                if (dataSet.get(listPosition).getImages().contains("Accessories.zip")
                        || dataSet.get(listPosition).getImages().contains("favicon")
                        || dataSet.get(listPosition).getImages().contains("promo")) {

                } else {
                    if (CommonUtilities.isStickersFileFound(StickersCName, Filename)) {

                        holder.download_icon.setVisibility(View.GONE);
                        String path = Environment.getExternalStorageDirectory().toString();
                        File file = new File(path + CommonUtilities.SDCardPath + NewStickerName + "/" + StickersCName + "/" + Filename);
                        Uri bmpUriFrame = Uri.fromFile(file);
                        holder.imageViewIcon.setImageURI(bmpUriFrame);
                        Log.e("File Found", " " + Filename);


                    } else {
                        // The remote URL has the form <Stickers>Love%20Hearts/<image name>, using
                        // the encoded name.
                        Picasso.with(mContext).load(CommonUtilities.Stickers + NewStickerName + "/" + Filename).into(holder.imageViewIcon);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public int getItemCount() {
            return dataSet.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView imageViewIcon;
            ImageView download_icon;

            public MyViewHolder(View itemView) {
                super(itemView);

                this.imageViewIcon = (ImageView) itemView.findViewById(R.id.imgStickerIcon);


                this.download_icon = (ImageView) itemView.findViewById(R.id.download_icon);
            }
        }

    }

}
