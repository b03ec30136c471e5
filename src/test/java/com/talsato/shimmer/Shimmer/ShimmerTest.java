/*
 * Robolectric tests of the Shimmer template flow: downloading templates on Home and in the editor,
 * showing a template's frame through its mask, and then filters, rating and saving. openEditor
 * serves the catalogue itself, syncs Home, downloads the jpg-framed Gold template and answers the
 * photo picker, so tests that call it don't serve the catalogue again. Failures are staged by
 * deleting a served file, which makes its request answer 404, or by serving a zip cut to 40 bytes,
 * which downloads but can't be unpacked. Every download finishes only inside
 * TestHost.completeDownloads.
 */
package com.talsato.shimmer.Shimmer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.talsato.shimmer.R;
import com.talsato.shimmer.Shimmer.activities.ShimmerMainActivity;
import com.talsato.shimmer.Shimmer.fragments.ShimmerFiltersFragment;
import com.talsato.shimmer.Shimmer.fragments.ShimmerStickersDownloadFragment;
import com.talsato.shimmer.TestHost;
import com.talsato.shimmer.Utils.AppPrefs;
import com.talsato.shimmer.activities.FinalImageActivity;
import com.talsato.shimmer.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShimmerTest {

    /**
     * Home, synced, the Shimmer tile, the first template downloaded and opened with a photo.
     */
    static ShimmerMainActivity openEditor(TestHost host) throws Exception {
        host.serveCatalogue();
        MainActivity activity = TestHost.syncedHome();
        TestHost.tap(activity.findViewById(R.id.ll_Shimmer));
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Gold is the first template and isn't on disk yet, so its row offers the download.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.download_icon).getVisibility());
        TestHost.tap(grid.getChildAt(0).findViewById(R.id.ThemePreviewImage));
        TestHost.completeDownloads();

        // Gold.zip unpacks into Shimmer/Shimmer/Gold under external storage.
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "Shimmer/Shimmer/Gold/frame.jpg").exists());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.download_icon).getVisibility());
        // With Gold unpacked, this tap opens the template, stores its frame name and opens the
        // gallery picker.
        TestHost.tap(grid.getChildAt(0).findViewById(R.id.ThemePreviewImage));
        assertEquals(5, MainActivity.Cat);
        assertEquals("frame.jpg", new AppPrefs(activity).getFrameName());
        return (ShimmerMainActivity) TestHost.pickPhoto(activity);
    }

    @Test
    public void aTemplateOpensWithItsFrameAndMaskAndAnotherSwapsIn() throws Exception {
        try (TestHost host = new TestHost()) {
            ShimmerMainActivity editor = openEditor(host);
            View canvas = editor.findViewById(R.id.FL_ImageFinal);
            int side = canvas.getWidth();
            // The jpg frame shows where the mask hides the photo.
            assertEquals(View.VISIBLE, editor.findViewById(R.id.imgJpgFrame).getVisibility());
            assertEquals(View.GONE, editor.findViewById(R.id.imgPngFrame).getVisibility());
            assertEquals(TestHost.PHOTO, TestHost.pixel(canvas, side / 4, side / 2));
            // The left quarter shows the photo through the mask's opaque half, and three quarters
            // across shows the FRAME colour of Gold's frame.jpg.
            assertEquals(TestHost.FRAME, TestHost.pixel(canvas, side * 3 / 4, side / 2));

            // The second template, a png frame, downloads from the editor's list and swaps in.
            RecyclerView templates = editor.findViewById(R.id.recycler_view);
            // Silver Star at index 1 downloads on the first tap and is applied on the tap after
            // completeDownloads.
            TestHost.tap(templates.getChildAt(1).findViewById(R.id.ThemePreviewImage));
            TestHost.completeDownloads();
            TestHost.tap(templates.getChildAt(1).findViewById(R.id.ThemePreviewImage));
            assertEquals("Silver Star", new AppPrefs(editor).getPipName());
            assertEquals(View.VISIBLE, editor.findViewById(R.id.imgPngFrame).getVisibility());
            assertEquals(View.GONE, editor.findViewById(R.id.imgJpgFrame).getVisibility());
            assertNotNull(((ImageView) editor.findViewById(R.id.imgPngFrame)).getDrawable());

            // Done moves the editor on to ShimmerFiltersFragment in MainContainer.
            TestHost.tap(editor.findViewById(R.id.LL_Done));
            assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.MainContainer) instanceof ShimmerFiltersFragment);
        }
    }

    @Test
    public void aFailedTemplateDownloadLetsTheNextOneRunAndATemplateWithoutAMaskIsNotShownAsDownloaded() throws Exception {
        try (TestHost host = new TestHost()) {
            host.serveCatalogue();
            // Silver's bytes are kept before the file is deleted, so its request answers 404 until
            // they are served again.
            File silver = new File(host.root, "frames/Shimmer/Silver Star/Silver.zip");
            byte[] silverZip = java.nio.file.Files.readAllBytes(silver.toPath());
            silver.delete();
            MainActivity activity = TestHost.syncedHome();
            TestHost.tap(activity.findViewById(R.id.ll_Shimmer));
            RecyclerView grid = activity.findViewById(R.id.recycler_view);

            // Silver Star fails on the server while Gold waits behind it; Gold then downloads, cut
            // off, and fails to unpack; a later tap downloads Gold whole.
            byte[] gold = java.nio.file.Files.readAllBytes(new File(host.root, "frames/Shimmer/Gold/Gold.zip").toPath());
            host.put("frames/Shimmer/Gold/Gold.zip", java.util.Arrays.copyOf(gold, 40));
            // Silver Star is tapped first, and Gold waits behind it.
            TestHost.tap(grid.getChildAt(1).findViewById(R.id.ThemePreviewImage));
            TestHost.tap(grid.getChildAt(0).findViewById(R.id.ThemePreviewImage));
            TestHost.completeDownloads();
            // There are two requests: the failed Silver Star and then the cut-off Gold.
            assertEquals(2, TestHost.downloadsAskedFor());
            host.put("frames/Shimmer/Gold/Gold.zip", gold);
            TestHost.tap(grid.getChildAt(0).findViewById(R.id.ThemePreviewImage));
            TestHost.completeDownloads();
            // After the whole zip downloads, Gold's row hides its download icon, and Silver Star's
            // row no longer shows progress after its failure.
            assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.download_icon).getVisibility());
            assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.LL_Progress).getVisibility());
            TestHost.tap(grid.getChildAt(0).findViewById(R.id.ThemePreviewImage));
            ShimmerMainActivity editor = (ShimmerMainActivity) TestHost.pickPhoto(activity);

            // In the editor's list, Silver Star fails again, and a later tap downloads it.
            RecyclerView templates = editor.findViewById(R.id.recycler_view);
            // Silver Star is still missing from the server, so this request fails again before the
            // whole zip is put back.
            TestHost.tap(templates.getChildAt(1).findViewById(R.id.ThemePreviewImage));
            TestHost.completeDownloads();
            host.put("frames/Shimmer/Silver Star/Silver.zip", silverZip);
            TestHost.tap(templates.getChildAt(1).findViewById(R.id.ThemePreviewImage));
            TestHost.completeDownloads();
            // The third tap finds Silver Star unpacked and applies it, which stores its name.
            TestHost.tap(templates.getChildAt(1).findViewById(R.id.ThemePreviewImage));
            assertEquals("Silver Star", new AppPrefs(editor).getPipName());
            // No completion receiver is left once all downloads have ended.
            assertEquals(0, TestHost.downloadReceivers());

            // A png frame without its mask can't be opened, so its row offers the download.
            new File(android.os.Environment.getExternalStorageDirectory(), "Shimmer/Shimmer/Silver Star/mask.png").delete();
            // Rebinding the rows makes the adapter check the files on disk again, and with
            // mask.png gone Silver Star's row offers the download.
            templates.getAdapter().notifyDataSetChanged();
            TestHost.idle();
            assertEquals(View.VISIBLE, templates.getChildAt(1).findViewById(R.id.download_icon).getVisibility());
        }
    }

    @Test
    public void withoutAStoreTheRatingOpensTheStoresWebPage() throws Exception {
        try (TestHost host = new TestHost()) {
            ShimmerMainActivity editor = openEditor(host);
            TestHost.tap(editor.findViewById(R.id.LL_Done));
            TestHost.tap(editor.findViewById(R.id.imgButtonImage));
            // Done and then Next open the rating dialog. The helper submits it, checks the store's
            // web page, recreates the editor and expects the same step in MainContainer, with the
            // static ShimmerMainActivity.activity giving the new instance.
            TestHost.rateWithoutAStoreAcrossARecreate(editor, () -> ShimmerMainActivity.activity, R.id.MainContainer);
        }
    }

    @Test
    public void theFiltersStepKeepsAStickerAndATextAcrossAPacksScreenAndSavesThem() throws Exception {
        try (TestHost host = new TestHost()) {
            ShimmerMainActivity editor = openEditor(host);
            TestHost.tap(editor.findViewById(R.id.LL_Done));
            TestHost.openFirstStickerPack(editor);
            assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.MainContainer) instanceof ShimmerStickersDownloadFragment);
            // The first download of the Love Pack is served cut off and fails to unpack. The whole
            // zip is served again before downloadPack runs.
            host.failOnceToUnpack(editor, "Stickers/Love Pack/Love Pack.zip");
            TestHost.downloadPack(editor);
            TestHost.openFirstStickerPack(editor);
            // The sticker and the text placed here survive a trip to the second pack's download
            // screen.
            View[] layers = TestHost.placeLayersAcrossAPackScreen(editor);
            TestHost.tap(editor.findViewById(R.id.imgButtonImage));
            // Cancel dismisses the dialog that Next shows, and the editor then starts
            // FinalImageActivity with the saved file in FinalURI.
            TestHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btncancel));
            TestHost.assertSavedWith(TestHost.<FinalImageActivity>startNext(editor).getIntent().getStringExtra("FinalURI"), layers);
        }
    }
}
