/*
 * Lists downloadable background images as a grid of thumbnails. A row whose file already exists in
 * external storage shows that file and opens it as the blur background when tapped. Any other row
 * shows a remote thumbnail, and a tap queues it for download. Queued positions live in stack, and
 * its head is the one downloading. Download hands one file at a time to DownloadManager and
 * registers the receiver. When that download ends, the receiver unregisters, pops the head, starts
 * the next queued position and refreshes the rows.
 */
package com.talsato.shimmer.PIP.adapter;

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

import com.talsato.shimmer.PIP.activities.PipResultActivity;
import com.talsato.shimmer.PIP.fragments.CropResultFragment;
import com.talsato.shimmer.R;
import com.talsato.shimmer.Utils.AppPrefs;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.activities.MainActivity;
import com.talsato.shimmer.bean.BackgroundBean;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.MyViewHolder> {

    /**
     * Static, so every instance's constructor overwrites the sizes shared by all adapters. The
     * width alone sizes the square background preview.
     */
    private static int DisplayWidth, DisplayHeight;
    public ArrayList<BackgroundBean> dataSet;
    /**
     * Positions waiting for download, in tap order. Index 0 is the download in progress, and bind
     * shows a progress overlay for every entry.
     */
    ArrayList<Integer> stack;
    /**
     * True while a chain of downloads runs. It stops a second tap from starting a parallel
     * download, and it is cleared only when the queue empties.
     */
    boolean currentDownloadingFlag = false;
    private Context mContext;

    /**
     * Id returned by the latest enqueue. The receiver queries only this id, because the broadcast
     * fires for every download on the device.
     */
    long downloadvalue;
    DownloadManager downloadManager;
    DownloadManager.Request request;

    AppPrefs appPrefs;
    String pipname;

    private Activity activity;
    /**
     * ACTION_DOWNLOAD_COMPLETE arrives for any download, so the query filters on downloadvalue. On
     * success or failure the head is popped and the next queued item starts.
     */
    private BroadcastReceiver BackgrounddownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(downloadvalue);
            Cursor c = downloadManager.query(q);
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // checking status of download
                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        request.setDescription("Download Complete");
                        break;

                    case DownloadManager.STATUS_FAILED:
                        // download failed
                        request.setDescription("Download failed");
                        break;

                }
                if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                    // Download registers this same receiver again for the next item, so it must be
                    // unregistered here to avoid a second registration.
                    context.unregisterReceiver(this);
                    try {
                        // remove(int) removes by index, dropping the ended head rather than
                        // a matching value.
                        stack.remove(0);
                        if (stack.size() != 0){
                            Download(stack.get(0));
                        }
                        else{
                            currentDownloadingFlag = false;
                        }
                    }catch ( Exception ex){
                        ex.printStackTrace();
                    }finally {
                        // Runs even if starting the next download throws. Rows then rebind, so a
                        // finished row hides its progress overlay and its download icon.
                        notifyDataSetChanged();
                    }
                }

            }
            // Closed whether or not a row was found.
            c.close();
        }
    };

    public BackgroundAdapter(ArrayList<BackgroundBean> data, Context context) {
        this.dataSet = data;
        this.mContext = context;
        appPrefs = new AppPrefs(mContext);
        stack = new ArrayList<>();
        // The context must be an Activity, because it is cast here and its window supplies the
        // display size.
        activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayWidth = display.getWidth();
        DisplayHeight = display.getHeight();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pip_tab_image_card_row, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int listPosition) {
        ImageView imageView = holder.imageViewIcon;
        // The position is stored as a string tag, and the click listener parses it back into an
        // index.
        imageView.setTag("" + listPosition);

        String Name = dataSet.get(listPosition).getCategoryName();
        Name = Name.trim();

        // Reset on every bind because rows are recycled. It is hidden again below only when the
        // file exists.
        holder.download_icon.setVisibility(View.VISIBLE);

        if (CommonUtilities.isFileFound(Name, dataSet.get(listPosition).getImageName())) {
            holder.download_icon.setVisibility(View.GONE);
            String ExternalStorageDirectoryPath = Environment.getExternalStorageDirectory().toString();
            // The local path is the external storage root, then SDCardPath, then the trimmed
            // category name, then "/" and the image name. Download writes to this same place.
            File imgFile = new File(ExternalStorageDirectoryPath + CommonUtilities.SDCardPath + Name + "/" + dataSet.get(listPosition).getImageName());
            Uri bmpUriFrame = Uri.fromFile(imgFile);
            // A remote load still pending for this recycled row would overwrite the image.
            Picasso.with(mContext).cancelRequest(imageView);
            imageView.setImageURI(bmpUriFrame);
        } else {
            // Remote thumbnail from the stored base URL plus category and image name, cropped to
            // 100 by 100 pixels.
            Picasso.with(mContext).load(appPrefs.getDownloadURL()
                    + dataSet.get(listPosition).getCategoryName() + "/"
                    + dataSet.get(listPosition).getImageName()).resize(100, 100).centerCrop().into(imageView);
        }

        // Rebinding keeps the overlay on rows that are still queued or downloading.
        if(stack.contains(listPosition)){
            holder.LL_Progress.setVisibility(View.VISIBLE);
        }else{
            holder.LL_Progress.setVisibility(View.GONE);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    int possion = Integer.parseInt(v.getTag().toString());
                    String Name1 = dataSet.get(possion).getCategoryName();
                    Name1 = Name1.trim();

                    if (CommonUtilities.isFileFound(Name1, dataSet.get(possion).getImageName())) {
                        String ExternalStorageDirectoryPath1 = Environment.getExternalStorageDirectory().toString();
                        File imgFile1 = new File(ExternalStorageDirectoryPath1 + CommonUtilities.SDCardPath + Name1 + "/" + dataSet.get(possion).getImageName());
                        Uri bmpUriFrame = Uri.fromFile(imgFile1);
                        // Decodes the full local image through the content resolver into the
                        // shared BlurBitmap.
                        CommonUtilities.BlurBitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), bmpUriFrame);
                        // Shows a square copy whose sides equal the display width, so a
                        // 1080-pixel-wide display gets a 1080 by 1080 preview.
                        CropResultFragment.imgBlurView.setImageBitmap(Bitmap.createScaledBitmap(CommonUtilities.BlurBitmap, DisplayWidth, DisplayWidth, true));
                        // Keeps a copy at 10 percent of each side, using integer division, as the
                        // blur source. For example, 1080 by 1920 becomes 108 by 192.
                        CommonUtilities.BlurBitmap = Bitmap.createScaledBitmap(CommonUtilities.BlurBitmap, (CommonUtilities.BlurBitmap.getWidth() * 10) / 100, (CommonUtilities.BlurBitmap.getHeight() * 10) / 100, false);
                    } else {
                        // Duplicate taps on a queued row do not queue it twice.
                        if (!stack.contains(possion)) {
                            stack.add(possion);
                        }
                        // If a download is already running, this position only waits in the queue,
                        // and the receiver starts it in order.
                        if (!currentDownloadingFlag) {
                            currentDownloadingFlag = true;
                            Download(possion);
                        }
                        // Shown at once rather than waiting for the next rebind.
                        holder.LL_Progress.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViewIcon, download_icon;
        FrameLayout LL_Progress;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.imageViewIcon = (ImageView) itemView.findViewById(R.id.imgPIPFramePreview);
            this.download_icon = (ImageView) itemView.findViewById(R.id.download_icon);
            this.LL_Progress = (FrameLayout) itemView.findViewById(R.id.LL_Progress);
        }
    }

    /**
     * Creates the category folder if needed, enqueues the file at the queued position, remembers
     * its id, and listens for completion. The caller must have put the position in stack first.
     */
    private void Download(int possion) {
        pipname = dataSet.get(possion).getCategoryName();
        pipname = pipname.trim();
        File direct = new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + pipname + "/");
        if (!direct.exists()) {
            direct.mkdirs();
        }

        // The download service is taken from MainActivity's static instance, while the receiver is
        // registered on PipResultActivity's.
        downloadManager = (DownloadManager) MainActivity.activity.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri downloadUri = Uri.parse(appPrefs.getDownloadURL() + pipname
                + "/" + dataSet.get(possion).getImageName());
        request = new DownloadManager.Request(
                downloadUri);

        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle(pipname)
                .setDescription("Something useful. No, really.")
                .setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + pipname + "/", dataSet.get(possion).getImageName())));

        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // A new id replaces the previous one, which is safe because only one download runs at a
        // time.
        downloadvalue = downloadManager.enqueue(request);

        IntentFilter intentFilter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // The single receiver instance is registered once per download and unregistered in
        // onReceive when that download ends.
        PipResultActivity.activity.registerReceiver(BackgrounddownloadReceiver, intentFilter);


    }
}
