/*
 * Keeps a page's title, fragment class name and argument bundle, and makes a new fragment from
 * them on request through Fragment.instantiate.
 */
package com.talsato.shimmer.TabViewPager.UtilsV4;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One page of a FragmentPagerItemAdapter: its tab title and the fragment class and arguments
 * that make it.
 */
public class FragmentPagerItem {

    private final CharSequence title;
    /**
     * The class is kept by name because Fragment.instantiate looks it up by name.
     */
    private final String className;
    private final Bundle args;

    private FragmentPagerItem(CharSequence title, String className, Bundle args) {
        this.title = title;
        this.className = className;
        this.args = args;
    }

    public static FragmentPagerItem of(CharSequence title, Class<? extends Fragment> clazz, Bundle args) {
        return new FragmentPagerItem(title, clazz.getName(), args);
    }

    public CharSequence getTitle() {
        return title;
    }

    public Fragment instantiate(Context context) {
        // Each call makes a new instance that gets the same args Bundle. The class needs a public
        // no-argument constructor.
        return Fragment.instantiate(context, className, args);
    }
}
