/*
 * Runs PIP's final editing screen and supplies the static helpers the other editors call: tile
 * strips, tone curves, blending, sticker and text placement, pack lookup, panel animation and
 * saving. onCreateView starts filtered at CommonUtilities.FinalBitmap and binds each list. Tile
 * taps change filtered, blend or blurRadius, and showImage redraws imgFinal from them; stickers
 * and texts are separate views laid over it inside FL_ImageFinal. Menu taps swap panels with
 * flyOut and set Counter, which also decides whether the one seek bar blurs the photo or the
 * current text. Static view fields point at the last created screen, so helpers such as AddSticker
 * need onCreateView to have run.
 */
package com.talsato.shimmer.PIP.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talsato.shimmer.GPUImageFilterTools;
import com.talsato.shimmer.InstaSquare.activities.FragmentParentActivity;
import com.talsato.shimmer.MagicEffect.activites.MagicEffectActivity;
import com.talsato.shimmer.PIP.activities.PipResultActivity;
import com.talsato.shimmer.PIP.adapter.StickerAdapter;
import com.talsato.shimmer.PIP.courveFilters.EffectService;
import com.talsato.shimmer.PIP.courveFilters.FilterEffect;
import com.talsato.shimmer.R;
import com.talsato.shimmer.Shimmer.activities.ShimmerMainActivity;
import com.talsato.shimmer.Utils.AppPrefs;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.activities.FinalImageActivity;
import com.talsato.shimmer.activities.GalleryView;
import com.talsato.shimmer.adapter.DatabaseAdapter;
import com.talsato.shimmer.bean.StickerBeans;
import com.talsato.shimmer.multiTouchLib.MultiTouchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * The last editing step of PIP: CommonUtilities.FinalBitmap with a tone curve, blur, blend,
 * stickers and texts on top, saved by imgButtonImage. Counter names the open panel, as the
 * activity's onBackPressed undoes it: 0 none, 1 curves, 2 blur, 3 sticker packs, 5 text, 7 text
 * blur, 8 fonts, 9 a pack's stickers, 10 blend. ShimmerFiltersFragment and SquareFiltersFragment
 * are this screen in their editors.
 */
