/*
 * Builds the app's home screen: it inflates the layout, finds the tiles and icons, fills a
 * horizontal list from DatabaseAdapter rows and sends every click through one onClick switch.
 * Gallery tiles write values into MainActivity's static Cat and counter fields and call its
 * pickFromGallery. The other tiles replace whatever is in MainContainer with a new fragment kept
 * on the back stack. A native ad is swapped into template_container once it loads, and the bottom
 * banner tries a Facebook banner first and an AdMob banner only on its error, both landing in
 * RL_BannerAd.
 */
package com.talsato.shimmer.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.talsato.shimmer.activities.GalleryView;
import com.talsato.shimmer.activities.MainActivity;
import com.talsato.shimmer.adapter.DatabaseAdapter;
import com.talsato.shimmer.adapter.RecyclerSettingAdapter;
import com.talsato.shimmer.bean.AppDataBeans;

import java.util.ArrayList;

public class MainFragment extends Fragment implements View.OnClickListener {

    /**
     * View references set by FindControls; onClick matches clicked view ids against these same
     * layout ids, so only views given a listener there reach the switch.
     */
    LinearLayout ll_blend, ll_MagicEffect, ll_Pip, ll_InstaSquare, ll_Shimmer, ll_rateus, template_container;
    RecyclerView AppAddRecyclerView;
    ArrayList<AppDataBeans> appDataBeansArrayList;
    LinearLayoutManager linearLayoutManager;
    /**
     * Kept as a field because onClick queries it again for the settings icon; it is created in
     * AppData, so it is null until onCreateView has run.
     */
    DatabaseAdapter databaseAdapter;
    TextView txtTitle;

