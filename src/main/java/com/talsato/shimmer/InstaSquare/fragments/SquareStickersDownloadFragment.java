/*
 * Shows one sticker category for download: it reads a category id from the "SCID" argument, loads
 * that category's stickers from the local database into a five-column grid, and tints the screen
 * with colours from the category's promo image. Tapping the download button asks the system
 * DownloadManager for the category's zip and saves it in a temp folder. It also registers a
 * receiver that unpacks the zip into the category's sticker folder once that download finishes.
 * The category label text is the shared key: it is set from the first sticker row, then rebuilt
 * into the zip URL and every local path. A native ad is also loaded into its own container.
 */
package com.talsato.shimmer.InstaSquare.fragments;

import android.app.Activity;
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
import com.talsato.shimmer.InstaSquare.activities.FragmentParentActivity;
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

public class SquareStickersDownloadFragment extends Fragment implements View.OnClickListener {

    TextView txtCategoryName, AppName;
    FrameLayout PaletteContainer;
    ImageView PreviewIcon;
    /**
     * Category id from the "SCID" argument, used only to query the database for its stickers.
     */
    String CID;
    Button btnDownload;
    StickerAdapter stickerAdapter;
    ArrayList<StickerBeans> arStickerBean;
    RecyclerView Sticker_Detail_Recycler_View;
    DatabaseAdapter databaseAdapter;
    GridLayoutManager layoutManager;
    /**
     * Set by Download and read again by the receiver after the download ends, so the receiver
     * relies on Download having run first.
     */
    DownloadManager.Request request;
    DownloadManager downloadManager;
    /**
     * Computed once when the class is loaded; the receiver builds both the temp archive path and
     * the unzip target from this root.
     */
    private static String path = Environment.getExternalStorageDirectory().toString();
    LinearLayout LL_Done;
    /**
     * Id returned by enqueue; the receiver uses it to pick this download out of every
     * completed-download broadcast.
     */
    long downloadvalue;
    LinearLayout mainlayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.xpro_fragment_download_container, container, false);
        // A failure here, such as missing arguments or an empty category, is printed and stops the
        // remaining steps, including the ad. The inflated view is still returned.
        try {

            getActivity().setTitle("Sticker Download");
            databaseAdapter = new DatabaseAdapter(getActivity());
            FindControls(rootView);

            CID = getArguments().getString("SCID");

            // Must follow FindControls, because binding writes into the views it looks up.
            BindStickerDataByCategory(CID);
            AddContainer(rootView);
         } catch (Exception e) {
              e.printStackTrace();
        }
        return rootView;
    }

    private void AddContainer(View view) {
        try {
            final RelativeLayout adViewContainer = (RelativeLayout) view.findViewById(R.id.adViewContainer);
            final NativeExpressAdView nativeAdView = new NativeExpressAdView(getActivity());
            nativeAdView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Fixed ad size of 360 by 132 dp.
            nativeAdView.setAdSize(new AdSize(360, 132));
            nativeAdView.setAdUnitId(CommonUtilities.AM_NATIVE_MEDIUM_HOME);
            nativeAdView.loadAd(new AdRequest.Builder().addTestDevice(CommonUtilities.TestDeviceID).build());
            nativeAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        // The ad view joins the container only after an ad has loaded; clearing
                        // the container first keeps a reload from stacking a second copy.
                        adViewContainer.removeAllViews();
                        adViewContainer.addView(nativeAdView);
                        Log.e("NativeAddStatus", "Loded");
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    private void FindControls(View view) {

        PreviewIcon = (ImageView) view.findViewById(R.id.PreviewIcon);
        txtCategoryName = (TextView) view.findViewById(R.id.txtCategoryName);
        AppName = (TextView) view.findViewById(R.id.AppName);
        btnDownload = (Button) view.findViewById(R.id.btnDownload);
        PaletteContainer = (FrameLayout) view.findViewById(R.id.PaletteContainer);
        Sticker_Detail_Recycler_View = (RecyclerView) view.findViewById(R.id.Sticker_Detail_Recycler_View);
        TextView  txtHeaderName = (TextView) view.findViewById(R.id.txtHeaderName);
        // If this font asset is missing, the call throws and the catch in onCreateView skips the
        // rest of setup.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Rochester-Regular.ttf");
        txtHeaderName.setTypeface(tf);
        mainlayout = (LinearLayout) view.findViewById(R.id.mainlayout);
        LL_Done = (LinearLayout) view.findViewById(R.id.LL_Done);
        LL_Done.setVisibility(View.GONE);
        // The fragment is the listener, and only this button is registered with it, so every
        // onClick comes from this button.
        btnDownload.setOnClickListener(this);
    }

    private void BindStickerDataByCategory(String CID) {

        // Five stickers per row.
        layoutManager = new GridLayoutManager(getActivity(), 5);
        Sticker_Detail_Recycler_View.setLayoutManager(layoutManager);
        Sticker_Detail_Recycler_View.setItemAnimator(new DefaultItemAnimator());

        arStickerBean = new ArrayList<StickerBeans>();
        arStickerBean.addAll(databaseAdapter.getStickerByCategory(CID));
        // The category label is taken from the first row's sticker name, so an empty result throws
        // at get(0). Download later turns this label into the zip URL and the file names.
        txtCategoryName.setText(arStickerBean.get(0).getSticker());
        // Example: a name " Love Hearts " is trimmed and its spaces become %20, giving the
        // Stickers base plus "Love%20Hearts/promo.jpg".
        Picasso.with(getActivity())
                .load(CommonUtilities.Stickers + arStickerBean.get(0).getSticker().trim().replaceAll(" ", "%20") + "/promo.jpg")
                .into(PreviewIcon, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Tint the screen with colours taken from the preview image
                        Bitmap bitmap = ((BitmapDrawable) PreviewIcon.getDrawable()).getBitmap();
                        Palette palette = Palette.from(bitmap).generate();
                        Palette.Swatch darkMuted = palette.getDarkMutedSwatch();
                        // With no dark muted swatch the screen keeps its default colours.
                        if (darkMuted != null) {
                            PaletteContainer.setBackgroundColor(darkMuted.getRgb());
                            mainlayout.setBackgroundColor(darkMuted.getRgb());
                            txtCategoryName.setTextColor(Color.WHITE);
                            AppName.setTextColor(darkMuted.getBodyTextColor());
                            btnDownload.setBackgroundColor(darkMuted.getTitleTextColor());
                            // setStatusBarColor exists only from API 21, hence the version check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                try {
                                    Window window = getActivity().getWindow();
                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                    window.setStatusBarColor(darkMuted.getRgb());
                                } catch (Exception e) {
                                }

                            }

                        }
                    }

                    // On a load failure the preview stays empty and no colours change.
                    @Override
                    public void onError() {

                    }
                });

        // The adapter works on this same list, so it shows exactly the rows loaded above.
        stickerAdapter = new StickerAdapter(arStickerBean, getActivity());
        Sticker_Detail_Recycler_View.setAdapter(stickerAdapter);
    }

    // Unzips the downloaded sticker archive once the download has finished
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager.Query q = new DownloadManager.Query();
            // ACTION_DOWNLOAD_COMPLETE is broadcast for any download, so the query is narrowed to
            // the id saved by Download.
            q.setFilterById(downloadvalue);

            Cursor cursor = downloadManager.query(q);
            // If no row matches the id, nothing happens except closing the cursor.
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // For any other status the receiver stays registered; it unregisters only once
                // this download has reached a final state.
                if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED)
                    context.unregisterReceiver(this);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    try {

                        // While the archive is unpacked, the button is hidden so the same category
                        // cannot be queued again from this screen. A failed unpack shows it again.
                        btnDownload.setVisibility(View.GONE);
                        request.setDescription("Please Wait ...");
                        String categoryName = txtCategoryName.getText().toString();
                        String CategoryName = categoryName.trim().replaceAll(" ", "%20");
                        // This matches the destination given to setDestinationUri:
                        // the external storage root, then SDCardPath, then "Stickers/temp/", then
                        // the encoded name.
                        File file = new File(path + CommonUtilities.SDCardPath + "Stickers/temp/" + CategoryName);
                        CommonUtilities.unzip(file, path + CommonUtilities.SDCardPath + "Stickers/" + CategoryName);
                        // The temp archive is deleted only after unzip returns without an
                        // IOException. If deletion fails, the description is left unchanged.
                        if (file.delete()) {
                            request.setDescription("Download Complete");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        btnDownload.setText("Download failed");
                        btnDownload.setVisibility(View.VISIBLE);
                    }
                } else if (status == DownloadManager.STATUS_FAILED) {
                    // On a failed download the button keeps its current visibility and shows only
                    // the failure text.
                    String message = "Download failed";
                    request.setDescription(message);
                    btnDownload.setText(message);
                }
            }
            cursor.close();
        }
    };

    private void Download() {

        // Creates the temp folder that the destination URI points into, before the download is
        // queued.
        File direct = new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + "Stickers/temp/");

        if (!direct.exists()) {
            direct.mkdirs();
        }

        // The service comes from MainActivity's static activity, while the receiver below is
        // registered on FragmentParentActivity's.
        downloadManager = (DownloadManager) MainActivity.activity.getSystemService(Activity.DOWNLOAD_SERVICE);
        String categoryName = txtCategoryName.getText().toString();
        String CategoryName = categoryName.trim().replaceAll(" ", "%20");

        // Example: the label "Love Hearts" gives the Stickers base plus
        // "Love%20Hearts/Love%20Hearts.zip".
        Uri downloadUri = Uri.parse(CommonUtilities.Stickers + CategoryName + "/" + CategoryName + ".zip");

        request = new DownloadManager.Request(downloadUri);

        // Wi-Fi and mobile data are allowed but roaming is not. The file is saved under the
        // encoded name with no extension, the same name the receiver opens again.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle(txtCategoryName.getText())
                .setDescription("Something useful. No, really.")
                .setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + "Stickers/temp/", CategoryName)));
        // The system notification shows while the download runs and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // downloadvalue is set before the receiver is registered, so each broadcast it handles is
        // compared with this download's id.
        downloadvalue = downloadManager.enqueue(request);

        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Each tap runs Download again, queueing another download and registering the receiver
        // again.
        FragmentParentActivity.activity.registerReceiver(downloadReceiver, intentFilter);

    }

    @Override
    public void onClick(View v) {
        // The receiver changes this text again only when the download or the unzip fails.
        btnDownload.setText("Please Wait ...");
        Download();
    }

    /**
     * Binds the category's sticker rows to grid cells. Each image is shown from storage when it is
     * found there and fetched from the server otherwise.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.MyViewHolder> {

        private Context mContext;
        /**
         * Holds the same list object the fragment filled, because the constructor stores the
         * reference it is given.
         */
        public ArrayList<StickerBeans> dataSet;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView imageViewIcon, download_icon;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.imageViewIcon = (ImageView) itemView.findViewById(R.id.imgStickerIcon);
                this.download_icon = (ImageView) itemView.findViewById(R.id.download_icon);
            }
        }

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
        public void onBindViewHolder(MyViewHolder holder, int listPosition) {

            try {
                String StickersCName = dataSet.get(listPosition).getSticker();
                String Filename = dataSet.get(listPosition).getImages();
                StickersCName = StickersCName.trim();
                String NewStickerName = StickersCName.replaceAll(" ", "%20");
                // The tag holds the position as a string.
                holder.imageViewIcon.setTag(listPosition+"");
                // The download icon is shown by default and hidden only when the sticker file is
                // found on storage.
                holder.download_icon.setVisibility(View.VISIBLE);
                // Rows whose image name contains "Accessories.zip", "favicon" or "promo" get no
                // image loaded here and keep the download icon visible.
                if(!dataSet.get(listPosition).getImages().contains("Accessories.zip")
                        && !dataSet.get(listPosition).getImages().contains("favicon")
                        && !dataSet.get(listPosition).getImages().contains("promo")) {

                    if (CommonUtilities.isStickersFileFound(StickersCName, Filename)) {
                        holder.download_icon.setVisibility(View.GONE);
                        String path = Environment.getExternalStorageDirectory().toString();
                        // Example: sticker "Love Hearts" with file "a.png" gives the root plus
                        // SDCardPath plus "Love%20Hearts/Love Hearts/a.png", mixing the encoded
                        // and plain names.
                        File file = new File(path + CommonUtilities.SDCardPath + NewStickerName + "/" + StickersCName + "/" + Filename);
                        Uri bmpUriFrame = Uri.fromFile(file);
                        holder.imageViewIcon.setImageURI(bmpUriFrame);
                        Log.e("File Found", " " + Filename);
                    } else {
                        // The server URL uses only the encoded name, for example the Stickers base
                        // plus "Love%20Hearts/a.png".
                        Picasso.with(mContext).load(CommonUtilities.Stickers +  NewStickerName+ "/" + Filename).into(holder.imageViewIcon);
                    }
                }
            }catch (Exception ex){
                    // A row with a null sticker or image name throws above, and the error is
                    // printed here, leaving that cell without a new image.
                    ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the shared list's size at the time the grid asks for it.
            return dataSet.size();
        }
    }

}
