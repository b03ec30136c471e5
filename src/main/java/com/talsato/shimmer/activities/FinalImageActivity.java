/*
 * Decodes the file named by the "FinalURI" extra at full size and shows it in imgFinalImage.
 */
package com.talsato.shimmer.activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.talsato.shimmer.R;

/**
 * Shows a saved image: the file whose path the extra "FinalURI" holds.
 */
public class FinalImageActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_image);
        ImageView imgFinalImage = (ImageView) findViewById(R.id.imgFinalImage);
        // decodeFile returns null for a missing or unreadable file, and the view is then left
        // empty.
        imgFinalImage.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("FinalURI")));
    }
}
