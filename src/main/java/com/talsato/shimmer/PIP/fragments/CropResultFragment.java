/*
 * Shows the cropped photo inside a square theme canvas made of three stacked layers: a background
 * that is blurred or taken from the theme, the theme's frame overlay, and the photo clipped by the
 * theme's mask. onCreateView sets up the views, the menus and the saved theme. onClick swaps menu
 * panels with paired fly animations and uses Counter to remember which panel is open, so the top
 * button can close it or, when none is open, copy the canvas and open FiltersFragment. Themes not
 * yet stored are queued and fetched one at a time through DownloadManager, unzipped, and the grid
 * is refreshed. Most state lives in static fields here and in CommonUtilities.
 */
package com.talsato.shimmer.PIP.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.talsato.shimmer.MaskableFrameLayout.MaskableFrameLayout;
import com.talsato.shimmer.PIP.activities.PipResultActivity;
import com.talsato.shimmer.PIP.adapter.BackgroundAdapter;
import com.talsato.shimmer.PIP.adapter.ColorAdapter;
import com.talsato.shimmer.R;
import com.talsato.shimmer.Utils.AppPrefs;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.activities.MainActivity;
import com.talsato.shimmer.adapter.DatabaseAdapter;
import com.talsato.shimmer.bean.BackgroundBean;
import com.talsato.shimmer.bean.Directories;
import com.talsato.shimmer.multiTouchLib.MultiTouchListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as its own listener for menu clicks, for the blur SeekBar and for the interstitial ad, so
 * one instance handles all three kinds of event.
 */
public class CropResultFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, InterstitialAdListener {
    /**
     * MainMenu is the root inflated from xpro_main_menu. The Themes panel swaps it out as a whole,
     * while the other panels swap only LL_MainMenu inside it.
     */
    public static View MainMenu;
    public static int ColorCode;
    public static LinearLayout LL_MainMenu, LL_Backgrounds, fragment_Blur;
    public static RecyclerView Theme_recycler_view, color_recycler;
    /**
     * Counter is 0 while the main menu shows and 1 to 7 while a panel is open, with one value per
     * opening case in onClick. AddCounter starts at 1 and rises by one per click. Being static,
     * both keep their values across fragment instances.
     */
    public static int Counter = 0, AddCounter = 1;
    public static ImageView imgButtonImage, mainImageView, imgPngFrame, imgBlurView, ic_clear;
    /**
     * Chooses what onProgressChanged shows at blur 0: true gives the source photo
     * CommonUtilities.bitmap, false gives the drawable resource CommonUtilities.imageBlurResourse.
     */
    public static boolean imageBackFlag = true;

