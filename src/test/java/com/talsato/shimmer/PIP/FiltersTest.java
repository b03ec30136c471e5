/*
 * Tests the PIP editor after Next, where FiltersFragment owns the panels. They cover a sticker
 * pack download and its placement, text with a chosen font, back steps through the panels, the
 * save and rating flow, and the tone curve files. FiltersFragment.Counter names the open panel: 1
 * curves, 5 text, 8 fonts, 9 a pack's stickers, 0 none. Each test but the last builds its editor
 * with filters and closes its host when done.
 */
package com.talsato.shimmer.PIP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsato.shimmer.GPUImageFilterTools;
import com.talsato.shimmer.PIP.activities.PipResultActivity;
import com.talsato.shimmer.PIP.courveFilters.EffectService;
import com.talsato.shimmer.PIP.courveFilters.FilterEffect;
import com.talsato.shimmer.PIP.fragments.FiltersFragment;
import com.talsato.shimmer.PIP.fragments.StickersDownloadFragment;
import com.talsato.shimmer.R;
import com.talsato.shimmer.TestHost;
import com.talsato.shimmer.Utils.AppPrefs;
import com.talsato.shimmer.activities.FinalImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import cn.pedant.SweetAlert.SweetAlertDialog;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FiltersTest {

    /**
     * The PIP editor, past Next.
     */
    static PipResultActivity filters(TestHost host) throws Exception {
        // Served before the editor opens, so the sync has a catalogue to fetch.
        host.serveCatalogue();
        PipResultActivity editor = PipTest.openEditor(host);
        TestHost.tap(editor.findViewById(R.id.imgButtonImage));
        // Next from the PIP screen must put FiltersFragment in the container.
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.Container) instanceof FiltersFragment);
        return editor;
    }

    /**
     * position is the child index among the rows the RecyclerView has laid out.
     */
    static void tapTile(Activity activity, int list, int position) {
        TestHost.tap(((RecyclerView) activity.findViewById(list)).getChildAt(position));
    }

    @Test
    public void aStickerFromADownloadedPackWhoseNameHasASpaceIsAddedAndKeptAcrossAnotherPacksScreen() throws Exception {
        try (TestHost host = new TestHost()) {
            PipResultActivity editor = filters(host);
            TestHost.openFirstStickerPack(editor);

            // The pack is not on disk yet: its download screen, tinted from its promo image.
            StickersDownloadFragment download = (StickersDownloadFragment) editor.getSupportFragmentManager().findFragmentById(R.id.Container);
            // Polls until the colour from the promo image is set as a ColorDrawable background.
            TestHost.waitFor(() -> download.getView().findViewById(R.id.PaletteContainer).getBackground() instanceof ColorDrawable);
            assertEquals("Love Pack", ((TextView) editor.findViewById(R.id.txtCategoryName)).getText().toString());
            host.failOnceToUnpack(editor, "Stickers/Love Pack/Love Pack.zip");
            TestHost.downloadPack(editor);
            // The unpacked file sits under the pack name with its space written as %20.
            assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "Shimmer/Stickers/Love%20Pack/heart.png").exists());

            TestHost.openFirstStickerPack(editor);
            // With the pack on disk, the same tap opens its stickers, panel 9.
            assertEquals(9, FiltersFragment.Counter);
            // The layers placed on both sides of another pack's screen are the ones the saved
            // image is checked against.
            View[] layers = TestHost.placeLayersAcrossAPackScreen(editor);
            TestHost.tap(editor.findViewById(R.id.imgButtonImage));
            TestHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btncancel));
            TestHost.assertSavedWith(TestHost.<FinalImageActivity>startNext(editor).getIntent().getStringExtra("FinalURI"), layers);
        }
    }

    @Test
    public void aTextGetsTheChosenFontAndBackStepsThroughThePanels() throws Exception {
        try (TestHost host = new TestHost()) {
            PipResultActivity editor = filters(host);
            TestHost.tap(editor.findViewById(R.id.LL_Text));
            assertEquals(5, FiltersFragment.Counter);
            ((EditText) editor.findViewById(R.id.edtText)).setText("Hello");
            TestHost.tap(editor.findViewById(R.id.LL_AddText));
            // The added text is found on the canvas by its content.
            TextView text = (TextView) TestHost.withText(editor.findViewById(R.id.FL_ImageFinal), "Hello");
            assertNotNull(text);

            TestHost.tap(editor.findViewById(R.id.LL_Fonts));
            assertEquals(8, FiltersFragment.Counter);
            TextView font = (TextView) ((RecyclerView) editor.findViewById(R.id.Fonts_recycler_view)).getChildAt(1);
            TestHost.tap(font);
            // The second font is not the default typeface, and the same typeface object is set on
            // the canvas text.
            assertTrue(font.getTypeface() != Typeface.DEFAULT);
            assertEquals(font.getTypeface(), text.getTypeface());

            // Back: fonts to the text panel, then to the menu; the curves panel the same way.
            editor.onBackPressed();
            // Counter changes at once on back, while the layout's visibility is checked only after
            // idle.
            assertEquals(5, FiltersFragment.Counter);
            TestHost.idle();
            assertEquals(View.VISIBLE, editor.findViewById(R.id.LL_TextMainLayout).getVisibility());
            editor.onBackPressed();
            assertEquals(0, FiltersFragment.Counter);
            TestHost.tap(editor.findViewById(R.id.LL_Curves));
            assertEquals(1, FiltersFragment.Counter);
            tapTile(editor, R.id.curveList, 3);
            // Next with a panel open closes the panel instead of saving.
            TestHost.tap(editor.findViewById(R.id.imgButtonImage));
            assertEquals(0, FiltersFragment.Counter);
            assertEquals(View.VISIBLE, editor.findViewById(R.id.MainMenu).getVisibility());

            // With no panel open, back asks before dropping the edits.
            editor.onBackPressed();
            // A SweetAlertDialog appears instead of leaving the editor.
            assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        }
    }

    @Test
    public void saveAsksForARatingThenShowsTheSavedImage() throws Exception {
        try (TestHost host = new TestHost()) {
            PipResultActivity editor = filters(host);
            TestHost.tap(editor.findViewById(R.id.imgButtonImage));
            // The first save writes exactly one file to Creations.
            File[] saved = new File(android.os.Environment.getExternalStorageDirectory(), "Shimmer/Creations").listFiles();
            assertEquals(1, saved.length);

            // Submit counts the rating and opens the store; coming back shows the image.
            Dialog rating = ShadowDialog.getLatestDialog();
            TestHost.tap(rating.findViewById(R.id.btnsubmit));
            // Submit records one rating in the preferences before opening the store.
            assertEquals(1, new AppPrefs(editor).getisRatingDialog());
            Intent store = shadowOf(editor).getNextStartedActivityForResult().intent;
            // The store is opened with a market URI built from the app's package name.
            assertEquals("market://details?id=" + editor.getPackageName(), store.getDataString());
            // Returning from the store, even cancelled, leads on to the final image.
            shadowOf(editor).receiveResult(store, Activity.RESULT_CANCELED, null);
            FinalImageActivity finalImage = TestHost.startNext(editor);
            // The final screen gets the saved file's absolute path as FinalURI and shows it.
            assertEquals(saved[0].getAbsolutePath(), finalImage.getIntent().getStringExtra("FinalURI"));
            assertNotNull(((ImageView) finalImage.findViewById(R.id.imgFinalImage)).getDrawable());

            // Once rated, a save goes straight to the image.
            TestHost.tap(editor.findViewById(R.id.imgButtonImage));
            // With a rating recorded, no dialog appears and FinalImageActivity starts at once.
            assertEquals(FinalImageActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void withoutAStoreTheRatingOpensTheStoresWebPage() throws Exception {
        try (TestHost host = new TestHost()) {
            PipResultActivity editor = filters(host);
            TestHost.tap(editor.findViewById(R.id.imgButtonImage));
            TestHost.rateWithoutAStoreAcrossARecreate(editor, () -> PipResultActivity.activity, R.id.Container);
        }
    }

    @Test
    public void cancellingTheRatingShowsTheSavedImage() throws Exception {
        try (TestHost host = new TestHost()) {
            PipResultActivity editor = filters(host);
            TestHost.tap(editor.findViewById(R.id.imgButtonImage));
            TestHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btncancel));
            FinalImageActivity finalImage = TestHost.startNext(editor);
            assertTrue(new File(finalImage.getIntent().getStringExtra("FinalURI")).exists());
            // Going on to the final image finishes the editor.
            assertTrue(editor.isFinishing());
        }
    }

    @Test
    public void everyCurveFileParsesAsItsOwnToneCurve() throws Exception {
        // The control points are private fields of the filter, so they are read by reflection.
        Field composite = GPUImageToneCurveFilter.class.getDeclaredField("rgbCompositeControlPoints");
        composite.setAccessible(true);
        Set<String> curves = new HashSet<>();
        for (FilterEffect effect : EffectService.getInst().getLocalFilters()) {
            // NORMAL has no curve file to parse, so it is skipped.
            if (effect.getType() == GPUImageFilterTools.FilterType.NORMAL) {
                continue;
            }
            Object filter = GPUImageFilterTools.createFilterForType(RuntimeEnvironment.getApplication(), effect.getType(), effect.getFilterfileRaw());
            PointF[] points = (PointF[]) composite.get(filter);
            // Every curve must have at least two control points.
            assertTrue(points.length >= 2);
            // The key joins the composite and red points, so files that differ only in red still
            // count as different curves.
            curves.add(Arrays.toString(points) + Arrays.toString((PointF[]) redPoints(filter)));
        }
        // Two files that parse to the same curves give one key, so they lower this count below 45.
        assertEquals(45, curves.size());
    }

    private static Object redPoints(Object filter) throws Exception {
        Field red = GPUImageToneCurveFilter.class.getDeclaredField("redControlPoints");
        red.setAccessible(true);
        return red.get(filter);
    }
}
