/*
 * Hosts the picture-in-picture editing screen. It starts with CropResultFragment in the container,
 * unless the screen is being recreated. Back presses are routed by reading the static Counter of
 * whichever fragment is showing: a nonzero Counter closes the open submenu, and zero asks whether
 * to discard everything and return to MainActivity. After a save, showRatingDialog keeps the final
 * image uri and offers a store rating. Both the cancel button and the return from the store lead
 * to FinalImageActivity with that uri. A static reference to the live instance is shared so that
 * adapters and listeners can reach it.
 */
package com.talsato.shimmer.PIP.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.talsato.shimmer.PIP.fragments.CropResultFragment;
import com.talsato.shimmer.PIP.fragments.FiltersFragment;
import com.talsato.shimmer.R;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.Utils.AppPrefs;
import com.talsato.shimmer.activities.FinalImageActivity;
import com.talsato.shimmer.activities.MainActivity;

public class PipResultActivity extends AppCompatActivity {

    /**
     * Set to the newest instance in onCreate. Adapters use it to register receivers, and the
     * rating dialog uses it to start and finish screens.
     */
    public static AppCompatActivity activity;

    /**
     * Request code passed when opening the store page, so onActivityResult can recognize the
     * return from it.
     */
    static private final int REQUEST_PLAY_STORE = 3;
    public static Bitmap bmpBlend = null;

