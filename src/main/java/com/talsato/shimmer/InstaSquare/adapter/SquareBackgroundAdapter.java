/*
 * Lists background images of a category. A row shows the local file if one is found, or else a
 * remote thumbnail loaded through Picasso. Tapping a local image sets it on
 * SquareMainFragment.imageViewBlur and keeps a reduced copy in CommonUtilities.BlurBitmap. Tapping
 * a missing image queues its position in stack. Downloads run one at a time through
 * DownloadManager, and the completion receiver removes the finished position, starts the next one
 * and rebinds the list.
 */
package com.talsato.shimmer.InstaSquare.adapter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talsato.shimmer.InstaSquare.activities.FragmentParentActivity;
import com.talsato.shimmer.InstaSquare.fragments.SquareMainFragment;
import com.talsato.shimmer.R;
import com.talsato.shimmer.Utils.AppPrefs;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.activities.MainActivity;
import com.talsato.shimmer.bean.BackgroundBean;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class SquareBackgroundAdapter extends RecyclerView.Adapter<SquareBackgroundAdapter.MyViewHolder> {
    public ArrayList<BackgroundBean> dataSet;
    private Context mContext;
    /**
     * Static, so constructing any adapter overwrites these values for all instances.
     */
    private static int DisplayWidth, DisplayHeight;
    private Activity activity;
    /**
     * Positions waiting to download, in tap order. Index 0 is the one in progress, and every row
     * listed here shows the progress overlay.
     */
    ArrayList<Integer> stack;
    /**
     * The request, manager and id of the current download, reused by the receiver to query its
     * status.
     */
    DownloadManager.Request request;
    DownloadManager downloadManager;
    long downloadvalue;
    AppPrefs appPrefs;
    String pipname;
    /**
     * True while a download is enqueued, so that further taps only queue their positions.
     */
    boolean currentDownloadingFlag = false;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewIcon;
        ImageView download_icon;
        FrameLayout LL_Progress;

        public MyViewHolder(View itemView) {
            super(itemView);

            this.imageViewIcon = (ImageView) itemView.findViewById(R.id.imgPIPFramePreview);
            this.download_icon = (ImageView) itemView.findViewById(R.id.download_icon);
            this.LL_Progress = (FrameLayout)itemView.findViewById(R.id.LL_Progress);
        }
    }

    public SquareBackgroundAdapter(ArrayList<BackgroundBean> data, Context mContext) {
        this.dataSet = data;
        this.mContext = mContext;
        this.appPrefs = new AppPrefs(mContext);
        stack = new ArrayList<Integer>();
        // The context must be an Activity, since the cast fails otherwise.
        this.activity = (Activity) mContext;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayWidth = display.getWidth();
        DisplayHeight = display.getHeight();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pip_tab_image_card_row, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {
        // The position is stored as text on the view for the click listener to parse, since
        // holders are reused across positions.
        holder.imageViewIcon.setTag("" + listPosition);
        String pipname = dataSet.get(listPosition).getCategoryName();
        pipname = pipname.trim();
        // Holders are recycled, so the icon is made visible before the found-file check hides it
        // again.
        holder.download_icon.setVisibility(View.VISIBLE);

        if (CommonUtilities.isFileFound(pipname, dataSet.get(listPosition).getImageName())) {
            holder.download_icon.setVisibility(View.GONE);
            String path = Environment.getExternalStorageDirectory().toString();
            File file = new File(path + CommonUtilities.SDCardPath + pipname + "/" + dataSet.get(listPosition).getImageName());
            Uri bmpUriFrame = Uri.fromFile(file);
            // A remote load still pending for this recycled row would overwrite the image.
            Picasso.with(mContext).cancelRequest(holder.imageViewIcon);
            holder.imageViewIcon.setImageURI(bmpUriFrame);
        } else {
                // With no local file, the thumbnail comes from the stored download base url plus
                // category and image name, center-cropped to 100x100.
                Picasso.with(mContext).load(appPrefs.getDownloadURL() + dataSet.get(listPosition).getCategoryName() + "/" + dataSet.get(listPosition).getImageName()).resize(100,100)
                        .centerCrop().into(holder.imageViewIcon);
        }
        if(stack.contains(listPosition)){
            holder.LL_Progress.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.LL_Progress.setVisibility(View.GONE);
        }
        holder.imageViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The position comes from the view's tag, so the listener follows whatever
                    // position the holder was last bound to.
                    int pos = Integer.parseInt(v.getTag().toString());
                    String pipname = dataSet.get(pos).getCategoryName();
                    pipname = pipname.trim();

                    if (CommonUtilities.isFileFound(pipname, dataSet.get(pos).getImageName())) {
                        String path = Environment.getExternalStorageDirectory().toString();
                        File file = new File(path + CommonUtilities.SDCardPath + pipname + "/" + dataSet.get(pos).getImageName());
                        Uri bmpUriFrame = Uri.fromFile(file);
                        CommonUtilities.BlurBitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), bmpUriFrame);
                        // The view gets a square bitmap as wide as the display, for example
                        // 1080x1080. The kept copy uses integer division, so a 2000x1500 file
                        // becomes 200x150.
                        SquareMainFragment.imageViewBlur.setImageBitmap(Bitmap.createScaledBitmap(CommonUtilities.BlurBitmap,DisplayWidth,DisplayWidth, true));
                        // keep a 10% copy of the background for blurring
                        CommonUtilities.BlurBitmap = Bitmap.createScaledBitmap(CommonUtilities.BlurBitmap, ((CommonUtilities.BlurBitmap.getWidth() * 10) / 100), ((CommonUtilities.BlurBitmap.getHeight() * 10) / 100), false);
                    } else {

                        // A position is queued only once, even after repeated taps.
                        if(!stack.contains(pos)){
                            stack.add(pos);
                        }
                        // Only starts a download when none is running. Otherwise the position
                        // waits until the receiver reaches it.
                        if(!currentDownloadingFlag) {
                            currentDownloadingFlag = true;
                            Download(pos);
                        }
                        holder.LL_Progress.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * Downloads the image at position into SDCardPath/category/imageName, the same path
     * onBindViewHolder builds to show a local file, creating the folder first. The request allows
     * Wi-Fi or mobile data but not roaming, and notifies on completion. Each call registers the
     * completion receiver, which unregisters itself once the download ends.
     */
    private void Download(int position) {

        pipname = dataSet.get(position).getCategoryName();
        pipname = pipname.trim();
        File direct = new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + pipname + "/");
        if (!direct.exists()) direct.mkdirs();
        downloadManager = (DownloadManager) MainActivity.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(appPrefs.getDownloadURL() + pipname + "/" + this.dataSet.get(position).getImageName());
        this.request = new DownloadManager.Request(downloadUri);
        this.request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE).setAllowedOverRoaming(false).setTitle(pipname).setDescription("Something useful. No, really.")
                .setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + pipname + "/", this.dataSet.get(position).getImageName())));
        this.request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        this.downloadvalue = downloadManager.enqueue(this.request);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        FragmentParentActivity.activity.registerReceiver(BackgrounddownloadReceiver, intentFilter);
    }

    private BroadcastReceiver BackgrounddownloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The query uses the stored id of the current download, not the id carried by the
            // broadcast.
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(downloadvalue);
            Cursor cursor = downloadManager.query(q);
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    request.setDescription("Download Complete");

                } else if (status == DownloadManager.STATUS_FAILED) {
                    request.setDescription("Download failed");
                }
                // start the next queued download, if any, once this one has finished or failed
                if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                    context.unregisterReceiver(this);
                    try {
                        // The ended download is at index 0. Removing it lets the next queued
                        // position start, and an empty stack clears the flag.
                        stack.remove(0);
                        if (stack.size() != 0) {
                            Download(stack.get(0));
                        } else {
                            currentDownloadingFlag = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Rebinds all rows so ended items drop their progress overlay and
                        // download icon.
                        notifyDataSetChanged();
                    }
                }
            }
            // Reached whether or not a row was found, so the cursor is always closed.
            cursor.close();
        }
    };
}
