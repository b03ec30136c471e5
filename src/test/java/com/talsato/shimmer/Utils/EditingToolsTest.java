/*
 * Checks two editing helpers on tiny inputs whose expected output can be worked out by hand:
 * CommonUtilities.fastblur on a one-row bitmap, and MultiTouchListener fed synthetic MotionEvents
 * built by the touch helper. The listener test sends a single gesture in order, so the two-finger
 * scale starts from the translation left by the one-finger drag.
 */
package com.talsato.shimmer.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talsato.shimmer.multiTouchLib.MultiTouchListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditingToolsTest {

    @Test
    public void fastblurSpreadsEachPixelOverExactlyItsRadius() {
        // A 21×1 black row with one white pixel at x = 10 makes the blur's reach readable: with
        // radius 3, light must arrive at x = 7 and x = 13 but not at x = 6.
        Bitmap line = Bitmap.createBitmap(21, 1, Bitmap.Config.ARGB_8888);
        line.eraseColor(Color.BLACK);
        line.setPixel(10, 0, Color.WHITE);

        Bitmap blurred = CommonUtilities.fastblur(line, 1, 3);
        assertEquals(Color.rgb(36, 36, 36), blurred.getPixel(7, 0));
        assertEquals(Color.rgb(36, 36, 36), blurred.getPixel(13, 0));
        assertEquals(Color.BLACK, blurred.getPixel(6, 0));
        // The input still has its white pixel, so fastblur leaves the bitmap it is given
        // unchanged.
        assertEquals(Color.WHITE, line.getPixel(10, 0));

        // Radius 0 gives the scaled copy unblurred.
        Bitmap half = CommonUtilities.fastblur(line, 0.5f, 0);
        // 21 × 0.5 = 10.5, and the result is 11 wide, so the scaled width rounds up at the half.
        assertEquals(11, half.getWidth());
        assertEquals(Color.BLACK, half.getPixel(0, 0));
    }

    /**
     * Builds a MotionEvent with one pointer per (x, y) pair, with ids 0, 1 and so on; an odd
     * trailing value is dropped by the integer halving.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void multiTouchDragsWithOneFingerAndScalesWithTwo() {
        View photo = new View(RuntimeEnvironment.getApplication());
        MultiTouchListener listener = new MultiTouchListener();
        listener.onTouch(photo, touch(MotionEvent.ACTION_DOWN, 10, 10));
        listener.onTouch(photo, touch(MotionEvent.ACTION_MOVE, 40, 30));
        assertEquals(30, photo.getTranslationX(), 0.01);
        assertEquals(20, photo.getTranslationY(), 0.01);

        // The second finger goes down at pointer index 1, 100 px to the right of the first.
        listener.onTouch(photo, touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 30, 140, 30));
        // Moving only the second finger to x = 240 widens the spacing from 100 to 200, hence the
        // expected scale of 2, while the unmoved first finger keeps translation X at 30.
        listener.onTouch(photo, touch(MotionEvent.ACTION_MOVE, 40, 30, 240, 30));
        assertEquals(2, photo.getScaleX(), 0.01);
        assertEquals(2, photo.getScaleY(), 0.01);
        assertEquals(30, photo.getTranslationX(), 0.01);
        assertTrue(listener.onTouch(photo, touch(MotionEvent.ACTION_UP, 40, 30)));
    }
}