    private AppPrefs objPref;
    /**
     * Uri string of the saved final image. It is set by showRatingDialog and kept across
     * recreation under the "FinalURI" key.
     */
    private String FinalImageURI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pip_activity_main2);
        activity = this;
        objPref = new AppPrefs(activity);
        // A recreated screen keeps its restored fragments and the saved image's uri.
        if (savedInstanceState != null) {
            FinalImageURI = savedInstanceState.getString("FinalURI");
            return;
        }
        // Only a first launch reaches this point, so the crop fragment is added exactly once
        // rather than stacked over a restored one.
        CropResultFragment mainFragment = new CropResultFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.Container, mainFragment);
        transaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the uri under the same key that onCreate reads, so the rating flow can still
        // forward it after a rotation.
        outState.putString("FinalURI", FinalImageURI);
    }

    /**
     * Launches this screen with the given uri as the intent's data.
     */
    public static void startWithUri(Context context, Uri uri) {
        Intent intent = new Intent(context, PipResultActivity.class);
        intent.setData(uri);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The fragment currently in the container decides which set of static menu views and which
        // Counter is consulted.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.Container);
        if (frag instanceof CropResultFragment) {
            // A nonzero Counter means a submenu is sliding over the main menu. Each case flies
            // that panel out, brings back its parent, and lowers Counter, so that repeated presses
            // walk back up to the main menu.
            if (CropResultFragment.Counter != 0) {
                // Restores the forward arrow, because closing a submenu returns the toolbar to its
                // main-menu state.
                CropResultFragment.imgButtonImage.setImageResource(R.drawable.ic_next);
                switch (CropResultFragment.Counter) {
                    case 1:
                        CropResultFragment.flyOut(CropResultFragment.Theme_recycler_view,CropResultFragment.MainMenu);
                        CropResultFragment.Counter = 0;
                        break;
                    case 2: //Blur Menu
                        CropResultFragment.flyOut(CropResultFragment.fragment_Blur,CropResultFragment.LL_MainMenu);
                        CropResultFragment.Counter = 0;
                        break;
                    case 3:
                        // Counter values 3 through 6 all share the LL_Backgrounds panel, so each
                        // of them closes the same view.
                        CropResultFragment.flyOut(CropResultFragment.LL_Backgrounds,CropResultFragment.LL_MainMenu);
                        CropResultFragment.Counter = 0;
                        break;
                    case 4:
                        CropResultFragment.flyOut(CropResultFragment.LL_Backgrounds,CropResultFragment.LL_MainMenu);
                        CropResultFragment.Counter = 0;
                        break;
                    case 5:
                        CropResultFragment.flyOut(CropResultFragment.LL_Backgrounds,CropResultFragment.LL_MainMenu);
                        CropResultFragment.Counter = 0;
                        break;
                    case 6: //Background Menu
                        CropResultFragment.flyOut(CropResultFragment.LL_Backgrounds,CropResultFragment.LL_MainMenu);
                        CropResultFragment.Counter = 0;
                        break;
                    case 7: //Color Menu
                        CropResultFragment.flyOut(CropResultFragment.color_recycler,CropResultFragment.LL_MainMenu);
                        CropResultFragment.Counter = 0;
                        break;
                }
            } else {
                // Counter is 0, so the main menu is showing and a further back press would discard
                // the edit. The dialog asks for confirmation first.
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

                                // Finishes before starting MainActivity, so this editor is not
                                // left underneath it. The animation override applies to this
                                // transition.
                                PipResultActivity.this.finish();
                                PipResultActivity.this.startActivity(new Intent(PipResultActivity.this, MainActivity.class));
                                PipResultActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                        })
                        .show();
            }
        } else if (frag instanceof FiltersFragment) {
            if (FiltersFragment.Counter != 0) {
                FiltersFragment.imgButtonImage.setImageResource(R.drawable.ic_next);
                switch (FiltersFragment.Counter) {
                    case 1:
                        FiltersFragment.flyOut(FiltersFragment.curveList,FiltersFragment.MainMenu);
                        FiltersFragment.Counter = 0;
                        break;
                    case 2: //Blur Menu
                        FiltersFragment.flyOut(FiltersFragment.fragment_Blur,FiltersFragment.LL_MainMenu);
                        FiltersFragment.Counter = 0;
                        break;
                    case 3: //Sticker
                        FiltersFragment.flyOut(FiltersFragment.Sticker_Category_recycler_view,FiltersFragment.LL_MainMenu);
                        FiltersFragment.Counter = 0;
                        break;
                    case 5: //Text
                        FiltersFragment.flyOut(FiltersFragment.LL_TextMainLayout,FiltersFragment.LL_MainMenu);
                        FiltersFragment.Counter = 0;
                        break;
                    case 7: //Text Blur Menu
                        // Closing a text submenu returns to the text panel rather than to the main
                        // menu. For this reason, Counter is set to 5 (the text level) instead of
                        // 0.
                        FiltersFragment.flyOut(FiltersFragment.fragment_Blur,FiltersFragment.LL_TextMainLayout);
                        FiltersFragment.Counter = 5;
                        break;
                    case 8: //Text Font Menu
                        FiltersFragment.flyOut(FiltersFragment.Fonts_recycler_view,FiltersFragment.LL_TextMainLayout);
                        FiltersFragment.Counter = 5;
                        break;
                    case 9: //Category wise Sticker
                        // A sticker list opened from a category goes back to the category list.
                        // Counter becomes 3, so the next back press closes that list too.
                        FiltersFragment.flyOut(FiltersFragment.Sticker_recycler_view,FiltersFragment.Sticker_Category_recycler_view);
                        FiltersFragment.Counter = 3;
                        break;
                    case 10: //Blend
                        FiltersFragment.flyOut(FiltersFragment.blend_List,FiltersFragment.MainMenu);
                        FiltersFragment.Counter = 0;
                        break;
                }
            } else {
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

                                PipResultActivity.this.finish();
                                PipResultActivity.this.startActivity(new Intent(PipResultActivity.this, MainActivity.class));
                                PipResultActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                        })
                        .show();
            }
        }else{
            // Any other fragment in the container gets the default back handling.
            super.onBackPressed();
        }
    }

    /**
     * Called with the saved image's uri after a save. The uri is stored in a field first, so both
     * buttons and onActivityResult can read it later.
     */
    public void showRatingDialog(String FinalURI) {

        FinalImageURI = FinalURI;

        final Dialog dialog = new Dialog(PipResultActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rating_dialog);

        // These views are looked up inside the dialog's own layout, not the activity's.
        final TextView btncancel = (TextView) dialog.findViewById(R.id.btncancel);
        final TextView btnsubmit = (TextView) dialog.findViewById(R.id.btnsubmit);
        final RatingBar ratingbar = (RatingBar) dialog.findViewById(R.id.ratingbar);

        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the uri is null or empty, only the dialog closes and the user stays on this
                // screen.
                dialog.dismiss();
                dialog.cancel();
                if (FinalImageURI != null && FinalImageURI.length() > 0) {
                    Intent i = new Intent(PipResultActivity.activity, FinalImageActivity.class);
                    i.putExtra("FinalURI", FinalImageURI);
                    PipResultActivity.this.startActivity(i);
                    // Finishing the editor after starting the viewer means back from
                    // FinalImageActivity does not return here.
                    PipResultActivity.activity.finish();
                }
            }
        });
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Adds one to the stored count each time submit is tapped. For example, a stored 2
                // becomes 3.
                objPref.setisRatingDialog(objPref.getisRatingDialog() + 1);
                // The request code lets onActivityResult open the final image once the user comes
                // back from the store.
                CommonUtilities.openStorePage(PipResultActivity.activity, PipResultActivity.activity.getPackageName(), REQUEST_PLAY_STORE);
            }
        });
        // Back and outside taps cannot close the dialog, so one of the two buttons always decides
        // what happens next.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so the final image opens however the store page was
        // left. Unlike the cancel button, this path does not finish the editor.
        if (requestCode == REQUEST_PLAY_STORE) {
            Intent i = new Intent(PipResultActivity.activity, FinalImageActivity.class);
            i.putExtra("FinalURI", FinalImageURI);
            PipResultActivity.this.startActivity(i);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
