/*
 * Robolectric tests of the square editor opened from the home screen. Each test serves the
 * catalogue, picks a photo through a home tile, then drives the editor with taps and back presses.
 * Checks read canvas pixels, the editor's static fields and the fragment in its container. The
 * try-with-resources closes the host at the end of each test.
 */
package com.talsato.shimmer.InstaSquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talsato.shimmer.InstaSquare.activities.FragmentParentActivity;
import com.talsato.shimmer.InstaSquare.fragments.SquareFiltersFragment;
import com.talsato.shimmer.InstaSquare.fragments.SquareMainFragment;
import com.talsato.shimmer.InstaSquare.fragments.SquareStickersDownloadFragment;
import com.talsato.shimmer.R;
import com.talsato.shimmer.TestHost;
import com.talsato.shimmer.activities.FinalImageActivity;
import com.talsato.shimmer.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics make bitmaps and canvas drawing real, so the pixel assertions see actual
 * colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareTest {

    /**
     * Home, synced, then a tile that opens the square editor, with a picked photo.
     */
    static FragmentParentActivity openEditor(TestHost host, int tile) throws Exception {
        // Served before syncedHome, so the sync has a catalogue to fetch.
        host.serveCatalogue();
        MainActivity activity = TestHost.syncedHome();
        TestHost.tap(activity.findViewById(tile));
        // Both tiles used here open FragmentParentActivity, as the cast requires.
        return (FragmentParentActivity) TestHost.pickPhoto(activity);
    }

    @Test
    public void backgroundsAndColoursChangeTheSquaresBackgroundAndBackClosesThePanel() throws Exception {
        try (TestHost host = new TestHost()) {
            FragmentParentActivity editor = openEditor(host, R.id.ll_InstaSquare);
            View canvas = editor.findViewById(R.id.FL_ImageFinal);
            // The canvas is a square as wide as the width the editor keeps in its static field.
            assertEquals(FragmentParentActivity.width, canvas.getWidth());
            assertEquals(canvas.getWidth(), canvas.getHeight());
            View background = editor.findViewById(R.id.imageViewBlur);
            // Before any choice, the background shows the picked photo's colour.
            assertEquals(TestHost.PHOTO, TestHost.pixel(background, 5, 5));

            TestHost.tap(editor.findViewById(R.id.LL_texture));
            RecyclerView textures = editor.findViewById(R.id.background_recycler);
            // A texture whose download fails downloads on a later tap, and is set on the next.
            byte[] texture = java.nio.file.Files.readAllBytes(new java.io.File(host.root, "Textures/t1.png").toPath());
            new java.io.File(host.root, "Textures/t1.png").delete();
            TestHost.tap(textures.getChildAt(0).findViewById(R.id.imgPIPFramePreview));
            TestHost.completeDownloads();
            host.put("Textures/t1.png", texture);
            // The first tap's download fails; after the file is restored this tap downloads it,
            // and the third tap sets it.
            TestHost.tap(textures.getChildAt(0).findViewById(R.id.imgPIPFramePreview));
            TestHost.completeDownloads();
            TestHost.tap(textures.getChildAt(0).findViewById(R.id.imgPIPFramePreview));
            // The expected red comes from the path's length: "Textures/t1.png" has 15 characters,
            // and 15 × 9 = 135.
            assertEquals(android.graphics.Color.rgb("Textures/t1.png".length() * 9, 160, 90), TestHost.pixel(background, 5, 5));
            // No download receiver stays registered once the downloads have finished.
            assertEquals(0, TestHost.downloadReceivers());

            // Back with the textures open closes that panel and brings back the main menu.
            SquareMainFragment.manageBackPressed();
            TestHost.idle();
            assertEquals(View.GONE, textures.getVisibility());
            assertEquals(View.VISIBLE, editor.findViewById(R.id.LL_MainMenu).getVisibility());

            TestHost.tap(editor.findViewById(R.id.LL_Color));
            TestHost.tap(((RecyclerView) editor.findViewById(R.id.color_recycler)).getChildAt(2).findViewById(R.id.imgPIPFramePreview));
            // The colour tile at index 2 sets the third value of the BackColor array.
            assertEquals(editor.getResources().getIntArray(R.array.BackColor)[2], TestHost.pixel(background, 5, 5));
        }
    }

    @Test
    public void withoutAStoreTheRatingOpensTheStoresWebPage() throws Exception {
        try (TestHost host = new TestHost()) {
            FragmentParentActivity editor = openEditor(host, R.id.ll_InstaSquare);
            TestHost.tap(editor.findViewById(R.id.imgButtonImage));
            TestHost.tap(editor.findViewById(R.id.imgButtonImage));
            // The activity is passed as a lambda because the static field points to a new instance
            // after the recreate.
            TestHost.rateWithoutAStoreAcrossARecreate(editor, () -> FragmentParentActivity.activity, R.id.container);
        }
    }

    @Test
    public void aStickerFromADownloadedPackIsAddedAndTheFiltersSaveToTheFinalImage() throws Exception {
        try (TestHost host = new TestHost()) {
            // The first pack is not on disk yet, so its download fragment takes the container.
            FragmentParentActivity editor = openEditor(host, R.id.ll_blend);
            TestHost.openFirstStickerPack(editor);
            assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SquareStickersDownloadFragment);
            // Makes the first unpack of the pack's zip fail; after the download the editor must
            // still be back on its main fragment.
            host.failOnceToUnpack(editor, "Stickers/Love Pack/Love Pack.zip");
            TestHost.downloadPack(editor);
            assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SquareMainFragment);
            TestHost.openFirstStickerPack(editor);
            // Adding the pack's first sticker puts one sticker on the canvas.
            assertEquals(1, TestHost.addSticker(editor, 0));

            // Back from a pack's stickers returns to the packs, then to the menu; Next opens the filters.
            SquareMainFragment.manageBackPressed();
            TestHost.idle();
            assertEquals(View.VISIBLE, editor.findViewById(R.id.Sticker_Category_recycler_view).getVisibility());
            SquareMainFragment.manageBackPressed();
            TestHost.idle();
            TestHost.tap(editor.findViewById(R.id.imgButtonImage));
            assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SquareFiltersFragment);

            // The filters' panels are numbered as FragmentParentActivity undoes them.
            TestHost.tap(editor.findViewById(R.id.LL_Blend));
            // Counter 2 means the blend panel is open and 3 the blur panel; 0 means none is open.
            assertEquals(2, SquareFiltersFragment.Counter);
            TestHost.tap(((RecyclerView) editor.findViewById(R.id.blend_List)).getChildAt(0));
            assertTrue(FragmentParentActivity.BlendBitmap != null);
            editor.onBackPressed();
            TestHost.idle();
            TestHost.tap(editor.findViewById(R.id.LL_Blur));
            assertEquals(3, SquareFiltersFragment.Counter);
            editor.onBackPressed();
            TestHost.idle();
            // Back closes the open panel and resets Counter to 0.
            assertEquals(0, SquareFiltersFragment.Counter);
            assertEquals(View.VISIBLE, editor.findViewById(R.id.LL_MainMenu).getVisibility());

            TestHost.tap(editor.findViewById(R.id.imgButtonImage));
            // Cancelling the rating dialog still goes on to the final image.
            TestHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btncancel));
            assertTrue(TestHost.startNext(editor) instanceof FinalImageActivity);
        }
    }
}