    ImageView ic_setting, ic_privacy, ic_gallery;
    /**
     * Shared target for both banner paths; whichever ad loads clears it and adds its own view.
     */
    private RelativeLayout RL_BannerAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // An exception while wiring views or ads is only printed and the inflated view is still
        // returned, so the screen can appear partly set up.
        try {

            // Must run first, because the ad listener below and onClick use the fields it assigns.
            FindControls(rootView);

            final NativeExpressAdView nativeAdView = new NativeExpressAdView(getActivity());
            nativeAdView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Fixed native slot size of 360 by 320 dp.
            nativeAdView.setAdSize(new AdSize(360, 320));
            nativeAdView.setAdUnitId(CommonUtilities.AM_NATIVE_BIG_HOME);
            nativeAdView.loadAd(new AdRequest.Builder().addTestDevice(CommonUtilities.TestDeviceID).build());
            // The ad view is attached only in this callback, so template_container keeps its
            // layout content until an ad arrives; removeAllViews then replaces that content with
            // the ad.
            nativeAdView.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        template_container.removeAllViews();
                        template_container.addView(nativeAdView);
                        Log.e("NativeAddStatus", "Loded");

                    } catch (Exception e) {

                    }
                }
            });

            // Looked up before displayFBBanner because both banner listeners write into this
            // container; if it were assigned later, they would find the field null.
            RL_BannerAd = (RelativeLayout) rootView.findViewById(R.id.adViewContainer);
            displayFBBanner();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;

    }

    /**
     * Order matters: views are found first, then AppData uses AppAddRecyclerView, and the click
     * listeners are attached last.
     */
    private void FindControls(View view) {

        ll_blend = (LinearLayout) view.findViewById(R.id.ll_blend);
        ll_MagicEffect = (LinearLayout) view.findViewById(R.id.ll_MagicEffect);
        ll_Pip = (LinearLayout) view.findViewById(R.id.ll_Pip);
        ll_InstaSquare = (LinearLayout) view.findViewById(R.id.ll_InstaSquare);
        ll_Shimmer = (LinearLayout) view.findViewById(R.id.ll_Shimmer);
        ll_rateus = (LinearLayout) view.findViewById(R.id.ll_rateus);
        template_container = (LinearLayout) view.findViewById(R.id.template_container);
        AppAddRecyclerView = (RecyclerView) view.findViewById(R.id.AppAddRecyclerView);
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);

        ic_setting = (ImageView) view.findViewById(R.id.ic_setting);
        ic_privacy = (ImageView) view.findViewById(R.id.ic_privacy);
        ic_gallery = (ImageView) view.findViewById(R.id.ic_gallery);

        // Only the settings icon gets the blink animation.
        Animation startAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink_animation);
        ic_setting.startAnimation(startAnimation);

        // The font is loaded from the app assets each time the view is created.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Rochester-Regular.ttf");
        txtTitle.setTypeface(tf);

        AppData();

        ic_setting.setOnClickListener(this);
        ic_privacy.setOnClickListener(this);
        ic_gallery.setOnClickListener(this);

        ll_blend.setOnClickListener(this);
        ll_MagicEffect.setOnClickListener(this);
        ll_Pip.setOnClickListener(this);
        ll_InstaSquare.setOnClickListener(this);
        ll_Shimmer.setOnClickListener(this);
        ll_rateus.setOnClickListener(this);

    }

    /**
     * Fills the horizontal list: every row from getAppdata is copied into a fresh list shown by
     * RecyclerSettingAdapter; an empty result leaves the list empty.
     */
    private void AppData() {
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayout.HORIZONTAL, false);
        AppAddRecyclerView.setLayoutManager(linearLayoutManager);
        appDataBeansArrayList = new ArrayList<>();
        databaseAdapter = new DatabaseAdapter(getActivity());
        this.appDataBeansArrayList.addAll(databaseAdapter.getAppdata());
        RecyclerSettingAdapter recyclerSettingAdapter = new RecyclerSettingAdapter(getActivity(), appDataBeansArrayList);
        AppAddRecyclerView.setAdapter(recyclerSettingAdapter);
    }

    @Override
    public void onClick(View v) {
        // Fetched once per click; only the fragment cases use it.
        FragmentManager fragmentManager = getFragmentManager();

        switch (v.getId()) {

            // Each gallery case sets its own pair before pickFromGallery: blend writes Cat 1 and
            // counter 4, magic effect 2 and 1, square 4 and 4.
            case R.id.ll_blend:
                MainActivity.Cat = 1;
                MainActivity.counter = 4;
                MainActivity.pickFromGallery();
                break;

            case R.id.ll_MagicEffect:
                MainActivity.Cat = 2;
                MainActivity.counter = 1;
                MainActivity.pickFromGallery();
                break;

            case R.id.ll_InstaSquare:
                MainActivity.Cat = 4;
                MainActivity.counter = 4;
                MainActivity.pickFromGallery();
                break;

            case R.id.ll_Pip:

                TabFragment pipFragment = new TabFragment();
                // replace plus addToBackStack(null) lets the back key return to this home screen;
                // the shimmer and privacy cases use the same pattern.
                fragmentManager.beginTransaction().replace(R.id.MainContainer, pipFragment).addToBackStack(null).commit();
                break;

            case R.id.ll_Shimmer:

                ShimmerPreviewFragment shimmerPreviewFragment = new ShimmerPreviewFragment();
                fragmentManager.beginTransaction().replace(R.id.MainContainer, shimmerPreviewFragment).addToBackStack(null).commit();
                break;

            case R.id.ll_rateus:
                CommonUtilities.ratingDialog(getActivity());
                break;

            case R.id.ic_privacy:

                PrivacyPolicyFragment privacyPolicyFragment = new PrivacyPolicyFragment();
                fragmentManager.beginTransaction().replace(R.id.MainContainer, privacyPolicyFragment).addToBackStack(null).commit();

                break;

            case R.id.ic_gallery:
                // MainActivity is finished through its static activity reference before
                // GalleryView starts, so it is not left beneath the gallery.
                MainActivity.activity.finish();
                Intent intent = new Intent(getActivity(), GalleryView.class);
                startActivity(intent);
                // Applies the slide pair to the activity transition just started.
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;

            case R.id.ic_setting:
                // Rows are read from the database again here. With at least one row,
                // SettingFragment opens with the argument Dialog set to onClick; with none, the
                // more-apps helper runs instead.
                if (databaseAdapter.getAppdata().size() > 0) {

                    SettingFragment settingFragment = new SettingFragment();
                    Bundle args = new Bundle();
                    args.putString("Dialog", "onClick");
                    settingFragment.setArguments(args);
                    fragmentManager.beginTransaction().replace(R.id.MainContainer, settingFragment).addToBackStack(null).commit();

                    break;
                } else {
                    CommonUtilities.moreApps(getActivity());
                }
                break;
        }
    }

    /**
     * Fallback banner, called from the Facebook listener's onError. The view enters RL_BannerAd
     * only in onAdLoaded, so a failed load changes nothing but the log.
     */
    public void displayAdMobBannerAds() {

        final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(getActivity());
        // SMART_BANNER lets the banner height follow the screen size.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(CommonUtilities.AM_BANNER_ON_HOME);

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(CommonUtilities.TestDeviceID).build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.e("AM Banner Ads", "onAdFailedToLoad " + i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                try {
                    Log.e("AM Banner Ads", "onAdLoaded");
                    RL_BannerAd.removeAllViews();
                    RL_BannerAd.addView(adView);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * First choice for the banner is a 50 dp high Facebook banner; the AdMob banner is requested
     * only after this one reports an error.
     */
    private void displayFBBanner() {

        final com.facebook.ads.AdView adFbView = new com.facebook.ads.AdView(getActivity(), CommonUtilities.BG_Banner_KEY, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adFbView.loadAd();

        adFbView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                Log.e("FB Banner Ads", "onError " + adError.getErrorMessage());

                /* -----------  Load Admob Ad    ----------- */
                displayAdMobBannerAds();
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                Log.e("FB Banner Ads", "onAdLoaded");
                // Clearing before adding keeps repeat loads from stacking views.
                RL_BannerAd.removeAllViews();
                RL_BannerAd.addView(adFbView);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                Log.e("FB Banner Ads", "onAdClicked");
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                Log.e("FB Banner Ads", "onLoggingImpression");
            }

        });

    }
}
