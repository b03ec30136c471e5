/*
 * Drives MainActivity's home buttons under Robolectric and checks where each one leads. The
 * gallery lists files from GalleryView.folder() newest first and opens one in FinalImageActivity.
 * The rate-us dialog sends a store intent and records the rating in AppPrefs. The privacy button
 * loads its page in a WebView fragment. Only the gallery test opens a TestHost, in
 * try-with-resources so that it is closed afterwards.
 */
package com.talsato.shimmer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.talsato.shimmer.R;
import com.talsato.shimmer.TestHost;
import com.talsato.shimmer.Utils.AppPrefs;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.fragments.PrivacyPolicyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void theGalleryListsSavedImagesNewestFirstAndOpensOne() throws Exception {
        try (TestHost host = new TestHost()) {
            File folder = GalleryView.folder();
            folder.mkdirs();
            File older = new File(folder, "IMG_1.jpg"), newer = new File(folder, "IMG_2.jpg");
            Files.write(older.toPath(), TestHost.png(TestHost.PHOTO, 8, 8));
            Files.write(newer.toPath(), TestHost.png(TestHost.PBG, 8, 8));
            // Modification times set the order, not names: IMG_2 is newer, so it must come first
            // in the grid.
            older.setLastModified(1000000L);
            newer.setLastModified(2000000L);

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestHost.idle();
            TestHost.tap(main.findViewById(R.id.ic_gallery));
            // Opening the gallery finishes the home activity, and TestHost.startNext brings up the
            // GalleryView it started.
            assertTrue(main.isFinishing());
            GalleryView gallery = TestHost.startNext(main);
            GridView grid = gallery.findViewById(R.id.gridGallery);
            assertEquals(2, grid.getAdapter().getCount());
            assertEquals(newer, grid.getAdapter().getItem(0));

            // Position 1 holds the older file because the list is newest first, so the started
            // intent must carry that file's absolute path under FinalURI.
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            Intent open = shadowOf(gallery).getNextStartedActivity();
            assertEquals(FinalImageActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(older.getAbsolutePath(), open.getStringExtra("FinalURI"));

            // Back from the gallery starts MainActivity, which was finished on the way in.
            gallery.onBackPressed();
            assertEquals(MainActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void rateUsSubmitSendsTheStoreIntentForThisApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle();
        TestHost.tap(main.findViewById(R.id.ll_rateus));
        // Submit in the rating dialog opens the store page for this package and stores 1 as the
        // rating-dialog flag.
        TestHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnsubmit));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.talsato.shimmer", store.getDataString());
        assertEquals(1, new AppPrefs(main).getisRatingDialog());
    }

    @Test
    public void privacyPolicyLoadsThePageFromTheServer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle();
        TestHost.tap(main.findViewById(R.id.ic_privacy));
        // The privacy button replaces the home fragment in MainContainer, and the fragment's root
        // view is the WebView, so its last loaded URL is checked against CommonUtilities.Server.
        PrivacyPolicyFragment privacy = (PrivacyPolicyFragment) main.getSupportFragmentManager().findFragmentById(R.id.MainContainer);
        assertEquals(CommonUtilities.Server + "privacy_policy.html", shadowOf((WebView) privacy.getView()).getLastLoadedUrl());
    }
}
