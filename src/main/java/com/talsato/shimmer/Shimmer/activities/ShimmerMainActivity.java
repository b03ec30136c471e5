/*
 * Hosts the shimmer editing flow in a single container, starting at the crop-result fragment and
 * swapping fragments inside it. Back presses are routed by the fragment that is showing. On the
 * crop step, or on the filters step with no panel open, a confirmation dialog returns to
 * MainActivity. Inside the filters step, the shared static Counter picks which panel slides out
 * and which menu comes back. After an image is saved, showRatingDialog records its uri, keeps it
 * across recreation, and later passes it to FinalImageActivity, either from the cancel button or
 * when the store page returns.
 */
package com.talsato.shimmer.Shimmer.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.talsato.shimmer.R;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.Shimmer.fragments.ShimmerCropResultFragment;
import com.talsato.shimmer.Shimmer.fragments.ShimmerFiltersFragment;
import com.talsato.shimmer.Utils.AppPrefs;
import com.talsato.shimmer.activities.FinalImageActivity;
import com.talsato.shimmer.activities.MainActivity;

public class ShimmerMainActivity extends FragmentActivity {
    /**
     * Set to the newest instance in each onCreate; the rating dialog's handlers use it to start
     * activities and to finish.
     */
    public static FragmentActivity activity;
    /**
     * Uri string of the saved image; null until showRatingDialog sets it, and carried through
     * recreation under the "FinalURI" key.
     */
    private String FinalImageURI;
    /**
     * Request code passed when opening the store page; onActivityResult matches on it to move on
     * to the final image screen.
     */
    private final static int REQUEST_PLAY_STORE = 3;
    public static Bitmap bmpBlend = null;
    /**
     * Preference wrapper built in onCreate; the submit button increments its rating counter.
     */
    private AppPrefs objPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shimmer_main);
        activity = this;
        objPref = new AppPrefs(activity);
        // A recreated screen keeps its restored fragments and the saved image's uri.
        if (savedInstanceState != null) {
            FinalImageURI = savedInstanceState.getString("FinalURI");
            return;
        }

        // Every first create starts at the crop-result step.
        Fragment fragment = new ShimmerCropResultFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Using replace rather than add keeps one fragment in the container, which onBackPressed
        // relies on when it looks the fragment up by id.
        fragmentManager.beginTransaction().replace(R.id.MainContainer, fragment).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the uri so onCreate can restore it; the value is null if no image has been saved
        // yet.
        outState.putString("FinalURI", FinalImageURI);
    }

    /**
     * The source image travels as the intent's data rather than as an extra.
     */
    public static void startWithUri(Context context, Uri uri) {
        Intent intent = new Intent(context, ShimmerMainActivity.class);
        intent.setData(uri);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        // The fragment currently in the container decides how back is handled; any other fragment
        // falls through to the default behavior.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.MainContainer);
        if (fragment instanceof ShimmerCropResultFragment) {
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
                            // This screen finishes first so it leaves the stack, then MainActivity
                            // starts with a slide transition, discarding the edits made here.
                            finish();
                            Intent oo_back = new Intent(ShimmerMainActivity.this, MainActivity.class);
                            startActivity(oo_back);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);

                        }
                    })
                    .show();
        } else if (fragment instanceof ShimmerFiltersFragment) {

            // Counter marks which sub-panel of the filters screen is open; 0 means the main menu
            // is showing, so back asks whether to leave instead.
            if (ShimmerFiltersFragment.Counter != 0) {
                //  Update Icon
                ShimmerFiltersFragment.imgButtonImage.setImageResource(R.drawable.ic_next);


                // Each case slides the open panel out and brings back its parent. Top-level panels
                // (1, 2, 3, 5, 10) return Counter to 0, while nested ones return to their parent's
                // value. For example, 9 closes the sticker grid to show categories and sets 3, and
                // 7 or 8 return to the text panel as 5. A value with no case, such as 4, only
                // swaps the icon and leaves Counter unchanged.
                switch (ShimmerFiltersFragment.Counter) {
                    case 1:
                        ShimmerFiltersFragment.flyOut(ShimmerFiltersFragment.curveList, ShimmerFiltersFragment.MainMenu);
                        ShimmerFiltersFragment.Counter = 0;
                        break;
                    case 2:
                        ShimmerFiltersFragment.flyOut(ShimmerFiltersFragment.fragment_Blur, ShimmerFiltersFragment.LL_MainMenu);
                        ShimmerFiltersFragment.Counter = 0;
                        break;
                    case 3:
                        ShimmerFiltersFragment.flyOut(ShimmerFiltersFragment.Sticker_Category_recycler_view, ShimmerFiltersFragment.LL_MainMenu);
                        ShimmerFiltersFragment.Counter = 0;
                        break;
                    case 5:
                        ShimmerFiltersFragment.flyOut(ShimmerFiltersFragment.LL_TextMainLayout, ShimmerFiltersFragment.LL_MainMenu);
                        ShimmerFiltersFragment.Counter = 0;
                        break;
                    case 7:
                        ShimmerFiltersFragment.flyOut(ShimmerFiltersFragment.fragment_Blur, ShimmerFiltersFragment.LL_TextMainLayout);
                        ShimmerFiltersFragment.Counter = 5;
                        break;
                    case 8:
                        ShimmerFiltersFragment.flyOut(ShimmerFiltersFragment.Fonts_recycler_view, ShimmerFiltersFragment.LL_TextMainLayout);
                        ShimmerFiltersFragment.Counter = 5;
                        break;
                    case 9:
                        ShimmerFiltersFragment.flyOut(ShimmerFiltersFragment.Sticker_recycler_view, ShimmerFiltersFragment.Sticker_Category_recycler_view);
                        ShimmerFiltersFragment.Counter = 3;

                        break;
                    case 10:
                        ShimmerFiltersFragment.flyOut(ShimmerFiltersFragment.blend_List, ShimmerFiltersFragment.MainMenu);
                        ShimmerFiltersFragment.Counter = 0;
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
                                finish();
                                Intent oo_back = new Intent(ShimmerMainActivity.this, MainActivity.class);
                                startActivity(oo_back);
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);

                            }
                        })
                        .show();
            }
        } else {
            // Neither editing fragment is showing, so normal back behavior applies.
            super.onBackPressed();
        }
    }

    /**
     * Stores the uri before building the dialog, so both buttons and onActivityResult can forward
     * it to the final screen.
     */
    public void showRatingDialog(final String FinalURI) {
        FinalImageURI = FinalURI;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rating_dialog);

        TextView btncancel = dialog.findViewById(R.id.btncancel);
        final TextView btnsubmit = dialog.findViewById(R.id.btnsubmit);
        final RatingBar ratingbar = dialog.findViewById(R.id.ratingbar);

        // Rating changes trigger nothing; only the submit button acts.
        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {

            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
                // With no uri given, the dialog just closes and the user stays on this screen.
                if (FinalImageURI != null && FinalImageURI.length() > 0) {
                    Intent i = new Intent(activity, FinalImageActivity.class);
                    i.putExtra("FinalURI", FinalImageURI);
                    startActivity(i);
                    activity.finish();
                }
            }
        });

        btnsubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                // Counts each time the user chooses to rate, then opens the store for this app's
                // package; moving to the final screen happens in onActivityResult.
                objPref.setisRatingDialog(objPref.getisRatingDialog() + 1);
                CommonUtilities.openStorePage(activity, activity.getPackageName(), REQUEST_PLAY_STORE);
            }
        });

        // Back presses and outside taps cannot close the dialog, so the user must pick a button.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the store, whatever the result code, the final image screen opens; this
        // path does not finish this screen, so it stays in the back stack.
        if (requestCode == REQUEST_PLAY_STORE) {
            Intent i = new Intent(activity, FinalImageActivity.class);
            i.putExtra("FinalURI", FinalImageURI);
            startActivity(i);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
