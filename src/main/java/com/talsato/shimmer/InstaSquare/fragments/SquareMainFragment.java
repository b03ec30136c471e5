/*
 * Builds InstaSquare's square canvas: the photo from CommonUtilities.bitmap, movable by touch,
 * over a blur of CommonUtilities.BlurBitmap at the saved CommonUtilities.BlurProgress. Menu
 * entries call open, and the sticker-pack strip opens its own second level. Each records in
 * openPanel and closeTo what is shown and what back returns to, and manageBackPressed unwinds that
 * pair one level at a time. The view and panel fields are static, so manageBackPressed and
 * AddSticker run without an instance and act on the views of the last onCreateView. Next either
 * closes the open panel or captures the canvas into CommonUtilities.FinalBitmap for
 * SquareFiltersFragment.
 */
package com.talsato.shimmer.InstaSquare.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.talsato.shimmer.InstaSquare.activities.FragmentParentActivity;
import com.talsato.shimmer.InstaSquare.adapter.SquareBackgroundAdapter;
import com.talsato.shimmer.InstaSquare.adapter.SquareColorAdapter;
import com.talsato.shimmer.InstaSquare.adapter.SquareStickerAdapter;
import com.talsato.shimmer.PIP.fragments.FiltersFragment;
import com.talsato.shimmer.R;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.activities.MainActivity;
import com.talsato.shimmer.adapter.DatabaseAdapter;
import com.talsato.shimmer.bean.StickerBeans;
import com.talsato.shimmer.multiTouchLib.MultiTouchListener;

import java.util.ArrayList;

/**
 * InstaSquare's editor: the picked photo, movable, on a square canvas over imageViewBlur, its
 * blurred copy, which the Backgrounds and Colours panels replace. Next hands the square to
 * SquareFiltersFragment.
 */
