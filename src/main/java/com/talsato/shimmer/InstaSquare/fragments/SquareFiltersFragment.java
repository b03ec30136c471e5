/*
 * Runs FiltersFragment's editing screen for InstaSquare. It gives the blur and blend panels their
 * own Counter values and stores the chosen blend in FragmentParentActivity rather than in the PIP
 * activity.
 */
package com.talsato.shimmer.InstaSquare.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talsato.shimmer.InstaSquare.activities.FragmentParentActivity;
import com.talsato.shimmer.PIP.fragments.FiltersFragment;
import com.talsato.shimmer.R;

/**
 * InstaSquare's filters step: FiltersFragment's curves (Counter 1), blend (2) and blur (3), as
 * FragmentParentActivity's onBackPressed undoes them; it has no stickers or text.
 */
public class SquareFiltersFragment extends FiltersFragment {

    /**
     * Set here, before onCreateView, because FiltersFragment's onClick reads blurPanel and
     * blendPanel when those panels open.
     */
    public SquareFiltersFragment() {
        blurPanel = 3;
        blendPanel = 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // With the sticker and text entries hidden, Counter never takes their values, so 3 is free
        // for blur.
        rootView.findViewById(R.id.LL_Sticker).setVisibility(View.GONE);
        rootView.findViewById(R.id.LL_Text).setVisibility(View.GONE);
        return rootView;
    }

    @Override
    protected void keepBlend(Bitmap blendBitmap) {
        FragmentParentActivity.BlendBitmap = blendBitmap;
    }
}
