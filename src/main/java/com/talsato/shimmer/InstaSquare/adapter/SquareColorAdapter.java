/*
 * Lists color swatches whose entries are color ints written as decimal text. Tapping one clears
 * SquareMainFragment.imageViewBlur's image and sets the color as its background.
 */
package com.talsato.shimmer.InstaSquare.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talsato.shimmer.InstaSquare.fragments.SquareMainFragment;
import com.talsato.shimmer.R;

import java.util.ArrayList;

public class SquareColorAdapter extends RecyclerView.Adapter<SquareColorAdapter.MyViewHolder> {
    /**
     * Each entry is parsed with Integer.parseInt, so opaque colors need their signed decimal form;
     * for example "-16777216" is 0xFF000000, opaque black.
     */
    public ArrayList<String> dataSet;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewIcon;

        public MyViewHolder(View itemView) {
            super(itemView);

            this.imageViewIcon = (ImageView) itemView.findViewById(R.id.imgPIPFramePreview);

            // The listener is attached once per holder and reads the position from the tag set in
            // onBindViewHolder.
            imageViewIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        try {
                            int possion = Integer.parseInt(v.getTag().toString());
                            // The drawable and bitmap are cleared so the background color is not
                            // hidden behind a previous image.
                            SquareMainFragment.imageViewBlur.setImageDrawable(null);
                            SquareMainFragment.imageViewBlur.setImageBitmap(null);
                            SquareMainFragment.imageViewBlur.setBackgroundResource(android.R.color.transparent);
                            SquareMainFragment.imageViewBlur.setBackgroundColor(Integer.parseInt(dataSet.get(possion)));
                            Log.e("Color Code :", " " + Integer.parseInt(dataSet.get(possion)));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                }
            });
        }
    }

    public SquareColorAdapter(ArrayList<String> data, Context mContext) {
        this.dataSet = data;
        this.mContext = mContext;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.square_color_card_row, parent, false);

        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {

        final ImageView imageView = holder.imageViewIcon;
        imageView.setTag("" + listPosition);
        imageView.setBackgroundColor(Integer.parseInt(dataSet.get(listPosition)));

    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

}
