/*
 * Fills in three hooks of FiltersFragment for the Shimmer editor: the blend bitmap goes to a
 * static field of ShimmerMainActivity, a sticker pack opens in a ShimmerStickersDownloadFragment,
 * and sticker lists are shown through ShimmerStickerAdapter.
 */
package com.talsato.shimmer.Shimmer.fragments;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;

import com.talsato.shimmer.PIP.fragments.FiltersFragment;
import com.talsato.shimmer.R;
import com.talsato.shimmer.Shimmer.activities.ShimmerMainActivity;
import com.talsato.shimmer.Shimmer.adapter.ShimmerStickerAdapter;
import com.talsato.shimmer.bean.StickerBeans;

import java.util.ArrayList;

/**
 * The filters step in ShimmerMainActivity: FiltersFragment with the Shimmer editor's container,
 * sticker list and download screen.
 */
public class ShimmerFiltersFragment extends FiltersFragment {

    @Override
    protected void keepBlend(Bitmap blendBitmap) {
        // A static field holds the bitmap, so ShimmerMainActivity can read it without a reference
        // to this fragment.
        ShimmerMainActivity.bmpBlend = blendBitmap;
    }

    @Override
    protected void openStickerPack(String packName) {
        openPack(this, new ShimmerStickersDownloadFragment(), R.id.MainContainer, packName);
    }

    @Override
    protected RecyclerView.Adapter stickerAdapter(ArrayList<StickerBeans> stickers) {
        // getActivity() supplies the adapter's context, so this must run while the fragment is
        // attached.
        return new ShimmerStickerAdapter(stickers, getActivity());
    }
}