    /**
     * Set in onCreateView before any other setup, so the static helpers showProgress, flyOut,
     * flyIn and Square_doMasking can reach resources and services without an instance.
     */
    private static Context mContext;
    static RelativeLayout FL_ImageFinal;
    /**
     * External storage root, read once when the class loads. Theme files are found at path +
     * CommonUtilities.SDCardPath + theme name.
     */
    private static String path = Environment.getExternalStorageDirectory().toString();
    /**
     * DisplayWidth is used for both sides of the square canvas, so the canvas is as wide as the
     * screen whatever the screen's height.
     */
    private static int DisplayWidth, DisplayHeight;
    private static AppPrefs appPrefs;
    /**
     * Theme rows loaded from the database in onCreateView. The theme grid adapter holds this same
     * list object.
     */
    private static ArrayList<Directories> arrayList;
    private static MaskableFrameLayout imgMaskableFrameLayout;
    private static TextView txtProgressValue;
    private static Animation animation;
    /**
     * Only the dialog made by the latest showProgress call is kept, so dismissProgress can close
     * only that one.
     */
    private static ProgressDialog progress;
    DownloadManager downloadManager;
    GridAdapter gridAdapter;
    /**
     * Archive name and URL-encoded category of the theme being downloaded. Download writes them
     * and the completion receiver reads them to find the temp file.
     */
    String pipname;
    String categoryName;
    DatabaseAdapter databaseAdapter;
    /**
     * Adapter positions queued for download, in tap order and without duplicates. Index 0 is the
     * one in progress.
     */
    ArrayList<Integer> stack;
    /**
     * The last enqueued request, kept so the receiver can set its description after the download
     * ends.
     */
    DownloadManager.Request request;
    RelativeLayout RL_BannerAd;
    AdView adView;
    ArrayList<BackgroundBean> backaArrayList;
    RecyclerView background_recycler;
    LinearLayoutManager linearLayoutManager;
    LinearLayout LL_patterns, LL_texture, LL_Color, LL_Gradient;
    private RecyclerView.LayoutManager layoutManager;
    LinearLayout LL_Themes, LL_Blur, LL_Rotate, LL_Back, defaultback, blur,MenuContainer;
    LinearLayout LL_Done;
    SeekBar blur_SeakBar;
    /**
     * Id returned by enqueue for the current download. The receiver queries by this id, not by the
     * id in the broadcast, so it checks the current download whichever completion was announced.
     */
    long downloadvalue;
    ProgressDialog dia;
    private InterstitialAd interstitialAd;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.pip_fragment_crop_result, container, false);
        // Registers the configured device as a test device with the Facebook ads library before
        // the interstitial is created.
        AdSettings.addTestDevice(CommonUtilities.TestDeviceFB);
        // The interstitial is created and loaded here, so it exists before onClick calls show on
        // every seventh click.
        loadInterstitialAd();
        // The static theme list is rebuilt on each view creation, which replaces rows left by any
        // earlier instance.
        arrayList = new ArrayList<>();
        databaseAdapter = new DatabaseAdapter(getActivity());
        arrayList.addAll(databaseAdapter.getAllData());
        appPrefs = new AppPrefs(getActivity());
        // mContext must be set before the try block, since showProgress, InflateLayout and
        // Square_doMasking all use it.
        mContext = getActivity();
        // Order matters here. FindControl binds the views that BindThemeData, InflateLayout and
        // Square_doMasking use, and showProgress opens the dialog that Square_doMasking dismisses.
        // An exception stops the remaining steps and is only printed.
        try {
            final Display display = getActivity().getWindowManager().getDefaultDisplay();
            // Display sizes are in pixels. Only the width is used, for the square canvas.
            DisplayWidth = display.getWidth();
            DisplayHeight = display.getHeight();
            FindControl(rootView);
            BindThemeData();
            InflateLayout();
            showProgress();
            // Applies the theme whose name was saved by the last theme tap.
            Square_doMasking(appPrefs.getPipName());
            // Touch events on the photo go to MultiTouchListener, which takes over gesture
            // handling for that view.
            mainImageView.setOnTouchListener(new MultiTouchListener());
            stack = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The banner container is found outside the try block, so the ads still load even if setup
        // failed.
        RL_BannerAd = (RelativeLayout) rootView.findViewById(R.id.adViewContainer);
        displayFBBanner();
        return rootView;
    }


    /**
     * Binds the views of pip_fragment_crop_result into the fields. It must run before any method
     * that touches those views.
     */
    public void FindControl(View view) {
        Theme_recycler_view = (RecyclerView) view.findViewById(R.id.Theme_recycler_view);
        MenuContainer = (LinearLayout) view.findViewById(R.id.MenuContainer);
        mainImageView = (ImageView) view.findViewById(R.id.imgCroppdImage);
        imgPngFrame = (ImageView) view.findViewById(R.id.imgPngFrame);
        imgBlurView = (ImageView) view.findViewById(R.id.imgBlurView);
        imgButtonImage = (ImageView) view.findViewById(R.id.imgButtonImage);
        TextView txtHeaderName = (TextView) view.findViewById(R.id.txtHeaderName);
        imgMaskableFrameLayout = (MaskableFrameLayout) view.findViewById(R.id.imgMaskableFrameLayout);
        FL_ImageFinal = (RelativeLayout) view.findViewById(R.id.FL_ImageFinal);
        // The drawing cache lets the top button copy the finished canvas with getDrawingCache when
        // no panel is open.
        FL_ImageFinal.setDrawingCacheEnabled(true);
        FL_ImageFinal.buildDrawingCache();
        imgButtonImage.setOnClickListener(this);
        // The font asset is loaded on each call and is applied only to the header.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Rochester-Regular.ttf");
        txtHeaderName.setTypeface(tf);
    }

    /**
     * Shows the themes as a horizontal strip. The adapter receives the same list object that
     * arrayList holds.
     */
    public void BindThemeData() {
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        Theme_recycler_view.setLayoutManager(linearLayoutManager);
        gridAdapter = new GridAdapter(getActivity(), arrayList);
        Theme_recycler_view.setAdapter(gridAdapter);
    }

    /**
     * Redraws the background from the small CommonUtilities.BlurBitmap, blurred by fastblur with
     * BlurProgress as its last argument. BlurBitmap must already be set, and callers that need a
     * new one set it first.
     */
    private static void blurImage() {
        imgBlurView.setDrawingCacheEnabled(true);
        imgBlurView.setImageBitmap(CommonUtilities.fastblur(CommonUtilities.BlurBitmap, 1, CommonUtilities.BlurProgress));
    }

    /**
     * This applies the theme named PipName: a square canvas, the blurred background, the s_frame.png
     * overlay and the s_mask.png mask. It depends on static views and on mContext and
     * DisplayWidth, so onCreateView must run FindControl first. The progress dialog is dismissed
     * when the steps end, whether they succeed or not. A theme without a pbg blurs the photo.
     */
    public static void Square_doMasking(String PipName) throws IOException {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A width-by-width frame makes the canvas square, for example 1080 x 1080 pixels on a
            // screen 1080 pixels wide.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayWidth, DisplayWidth);
            FL_ImageFinal.setLayoutParams(layoutParams);

            // A BlurBitmap left from an earlier theme is kept and only reblurred, so changing
            // theme keeps the current background.
            if (CommonUtilities.BlurBitmap != null) {
                blurImage();
            } else {
                // pbg.jpg is tried before pbg.png. Whichever is found is shown first at full size
                // and unblurred.
                if (CommonUtilities.isFileFound(PipName, "pbg.jpg")) {
                    final String path = Environment.getExternalStorageDirectory().toString();
                    File file = new File(path + CommonUtilities.SDCardPath + PipName + "/pbg.jpg");
                    Uri bmpUriFrame = Uri.fromFile(file);
                    CommonUtilities.BlurBitmap = android.provider.MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), bmpUriFrame);
                    imgBlurView.setImageBitmap(CommonUtilities.BlurBitmap);
                    // BlurBitmap is then replaced by a copy at a tenth of each side, using integer
                    // division, so 2000 x 1500 becomes 200 x 150. Later blurs run on this small
                    // copy.
                    CommonUtilities.BlurBitmap = Bitmap.createScaledBitmap(CommonUtilities.BlurBitmap, (CommonUtilities.BlurBitmap.getWidth() * 10) / 100, (CommonUtilities.BlurBitmap.getHeight() * 10) / 100, false);
                } else if (CommonUtilities.isFileFound(PipName, "pbg.png")) {
                    final String path = Environment.getExternalStorageDirectory().toString();
                    File file = new File(path + CommonUtilities.SDCardPath + PipName + "/pbg.png");
                    Uri bmpUriFrame = Uri.fromFile(file);
                    CommonUtilities.BlurBitmap = android.provider.MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), bmpUriFrame);
                    imgBlurView.setImageBitmap(CommonUtilities.BlurBitmap);
                    CommonUtilities.BlurBitmap = Bitmap.createScaledBitmap(CommonUtilities.BlurBitmap, (CommonUtilities.BlurBitmap.getWidth() * 10) / 100, (CommonUtilities.BlurBitmap.getHeight() * 10) / 100, false);
                } else {
                    // With no theme background, the source photo itself is shrunk the same way and
                    // blurred.
                    CommonUtilities.BlurBitmap = Bitmap.createScaledBitmap(CommonUtilities.bitmap, (CommonUtilities.bitmap.getWidth() * 10) / 100, (CommonUtilities.bitmap.getHeight() * 10) / 100, false);
                    blurImage();
                }
            }
            // Uses the class-level path field. decodeFile yields null when the file can't be read,
            // and the frame view then shows nothing.
            Bitmap bmpFrameImage = BitmapFactory.decodeFile(path + CommonUtilities.SDCardPath + PipName + "/s_frame.png", options);
            imgPngFrame.setImageBitmap(bmpFrameImage);
            imgPngFrame.setVisibility(View.VISIBLE);

            // The mask bitmap, decoded as ARGB_8888 like the frame, is wrapped in a drawable and
            // handed to MaskableFrameLayout as its mask.
            Bitmap bmpMask = BitmapFactory.decodeFile(path + CommonUtilities.SDCardPath + PipName + "/s_mask.png", options);

            Drawable drawable = new BitmapDrawable(mContext.getResources(), bmpMask);
            imgMaskableFrameLayout.setMask(drawable);
            // The photo comes from CommonUtilities.Orizanal, not from the downscaled blur source.
            mainImageView.setImageBitmap(CommonUtilities.Orizanal);


            dismissProgress();
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
        }
    }

    /**
     * Inflates the menu into MenuContainer and binds its panels and controls. It needs FindControl
     * to have set MenuContainer and onCreateView to have set mContext.
     */
    public void InflateLayout() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false and addView follows, so MainMenu itself is the menu root that the
        // Themes panel hides.
        MainMenu = inflater.inflate(R.layout.xpro_main_menu, MenuContainer, false);
        MenuContainer.addView(MainMenu);
        LL_Themes = (LinearLayout) MainMenu.findViewById(R.id.LL_Themes);
        LL_Blur = (LinearLayout) MainMenu.findViewById(R.id.LL_Blur);
        LL_Rotate = (LinearLayout) MainMenu.findViewById(R.id.LL_Rotate);
        LL_Back = (LinearLayout) MainMenu.findViewById(R.id.LL_Back);
        LL_patterns = (LinearLayout) MainMenu.findViewById(R.id.LL_patterns);
        LL_texture = (LinearLayout) MainMenu.findViewById(R.id.LL_texture);
        LL_Color = (LinearLayout) MainMenu.findViewById(R.id.LL_Color);
        LL_Gradient = (LinearLayout) MainMenu.findViewById(R.id.LL_Gradient);
        fragment_Blur = (LinearLayout) MainMenu.findViewById(R.id.fragment_Blur);
        LL_MainMenu = (LinearLayout) MainMenu.findViewById(R.id.LL_MainMenu);
        LL_Backgrounds = (LinearLayout) MainMenu.findViewById(R.id.LL_Backgrounds);
        defaultback = (LinearLayout) MainMenu.findViewById(R.id.defaultback);
        blur = (LinearLayout) MainMenu.findViewById(R.id.blur);
        ic_clear = (ImageView) MainMenu.findViewById(R.id.ic_clear);
        blur_SeakBar = (SeekBar) MainMenu.findViewById(R.id.sat_value);
        // The SeekBar starts at the shared BlurProgress. Its listener is attached only at the end
        // of this method, so this setProgress does not run onProgressChanged.
        blur_SeakBar.setProgress(CommonUtilities.BlurProgress);
        txtProgressValue = (TextView) MainMenu.findViewById(R.id.txtProgressValue);
        background_recycler = (RecyclerView) MainMenu.findViewById(R.id.background_recycler);
        color_recycler = (RecyclerView) MainMenu.findViewById(R.id.color_recycler);
        // The color list is filled once here. Background lists are filled on demand by
        // BindBackground.
        BindColor();
        LL_Themes.setOnClickListener(this);
        LL_Blur.setOnClickListener(this);
        LL_Rotate.setOnClickListener(this);
        ic_clear.setOnClickListener(this);
        LL_Back.setOnClickListener(this);
        LL_patterns.setOnClickListener(this);
        LL_texture.setOnClickListener(this);
        LL_Color.setOnClickListener(this);
        LL_Gradient.setOnClickListener(this);
        defaultback.setOnClickListener(this);
        blur.setOnClickListener(this);
        blur_SeakBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Replaces the background list with the database rows for CategoryName and gives the strip a
     * new adapter, so each panel tap reloads from the database. The layoutManager field is shared
     * with BindColor and is overwritten on each call, while each RecyclerView keeps the manager it
     * was given.
     */
    public void BindBackground(String CategoryName) {
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        background_recycler.setLayoutManager(layoutManager);
        background_recycler.setItemAnimator(new DefaultItemAnimator());
        backaArrayList = new ArrayList<>();
        backaArrayList.addAll(databaseAdapter.getAllBackgrounds(CategoryName));
        BackgroundAdapter backgroundAdapter = new BackgroundAdapter(backaArrayList, getActivity());
        background_recycler.setAdapter(backgroundAdapter);
    }

    public void BindColor() {
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        color_recycler.setLayoutManager(layoutManager);
        color_recycler.setItemAnimator(new DefaultItemAnimator());

        // Colors from R.array.BackColor are passed as decimal strings of their signed ARGB ints,
        // so opaque red 0xFFFF0000 becomes "-65536". This local list shadows the static arrayList.
        ArrayList<String> arrayList = new ArrayList<>();
        for (int color : getResources().getIntArray(R.array.BackColor)) {
            arrayList.add(String.valueOf(color));
        }
        ColorAdapter colorAdapter = new ColorAdapter(arrayList, getActivity());
        color_recycler.setAdapter(colorAdapter);

    }

    @Override
    public void onClick(View v) {
        // This runs only on the second click, because AddCounter is never reset, and only once
        // the AdView banner has been made.
        if (AddCounter == 2 && adView != null) {
            try {
                RL_BannerAd.removeAllViews();
                RL_BannerAd.addView(adView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The test runs before the increment, and AddCounter starts at 1, so the interstitial
        // shows on clicks 7, 14, 21 and so on, counting clicks on every control.
        if (AddCounter % 7 == 0) {
            interstitialAd.show();
        }
        AddCounter++;
        switch (v.getId()) {
            // Each opening case sets the button to ic_true, swaps the menu for its panel and
            // records the panel in Counter for the closing branch below.
            case R.id.LL_Themes:
            imgButtonImage.setImageResource(R.drawable.ic_true);
            // Themes hides the whole MainMenu, unlike the other panels, which hide only
            // LL_MainMenu.
            flyOut(MainMenu, Theme_recycler_view);
                Counter = 1;
                break;
            case R.id.LL_Blur:
            imgButtonImage.setImageResource(R.drawable.ic_true);
            flyOut(LL_MainMenu, fragment_Blur);
            Counter = 2;
                break;
            case R.id.LL_Rotate:
                // Rotates what the background view shows by 90 degrees into a new bitmap, so 1080
                // x 720 becomes 720 x 1080, and four taps bring it back to the start. The cast
                // requires the view to hold a BitmapDrawable. BlurBitmap is not rotated, so the
                // next blur or seek redraws it unrotated.
                Bitmap bitmap = ((BitmapDrawable) imgBlurView.getDrawable()).getBitmap();
                Matrix matrix = new Matrix();
                matrix.setRotate(90);
                Bitmap newImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                imgBlurView.setImageBitmap(newImage);
                break;
            case R.id.LL_Back:
                imgButtonImage.setImageResource(R.drawable.ic_true);
                // The strings name database categories passed to getAllBackgrounds. These four
                // panels all share LL_Backgrounds and differ only in the rows loaded.
                BindBackground("Backgrounds");
                flyOut(LL_MainMenu, LL_Backgrounds);
                Counter = 3;
                break;
            case R.id.LL_patterns:
                imgButtonImage.setImageResource(R.drawable.ic_true);
                BindBackground("Textures");
                flyOut(LL_MainMenu, LL_Backgrounds);
                Counter = 4;
                break;
            case R.id.LL_texture:
                imgButtonImage.setImageResource(R.drawable.ic_true);
                BindBackground("Patterns");
                flyOut(LL_MainMenu, LL_Backgrounds);
                Counter = 5;
                break;

            case R.id.LL_Gradient:
                imgButtonImage.setImageResource(R.drawable.ic_true);
                BindBackground("Gradiants");
                flyOut(LL_MainMenu, LL_Backgrounds);
                Counter = 6;
                break;
            case R.id.LL_Color:
                imgButtonImage.setImageResource(R.drawable.ic_true);
                flyOut(LL_MainMenu, color_recycler);
                Counter = 7;
                break;
            case R.id.blur:
                // Drops any theme background: the source photo is shrunk to a tenth per side and
                // blurred at the current BlurProgress.
                CommonUtilities.BlurBitmap = Bitmap.createScaledBitmap(CommonUtilities.bitmap, (CommonUtilities.bitmap.getWidth() * 10) / 100, (CommonUtilities.bitmap.getHeight() * 10) / 100, false);
                blurImage();
                break;
            case R.id.defaultback:
                // Reloads the saved theme's background even when BlurBitmap is already set. Unlike
                // Square_doMasking, the full image is shown scaled to a DisplayWidth square with
                // filtering, and failures are ignored silently.
                String PipName = appPrefs.getPipName();
                try {
                    if (CommonUtilities.isFileFound(PipName, "pbg.jpg")) {
                        final String path = Environment.getExternalStorageDirectory().toString();
                        File file = new File(path + CommonUtilities.SDCardPath + PipName + "/pbg.jpg");
                        Uri bmpUriFrame = Uri.fromFile(file);
                        CommonUtilities.BlurBitmap = android.provider.MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), bmpUriFrame);
                        imgBlurView.setImageBitmap(Bitmap.createScaledBitmap(CommonUtilities.BlurBitmap, DisplayWidth, DisplayWidth, true));
                        CommonUtilities.BlurBitmap = Bitmap.createScaledBitmap(CommonUtilities.BlurBitmap, (CommonUtilities.BlurBitmap.getWidth() * 10) / 100, (CommonUtilities.BlurBitmap.getHeight() * 10) / 100, false);
                    } else if (CommonUtilities.isFileFound(PipName, "pbg.png")) {
                        final String path = Environment.getExternalStorageDirectory().toString();
                        File file = new File(path + CommonUtilities.SDCardPath + PipName + "/pbg.png");
                        Uri bmpUriFrame = Uri.fromFile(file);
                        CommonUtilities.BlurBitmap = android.provider.MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), bmpUriFrame);
                        imgBlurView.setImageBitmap(Bitmap.createScaledBitmap(CommonUtilities.BlurBitmap, DisplayWidth, DisplayWidth, true));
                        CommonUtilities.BlurBitmap = Bitmap.createScaledBitmap(CommonUtilities.BlurBitmap, (CommonUtilities.BlurBitmap.getWidth() * 10) / 100, (CommonUtilities.BlurBitmap.getHeight() * 10) / 100, false);
                    } else {
                        CommonUtilities.BlurBitmap = Bitmap.createScaledBitmap(CommonUtilities.bitmap, (CommonUtilities.bitmap.getWidth() * 10) / 100, (CommonUtilities.bitmap.getHeight() * 10) / 100, false);
                        blurImage();
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.ic_clear:
                // Resets the blur to 10. setProgress calls onProgressChanged when the value
                // changes, which redraws and writes "10 %". The next line then sets the label to
                // "10", and blurImage redraws once more.
                CommonUtilities.BlurProgress = 10;
                blur_SeakBar.setProgress(10);
                txtProgressValue.setText("10");
                blurImage();
                break;
            case R.id.imgButtonImage:
                // Counter 0 means no panel is open, so the button acts as Next.
                if (Counter == 0) {
                    try {
                        // The drawing cache is copied so FinalBitmap stays valid when the cache is
                        // rebuilt. The back stack entry is named by the count before adding, so
                        // the first one is "0".
                        CommonUtilities.FinalBitmap = Bitmap.createBitmap(FL_ImageFinal.getDrawingCache());
                        FiltersFragment fragment = new FiltersFragment();
                        int counter = getFragmentManager().getBackStackEntryCount();
                        getFragmentManager().beginTransaction().replace(R.id.Container, fragment).addToBackStack("" + counter).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Otherwise the button closes the open panel, brings back the menu part that
                    // its opening case hid, returns the icon to ic_next and sets Counter to 0.
                    imgButtonImage.setImageResource(R.drawable.ic_next);
                    if (Counter == 1) {
                        flyOut(Theme_recycler_view, MainMenu);
                        Counter = 0;
                    } else if (Counter == 2) {
                        flyOut(fragment_Blur, LL_MainMenu);
                        Counter = 0;
                    } else if (Counter == 3) {
                        flyOut(LL_Backgrounds, LL_MainMenu);
                        Counter = 0;
                    } else if (Counter == 4) {
                        flyOut(LL_Backgrounds, LL_MainMenu);
                        Counter = 0;
                    } else if (Counter == 5) {
                        flyOut(LL_Backgrounds, LL_MainMenu);
                        Counter = 0;
                    } else if (Counter == 6) {
                        flyOut(LL_Backgrounds, LL_MainMenu);
                        Counter = 0;
                    } else if (Counter == 7) {
                        flyOut(color_recycler, LL_MainMenu);
                        Counter = 0;
                    }
                }
                break;
        }
    }

    /**
     * Makes a new dialog on each call that the user can't close by back or by an outside touch. It
     * stays until dismissProgress runs.
     */
    public static void showProgress() {
        progress = new ProgressDialog(mContext);
        progress.setMessage("Please Wait ...");
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.show();
    }

    /**
     * Closes the latest dialog one second later through a Handler bound to the calling thread's
     * looper. A null or closed dialog, and errors during dismissal, are ignored.
     */
    public static void dismissProgress() {
        try {
            if (progress.isShowing()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.dismiss();
                        } catch (Exception e) {
                        }
                    }
                }, 1000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs for programmatic changes too, since fromUser is not checked. The label shows the value
     * with a percent sign, so 35 gives "35 %". Any value above 0 reblurs the small BlurBitmap,
     * while 0 shows an unblurred full image chosen by imageBackFlag. Errors such as a null
     * BlurBitmap are ignored.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        CommonUtilities.BlurProgress = progress;
        txtProgressValue.setText(CommonUtilities.BlurProgress + " %");
        try {
            if (CommonUtilities.BlurProgress > 0) {
                imgBlurView.setImageBitmap(CommonUtilities.fastblur(CommonUtilities.BlurBitmap, 1, CommonUtilities.BlurProgress));
            } else if (CommonUtilities.BlurProgress == 0) {
                if (imageBackFlag)
                    imgBlurView.setImageBitmap(CommonUtilities.bitmap);
                else
                    imgBlurView.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), CommonUtilities.imageBlurResourse));

            }
        } catch (Exception e) {
        }
    }

    /**
     * Nothing is needed when touch starts or stops, because every change is applied in
     * onProgressChanged.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Plays the hide animation on view. When it ends, it sets view to GONE, starts the show
     * animation on viewFlyIn and makes that view VISIBLE, so the two panels never animate at once.
     * Both helpers store their animation in the static field animation, and each listener removes
     * itself when done.
     */
    public static void flyOut(final View view, final View viewFlyIn) {
        animation = AnimationUtils.loadAnimation(mContext, R.anim.holder_bottom_back_fast);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationEnd(Animation arg0) {
                animation.setAnimationListener(null);
                view.clearAnimation();
                view.setVisibility(View.GONE);
                flyIn(viewFlyIn);
                viewFlyIn.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Plays the show animation only. flyOut sets the view's visibility right after this call.
     */
    private static void flyIn(final View view) {
        animation = AnimationUtils.loadAnimation(mContext, R.anim.holder_bottom_fast);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationEnd(Animation arg0) {
                animation.setAnimationListener(null);
                view.clearAnimation();
            }
        });
    }

    /**
     * Lists theme previews, where a tap applies a stored theme or queues its download. It is an
     * inner class because it uses the fragment's stack, appPrefs and download fields.
     */
    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {
        private Context mContext;
        private ArrayList<Directories> arrayList;
        int w, width, height;
        private Activity activity;
        Display display;

        public GridAdapter(Context mContext, ArrayList<Directories> arrayList) {
            this.mContext = mContext;
            this.arrayList = arrayList;
            activity = (Activity) mContext;
            display = activity.getWindowManager().getDefaultDisplay();
            height = display.getHeight();
            width = display.getWidth();
            // Twenty-eight percent of the screen width by integer division, so 1080 gives 302.
            w = width * 28 / 100;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pip_buttom_sub_adapter_layout, parent, false);
            // mContext is replaced by the parent's context, which Picasso then uses.
            mContext = parent.getContext();
            return new ViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            try {
                // The folder name is the archive name without ".zip", so "Theme1.zip" gives
                // "Theme1".
                String pipname = arrayList.get(position).getDirName();
                pipname = pipname.trim().replace(".zip", "");
                // The icon is shown first and hidden only when both theme files exist locally.
                holder.download_icon.setVisibility(View.VISIBLE);
                // A theme counts as stored when s_frame.png and s_mask.png exist, and its preview
                // then comes from s_smallpreview.jpg in its folder. Otherwise Picasso loads it
                // from the download URL + "Themes/" + the category with spaces as %20, so "Love
                // Frames" gives "Love%20Frames".
                if (CommonUtilities.isFileFound(pipname, "s_frame.png") && CommonUtilities.isFileFound(pipname, "s_mask.png")) {
                    holder.download_icon.setVisibility(View.GONE);
                    final String path = Environment.getExternalStorageDirectory().toString();
                    File file = new File(path + CommonUtilities.SDCardPath + pipname + "/s_smallpreview.jpg");
                    Uri bmpUriFrame = Uri.fromFile(file);
                    holder.imageView.setImageURI(bmpUriFrame);
                } else
                    Picasso.with(mContext).load(appPrefs.getDownloadURL() + "Themes/" + arrayList.get(position).getCategoryName().trim().replaceAll(" ", "%20") + "/" + arrayList.get(position).getSmallpreview()).into(holder.imageView);

                // The progress overlay shows for any position still in the download queue.
                if (stack.contains(position)) {
                    holder.LL_Progress.setVisibility(View.VISIBLE);
                } else {
                    holder.LL_Progress.setVisibility(View.GONE);
                }
                // The position is stored as a string tag and parsed back in the click handler.
                holder.imageView.setTag("" + position);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            int pos = Integer.parseInt(v.getTag().toString());
                            String pipname = arrayList.get(pos).getDirName();
                            pipname = pipname.trim().replace(".zip", "");
                            // A stored theme is applied at once. showProgress opens the dialog
                            // that Square_doMasking closes, and the name is then saved so
                            // defaultback and the next onCreateView use it.
                            if (CommonUtilities.isFileFound(pipname, "s_frame.png") && CommonUtilities.isFileFound(pipname, "s_mask.png")) {
                                showProgress();
                                Square_doMasking(pipname);
                                appPrefs.setPipName(pipname);
                            } else {
                                // A position is queued once however often it is tapped. A new
                                // download starts only if none is running; otherwise the receiver
                                // reaches it in turn.
                                if (!stack.contains(pos))
                                    stack.add(pos);

                                if (!currentDownloadingFlag) {
                                    currentDownloadingFlag = true;
                                    Download(pos);
                                }
                                // The overlay is shown on the tapped holder at once, without
                                // waiting for a rebind.
                                holder.LL_Progress.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so RecyclerView never reuses a holder from one
            // position at another.
            return position;
        }

        /**
         * True from the first queued tap until the queue empties. It keeps taps from starting a
         * second download while one runs.
         */
        boolean currentDownloadingFlag = false;

        /**
         * Starts the download of the archive at position into the temp folder and registers the
         * completion receiver. It keeps pipname, with ".zip" still on, and categoryName for the
         * receiver. Each call registers once, and the receiver unregisters itself when the
         * download ends, before it makes the next call.
         */
        private void Download(int position) {
            File direct = new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + "temp/");
            if (!direct.exists()) {
                direct.mkdirs();
            }
            downloadManager = (DownloadManager) MainActivity.activity.getSystemService(Context.DOWNLOAD_SERVICE);
            categoryName = arrayList.get(position).getCategoryName().trim().replaceAll(" ", "%20");
            pipname = arrayList.get(position).getDirName();
            pipname = pipname.trim();
            // The URL is the download base + "Themes/" + the encoded category + the archive name.
            Uri downloadUri = Uri.parse(appPrefs.getDownloadURL() + "Themes/" + categoryName + "/" + pipname);
            request = new DownloadManager.Request(downloadUri);
            // The download may use Wi-Fi or mobile data but not roaming, and the file is saved in
            // the temp folder under the archive name.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE).setAllowedOverRoaming(false).setTitle("Themes Downloading").setDescription("Themes Downloading, Please Wait ...").setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + "temp/", pipname)));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadvalue = downloadManager.enqueue(request);
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            PipResultActivity.activity.registerReceiver(downloadReceiver, intentFilter);
        }

        /**
         * Handles every download-complete broadcast but checks the status of downloadvalue only. A
         * status other than success or failure leaves the receiver registered and the queue
         * unchanged.
         */
        private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(downloadvalue);
                Cursor cursor = downloadManager.query(q);
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        try {
                            request.setDescription("Please Wait ...");
                            File file1 = new File(path + CommonUtilities.SDCardPath + "temp/" + pipname);
                            // The archive is unzipped into the themes root and then deleted. An
                            // unzip failure is printed, and the queue still advances below.
                            CommonUtilities.unzip(file1, path + CommonUtilities.SDCardPath);
                            if (file1.delete()) {
                                request.setDescription("Download Complete");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        request.setDescription("Download failed");
                    }
                    // stack holds the queued adapter positions, and its head is the one
                    // being downloaded. Once it has finished or failed, the head is removed and
                    // the next position starts. When the stack is empty, the flag is
                    // cleared so the next tap can start a new chain.
                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                        context.unregisterReceiver(this);
                        try {
                            stack.remove(0);
                            if (stack.size() != 0) {
                                Download(stack.get(0));
                            } else
                                currentDownloadingFlag = false;
                        } catch (Exception e) {

                        } finally {
                            // This runs in finally, so the grid always refreshes after a
                            // download. Rows whose s_frame.png and s_mask.png now
                            // exist drop the download icon and show the local preview.
                            gridAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        };

        /**
         * Holds the preview image, the download icon and the progress overlay of one theme tile.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            protected ImageView imageView, download_icon;
            FrameLayout LL_Progress;

            public ViewHolder(View view) {
                super(view);
                imageView = (ImageView) itemView.findViewById(R.id.ThemePreviewImage);
                download_icon = (ImageView) itemView.findViewById(R.id.download_icon);
                LL_Progress = (FrameLayout) itemView.findViewById(R.id.LL_Progress);
            }

        }
    }

    /**
     * Creates and loads the interstitial once per onCreateView, with this fragment as its
     * listener.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getActivity(), CommonUtilities.BG_Intertitial_KEY);
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }

    /**
     * The interstitial callbacks do nothing, so the ad is neither reloaded after it is shown nor
     * retried after an error.
     */
    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * Fallback banner, reached from the Facebook banner's onError. It also sets adView, which
     * onClick adds to the container again on the second click.
     */
    public void displayAdMobBannerAds() {
        adView = new AdView(getActivity());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(CommonUtilities.AM_BANNER_ON_HOME);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(CommonUtilities.TestDeviceID).build();
        adView.loadAd(adRequest);
        // Once loaded, the banner replaces whatever the container held.
        adView.setAdListener(new AdListener() {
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

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A load failure is only logged with its error code, and the container keeps its
                // current content.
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
        });
    }

    /**
     * Loads the primary 50 dp banner. On success it fills the container, and on error it logs the
     * message and falls back to the AdMob banner.
     */
    private void displayFBBanner() {
        final com.facebook.ads.AdView adFbView = new com.facebook.ads.AdView(getActivity(), CommonUtilities.BG_Banner_KEY, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adFbView.loadAd();
        adFbView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("FB Banner Ads", "onError " + adError.getErrorMessage());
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
