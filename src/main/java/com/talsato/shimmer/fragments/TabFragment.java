/*
 * Builds a tabbed home screen from the category names stored in the database, with a banner ad
 * above it. onCreateView inflates the layout, starts the ad request, styles the header and reads
 * the categories. It then creates one PipFragment page per category and links the ViewPager to the
 * SmartTabLayout strip so each tab shows one page.
 */
package com.talsato.shimmer.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.talsato.shimmer.R;
import com.talsato.shimmer.TabViewPager.SmartTabLayout;
import com.talsato.shimmer.TabViewPager.UtilsV4.FragmentPagerItem;
import com.talsato.shimmer.TabViewPager.UtilsV4.FragmentPagerItemAdapter;
import com.talsato.shimmer.TabViewPager.UtilsV4.FragmentPagerItems;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.adapter.DatabaseAdapter;
import com.talsato.shimmer.bean.Directories;

import java.util.ArrayList;

public class TabFragment extends Fragment {
    DatabaseAdapter databaseAdapter;
    ArrayList<Directories> arrayList;
    LinearLayout LL_Done;
    RelativeLayout RL_BannerAd;

    public TabFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tab, container, false);

        getActivity().setTitle(R.string.app_name);

        // The ad is built in code, not in the layout, and is only put into this container once it
        // has loaded.
        RL_BannerAd = (RelativeLayout) rootView.findViewById(R.id.adViewContainer);
        final AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(CommonUtilities.AM_BANNER_ON_HOME);
        // Requests from the device listed in CommonUtilities.TestDeviceID are marked as test
        // requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(CommonUtilities.TestDeviceID).build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    // Clearing the container first keeps at most one ad view in it if onAdLoaded
                    // fires more than once.
                    RL_BannerAd.removeAllViews();
                    RL_BannerAd.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView txtHeaderName = (TextView) rootView.findViewById(R.id.txtHeaderName);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/harington.TTF");
        txtHeaderName.setTypeface(tf);

        LL_Done = (LinearLayout) rootView.findViewById(R.id.LL_Done);
        LL_Done.setVisibility(View.GONE);

        // The list is created fresh each time the view is built, so categories are not added twice
        // when the fragment's view is rebuilt.
        arrayList = new ArrayList<>();
        databaseAdapter = new DatabaseAdapter(getActivity());
        arrayList.addAll(databaseAdapter.getAllCategoryName());

        ViewGroup tab = (ViewGroup) rootView.findViewById(R.id.tab);
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.demo_distribute_evenly, tab, false);
        // The tab layout is added before the viewpagertab lookup below, so that search through
        // rootView also covers this inflated layout.
        tab.addView(view);

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        SmartTabLayout viewPagerTab = (SmartTabLayout) rootView.findViewById(R.id.viewpagertab);

        FragmentPagerItems pages = new FragmentPagerItems(getActivity());
        // With three categories the pages get Position "0", "1" and "2", and each category name is
        // both the tab label and the page's Title argument. An empty table gives no pages.
        for (int i = 0; i < arrayList.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putString("Position", "" + i);
            bundle.putString("Title", arrayList.get(i).getCategoryName());
            pages.add(FragmentPagerItem.of("" + arrayList.get(i).getCategoryName(), PipFragment.class,
                    bundle));
        }
        // The child fragment manager is used because the pages live inside this fragment.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), pages);
        viewPager.setAdapter(adapter);
        // The adapter is set first so the tab strip can read the page titles when it is linked.
        viewPagerTab.setViewPager(viewPager);

        return rootView;
    }


}
