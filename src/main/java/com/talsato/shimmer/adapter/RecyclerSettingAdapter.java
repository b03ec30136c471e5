/*
 * RecyclerView adapter that shows promoted apps from an AppDataBeans list, each row showing an
 * icon and a name. Binding loads the icon with Picasso from the item's icon path and sets the
 * name. A tap on the icon hands the item's package name to CommonUtilities.openStorePage through
 * getApp. The context passed in must be an Activity, because getApp casts it.
 */
package com.talsato.shimmer.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsato.shimmer.R;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.bean.AppDataBeans;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecyclerSettingAdapter extends RecyclerView.Adapter<RecyclerSettingAdapter.MyViewHolder>  {

    private Context mContext;
    ArrayList<AppDataBeans> filesModelsArrayList;

    public RecyclerSettingAdapter(Context mContext, ArrayList<AppDataBeans> filesModelsArrayList) {
        this.mContext = mContext;
        this.filesModelsArrayList = filesModelsArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params, with attachToRoot false, because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_add_layout, parent, false);

        MyViewHolder myViewHolder = new MyViewHolder(view);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Any failure while binding is printed and swallowed, and the holder then keeps whatever a
        // previous bind left in it.
        try {
            final AppDataBeans item = filesModelsArrayList.get(position);
            Picasso.with(mContext).load(item.getIconPath()).into(holder.imageViewIcon);
            holder.AppName.setText(item.getAppName());
            // The listener is set again on each bind, so a recycled holder opens the package of
            // the item it now shows, captured in the final local.
            holder.imageViewIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getApp(item.getPackageName());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return filesModelsArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder  {

        ImageView imageViewIcon;
        TextView AppName;


        public MyViewHolder(View itemView) {

            super(itemView);

            this.imageViewIcon = (ImageView) itemView.findViewById(R.id.AddIcon);
            AppName = (TextView)itemView.findViewById(R.id.AppName);
        }
    }
    /**
     * Casts mContext to Activity, which throws ClassCastException if the adapter was built with
     * some other kind of Context.
     */
    public void getApp(String packagename) {
        CommonUtilities.openStorePage((Activity) mContext, packagename, -1);
    }
}
