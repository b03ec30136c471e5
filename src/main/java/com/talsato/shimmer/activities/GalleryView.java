/*
 * Lists the files in the Creations folder, sorts them newest first by modification time, and shows
 * them in a grid loaded through Picasso. The adapter and the click listener share one images list,
 * so a tapped position maps to its file. That file's absolute path goes to FinalImageActivity as
 * "FinalURI". Back starts MainActivity and finishes this activity.
 */
package com.talsato.shimmer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.talsato.shimmer.R;
import com.talsato.shimmer.Utils.CommonUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * The images the editors have saved, newest first; a tap shows one in FinalImageActivity.
 */
public class GalleryView extends FragmentActivity {

    /**
     * Where the filters steps save their images.
     */
    public static File folder() {
        // SDCardPath starts and ends with a slash, so the path is built as storage root +
        // /Shimmer/ + Creations/.
        return new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + "Creations/");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        final ArrayList<File> images = new ArrayList<>();
        File[] files = folder().listFiles();
        // listFiles returns null when the folder is missing or can't be read, and the grid is then
        // empty.
        if (files != null) {
            images.addAll(Arrays.asList(files));
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts in descending order, so the file modified last comes
                // first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        GridView gridGallery = (GridView) findViewById(R.id.gridGallery);
        // Resource id 0 is never inflated, because getView is overridden and makes its own views.
        gridGallery.setAdapter(new ArrayAdapter<File>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused, and a new ImageView is made only when the grid has
                // none to give.
                ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                // The height is a third of the grid's width, for example 300 px for a 900 px grid.
                imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getWidth() / 3));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Picasso decodes each image at 200 by 200 pixels with a centre crop, which keeps
                // memory low however large the saved file is.
                Picasso.with(getContext()).load(getItem(position)).resize(200, 200).centerCrop().into(imageView);
                return imageView;
            }
        });
        gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(GalleryView.this, FinalImageActivity.class).putExtra("FinalURI", images.get(position).getAbsolutePath()));
            }
        });
    }

    /**
     * The home screen was closed when the gallery opened, so back starts it again.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
