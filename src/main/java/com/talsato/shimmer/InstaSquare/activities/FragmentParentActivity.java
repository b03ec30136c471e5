/*
 * Runs the square-editing screen: one container whose fragments are swapped, with the main
 * fragment placed there on a fresh launch. It publishes itself and the display width through
 * static fields that other classes read. Back presses depend on which fragment is in the
 * container. In the filters fragment, a back press first closes an open submenu and otherwise asks
 * whether to discard all changes. The rating dialog records the finished image's uri, which is
 * kept across recreation in the saved-state bundle and passed to FinalImageActivity after cancel
 * or after returning from the store page.
 */
package com.talsato.shimmer.InstaSquare.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.talsato.shimmer.InstaSquare.fragments.SquareFiltersFragment;
import com.talsato.shimmer.InstaSquare.fragments.SquareMainFragment;
import com.talsato.shimmer.InstaSquare.fragments.SquareStickersDownloadFragment;
import com.talsato.shimmer.R;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.Utils.AppPrefs;
import com.talsato.shimmer.activities.FinalImageActivity;
import com.talsato.shimmer.activities.MainActivity;

public class FragmentParentActivity extends FragmentActivity {

    /**
     * Set to this instance in onCreate so adapters and fragments can reach the activity
     * statically, for example to register the download receiver.
     */
    public static Context context;
    public static Activity activity;
    public static Bitmap BlendBitmap = null;
    /**
     * Display width in pixels, read from the default display in onCreate.
     */
    public static  int width;
    /**
     * Uri string of the finished image, set by showRatingDialog, saved under "FinalURI" and read
     * back in onCreate after recreation.
     */
    private String FinalImageURI;
    private AppPrefs objPref;
    /**
     * onActivityResult matches on it.
     */
    private static final int REQUEST_PLAY_STORE = 3;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.square_activity_crop);
        context = this;
        activity = this;
        objPref = new AppPrefs(activity);
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        // A recreated screen keeps its restored fragments and the saved image's uri.
        if (savedInstanceState != null) {
            FinalImageURI = savedInstanceState.getString("FinalURI");
            return;
        }
        SquareMainFragment mainFragment = new SquareMainFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The main fragment replaces whatever is in the container on a first onCreate.
        fragmentManager.beginTransaction().replace(R.id.container, mainFragment).commit();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("FinalURI", FinalImageURI);
    }

    /**
     * Starts this screen with the given uri attached as the intent's data.
     */
    public static void startWithUri(Context context, Uri uri) {
        Intent intent = new Intent(context, FragmentParentActivity.class);
        intent.setData(uri);
        context.startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        // The fragment currently in the container decides what a back press does.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (frag instanceof SquareMainFragment) {
            SquareMainFragment.manageBackPressed();

        } else if (frag instanceof SquareStickersDownloadFragment) {

            SquareMainFragment mainFragment = new SquareMainFragment();
            fragmentManager.beginTransaction().replace(R.id.container, mainFragment).commit();

        } else if (frag instanceof SquareFiltersFragment) {
            // A nonzero Counter means a filters submenu is open. Values 1, 2 and 3 fly out the
            // curve list, the blend list or the blur panel, reset Counter to 0 and restore the
            // next icon, so the following back press reaches the reset dialog. Other nonzero
            // values only swap the icon.
            if (SquareFiltersFragment.Counter != 0) {
                SquareFiltersFragment.imgButtonImage.setImageResource(R.drawable.ic_next);
                switch (SquareFiltersFragment.Counter) {
                    case 1:
                        SquareFiltersFragment.flyOut(SquareFiltersFragment.curveList, SquareFiltersFragment.MainMenu);
                        SquareFiltersFragment.Counter = 0;
                        break;
                    case 2:
                        SquareFiltersFragment.flyOut(SquareFiltersFragment.blend_List, SquareFiltersFragment.MainMenu);
                        SquareFiltersFragment.Counter = 0;
                        break;
                    case 3:
                        SquareFiltersFragment.flyOut(SquareFiltersFragment.fragment_Blur,SquareFiltersFragment.LL_MainMenu);
                        SquareFiltersFragment.Counter = 0;
                        break;
                }
            } else {
                // With no submenu open, Yes discards the edits by finishing this screen and
                // opening MainActivity with a slide transition, and No only closes the dialog.
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("You want to Reset All Changes ...!")
                        .setCancelText("No")
                        .setConfirmText("Yes")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                FragmentParentActivity.this.finish();
                                startActivity(new Intent(FragmentParentActivity.this, MainActivity.class));
                                overridePendingTransition(R.anim.right_in,R.anim.left_out);
                            }
                        })
                        .show();
            }
        } else {
            // Any other fragment, or an empty container, gets the default back behavior.
            super.onBackPressed();
        }
    }

    /**
     * Shows the rating dialog for the image at FinalURI. Cancel opens FinalImageActivity and
     * finishes this screen, but only when the uri is non-empty. Submit increments the stored
     * rating count and opens the store page under REQUEST_PLAY_STORE, so onActivityResult
     * continues to the final image.
     */
    public void showRatingDialog(String FinalURI){
        FinalImageURI =FinalURI;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rating_dialog);
        TextView btncancel = (TextView) dialog.findViewById(R.id.btncancel);
        TextView btnsubmit = (TextView) dialog.findViewById(R.id.btnsubmit);
        RatingBar ratingbar = (RatingBar) dialog.findViewById(R.id.ratingbar);
        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
                if (FinalImageURI != null && FinalImageURI.length() > 0) {
                    Intent intent = new Intent(activity, FinalImageActivity.class);
                    intent.putExtra("FinalURI", FinalImageURI);
                    startActivity(intent);
                    activity.finish();
                }
            }
        });
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                objPref.setisRatingDialog(objPref.getisRatingDialog()+1);
                CommonUtilities.openStorePage(activity, activity.getPackageName(), REQUEST_PLAY_STORE);
            }
        });
        // Back presses and outside taps cannot dismiss the dialog, so one of the two buttons
        // decides what happens next.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so any return from the store page opens the final image
        // with the uri recorded by showRatingDialog.
        if (requestCode == REQUEST_PLAY_STORE) {
            Intent intent = new Intent(activity, FinalImageActivity.class);
            intent.putExtra("FinalURI", FinalImageURI);
            startActivity(intent);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
