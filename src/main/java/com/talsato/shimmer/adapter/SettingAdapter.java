/*
 * ArrayAdapter for a list of promoted apps that also carries one native express ad. The
 * constructor creates the single ad view and requests the ad once, so the request happens when the
 * adapter is built, not when rows appear. getView fills each row with the app's icon through
 * Picasso, its name and a blinking install button that opens the store page through getApp. The
 * row at position 2 also gets the shared ad view moved into its container. The context must be an
 * Activity, because both getView and getApp cast it.
 */
package com.talsato.shimmer.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.talsato.shimmer.R;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.bean.AppDataBeans;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SettingAdapter extends ArrayAdapter<AppDataBeans> {
    private Context mContext;
    private int layoutResourceId;
    ArrayList<AppDataBeans> filesModelsArrayList;
    /**
     * One ad view shared by the whole adapter, which can sit in only one row container at a time.
     */
    NativeExpressAdView nativeAdView;
    public SettingAdapter(Context mContext, int layoutResourceId, ArrayList<AppDataBeans> imagesBeans) {
        super(mContext, layoutResourceId, imagesBeans);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.filesModelsArrayList = imagesBeans;

        nativeAdView= new NativeExpressAdView(mContext);
        nativeAdView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // AdSize takes width and height in dp, so the ad asks for 360 by 132 dp.
        nativeAdView.setAdSize(new AdSize(360, 132));
        nativeAdView.setAdUnitId(CommonUtilities.AM_NATIVE_MEDIUM_HOME);

        // The request adds the test device id from CommonUtilities, and loading starts here,
        // before any row exists.
        AdRequest request = new AdRequest.Builder().addTestDevice(CommonUtilities.TestDeviceID).build();
        nativeAdView.loadAd(request);
        nativeAdView.setAdListener(new AdListener() {
            // Loading only produces a log entry; the ad is shown whenever it has been placed in a
            // row.
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    Log.e("NativeAddStatus","Loded");
                }catch (Exception ex) {}
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        try {
            ViewHolder holder = null;
            if (row == null) {
                // A new row is inflated through the Activity's inflater against the parent without
                // attaching it, and its views go into a holder kept as the row's tag.
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new ViewHolder();
                holder.imageView = (ImageView) row.findViewById(R.id.AppIcon);
                holder.btn_install = (ImageView) row.findViewById(R.id.btn_install);
                holder.appname = (TextView) row.findViewById(R.id.AppName);
                holder.appdetail = (TextView) row.findViewById(R.id.AppDetail);
                holder.adViewContainer=(RelativeLayout)row.findViewById(R.id.adViewContainer);
                row.setTag(holder);

            } else {
                holder = (SettingAdapter.ViewHolder) row.getTag();
            }

            // The third row also hosts the native ad
            if (position == 2) {
                try {
                    // Visibility is set in both branches, because a row recycled from position 2
                    // to another position would otherwise keep showing the ad container.
                    holder.adViewContainer.setVisibility(View.VISIBLE);
                    // A view can have only one parent, so the ad leaves the row that held it before.
                    holder.adViewContainer.removeAllViews();
                    // Detaching is needed only when the ad is still attached elsewhere; addView
                    // throws if the child already has a parent.
                    if (nativeAdView.getParent() != null)
                        ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
                    holder.adViewContainer.addView(nativeAdView);

                    // The ad is added next to the app entry for position 2, not in place of it, so
                    // list index and position stay equal.
                    final AppDataBeans item = filesModelsArrayList.get(position);
                    Picasso.with(mContext).load(item.getIconPath()).into(holder.imageView);
                    holder.appname.setText(item.getAppName());
                    // A fresh blink animation is loaded for each bind, using the application
                    // context, and attached to the install button.
                    Animation n_anim = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.blink_animation);
                    holder.btn_install.setAnimation(n_anim);
                    // The click target is set again on each bind, so a recycled row opens the
                    // package of the item it now shows.
                    holder.btn_install.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getApp(item.getPackageName());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Every row except position 2 hides its ad container, so the space it takes
                    // collapses.
                    holder.adViewContainer.setVisibility(View.GONE);
                    final AppDataBeans item = filesModelsArrayList.get(position);
                    Picasso.with(mContext).load(item.getIconPath()).into(holder.imageView);
                    holder.appname.setText(item.getAppName());
                    Animation n_anim = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.blink_animation);
                    holder.btn_install.setAnimation(n_anim);
                    holder.btn_install.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getApp(item.getPackageName());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return row;
    }
    public void getApp(String packagename) {
        CommonUtilities.openStorePage((Activity) mContext, packagename, -1);
    }
    /**
     * Static, so the holder keeps no reference to the adapter; one instance is stored as each
     * row's tag.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView appname,appdetail;
        ImageView btn_install;
        RelativeLayout adViewContainer;
    }
}
