/*
 * Moves and scales the view it is attached to from its touch events. The first finger down starts
 * a drag in screen coordinates. A second finger records the spacing and the scale at that moment,
 * and later moves set the scale to that scale times the ratio of current to starting spacing. All
 * gesture state is in the fields, so one listener shared by two views would mix their gestures.
 */
package com.talsato.shimmer.multiTouchLib;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the touched view be dragged with one finger and scaled by pinching with two.
 */
public class MultiTouchListener implements View.OnTouchListener {

    /**
     * lastX/lastY hold the last raw position; startSpacing and startScale are taken when the
     * second finger lands.
     */
    private float lastX, lastY, startSpacing, startScale;
    private boolean dragging;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                dragging = false;
                startSpacing = spacing(view, event);
                startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The next move starts a new drag from wherever the remaining finger is.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // Skips a pinch whose fingers started at the same point, which would divide by
                    // zero.
                    if (startSpacing > 0) {
                        // Spacing is in screen pixels: fingers 100 px apart at scale 1, later 150
                        // px apart, give 1 × 150 / 100 = 1.5.
                        float scale = startScale * spacing(view, event) / startSpacing;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else if (dragging) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                }
                // Re-arms the drag after a pinch drops to one finger; lastX/lastY are reset just
                // below, so the first move after that does not jump.
                if (event.getPointerCount() == 1) {
                    dragging = true;
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
        }
        // Consumes every event so the view receives the rest of the gesture.
        return true;
    }

    /**
     * Distance between the first two fingers on screen.
     */
    private static float spacing(View view, MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) * view.getScaleX();
    }
}
