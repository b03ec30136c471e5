/*
 * Builds a strip with one centred TextView tab for each page of a ViewPager's adapter, and each
 * tab takes an equal share of the width. setViewPager must be called after the pager has its
 * adapter. It rebuilds the strip, makes a tap on a tab call setCurrentItem, and sends page
 * selections back to select, which recolours every tab so only the current one is highlighted.
 */
package com.talsato.shimmer.TabViewPager;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, sharing the width evenly. A tap on a tab shows its
 * page, and the tab of the page shown is highlighted.
 */
public class SmartTabLayout extends HorizontalScrollView {

    private final LinearLayout tabStrip;

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the strip to this view's width, so the weight-1 tabs spread over
        // the whole width instead of wrapping their text.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(final ViewPager viewPager) {
        // Clearing first keeps a repeated call from adding the tabs twice.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // The adapter is read without a null check, so the pager must already have one.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 16, 24, 16);
            // The listener needs a final copy, because i keeps changing as the loop runs.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the strip evenly: with three pages, each tab gets a
            // third.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // onPageSelected fires only on later changes, so the tab for the current page is
        // highlighted here.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            // setSelected also lets state-based drawables on the tab show the choice.
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? Color.WHITE : Color.LTGRAY);
            tab.setBackgroundColor(i == position ? 0xFF3F51B5 : 0xFF303030);
        }
    }
}
