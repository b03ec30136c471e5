package com.talsato.shimmer.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.talsato.shimmer.InstaSquare.activities.FragmentParentActivity;
import com.talsato.shimmer.MagicEffect.activites.MagicEffectActivity;
import com.talsato.shimmer.PIP.activities.PipResultActivity;
import com.talsato.shimmer.R;
import com.talsato.shimmer.Shimmer.activities.ShimmerMainActivity;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.fragments.MainFragment;
import com.talsato.shimmer.services.DownloadService;

import java.io.IOException;

/**
 * The launcher: shows the home screen, starts the catalogue sync, and hands a photo picked from
 * the gallery to the editor that Cat names.
 */
public class MainActivity extends FragmentActivity {

    /**
     * The instance created last; screens and adapters reach it for system services.
     */
    public static Activity activity;
    /**
     * The editor the next picked photo opens: 1 Blend and 4 InstaSquare (FragmentParentActivity),
     * 2 Magic Effect, 3 PIP, 5 Shimmer.
     */
    public static int Cat;
    public static int counter;
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        startService(new Intent(this, DownloadService.class));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.MainContainer, new MainFragment()).commit();
        }
    }

    public static void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            CommonUtilities.bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        CommonUtilities.Orizanal = CommonUtilities.bitmap;
        // PIP starts from its theme's own background (CropResultFragment loads it while BlurBitmap
        // is null); the other editors blur a tenth-size copy of the photo.
        CommonUtilities.BlurBitmap = Cat == 3 ? null : Bitmap.createScaledBitmap(CommonUtilities.bitmap,
                Math.max(1, CommonUtilities.bitmap.getWidth() / 10), Math.max(1, CommonUtilities.bitmap.getHeight() / 10), false);
        switch (Cat) {
            case 2:
                MagicEffectActivity.startWithUri(this, uri);
                break;
            case 3:
                PipResultActivity.startWithUri(this, uri);
                break;
            case 5:
                ShimmerMainActivity.startWithUri(this, uri);
                break;
            default:
                FragmentParentActivity.startWithUri(this, uri);
                break;
        }
    }
}
