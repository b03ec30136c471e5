/*
 * Shows stickers that are already saved on external storage in a grid, and on a tap decodes the
 * tapped sticker into a Bitmap and passes it to FiltersFragment.AddSticker. Each item's file path
 * is built the same way in binding and in the click handler: the sticker's category name, trimmed
 * and with spaces turned into "%20", plus its image file name.
 */
package com.talsato.shimmer.PIP.adapter;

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

import com.talsato.shimmer.PIP.fragments.FiltersFragment;
import com.talsato.shimmer.R;
import com.talsato.shimmer.Utils.AppPrefs;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.bean.StickerBeans;

import java.io.File;
import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.MyViewHolder> {
    /**
     * The caller's list is kept by reference, so getItemCount and every bind read it live; changes
     * to it need a RecyclerView notify call to be shown.
     */
    public ArrayList<StickerBeans> dataSet;
    private Context mContext;
    AppPrefs appPrefs;

    public StickerAdapter(ArrayList<StickerBeans> data, Context mContext) {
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
        // The tag is the position as a string, for example "3".
        holder.imageViewIcon.setTag("" + listPosition);

        // The encoded name is used as the folder name on disk. For example, " Love Hearts "
        // becomes "Love Hearts" and then "Love%20Hearts".
        String StickerCName = dataSet.get(listPosition).getSticker();
        StickerCName = StickerCName.trim();
        StickerCName = StickerCName.replaceAll(" ","%20");

        // The download badge is always hidden here, because this adapter only shows files already
        // on the device.
        holder.download_icon.setVisibility(View.GONE);

        String path = Environment.getExternalStorageDirectory().toString();
        // The path is <external storage><SDCardPath>Stickers/Love%20Hearts/<image name>, which is
        // the folder StickersDownloadFragment unzips into.
        File file = new File(path + CommonUtilities.SDCardPath + "Stickers/" + StickerCName + "/" + dataSet.get(listPosition).getImages());
        Uri bmpUriFrame = Uri.fromFile(file);
        holder.imageViewIcon.setImageURI(bmpUriFrame);


        holder.imageViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The item is read again from dataSet at click time, at the position captured
                    // when the view was bound.
                    String StickerCName = dataSet.get(listPosition).getSticker();
                    String Filename = dataSet.get(listPosition).getImages();
                    StickerCName = StickerCName.trim();
                    StickerCName = StickerCName.replaceAll(" ","%20");
                    // A decode is only tried when the file check passes; otherwise the tap does
                    // nothing.
                    if (CommonUtilities.isStickersFileFound(StickerCName, Filename)) {
                        String path = Environment.getExternalStorageDirectory().toString();
                        File file = new File(path + CommonUtilities.SDCardPath + "Stickers/" + StickerCName + "/" + dataSet.get(listPosition).getImages());
                        Uri bmpUriFrame = Uri.fromFile(file);

                        // A missing file or a decode error lands in the catch, which only prints
                        // it, so no sticker is added.
                        Bitmap btmapSticker = MediaStore.Images.Media
                                .getBitmap(mContext.getContentResolver(), bmpUriFrame);
                        FiltersFragment.AddSticker(btmapSticker);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViewIcon;
        ImageView download_icon;
        FrameLayout LL_Progress;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.imageViewIcon = (ImageView) itemView.findViewById(R.id.imgPIPFramePreview);
            this.download_icon = (ImageView) itemView.findViewById(R.id.download_icon);
            this.LL_Progress = (FrameLayout) itemView.findViewById(R.id.LL_Progress);
        }
    }

}
