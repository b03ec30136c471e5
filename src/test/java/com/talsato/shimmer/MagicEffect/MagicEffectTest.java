/*
 * Tests the Magic Effect editor: pack icons in the overlay grid, the rating fallback, and the
 * snow, overlay and padding panels up to the save. ResultFragment.Counter names the open panel: 1
 * snow, 3 overlay packs, 4 one pack's overlays, 5 padding, 0 none. The tests check it after each
 * tap and back press. Each test serves the catalogue before opening the editor.
 */
package com.talsato.shimmer.MagicEffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.talsato.shimmer.MagicEffect.activites.MagicEffectActivity;
import com.talsato.shimmer.MagicEffect.fragments.OverlayDownloadFragment;
import com.talsato.shimmer.MagicEffect.fragments.ResultFragment;
import com.talsato.shimmer.R;
import com.talsato.shimmer.TestHost;
import com.talsato.shimmer.activities.FinalImageActivity;
import com.talsato.shimmer.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicEffectTest {

    /**
     * Opens the overlay panel, checks Counter is 3, and clicks the first pack; idle lets the
     * resulting fragment change finish.
     */
    private static void tapOverlayPack(MagicEffectActivity editor) {
        TestHost.tap(editor.findViewById(R.id.LL_Overlay));
        assertEquals(3, ResultFragment.Counter);
        GridView packs = editor.findViewById(R.id.overlay_list);
        packs.performItemClick(packs.getChildAt(0), 0, 0);
        TestHost.idle();
    }

    /**
     * Home, synced, then the Magic Effect tile with a picked photo.
     */
    static MagicEffectActivity openEditor() throws Exception {
        // Unlike the square tests, the caller must serve the catalogue first.
        MainActivity activity = TestHost.syncedHome();
        TestHost.tap(activity.findViewById(R.id.ll_MagicEffect));
        return (MagicEffectActivity) TestHost.pickPhoto(activity);
    }

    @Test
    public void aPackIconFromDiskIsNotOverwrittenByTheServersOneStillLoading() throws Exception {
        try (TestHost host = new TestHost()) {
            host.serveCatalogue();
            // The server's icon for the pack is blue.
            host.put("Overlay/Spark Lights/favicon.png", TestHost.png(Color.BLUE, 16, 16));
            MagicEffectActivity editor = openEditor();

            // The pack's row starts loading the server's icon, then is bound again once the
            // pack's icon is on disk.
            GridView packs = editor.findViewById(R.id.overlay_list);
            // First bind, with no recycled view, starts loading the server's icon.
            View row = packs.getAdapter().getView(0, null, packs);
            // On disk the pack folder's space is written as %20.
            java.io.File icon = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Shimmer/Overlay/Spark%20Lights/favicon.png");
            icon.getParentFile().mkdirs();
            // Cyan on disk, unlike the server's blue, so the final pixel shows which source won.
            java.nio.file.Files.write(icon.toPath(), TestHost.png(Color.CYAN, 16, 16));
            // Binds again with the same row recycled, as a scrolling grid does.
            packs.getAdapter().getView(0, row, packs);
            // Gives the server load 1 s to finish, so the check below shows it did not replace the
            // disk icon.
            TestHost.runFor(1000);
            android.widget.ImageView image = row.findViewById(R.id.imageView);
            assertEquals(Color.CYAN, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
        }
    }

    @Test
    public void withoutAStoreTheRatingOpensTheStoresWebPage() throws Exception {
        try (TestHost host = new TestHost()) {
            host.serveCatalogue();
            MagicEffectActivity editor = openEditor();
            TestHost.tap(editor.findViewById(R.id.imgButtonImage));
            TestHost.rateWithoutAStoreAcrossARecreate(editor, () -> MagicEffectActivity.activity, R.id.MainContainer);
        }
    }

    @Test
    public void snowAndADownloadedOverlayChangeThePhotoThenItSaves() throws Exception {
        try (TestHost host = new TestHost()) {
            host.serveCatalogue();
            MagicEffectActivity editor = openEditor();
            View photo = editor.findViewById(R.id.imgFinal);
            // The same value serves as x and y, so the photo view is taken to be square.
            int middle = photo.getWidth() / 2;
            assertEquals(TestHost.PHOTO, TestHost.pixel(photo, middle, middle));

            TestHost.tap(editor.findViewById(R.id.LL_Snow));
            assertEquals(1, ResultFragment.Counter);
            TestHost.tap(((RecyclerView) editor.findViewById(R.id.snow_List)).getChildAt(0));
            // Snow changes the centre of the photo but leaves the corner at (2, 2) alone.
            assertNotEquals(TestHost.PHOTO, TestHost.pixel(photo, middle, middle));
            assertEquals(TestHost.PHOTO, TestHost.pixel(photo, 2, 2));
            editor.onBackPressed();
            TestHost.idle();
            assertEquals(0, ResultFragment.Counter);

            // The overlay pack is not on disk: its download screen, then its overlays.
            tapOverlayPack(editor);
            assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.MainContainer) instanceof OverlayDownloadFragment);
            // The pack's first unpack fails; the download must still lead back to the panels.
            host.failOnceToUnpack(editor, "Overlay/Spark Lights/Spark Lights.zip");
            TestHost.tap(editor.findViewById(R.id.btnDownload));
            TestHost.completeDownloads();
            // Back leaves the download screen; the pack has to be opened again to reach its
            // overlays.
            editor.onBackPressed();
            TestHost.idle();
            tapOverlayPack(editor);
            // Now that the pack is on disk, Counter 4 shows its overlays instead of the download
            // screen.
            assertEquals(4, ResultFragment.Counter);
            // Looked up again, since the fragments have changed since the first lookup.
            photo = editor.findViewById(R.id.imgFinal);
            assertNotEquals(TestHost.PHOTO, TestHost.pixel(photo, middle, middle));
            TestHost.tap(((RecyclerView) editor.findViewById(R.id.Overlay_RecyclerView)).getChildAt(0));
            // The first overlay colours the corner that snow left alone.
            assertEquals(Color.rgb(250, 250, 0), TestHost.pixel(photo, 2, 2));

            // Back from a pack's overlays returns to the packs.
            editor.onBackPressed();
            TestHost.idle();
            // One back press only returns from the overlays to the packs, so Counter goes back to
            // 3.
            assertEquals(3, ResultFragment.Counter);
            assertEquals(View.VISIBLE, editor.findViewById(R.id.overlay_list).getVisibility());
            editor.onBackPressed();
            TestHost.idle();

            TestHost.tap(editor.findViewById(R.id.LL_Padding));
            assertEquals(5, ResultFragment.Counter);
            ((android.widget.SeekBar) editor.findViewById(R.id.fragment_padding)).setProgress(20);
            // A progress of 20 becomes 20 pixels of left padding on the photo.
            assertEquals(20, photo.getPaddingLeft());
            editor.onBackPressed();
            TestHost.idle();
            assertEquals(0, ResultFragment.Counter);

            TestHost.tap(editor.findViewById(R.id.imgButtonImage));
            TestHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btncancel));
            // Cancelling the rating dialog after Next leads to the final image.
            assertTrue(TestHost.startNext(editor) instanceof FinalImageActivity);
        }
    }
}