public class SquareMainFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static ImageView imageViewBlur;
    /**
     * These static views are reassigned on each onCreateView, and the static methods below act on
     * whichever view hierarchy was created last.
     */
    static ImageView imgButtonImage;
    static RelativeLayout FL_ImageFinal;
    static View LL_MainMenu, Sticker_Category_recycler_view;
    /**
     * The open panel and the view back brings in its place; openPanel is null while the menu
     * shows.
     */
    static View openPanel, closeTo;
    RecyclerView background_recycler, color_recycler, Sticker_recycler_view;
    SeekBar blurSeekBar;
    DatabaseAdapter databaseAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.square_fragment_main, container, false);
        databaseAdapter = new DatabaseAdapter(getActivity());
        // Cleared because the static field outlives an earlier instance; a stale value would make
        // Next and back act on a panel of an old view.
        openPanel = null;
        imageViewBlur = (ImageView) rootView.findViewById(R.id.imageViewBlur);
        imgButtonImage = (ImageView) rootView.findViewById(R.id.imgButtonImage);
        FL_ImageFinal = (RelativeLayout) rootView.findViewById(R.id.FL_ImageFinal);
        LL_MainMenu = rootView.findViewById(R.id.LL_MainMenu);
        Sticker_Category_recycler_view = rootView.findViewById(R.id.Sticker_Category_recycler_view);
        background_recycler = (RecyclerView) rootView.findViewById(R.id.background_recycler);
        color_recycler = (RecyclerView) rootView.findViewById(R.id.color_recycler);
        Sticker_recycler_view = (RecyclerView) rootView.findViewById(R.id.Sticker_recycler_view);
        blurSeekBar = (SeekBar) rootView.findViewById(R.id.sat_value);
        ((TextView) rootView.findViewById(R.id.txtHeaderName)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/harington.TTF"));
        // Square of FragmentParentActivity.width on each side; capture later draws FL_ImageFinal
        // at this size.
        FL_ImageFinal.setLayoutParams(new LinearLayout.LayoutParams(FragmentParentActivity.width, FragmentParentActivity.width));

        // Blurs from the unblurred BlurBitmap at the stored strength, so the background matches
        // the seek bar position set below.
        imageViewBlur.setImageBitmap(CommonUtilities.fastblur(CommonUtilities.BlurBitmap, 1, CommonUtilities.BlurProgress));
        ImageView photo = (ImageView) rootView.findViewById(R.id.imgCroppdImage);
        photo.setImageBitmap(CommonUtilities.bitmap);
        photo.setOnTouchListener(new MultiTouchListener());
        // Progress is set before the listener is attached, so this start value does not blur the
        // bitmap a second time.
        blurSeekBar.setProgress(CommonUtilities.BlurProgress);
        blurSeekBar.setOnSeekBarChangeListener(this);

        ArrayList<String> colors = new ArrayList<>();
        // Colour ints become strings for SquareColorAdapter; opaque white, 0xFFFFFFFF as an int,
        // becomes "-1".
        for (int color : getResources().getIntArray(R.array.BackColor)) {
            colors.add(String.valueOf(color));
        }
        color_recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        color_recycler.setAdapter(new SquareColorAdapter(colors, getActivity()));
        bindStickerPacks();

        // Every menu entry and the Next button land in onClick, which tells them apart by view id.
        for (int id : new int[]{R.id.imgButtonImage, R.id.LL_Back, R.id.LL_texture, R.id.LL_patterns, R.id.LL_Gradient, R.id.LL_Color, R.id.LL_Sticker, R.id.LL_Blur}) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        return rootView;
    }

    private void bindStickerPacks() {
        // Tile positions index both packs and the icon list built from it, since packIcons keeps
        // the order.
        final ArrayList<String> packs = databaseAdapter.getStickerCategories();
        FiltersFragment.bindTiles((RecyclerView) Sticker_Category_recycler_view, FiltersFragment.packIcons(packs), new FiltersFragment.OnTileClickListener() {
            @Override
            public void onTileClick(int position) {
                ArrayList<StickerBeans> stickers = FiltersFragment.stickersOf(databaseAdapter, packs.get(position));
                // A pack found on disk opens as a second level, with closeTo set to the pack
                // strip, so back returns there before the menu. A pack not on disk instead gets
                // its download screen, added over this fragment in R.id.container.
                if (FiltersFragment.isPackOnDisk(stickers)) {
                    Sticker_recycler_view.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                    Sticker_recycler_view.setAdapter(new SquareStickerAdapter(stickers, getActivity()));
                    FiltersFragment.flyOut(Sticker_Category_recycler_view, Sticker_recycler_view);
                    openPanel = Sticker_recycler_view;
                    closeTo = Sticker_Category_recycler_view;
                } else {
                    FiltersFragment.openPack(SquareMainFragment.this, new SquareStickersDownloadFragment(), R.id.container, packs.get(position));
                }
            }
        });
    }

    /**
     * Opens a first-level panel from the menu and turns Next into a tick, which onClick reads as
     * close while openPanel is set.
     */
    private void open(View panel) {
        FiltersFragment.flyOut(LL_MainMenu, panel);
        openPanel = panel;
        closeTo = LL_MainMenu;
        imgButtonImage.setImageResource(R.drawable.ic_true);
    }

    /**
     * Fills the background strip with the rows DatabaseAdapter returns for the category named by
     * the menu entry, then opens it.
     */
    private void bindBackground(String category) {
        background_recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        background_recycler.setAdapter(new SquareBackgroundAdapter(databaseAdapter.getAllBackgrounds(category), getActivity()));
        open(background_recycler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgButtonImage:
                // With a panel open, Next closes it just as back does.
                if (openPanel != null) {
                    manageBackPressed();
                } else {
                    // Captured before the replace, since the canvas goes with this fragment's
                    // view; SquareFiltersFragment starts from FinalBitmap.
                    CommonUtilities.FinalBitmap = FiltersFragment.capture(FL_ImageFinal);
                    getFragmentManager().beginTransaction().replace(R.id.container, new SquareFiltersFragment()).commit();
                }
                break;
            case R.id.LL_Back:
                bindBackground("Backgrounds");
                break;
            case R.id.LL_texture:
                bindBackground("Textures");
                break;
            case R.id.LL_patterns:
                bindBackground("Patterns");
                break;
            case R.id.LL_Gradient:
                bindBackground("Gradiants");
                break;
            case R.id.LL_Color:
                open(color_recycler);
                break;
            case R.id.LL_Sticker:
                open(Sticker_Category_recycler_view);
                break;
            case R.id.LL_Blur:
                open(blurSeekBar);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Stored so a later onCreateView restarts at the same strength. Each change re-blurs the
        // original BlurBitmap, so moving the bar back and forth never compounds the blur.
        CommonUtilities.BlurProgress = progress;
        imageViewBlur.setImageBitmap(CommonUtilities.fastblur(CommonUtilities.BlurBitmap, 1, progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Adds a movable sticker, a third of the canvas wide, to the canvas of the last created view.
     */
    public static void AddSticker(Bitmap sticker) {
        FiltersFragment.placeSticker(FL_ImageFinal, sticker);
    }

    /**
     * Back closes the open panel, a pack's stickers back to the packs; with no panel open it asks
     * to drop the edits and go home.
     */
    public static void manageBackPressed() {
        // Example: with a pack's stickers shown, openPanel is the sticker strip and closeTo the
        // pack strip. The first back shows the packs and moves closeTo to the menu; the second
        // shows the menu, clears openPanel and restores the Next icon.
        if (openPanel != null) {
            FiltersFragment.flyOut(openPanel, closeTo);
            if (closeTo == LL_MainMenu) {
                openPanel = null;
                imgButtonImage.setImageResource(R.drawable.ic_next);
            } else {
                openPanel = closeTo;
                closeTo = LL_MainMenu;
            }
            return;
        }
        // No panel is open here. The dialog uses FragmentParentActivity.activity because a static
        // method has no fragment context; only Yes leaves, closing the activity and opening
        // MainActivity with a slide.
        new SweetAlertDialog(FragmentParentActivity.activity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Are you sure?")
                .setContentText("You want to Reset All Changes ...!")
                .setCancelText("No")
                .setConfirmText("Yes")
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        FragmentParentActivity.activity.finish();
                        FragmentParentActivity.activity.startActivity(new Intent(FragmentParentActivity.activity, MainActivity.class));
                        FragmentParentActivity.activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                })
                .show();
    }
}
