/*
 * Lists the stickers of one category as tappable thumbnails. Each thumbnail is loaded from a file
 * under external storage at SDCardPath plus "Stickers/<category>/<image>", with spaces in the
 * category name written as %20. Tapping a thumbnail checks that the file exists, decodes it to a
 * bitmap and hands it to ShimmerFiltersFragment.AddSticker. The list is held by reference in the
 * public dataSet field, which both the row count and binding read directly.
 */
package com.talsato.shimmer.Shimmer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talsato.shimmer.R;
import com.talsato.shimmer.Shimmer.fragments.ShimmerFiltersFragment;
import com.talsato.shimmer.Utils.AppPrefs;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.bean.StickerBeans;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ShimmerStickerAdapter extends RecyclerView.Adapter<ShimmerStickerAdapter.MyViewHolder> {

    /**
     * Shares the caller's list rather than a copy, so changes made by the caller appear after a
     * notify call.
     */
    public ArrayList<StickerBeans> dataSet;
    private Context mContext;

    AppPrefs appPrefs;

    public ShimmerStickerAdapter(ArrayList<StickerBeans> data, Context mContext) {
        this.dataSet = data;
        this.mContext = mContext;
        appPrefs = new AppPrefs(mContext);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pip_tab_image_card_row, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);

        return myViewHolder;
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {

        // Stores the row position as a string tag on the thumbnail view.
        holder.imageViewIcon.setTag("" + listPosition);
        String StickerCName = dataSet.get(listPosition).getSticker();
        StickerCName = StickerCName.trim();
        // For example, " Love Birds " becomes "Love%20Birds", which has to match the folder name
        // on disk.
        StickerCName = StickerCName.replaceAll(" ", "%20");
        // The download badge is hidden on every row, whether or not the file exists.
        holder.download_icon.setVisibility(View.GONE);

        String path = Environment.getExternalStorageDirectory().toString();
        File file = new File(path + CommonUtilities.SDCardPath + "Stickers/" + StickerCName + "/" + dataSet.get(listPosition).getImages());
        Uri bmpUriFrame = Uri.fromFile(file);

        // The thumbnail loads straight from the file uri with no existence check; that check
        // happens only on tap.
        holder.imageViewIcon.setImageURI(bmpUriFrame);

        holder.imageViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Rebuilds the name from the bound position, so this encoding must stay
                    // identical to the one used in binding.
                    String StickerCName = dataSet.get(listPosition).getSticker();
                    String Filename = dataSet.get(listPosition).getImages();
                    StickerCName = StickerCName.trim();
                    StickerCName = StickerCName.replaceAll(" ", "%20");
                    if (CommonUtilities.isStickersFileFound(StickerCName, Filename)) {
                        String path = Environment.getExternalStorageDirectory().toString();
                        File file = new File(path + CommonUtilities.SDCardPath + "Stickers/" + StickerCName + "/" + dataSet.get(listPosition).getImages());
                        Uri fileuri = Uri.fromFile(file);

                        Bitmap b = null;
                        try {
                            // Decodes the full file on the main thread during the click; if the
                            // read fails, the error is logged and no sticker is added.
                            b = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), fileuri);
                            ShimmerFiltersFragment.AddSticker(b);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Any other error, such as a null sticker name reaching trim, is logged and
                    // swallowed, so a bad row does nothing when tapped.
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * Caches the views of each row, looked up once when the row layout is inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewIcon, download_icon;
        FrameLayout LL_Progress;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.imageViewIcon = itemView.findViewById(R.id.imgPIPFramePreview);
            this.download_icon = itemView.findViewById(R.id.download_icon);
            this.LL_Progress = itemView.findViewById(R.id.LL_Progress);

        }
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows.
        return dataSet.size();
    }
}
