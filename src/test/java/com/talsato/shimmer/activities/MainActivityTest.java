package com.talsato.shimmer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import com.talsato.shimmer.R;
import com.talsato.shimmer.fragments.MainFragment;
import com.talsato.shimmer.services.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheHomeTilesAndStartsTheSync() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.MainContainer) instanceof MainFragment);
        for (int tile : new int[]{R.id.ll_Pip, R.id.ll_Shimmer, R.id.ll_InstaSquare, R.id.ll_MagicEffect, R.id.ll_blend, R.id.ll_rateus}) {
            assertTrue(((LinearLayout) activity.findViewById(tile)).isShown());
        }
        assertEquals(DownloadService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
