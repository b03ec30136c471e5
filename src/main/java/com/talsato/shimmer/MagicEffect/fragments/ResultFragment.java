/*
 * Builds Magic Effect's square editor and keeps its three picture layers in MagicEffectActivity's
 * static fields. Each tile tap replaces one layer and calls showImage, which rebuilds the
 * displayed bitmap from the curve base up, so layers never pile onto each other. Menu taps swap
 * the bottom bar for a panel with FiltersFragment.flyOut and set Counter. Next saves the canvas
 * while Counter is 0 and otherwise hands over to the activity's back handling. Overlay packs not
 * yet on disk open OverlayDownloadFragment instead of their tiles.
 */
package com.talsato.shimmer.MagicEffect.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talsato.shimmer.MagicEffect.activites.MagicEffectActivity;
import com.talsato.shimmer.PIP.courveFilters.EffectService;
import com.talsato.shimmer.PIP.fragments.FiltersFragment;
import com.talsato.shimmer.R;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.adapter.DatabaseAdapter;
import com.talsato.shimmer.adapter.OverlayCategoryAdapter;
import com.talsato.shimmer.bean.OverlayBeans;

import java.io.File;
import java.util.ArrayList;

/**
 * Magic Effect's editor: the picked photo with a tone curve (kept in MagicEffectActivity.bmpBlend),
 * a snow layer (bmpSnow) and an overlay from a downloaded pack (bmpOverlay) drawn over it, and a
 * padding around it. Counter names the open panel, as MagicEffectActivity's onBackPressed undoes
 * it: 0 none, 1 snow, 2 curves, 3 overlay packs, 4 a pack's overlays, 5 padding.
 */
