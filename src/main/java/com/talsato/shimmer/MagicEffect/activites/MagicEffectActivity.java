/*
 * Hosts ResultFragment in MainContainer and turns back presses into steps back through the
 * fragment's menus, using the shared counter ResultFragment.Counter. At Counter 0 it asks before
 * resetting to MainActivity. showRatingDialog stores the final image's uri in FinalImageURI. Both
 * the dialog's cancel path and onActivityResult (after the store page returns) read that uri to
 * open FinalImageActivity. The uri survives recreation through the saved-instance bundle under
 * "FinalURI".
 */
package com.talsato.shimmer.MagicEffect.activites;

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

import com.talsato.shimmer.MagicEffect.fragments.ResultFragment;
import com.talsato.shimmer.R;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.Utils.AppPrefs;
import com.talsato.shimmer.activities.FinalImageActivity;
import com.talsato.shimmer.activities.MainActivity;

public class MagicEffectActivity extends FragmentActivity {

    /**
     * Static handle to the most recently created instance, assigned in onCreate; other classes use
     * it for system calls such as registering receivers.
     */
    public static FragmentActivity activity;
    public static Bitmap bmpBlend = null, bmpOverlay = null, bmpSnow = null;
    /**
     * Request code passed to the store-page launch, so onActivityResult can tell that call's
     * return apart from others.
     */
    private static final int REQUEST_PLAY_STORE = 3;
    Display display;
    FragmentManager fragmentManager;
    ResultFragment mainFragment;
    private static int displayWidth;
    private static int displayHeight;
    /**
     * Written by showRatingDialog and restored in onCreate; read by the cancel button and by
     * onActivityResult when building the FinalImageActivity intent.
     */
    private String FinalImageURI;
    private AppPrefs objPref;

    /* Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // Must be set before the AppPrefs line, which takes this static reference as its context.
        activity = MagicEffectActivity.this;
        objPref = new AppPrefs(activity);
        display = getWindowManager().getDefaultDisplay();
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
        // A recreated screen keeps its restored fragments and the saved image's uri.
        if (savedInstanceState != null) {
            FinalImageURI = savedInstanceState.getString("FinalURI");
            return;
        }

        // Only a fresh start creates the fragment; replace leaves exactly one fragment in
        // MainContainer.
        mainFragment = new ResultFragment();
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.MainContainer, mainFragment).commit();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("FinalURI", FinalImageURI);
    }

    /**
     * Puts the given uri in the launching intent's data field.
     */
    public static void startWithUri(Context context, Uri uri) {
        Intent intent = new Intent(context, MagicEffectActivity.class);
        intent.setData(uri);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.MainContainer);
        // Other fragments in the container fall through to the default back handling.
        if (frag instanceof ResultFragment)
        {
            // Counter records which menu is open. Values 1–3 and 5 close that menu and return to
            // 0, while 4 closes the overlay grid and returns to 3. For example, 4 → back → 3 →
            // back → 0 → back shows the reset dialog.
            if (ResultFragment.Counter != 0)
            {
                    // Every non-zero state puts back the "next" icon before the matching panel
                    // flies out.
                    ResultFragment.imgButtonImage.setImageResource(R.drawable.ic_next);
                    if (ResultFragment.Counter == 1)
                    {
                        // State 1 also hides the padding view before the snow list flies out.
                        ResultFragment.fragment_padding.setVisibility(View.GONE);
                        ResultFragment.flyOut(ResultFragment.snow_List, ResultFragment.MainMenuContainer);
                        ResultFragment.Counter = 0;
                    } else if (ResultFragment.Counter == 2)
                    {
                        ResultFragment.flyOut(ResultFragment.curveList, ResultFragment.MainMenuContainer);
                        ResultFragment.Counter = 0;
                    } else if (ResultFragment.Counter == 3)
                    {
                        ResultFragment.flyOut(ResultFragment.overlay_list, ResultFragment.MainMenuContainer);
                        ResultFragment.Counter = 0;
                    } else if (ResultFragment.Counter == 4)
                    {
                        ResultFragment.flyOut(ResultFragment.Overlay_RecyclerView, ResultFragment.overlay_list);
                        ResultFragment.Counter = 3;
                    } else if (ResultFragment.Counter == 5) {
                        ResultFragment.flyOut(ResultFragment.fragment_padding, ResultFragment.Main_Menu);
                        ResultFragment.Counter = 0;
                    }
            } else
            {
                // At state 0 no menu is open, so back asks whether to discard all changes; "Yes"
                // finishes this screen and returns to MainActivity.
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
                                MagicEffectActivity.this.finish();
                                startActivity(new Intent(MagicEffectActivity.this,MainActivity.class));
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                        })
                        .show();
            }
        } else
        {
            super.onBackPressed();
        }
    }

    public void showRatingDialog(final String FinalURI) {
        this.FinalImageURI = FinalURI;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rating_dialog);
        TextView btncancel = (TextView) dialog.findViewById(R.id.btncancel);
        TextView btnsubmit = (TextView) dialog.findViewById(R.id.btnsubmit);
        RatingBar ratingbar = (RatingBar) dialog.findViewById(R.id.ratingbar);
        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
                // With a null or empty uri, cancel only closes the dialog and the user stays on
                // this screen.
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
            public void onClick(View view) {
                dialog.dismiss();
                // Raises the stored submit count by one each time submit is pressed.
                objPref.setisRatingDialog(objPref.getisRatingDialog() +1);
                // The store page is started with REQUEST_PLAY_STORE, so its return is handled in
                // onActivityResult.
                CommonUtilities.openStorePage(activity, activity.getPackageName(), REQUEST_PLAY_STORE);

            }
        });
        // Back and outside touches cannot close the dialog, so one of the two buttons must be
        // pressed.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code for this request opens FinalImageActivity with the saved uri; unlike the
        // cancel path, this screen is not finished.
        if (requestCode == REQUEST_PLAY_STORE) {
            Intent intent = new Intent(activity, FinalImageActivity.class);
            intent.putExtra("FinalURI", FinalImageURI);
            startActivity(intent);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
