/*
 * Lists app entries read from the local database, shows ads around them, and swaps itself for
 * MainFragment when the add image is tapped. onCreateView wires the views, copies
 * DatabaseAdapter.getAppdata into appDataBeansArrayList for a SettingAdapter, then starts two ad
 * flows. The interstitial is shown from its own load callback, so it appears as soon as it is
 * ready. The banner tries the com.facebook.ads SDK first and falls back to a Google Mobile Ads
 * banner only on error; both are drawn into RL_BannerAd.
 */
package com.talsato.shimmer.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talsato.shimmer.R;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.adapter.DatabaseAdapter;
import com.talsato.shimmer.adapter.SettingAdapter;
import com.talsato.shimmer.bean.AppDataBeans;

import java.util.ArrayList;

public class SettingFragment extends Fragment implements View.OnClickListener {
    View view;
    DatabaseAdapter databaseAdapter;
    ImageView imgButtonAdd;
    ListView listView;
    /**
     * Created in displayAdMobInAd and read by displayInterstitial once the load callback fires.
     */
    public InterstitialAd interstitial;
    private SettingAdapter settingsAdapter;
    LinearLayout LL_Done;
    /**
     * Shared by both banner paths; whichever banner loads clears it first, so it holds a single ad
     * view.
     */
    RelativeLayout RL_BannerAd;
    /**
     * Filled once per onCreateView from the database; the adapter reads from this same list.
     */
    ArrayList<AppDataBeans> appDataBeansArrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.setting, container, false);
        getActivity().setTitle("More Apps");

        RL_BannerAd = (RelativeLayout) view.findViewById(R.id.adViewContainer);

        LL_Done= (LinearLayout) view.findViewById(R.id.LL_Done);
        LL_Done.setVisibility(View.GONE);

        imgButtonAdd= (ImageView) view.findViewById(R.id.imgButtonAdd);
        imgButtonAdd.setOnClickListener(this);

        TextView txtHeaderName= (TextView) view.findViewById(R.id.txtHeaderName);
        // The font is loaded from the app's assets each time the view is created; createFromAsset
        // throws if the file is missing under assets/fonts.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Rochester-Regular.ttf");
        txtHeaderName.setTypeface(tf);

        listView= (ListView) view.findViewById(R.id.listView);
        appDataBeansArrayList= new ArrayList<>();


        databaseAdapter= new DatabaseAdapter(getActivity());
        // The database is read once here, so later changes to it show only after the view is
        // created again.
        appDataBeansArrayList.addAll(databaseAdapter.getAppdata());

        settingsAdapter= new SettingAdapter(getActivity(),R.layout.setting_list_item,appDataBeansArrayList);
        listView.setAdapter(settingsAdapter);


        // Both ad loads start here; the interstitial may appear over this screen as soon as it
        // finishes loading.
        displayAdMobInAd();

        displayFBBanner();

        return view;
    }

    /**
     * Creates the interstitial, requests an ad with the test device registered, and shows it from
     * onAdLoaded through displayInterstitial; the other callbacks only defer to the base class.
     */
    public void displayAdMobInAd() {

        try {

            interstitial = new InterstitialAd(getActivity());
            interstitial.setAdUnitId(CommonUtilities.AM_INTERTITIAL);

        } catch (NullPointerException e) {

        } catch (Exception e) {

        }

        // Requests made from the device registered with addTestDevice receive test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(CommonUtilities.TestDeviceID).build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {

                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {

                super.onAdLoaded();
                // Showing from the load callback makes the ad appear without any user action.
                displayInterstitial();
            }

            @Override
            public void onAdOpened() {

                super.onAdOpened();
            }
        });
    }

    /**
     * The isLoaded check means a call made before loading finishes does nothing; any exception
     * thrown by show is swallowed.
     */
    public void displayInterstitial() {

        try {

            if (interstitial.isLoaded()) {

                interstitial.show();

            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        // imgButtonAdd is the only view that gets this listener, so the clicked view is not
        // inspected; a new MainFragment replaces whatever is in MainContainer.
        Fragment fragment_new = new MainFragment();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.MainContainer, fragment_new).commit();


    }
    /**
     * Fallback banner, called only from the com.facebook.ads banner's onError. The view is
     * attached to RL_BannerAd only after it has an ad, so a failed load leaves the container as it
     * was.
     */
    public void displayAdMobBannerAds() {
        final AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(CommonUtilities.AM_BANNER_ON_HOME);

        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(CommonUtilities.TestDeviceID).build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    Log.e("AM Banner Ads","onAdLoaded");
                    // Clearing first keeps a single banner in the container.
                    RL_BannerAd.removeAllViews();
                    RL_BannerAd.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.e("AM Banner Ads","onAdFailedToLoad "+i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * Requests a com.facebook.ads banner 50dp high. On load it replaces the contents of
     * RL_BannerAd; on error it logs the message and starts the Google Mobile Ads banner instead.
     */
    private void displayFBBanner() {
        final com.facebook.ads.AdView adFbView = new com.facebook.ads.AdView(getActivity(), CommonUtilities.BG_Banner_KEY, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        // Request a banner ad
        adFbView.loadAd();
        adFbView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("FB Banner Ads",  "onError "+adError.getErrorMessage());
                displayAdMobBannerAds();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("FB Banner Ads", "onAdLoaded");
                RL_BannerAd.removeAllViews();
                RL_BannerAd.addView(adFbView);

            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.e("FB Banner Ads", "onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.e("FB Banner Ads", "onLoggingImpression");
            }
        });
    }
}