public class ResultFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Static and reset in each onCreateView, so a new screen always starts with no panel open.
     */
    public static int Counter = 0;
    public static ImageView imgButtonImage;
    public static View MainMenuContainer, Main_Menu, fragment_padding, overlay_list;
    public static RecyclerView snow_List, curveList, Overlay_RecyclerView;
    private RelativeLayout FL_ImageFinal;
    private ImageView imgFinal;
    private DatabaseAdapter databaseAdapter;

    /**
     * Tile positions index this array; the snow strip is built from it in the same order.
     */
    private static final int[] SNOWS = {R.drawable.snow_1, R.drawable.snow_2, R.drawable.snow_3, R.drawable.snow_4};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.magic_fragment_result, container, false);
        Counter = 0;
        databaseAdapter = new DatabaseAdapter(getActivity());
        imgButtonImage = (ImageView) rootView.findViewById(R.id.imgButtonImage);
        MainMenuContainer = rootView.findViewById(R.id.MainMenuContainer);
        Main_Menu = rootView.findViewById(R.id.Main_Menu);
        fragment_padding = rootView.findViewById(R.id.fragment_padding);
        overlay_list = rootView.findViewById(R.id.overlay_list);
        snow_List = (RecyclerView) rootView.findViewById(R.id.snow_List);
        curveList = (RecyclerView) rootView.findViewById(R.id.curveList);
        Overlay_RecyclerView = (RecyclerView) rootView.findViewById(R.id.Overlay_RecyclerView);
        FL_ImageFinal = (RelativeLayout) rootView.findViewById(R.id.FL_ImageFinal);
        imgFinal = (ImageView) rootView.findViewById(R.id.imgFinal);
        // Square canvas as wide as the screen; the saved image has this size.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        FL_ImageFinal.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        ((TextView) rootView.findViewById(R.id.txtHeaderName)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/harington.TTF"));
        for (int id : new int[]{R.id.imgButtonImage, R.id.LL_Snow, R.id.LL_Curves, R.id.LL_Overlay, R.id.LL_Padding}) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        ((SeekBar) fragment_padding).setOnSeekBarChangeListener(this);

        // Starts from the unedited photo and drops any snow and overlay left from an earlier
        // visit, since those fields are static.
        MagicEffectActivity.bmpBlend = CommonUtilities.bitmap;
        MagicEffectActivity.bmpSnow = null;
        MagicEffectActivity.bmpOverlay = null;
        showImage();

        // Boxed drawable ids, which bindTiles shows as images.
        ArrayList<Object> snows = new ArrayList<>();
        for (int snow : SNOWS) {
            snows.add(snow);
        }
        FiltersFragment.bindTiles(snow_List, snows, new FiltersFragment.OnTileClickListener() {
            @Override
            public void onTileClick(int position) {
                // Decoded on each tap; the new snow replaces the previous one instead of adding to
                // it.
                MagicEffectActivity.bmpSnow = BitmapFactory.decodeResource(getResources(), SNOWS[position]);
                showImage();
            }
        });
        FiltersFragment.bindCurves(curveList, new FiltersFragment.OnTileClickListener() {
            @Override
            public void onTileClick(int position) {
                // The curve is applied to the original photo, not to bmpBlend, so picking another
                // curve replaces the first. Position indexes the same getLocalFilters list that
                // bindCurves labelled.
                MagicEffectActivity.bmpBlend = FiltersFragment.applyCurve(getActivity(), CommonUtilities.bitmap, EffectService.getInst().getLocalFilters().get(position));
                showImage();
            }
        });
        // A pack tile opens the pack named by its OverlayBeans getOverlay value.
        final ArrayList<OverlayBeans> packs = databaseAdapter.getOverlayCategories();
        ((GridView) overlay_list).setAdapter(new OverlayCategoryAdapter(getActivity(), packs));
        ((GridView) overlay_list).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openOverlayPack(packs.get(position).getOverlay());
            }
        });
        return rootView;
    }

    /**
     * Lists a downloaded pack's overlays, or opens the download screen of one not yet on disk.
     */
    private void openOverlayPack(String packName) {
        // Folder name on disk: spaces become %20, so a pack "Winter Light" is read from
        // Overlay/Winter%20Light/.
        String folder = packName.trim().replaceAll(" ", "%20");
        final ArrayList<Object> overlays = new ArrayList<>();
        // Only pack items become tiles, as local file Uris under the external storage folder;
        // favicon, promo and zip entries are skipped.
        for (OverlayBeans bean : databaseAdapter.getOverlayByCategory(packName)) {
            if (FiltersFragment.isPackItem(bean.getImages())) {
                overlays.add(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + "Overlay/" + folder + "/" + bean.getImages())));
            }
        }
        // Only the first item's file is checked. With no items, or no file, the download screen
        // opens and Counter stays at 3, the pack grid.
        if (overlays.isEmpty() || !new File(((Uri) overlays.get(0)).getPath()).exists()) {
            FiltersFragment.openPack(this, new OverlayDownloadFragment(), R.id.MainContainer, packName);
            return;
        }
        // Uri tiles are loaded by Picasso in bindTiles.
        FiltersFragment.bindTiles(Overlay_RecyclerView, overlays, new FiltersFragment.OnTileClickListener() {
            @Override
            public void onTileClick(int position) {
                MagicEffectActivity.bmpOverlay = BitmapFactory.decodeFile(((Uri) overlays.get(position)).getPath());
                showImage();
            }
        });
        // Swaps the pack grid for its items; Counter 4 marks this second level.
        FiltersFragment.flyOut(overlay_list, Overlay_RecyclerView);
        Counter = 4;
    }

    private void showImage() {
        // Compose order: curve base, then snow, then overlay on top. blendOver with a null mode
        // draws each layer plainly, stretched to the base's size, on a fresh copy, so the static
        // bitmaps stay unchanged.
        Bitmap image = MagicEffectActivity.bmpBlend;
        if (MagicEffectActivity.bmpSnow != null) {
            image = FiltersFragment.blendOver(image, MagicEffectActivity.bmpSnow, null);
        }
        if (MagicEffectActivity.bmpOverlay != null) {
            image = FiltersFragment.blendOver(image, MagicEffectActivity.bmpOverlay, null);
        }
        imgFinal.setImageBitmap(image);
    }

    public static void flyOut(View view, View viewFlyIn) {
        FiltersFragment.flyOut(view, viewFlyIn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgButtonImage:
                // Counter 0 means the menu shows, so the canvas, padding included, is saved. Both
                // branches return, so the tick icon below is not set.
                if (Counter == 0) {
                    FiltersFragment.saveCreation(getActivity(), FL_ImageFinal);
                } else {
                    // MagicEffectActivity's back handling closes the open panel.
                    getActivity().onBackPressed();
                }
                return;
            case R.id.LL_Snow:
                flyOut(MainMenuContainer, snow_List);
                Counter = 1;
                break;
            case R.id.LL_Curves:
                flyOut(MainMenuContainer, curveList);
                Counter = 2;
                break;
            case R.id.LL_Overlay:
                flyOut(MainMenuContainer, overlay_list);
                Counter = 3;
                break;
            case R.id.LL_Padding:
                // Padding replaces only Main_Menu, while the other panels replace
                // MainMenuContainer.
                flyOut(Main_Menu, fragment_padding);
                Counter = 5;
                break;
        }
        // Reached only when a panel was opened; Next then acts as close.
        imgButtonImage.setImageResource(R.drawable.ic_true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is padding in pixels on all four sides, shrinking the picture inside the
        // square. Progress 40 leaves a 40 px margin each way, which the saved capture includes.
        imgFinal.setPadding(progress, progress, progress, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
