/*
 * Robolectric tests of the picture-in-picture flow, from the home screen through theme downloads
 * into the editor, run against the catalogue that TestHost serves on this machine. themeGrid and
 * openPip go from Home to the Love tab's grid, and openEditor builds on them to download the first
 * theme and answer the photo picker. Each test opens a TestHost in try-with-resources, so the
 * server stops and its folder is deleted at the end. Downloads only finish when
 * TestHost.completeDownloads runs, so a tap that starts one is followed by that call before files
 * or rows are checked. The pixel checks rely on every served mask being opaque on its left half
 * and transparent on its right.
 */
package com.talsato.shimmer.PIP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talsato.shimmer.PIP.activities.PipResultActivity;
import com.talsato.shimmer.PIP.fragments.CropResultFragment;
import com.talsato.shimmer.PIP.fragments.FiltersFragment;
import com.talsato.shimmer.R;
import com.talsato.shimmer.TestHost;
import com.talsato.shimmer.Utils.CommonUtilities;
import com.talsato.shimmer.activities.MainActivity;
import com.talsato.shimmer.fragments.PipFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipTest {

    /**
     * Home, synced, then the PIP tile: the first tab's grid of themes.
     */
    static RecyclerView themeGrid(TestHost host, MainActivity[] main) {
        // syncedHome runs MainActivity's DownloadService until the AppMaster table has records, so
        // the catalogue is loaded before the PIP tile is tapped.
        MainActivity activity = TestHost.syncedHome();
        // The activity goes back through a one-element array because the return value is already
        // the grid, and callers need the activity later for pickPhoto and onBackPressed.
        main[0] = activity;
        return openPip(activity);
    }

    static RecyclerView openPip(MainActivity activity) {
        TestHost.tap(activity.findViewById(R.id.ll_Pip));
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // serveCatalogue defines two theme categories, Love and Nature Frames, so the pager has
        // two pages with Nature Frames at index 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Nature Frames", pager.getAdapter().getPageTitle(1).toString());
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.MainContainer);
        // The pager's tab fragments are children of the fragment in MainContainer, and the Love
        // tab is found by its Title argument rather than by its position in the child fragment
        // manager.
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            if (fragment instanceof PipFragment && "Love".equals(fragment.getArguments().getString("Title"))) {
                return fragment.getView().findViewById(R.id.mainPip);
            }
        }
        // Reached only when no child PipFragment is titled Love, which fails the calling test.
        throw new AssertionError("no Love tab");
    }

    /**
     * Downloads the first theme from the grid, opens it with a picked photo.
     */
    static PipResultActivity openEditor(TestHost host) throws Exception {
        MainActivity[] main = new MainActivity[1];
        RecyclerView grid = themeGrid(host, main);
        // The first tap on a theme that is not on disk starts its download, and completeDownloads
        // fetches and broadcasts it. The second tap on the same row finds the theme unpacked and
        // opens the gallery picker.
        TestHost.tap(grid.getChildAt(0).findViewById(R.id.ThemePreviewImage));
        TestHost.completeDownloads();
        TestHost.tap(grid.getChildAt(0).findViewById(R.id.ThemePreviewImage));
        assertEquals(3, MainActivity.Cat);
        // pickPhoto answers the ACTION_PICK request with a 400 by 400 photo in the PHOTO colour
        // and returns the activity started next, which must be the editor for this cast to
        // succeed.
        return (PipResultActivity) TestHost.pickPhoto(main[0]);
    }

    @Test
    public void aThemeDownloadEndsUnpackedWithItsLocalPreview() throws Exception {
        try (TestHost host = new TestHost()) {
            host.serveCatalogue();
            MainActivity[] main = new MainActivity[1];
            RecyclerView grid = themeGrid(host, main);
            // Before any download the first row, Heart, shows its download icon.
            assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.download_icon).getVisibility());

            // Back to Home and PIP again: the first tab's grid shows its themes once more.
            main[0].onBackPressed();
            TestHost.idle();
            grid = openPip(main[0]);
            assertTrue(grid.isAttachedToWindow() && grid.getChildCount() > 0);
            View row = grid.getChildAt(0);

            TestHost.tap(row.findViewById(R.id.ThemePreviewImage));
            // The progress row shows straight after the tap, while the request is still waiting
            // for completeDownloads.
            assertEquals(View.VISIBLE, row.findViewById(R.id.LL_Progress).getVisibility());
            TestHost.completeDownloads();

            // Heart.zip unpacks into Shimmer/Heart under external storage, which TestHost points
            // at target/sdcard.
            File theme = new File(android.os.Environment.getExternalStorageDirectory(), "Shimmer/Heart");
            assertTrue(new File(theme, "s_frame.png").exists() && new File(theme, "s_mask.png").exists());
            // Once the theme is unpacked, its row hides both the download icon and the progress
            // row.
            assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.download_icon).getVisibility());
            assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.LL_Progress).getVisibility());
            TestHost.tap(grid.getChildAt(0).findViewById(R.id.ThemePreviewImage));
            assertTrue(TestHost.pickPhoto(main[0]) instanceof PipResultActivity);
        }
    }

    @Test
    public void failedDownloadsLetTheNextOneRunAndABadBackgroundLetsGoOfTheDialog() throws Exception {
        try (TestHost host = new TestHost()) {
            host.serveCatalogue();
            // Heart's bytes are kept before the file is deleted so that they can be served again
            // later. Until then the server answers 404, and completeDownloads marks the request as
            // failed.
            byte[] heart = java.nio.file.Files.readAllBytes(new File(host.root, "Themes/Love/Heart.zip").toPath());
            new File(host.root, "Themes/Love/Heart.zip").delete();
            MainActivity[] main = new MainActivity[1];
            RecyclerView grid = themeGrid(host, main);

            // Heart fails on the server while Rose waits behind it; Rose then downloads.
            TestHost.tap(grid.getChildAt(0).findViewById(R.id.ThemePreviewImage));
            TestHost.tap(grid.getChildAt(1).findViewById(R.id.ThemePreviewImage));
            // Two taps give only one request because Rose waits behind Heart and is handed to
            // DownloadManager only after Heart ends.
            assertEquals(1, TestHost.downloadsAskedFor());
            TestHost.completeDownloads();
            // Rose being unpacked shows that the queue moved on after Heart failed.
            assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "Shimmer/Rose/s_mask.png").exists());
            assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.LL_Progress).getVisibility());
            // No ACTION_DOWNLOAD_COMPLETE receiver is left once the queue is empty.
            assertEquals(0, TestHost.downloadReceivers());

            // A cut-off zip fails to unpack; a later tap downloads it again.
            host.put("Themes/Love/Heart.zip", java.util.Arrays.copyOf(heart, 40));
            // The zip cut to its first 40 bytes downloads but can't be unpacked, and the next tap,
            // with the whole zip served again, asks for it afresh.
            TestHost.tap(grid.getChildAt(0).findViewById(R.id.ThemePreviewImage));
            TestHost.completeDownloads();
            host.put("Themes/Love/Heart.zip", heart);
            TestHost.tap(grid.getChildAt(0).findViewById(R.id.ThemePreviewImage));
            TestHost.completeDownloads();
            // There are four requests in all: Heart failed, Rose, the cut-off Heart and the whole
            // Heart.
            assertEquals(4, TestHost.downloadsAskedFor());

            // Opened first with a background too small to shrink, the editor still lets go of its
            // progress dialog.
            java.nio.file.Files.write(new File(android.os.Environment.getExternalStorageDirectory(), "Shimmer/Heart/pbg.png").toPath(),
                    TestHost.png(TestHost.PBG, 5, 5));
            // Clearing the static BlurBitmap makes the editor open as it does on a first run, with
            // no blur source kept.
            CommonUtilities.BlurBitmap = null;
            TestHost.tap(grid.getChildAt(0).findViewById(R.id.ThemePreviewImage));
            assertTrue(TestHost.pickPhoto(main[0]) instanceof PipResultActivity);
            // The latest dialog must be dismissed even though the 5 by 5 pbg.png replaced the
            // theme's own background.
            assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void aThemeWithoutABackgroundBlursThePhotoAndTheEditorsDownloadsGoOnAfterAFailure() throws Exception {
        try (TestHost host = new TestHost()) {
            host.serveCatalogue();
            // Heart.zip is served again without pbg.png, so the theme has no background. Rose.zip
            // and bg1.png are deleted so that their downloads fail later.
            host.put("Themes/Love/Heart.zip", TestHost.zip("Heart/s_frame.png", TestHost.png(android.graphics.Color.TRANSPARENT, 40, 40),
                    "Heart/s_mask.png", TestHost.leftHalfMask(40), "Heart/s_smallpreview.jpg", TestHost.png(android.graphics.Color.YELLOW, 20, 20)));
            new File(host.root, "Themes/Love/Rose.zip").delete();
            new File(host.root, "Backgrounds/bg1.png").delete();
            // As on the app's first open, no blur source is kept yet.
            CommonUtilities.BlurBitmap = null;
            PipResultActivity editor = openEditor(host);
            assertNotNull(((android.widget.ImageView) editor.findViewById(R.id.imgPngFrame)).getDrawable());
            assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            View canvas = editor.findViewById(R.id.FL_ImageFinal);
            // Three quarters across lies in the mask's transparent half. With no pbg, the photo's
            // own colour shows there, because a blur of a one-colour photo keeps that colour.
            assertEquals(TestHost.PHOTO, TestHost.pixel(canvas, canvas.getWidth() * 3 / 4, canvas.getHeight() / 2));

            // The default background, asked for again and again, stays a tenth of the photo.
            for (int i = 0; i < 3; i++) {
                TestHost.tap(editor.findViewById(R.id.defaultback));
            }
            // The photo is 400 pixels wide and a tenth is 40, so repeated taps on the default
            // background must not shrink it again.
            assertEquals(40, CommonUtilities.BlurBitmap.getWidth());

            // Rose fails; Leaf, tapped after it, still downloads.
            TestHost.tap(editor.findViewById(R.id.LL_Themes));
            RecyclerView themes = editor.findViewById(R.id.Theme_recycler_view);
            // The editor's theme list holds Heart, Rose and Leaf. Rose, at index 1, is gone from
            // the server and fails, and Leaf at index 2 must still download afterwards.
            TestHost.tap(themes.getChildAt(1).findViewById(R.id.ThemePreviewImage));
            TestHost.completeDownloads();
            TestHost.tap(themes.getChildAt(2).findViewById(R.id.ThemePreviewImage));
            TestHost.completeDownloads();
            assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "Shimmer/Leaf/s_mask.png").exists());
            // Back closes the themes panel before the backgrounds panel is opened.
            editor.onBackPressed();
            TestHost.idle();

            // So do the backgrounds: bg1 fails, bg2 then downloads.
            TestHost.tap(editor.findViewById(R.id.LL_Back));
            RecyclerView backgrounds = editor.findViewById(R.id.background_recycler);
            // bg1 was deleted from the server, so its request fails, and bg2 at index 1 must still
            // download afterwards.
            TestHost.tap(backgrounds.getChildAt(0).findViewById(R.id.imgPIPFramePreview));
            TestHost.completeDownloads();
            TestHost.tap(backgrounds.getChildAt(1).findViewById(R.id.imgPIPFramePreview));
            TestHost.completeDownloads();
            assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "Shimmer/Backgrounds/bg2.png").exists());
            assertEquals(0, TestHost.downloadReceivers());
        }
    }

    @Test
    public void theEditorShowsThePhotoOnlyThroughTheThemesMaskOverItsBackground() throws Exception {
        try (TestHost host = new TestHost()) {
            host.serveCatalogue();
            PipResultActivity editor = openEditor(host);
            View canvas = editor.findViewById(R.id.FL_ImageFinal);
            int side = canvas.getWidth();
            // The composed canvas is square.
            assertEquals(side, canvas.getHeight());
            // A quarter across falls in the mask's opaque left half, where the photo shows, and
            // three quarters across falls in the transparent half, where the theme's pbg.png
            // shows.
            assertEquals(TestHost.PHOTO, TestHost.pixel(canvas, side / 4, side / 2));
            assertEquals(TestHost.PBG, TestHost.pixel(canvas, side * 3 / 4, side / 2));
            assertNotNull(((android.widget.ImageView) editor.findViewById(R.id.imgPngFrame)).getDrawable());
        }
    }

    @Test
    public void panelsChangeTheBackgroundAndBackClosesThem() throws Exception {
        try (TestHost host = new TestHost()) {
            host.serveCatalogue();
            PipResultActivity editor = openEditor(host);
            View canvas = editor.findViewById(R.id.FL_ImageFinal);
            // This x lies in the mask's transparent half, where only the background shows.
            int right = canvas.getWidth() * 3 / 4;

            // A background not yet on disk downloads on the first tap and is set on the next.
            TestHost.tap(editor.findViewById(R.id.LL_Back));
            assertEquals(3, CropResultFragment.Counter);
            RecyclerView backgrounds = editor.findViewById(R.id.background_recycler);
            // bg1 is not yet on disk, so the first tap downloads it and the tap after
            // completeDownloads sets it.
            TestHost.tap(backgrounds.getChildAt(0).findViewById(R.id.imgPIPFramePreview));
            TestHost.completeDownloads();
            TestHost.tap(backgrounds.getChildAt(0).findViewById(R.id.imgPIPFramePreview));
            // serveCatalogue paints each image as rgb(path length times 9, 160, 90).
            // "Backgrounds/bg1.png" has 19 characters, so the red value is 171.
            assertEquals(android.graphics.Color.rgb("Backgrounds/bg1.png".length() * 9, 160, 90), TestHost.pixel(canvas, right, 10));

            // Back with a panel open closes it.
            editor.onBackPressed();
            TestHost.idle();
            assertEquals(0, CropResultFragment.Counter);
            // Back hides the backgrounds panel and shows the main menu again.
            assertEquals(View.GONE, editor.findViewById(R.id.LL_Backgrounds).getVisibility());
            assertEquals(View.VISIBLE, editor.findViewById(R.id.LL_MainMenu).getVisibility());

            // A colour replaces the background.
            TestHost.tap(editor.findViewById(R.id.LL_Color));
            RecyclerView colors = editor.findViewById(R.id.color_recycler);
            TestHost.tap(colors.getChildAt(1).findViewById(R.id.imgPIPFramePreview));
            // The second colour row sets the second entry of the BackColor array as the
            // background.
            assertEquals(editor.getResources().getIntArray(R.array.BackColor)[1], TestHost.pixel(canvas, right, 10));
            editor.onBackPressed();
            TestHost.idle();

            // Next hands the composed image to the filters step.
            TestHost.tap(editor.findViewById(R.id.imgButtonImage));
            // Next puts FiltersFragment into the editor's Container.
            assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.Container) instanceof FiltersFragment);
        }
    }
}