public class FiltersFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Reset to 0 in each onCreateView; every menu tap that opens a panel overwrites it.
     */
    public static int Counter = 0;
    public static ImageView imgButtonImage;
    public static View MainMenu, LL_MainMenu, fragment_Blur, LL_TextMainLayout;
    public static RecyclerView curveList, blend_List, Sticker_Category_recycler_view, Sticker_recycler_view, Fonts_recycler_view;
    /**
     * The square holding imgFinal plus every sticker and text view; saveCreation captures this
     * whole layout.
     */
    static RelativeLayout FL_ImageFinal;
    /**
     * The text placed last; fonts and text blur apply to it.
     */
    static TextView currentText;

    /**
     * The Counter values of the blur and blend panels, which differ in SquareFiltersFragment.
     */
    protected int blurPanel = 2, blendPanel = 10;
    private DatabaseAdapter databaseAdapter;
    private ImageView imgFinal;
    private SeekBar blurSeekBar;
    private TextView txtProgressValue;
    private EditText edtText;
    /**
     * FinalBitmap with the chosen curve; blur and blend are applied over it for display.
     */
    private Bitmap filtered, blend;
    /**
     * Radius for the photo blur; 0 shows filtered unblurred. The seek bar writes it except while
     * text blur (Counter 7) is open.
     */
    private int blurRadius;

    /**
     * A blend tile's position indexes this array.
     */
    private static final int[] BLENDS = {R.drawable.blend_1, R.drawable.blend_2, R.drawable.blend_3, R.drawable.blend_4};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.xpro_fragment_filters, container, false);
        // Static state from an earlier screen is cleared: with currentText null, fonts and text
        // blur do nothing until a text is added.
        Counter = 0;
        currentText = null;
        databaseAdapter = new DatabaseAdapter(getActivity());
        imgButtonImage = (ImageView) rootView.findViewById(R.id.imgButtonImage);
        MainMenu = rootView.findViewById(R.id.MainMenu);
        LL_MainMenu = rootView.findViewById(R.id.LL_MainMenu);
        fragment_Blur = rootView.findViewById(R.id.fragment_Blur);
        LL_TextMainLayout = rootView.findViewById(R.id.LL_TextMainLayout);
        curveList = (RecyclerView) rootView.findViewById(R.id.curveList);
        blend_List = (RecyclerView) rootView.findViewById(R.id.blend_List);
        Sticker_Category_recycler_view = (RecyclerView) rootView.findViewById(R.id.Sticker_Category_recycler_view);
        Sticker_recycler_view = (RecyclerView) rootView.findViewById(R.id.Sticker_recycler_view);
        Fonts_recycler_view = (RecyclerView) rootView.findViewById(R.id.Fonts_recycler_view);
        FL_ImageFinal = (RelativeLayout) rootView.findViewById(R.id.FL_ImageFinal);
        imgFinal = (ImageView) rootView.findViewById(R.id.imgFinal);
        blurSeekBar = (SeekBar) rootView.findViewById(R.id.sat_value);
        txtProgressValue = (TextView) rootView.findViewById(R.id.txtProgressValue);
        edtText = (EditText) rootView.findViewById(R.id.edtText);
        // Square as wide as the screen; it sets the size of the saved JPEG.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        FL_ImageFinal.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        ((TextView) rootView.findViewById(R.id.txtHeaderName)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Rochester-Regular.ttf"));

        for (int id : new int[]{R.id.imgButtonImage, R.id.LL_Curves, R.id.LL_Blur, R.id.LL_Sticker, R.id.LL_Text, R.id.LL_Blend, R.id.LL_AddText, R.id.LL_TextBlur, R.id.LL_Fonts}) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        blurSeekBar.setOnSeekBarChangeListener(this);

        // A new instance has blurRadius 0 and no blend, so the first showImage shows FinalBitmap
        // unchanged.
        filtered = CommonUtilities.FinalBitmap;
        showImage();
        bindCurves(curveList, new OnTileClickListener() {
            @Override
            public void onTileClick(int position) {
                // Each curve is applied to the untouched FinalBitmap, so a second choice replaces
                // the first. showImage then puts the current blur and blend back on top.
                filtered = applyCurve(getActivity(), CommonUtilities.FinalBitmap, EffectService.getInst().getLocalFilters().get(position));
                showImage();
            }
        });
        ArrayList<Object> blends = new ArrayList<>();
        for (int blendId : BLENDS) {
            blends.add(blendId);
        }
        bindTiles(blend_List, blends, new OnTileClickListener() {
            @Override
            public void onTileClick(int position) {
                // keepBlend also hands the bitmap to the host activity, a step subclasses change.
                blend = BitmapFactory.decodeResource(getResources(), BLENDS[position]);
                keepBlend(blend);
                showImage();
            }
        });
        bindStickerPacks();
        bindFonts();
        return rootView;
    }

    /**
     * Keeps the chosen blend image in the host activity.
     */
    protected void keepBlend(Bitmap blendBitmap) {
        // PIP's store; SquareFiltersFragment overrides this for InstaSquare.
        PipResultActivity.bmpBlend = blendBitmap;
    }

    /**
     * Opens the download screen of a sticker pack not yet on disk.
     */
    protected void openStickerPack(String packName) {
        // R.id.Container is the PIP host's container id; the pack name goes to the download screen
        // as its SCID argument.
        openPack(this, new StickersDownloadFragment(), R.id.Container, packName);
    }

    /**
     * Adapter for an opened pack's stickers, a hook for subclasses.
     */
    protected RecyclerView.Adapter stickerAdapter(ArrayList<StickerBeans> stickers) {
        return new StickerAdapter(stickers, getActivity());
    }

    private void showImage() {
        // Blur comes first, then the blend drawn over it in SCREEN mode, both rebuilt from
        // filtered on every call, so repeated seek-bar moves never stack blur. With radius 0 and
        // no blend, imgFinal shows filtered itself.
        Bitmap image = blurRadius > 0 ? CommonUtilities.fastblur(filtered, 1, blurRadius) : filtered;
        imgFinal.setImageBitmap(blend == null ? image : blendOver(image, blend, PorterDuff.Mode.SCREEN));
    }

    private void bindStickerPacks() {
        // Pack names from the database; a tile's position indexes both this list and the icons
        // packIcons builds from it.
        final ArrayList<String> packs = databaseAdapter.getStickerCategories();
        bindTiles(Sticker_Category_recycler_view, packIcons(packs), new OnTileClickListener() {
            @Override
            public void onTileClick(int position) {
                ArrayList<StickerBeans> stickers = stickersOf(databaseAdapter, packs.get(position));
                // An unpacked pack opens its stickers as a second level, Counter 9, so back
                // returns to the pack strip; otherwise its download screen opens.
                if (isPackOnDisk(stickers)) {
                    Sticker_recycler_view.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                    Sticker_recycler_view.setAdapter(stickerAdapter(stickers));
                    flyOut(Sticker_Category_recycler_view, Sticker_recycler_view);
                    Counter = 9;
                } else {
                    openStickerPack(packs.get(position));
                }
            }
        });
    }

    private void bindFonts() {
        // One Typeface per file in assets/fonts, in listing order; if listing the folder fails,
        // the strip stays empty.
        final ArrayList<Object> fonts = new ArrayList<>();
        try {
            for (String font : getActivity().getAssets().list("fonts")) {
                fonts.add(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + font));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        bindTiles(Fonts_recycler_view, fonts, new OnTileClickListener() {
            @Override
            public void onTileClick(int position) {
                // Fonts apply only to the text placed last; before any text exists, a tap does
                // nothing.
                if (currentText != null) {
                    currentText.setTypeface((Typeface) fonts.get(position));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgButtonImage:
                // Counter 0 means the menu shows, so Next saves. Both branches return, so the tick
                // icon below is not set.
                if (Counter == 0) {
                    saveCreation(getActivity(), FL_ImageFinal);
                } else {
                    // The activity's back handling closes the open panel.
                    getActivity().onBackPressed();
                }
                return;
            case R.id.LL_Curves:
                flyOut(MainMenu, curveList);
                Counter = 1;
                break;
            case R.id.LL_Blur:
                flyOut(LL_MainMenu, fragment_Blur);
                // Counter is set before setProgress, so if the bar moves, the callback updates the
                // photo blur rather than the text blur.
                Counter = blurPanel;
                // Brings the shared bar back to the photo's radius, for example after text blur
                // left it elsewhere.
                blurSeekBar.setProgress(blurRadius);
                break;
            case R.id.LL_Sticker:
                flyOut(LL_MainMenu, Sticker_Category_recycler_view);
                Counter = 3;
                break;
            case R.id.LL_Text:
                flyOut(LL_MainMenu, LL_TextMainLayout);
                Counter = 5;
                break;
            case R.id.LL_Blend:
                // Curves and blend replace MainMenu; blur, stickers and text replace LL_MainMenu.
                flyOut(MainMenu, blend_List);
                Counter = blendPanel;
                break;
            case R.id.LL_AddText:
                // Empty input adds nothing. A non-empty text becomes a white 32 sp view, wrapped
                // to its size, centred and movable, and becomes currentText, the target of later
                // font and blur changes.
                if (edtText.getText().length() > 0) {
                    currentText = new TextView(getActivity());
                    currentText.setText(edtText.getText().toString());
                    currentText.setTextColor(Color.WHITE);
                    currentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                    placeMovable(FL_ImageFinal, currentText, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    edtText.setText("");
                }
                // No panel opens, so the icon stays as it is.
                return;
            case R.id.LL_TextBlur:
                // While Counter is 7, onProgressChanged relies on currentText being set, which
                // this return ensures.
                if (currentText == null) {
                    return;
                }
                flyOut(LL_TextMainLayout, fragment_Blur);
                Counter = 7;
                // With Counter already 7, the bar starts at 0 for the text.
                blurSeekBar.setProgress(0);
                break;
            case R.id.LL_Fonts:
                flyOut(LL_TextMainLayout, Fonts_recycler_view);
                Counter = 8;
                break;
        }
        imgButtonImage.setImageResource(R.drawable.ic_true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label shows the raw value in both modes.
        txtProgressValue.setText(String.valueOf(progress));
        if (Counter == 7) {
            // Text blur: the text is drawn through a blur of that radius.
            currentText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Done on a software layer, since hardware-accelerated drawing may ignore mask
            // filters; progress 0 clears the filter instead of building a zero-radius blur.
            currentText.getPaint().setMaskFilter(progress > 0 ? new BlurMaskFilter(progress, BlurMaskFilter.Blur.NORMAL) : null);
            currentText.invalidate();
        } else {
            // Outside text blur, the bar sets the photo's blur radius and redraws.
            blurRadius = progress;
            showImage();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Places a sticker on the canvas of the last created screen.
     */
    public static void AddSticker(Bitmap sticker) {
        placeSticker(FL_ImageFinal, sticker);
    }

    /**
     * Places a sticker in the middle of canvas, a third of its width; it can then be moved.
     */
    public static void placeSticker(RelativeLayout canvas, Bitmap sticker) {
        ImageView imageView = new ImageView(canvas.getContext());
        imageView.setImageBitmap(sticker);
        // Example: a 1080 px canvas gives a 360 px square. Before layout the width is 0, and the
        // sticker wraps its content instead.
        int size = canvas.getWidth() / 3;
        placeMovable(canvas, imageView, size > 0 ? size : RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Adds view centred on canvas, size pixels square (or wrapped), movable by touch.
     */
    static void placeMovable(RelativeLayout canvas, View view, int size) {
        // Both sides get size, so a sticker is square; CENTER_IN_PARENT centres it, and
        // MultiTouchListener handles touches on it afterwards.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setOnTouchListener(new MultiTouchListener());
        canvas.addView(view, params);
    }

    /**
     * What view shows, as a bitmap of its size.
     */
    public static Bitmap capture(View view) {
        // view must be laid out, since Bitmap.createBitmap rejects a width or height of 0.
        Bitmap image = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(image));
        return image;
    }

    /**
     * Whether a file a sticker or overlay pack lists is one of its items: its favicon, promo image
     * and zip are not.
     */
    public static boolean isPackItem(String image) {
        // Substring tests: "favicon.png" and "promo_2.jpg" are excluded, as is any name ending in
        // .zip; "star.png" passes.
        return !image.contains("favicon") && !image.contains("promo") && !image.endsWith(".zip");
    }

    /**
     * The stickers of a sticker pack.
     */
    public static ArrayList<StickerBeans> stickersOf(DatabaseAdapter databaseAdapter, String packName) {
        // Keeps the database order, so a sticker tile's position maps straight to this list.
        ArrayList<StickerBeans> stickers = new ArrayList<>();
        for (StickerBeans bean : databaseAdapter.getStickerByCategory(packName)) {
            if (isPackItem(bean.getImages())) {
                stickers.add(bean);
            }
        }
        return stickers;
    }

    /**
     * Whether a pack's download has been unpacked, in the folder its stickers are read from.
     */
    public static boolean isPackOnDisk(ArrayList<StickerBeans> stickers) {
        // Checks only the first sticker's file, in a folder named with spaces replaced by %20. An
        // empty list reports false and so leads to the download screen.
        return !stickers.isEmpty() && CommonUtilities.isStickersFileFound(stickers.get(0).getSticker().trim().replaceAll(" ", "%20"), stickers.get(0).getImages());
    }

    /**
     * Each pack's favicon: the unpacked file, or the server's copy before the pack is downloaded.
     */
    public static ArrayList<Object> packIcons(ArrayList<String> packs) {
        ArrayList<Object> icons = new ArrayList<>();
        for (String pack : packs) {
            // Same folder naming as on disk, "Summer Fun" becoming "Summer%20Fun"; the local
            // favicon is preferred once it exists.
            String folder = pack.trim().replaceAll(" ", "%20");
            File favicon = new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + "Stickers/" + folder + "/favicon.png");
            icons.add(favicon.exists() ? Uri.fromFile(favicon) : Uri.parse(CommonUtilities.Stickers + folder + "/favicon.png"));
        }
        return icons;
    }

    /**
     * Shows a pack's download screen (argument "SCID", the pack name) over fragment, which is
     * hidden with its view kept, so that back shows it as it was.
     */
    public static void openPack(Fragment fragment, Fragment downloadFragment, int containerId, String packName) {
        // The download screen reads the pack name under the key "SCID".
        Bundle args = new Bundle();
        args.putString("SCID", packName);
        downloadFragment.setArguments(args);
        // hide keeps fragment's views and state, and addToBackStack makes back pop the download
        // screen and show fragment again.
        fragment.getFragmentManager().beginTransaction().hide(fragment).add(containerId, downloadFragment).addToBackStack(null).commit();
    }

    /**
     * Fills list with the tone curves of EffectService, labelled with their titles.
     */
    public static void bindCurves(RecyclerView list, OnTileClickListener listener) {
        ArrayList<Object> titles = new ArrayList<>();
        // Titles in getLocalFilters order; callers index that same list with the tile position.
        for (FilterEffect effect : EffectService.getInst().getLocalFilters()) {
            titles.add(effect.getTitle());
        }
        bindTiles(list, titles, listener);
    }

    /**
     * photo with the effect's tone curve, rendered by GPUImage. Without OpenGL ES 2.0 GPUImage
     * can't render, and photo comes back as it was.
     */
    public static Bitmap applyCurve(Activity activity, Bitmap photo, FilterEffect effect) {
        try {
            // GPUImage renders photo through the chosen filter off screen and returns the result
            // as a bitmap.
            GPUImage gpuImage = new GPUImage(activity);
            gpuImage.setImage(photo);
            // The effect's type picks the plain or tone-curve filter, and its raw resource id
            // supplies the .acv curve.
            gpuImage.setFilter(GPUImageFilterTools.createFilterForType(activity, effect.getType(), effect.getFilterfileRaw()));
            return gpuImage.getBitmapWithFilterApplied();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return photo;
        }
    }

    /**
     * A copy of photo with layer stretched over it, drawn in mode (null: plainly over it).
     */
    public static Bitmap blendOver(Bitmap photo, Bitmap layer, PorterDuff.Mode mode) {
        // Mutable ARGB_8888 copy, so photo itself is never drawn on.
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (mode != null) {
            paint.setXfermode(new PorterDuffXfermode(mode));
        }
        // The destination rect is the whole copy, so layer is stretched to fit: a 500 px layer on
        // a 1080 px photo is scaled by 2.16. FILTER_BITMAP_FLAG smooths that scaling.
        new Canvas(result).drawBitmap(layer, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        return result;
    }

    /**
     * Saves what canvas shows as a JPEG among the creations, then asks for a rating, or goes
     * straight to the saved image once the user has rated the app.
     */
    public static void saveCreation(Activity activity, View canvas) {
        // Captures the canvas with its stickers and texts, then writes it as a quality-95 JPEG
        // named by the current time in milliseconds.
        Bitmap image = capture(canvas);
        File folder = GalleryView.folder();
        folder.mkdirs();
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write returns here, with no screen change and no rating dialog.
            return;
        }
        String path = file.getAbsolutePath();
        // A positive rating-dialog preference goes straight to FinalImageActivity with the path as
        // FinalURI and closes this activity. Otherwise the host's own showRatingDialog gets the
        // path, and any other activity type gets nothing.
        if (new AppPrefs(activity).getisRatingDialog() > 0) {
            activity.startActivity(new Intent(activity, FinalImageActivity.class).putExtra("FinalURI", path));
            activity.finish();
        } else if (activity instanceof PipResultActivity) {
            ((PipResultActivity) activity).showRatingDialog(path);
        } else if (activity instanceof ShimmerMainActivity) {
            ((ShimmerMainActivity) activity).showRatingDialog(path);
        } else if (activity instanceof FragmentParentActivity) {
            ((FragmentParentActivity) activity).showRatingDialog(path);
        } else if (activity instanceof MagicEffectActivity) {
            ((MagicEffectActivity) activity).showRatingDialog(path);
        }
    }

    /**
     * Animates view down out of sight, then viewFlyIn up in its place.
     */
    public static void flyOut(final View view, final View viewFlyIn) {
        // The fly-in starts only when the fly-out has ended, so the two panels never animate at
        // once.
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.holder_bottom_back_fast);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                view.setVisibility(View.GONE);
                viewFlyIn.setVisibility(View.VISIBLE);
                viewFlyIn.startAnimation(AnimationUtils.loadAnimation(viewFlyIn.getContext(), R.anim.holder_bottom_fast));
            }
        });
        view.startAnimation(animation);
    }

    /**
     * position is the tile's adapter position in the list given to bindTiles.
     */
    public interface OnTileClickListener {
        void onTileClick(int position);
    }

    /**
     * Shows tiles in list as a horizontal strip: a String as a label, a Typeface as a sample in
     * that font, an Integer as a drawable, a Uri as a local or remote image.
     */
    public static void bindTiles(RecyclerView list, final List<Object> tiles, final OnTileClickListener listener) {
        list.setLayoutManager(new LinearLayoutManager(list.getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // Two view types: 1, an ImageView, for drawable ids and Uris; 0, a TextView, for
                // everything else.
                return tiles.get(position) instanceof Integer || tiles.get(position) instanceof Uri ? 1 : 0;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Tiles are 64 dp square: 128 px at a density of 2.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, parent.getResources().getDisplayMetrics());
                View tile;
                if (viewType == 1) {
                    tile = new ImageView(parent.getContext());
                    ((ImageView) tile).setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    tile = new TextView(parent.getContext());
                    ((TextView) tile).setGravity(Gravity.CENTER);
                    ((TextView) tile).setTextColor(Color.WHITE);
                }
                // Each tile gets a fixed opaque background and margins of 4 px, in pixels rather
                // than dp.
                tile.setBackgroundColor(0xFF455A64);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
                params.setMargins(4, 4, 4, 4);
                tile.setLayoutParams(params);
                return new RecyclerView.ViewHolder(tile) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                Object tile = tiles.get(position);
                // Integers are drawable ids and Uris go through Picasso, local files and remote
                // addresses alike. Typefaces show an "Aa" sample, and anything else shows its
                // toString as a label.
                if (tile instanceof Integer) {
                    ((ImageView) holder.itemView).setImageResource((Integer) tile);
                } else if (tile instanceof Uri) {
                    Picasso.with(holder.itemView.getContext()).load((Uri) tile).into((ImageView) holder.itemView);
                } else if (tile instanceof Typeface) {
                    ((TextView) holder.itemView).setText("Aa");
                    ((TextView) holder.itemView).setTypeface((Typeface) tile);
                } else {
                    ((TextView) holder.itemView).setText(tile.toString());
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's position at click time, so a recycled holder reports
                        // the tile it now shows.
                        listener.onTileClick(holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return tiles.size();
            }
        });
    }
}
