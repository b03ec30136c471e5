/*
 * Shows solid-color swatches from strings that hold integer color values, parsed with
 * Integer.parseInt. Tapping a swatch clears any image in CropResultFragment.imgBlurView, paints
 * its background that color, and stores the value in CropResultFragment.ColorCode.
 */
package com.talsato.shimmer.PIP.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talsato.shimmer.PIP.fragments.CropResultFragment;
import com.talsato.shimmer.R;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.MyViewHolder> {

    /**
     * Each entry is a decimal ARGB integer written as a string. For example, "-16777216" parses to
     * 0xFF000000, which is opaque black.
     */
    public ArrayList<String> dataSet;
    private Context mContext;

    public ColorAdapter(ArrayList<String> data, Context context) {
        this.dataSet = data;
        this.mContext = context;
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
        imageView.setTag(""+listPosition);
        // The row layout is shared with downloadable backgrounds, and colors need no download, so
        // the icon is always hidden.
        holder.download_icon.setVisibility(View.GONE);
        imageView.setBackgroundColor(Integer.parseInt(dataSet.get(listPosition)));
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViewIcon,download_icon;

        public MyViewHolder(View itemView) {
            super(itemView);

            this.imageViewIcon = (ImageView) itemView.findViewById(R.id.imgPIPFramePreview);
            this.download_icon = (ImageView) itemView.findViewById(R.id.download_icon);

            // The listener is attached once per holder. It reads the position from the tag set by
            // the latest bind, so a recycled row uses its current color.
            this.imageViewIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        int possion = Integer.parseInt(v.getTag().toString());

                        // The bitmap and drawable are cleared so the new background color is not
                        // hidden behind a previous image.
                        CropResultFragment.imgBlurView.setImageDrawable(null);
                        CropResultFragment.imgBlurView.setImageBitmap(null);
                        CropResultFragment.imgBlurView.setBackgroundResource(android.R.color.transparent);
                        CropResultFragment.imgBlurView.setBackgroundColor(Integer.parseInt(dataSet.get(possion)));
                        CropResultFragment.ColorCode = Integer.parseInt(dataSet.get(possion));
                        Log.e("Color Code :"," "+Integer.parseInt(dataSet.get(possion)));

                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }
    }
}
