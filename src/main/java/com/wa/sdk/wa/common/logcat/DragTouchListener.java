/*
 * Lets the logcat button be dragged around the screen while keeping a tap separate from a drag. On
 * a down event it records the touch point in screen and view coordinates and the top of the
 * visible display frame, and it marks a drag as pending. On a move it places the button so the
 * finger keeps its offset inside it, saves the position to shared preferences and calls
 * WALogcat.moveButton. On an up event it consumes the touch only after a real drag, so short taps
 * still reach the button's click handling.
 */
package com.wa.sdk.wa.common.logcat;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class DragTouchListener implements View.OnTouchListener {

    // Moves shorter than this are treated as a tap, not a drag
    private static final float DRAG_MIN_DISTANCE = 5.0F;

    final WALogcat logcat;
    final Button button;

    float downRawX = 0;
    float downRawY = 0;
    float downX = 0;
    float downY = 0;

    /**
     * Top of the visible display frame, read on each down event and subtracted from every y
     * position during the drag that follows.
     */
    int statusBarHeight = 0;

    boolean pending = false;

    DragTouchListener(WALogcat logcat, Button button) {
        this.logcat = logcat;
        this.button = button;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downX = event.getX();
                    downY = event.getY();

                    Rect rect = new Rect();
                    button.getWindowVisibleDisplayFrame(rect);
                    statusBarHeight = rect.top;

                    pending = true;

                    break;
                case MotionEvent.ACTION_MOVE:

                    // Only the first move after a down is checked against the 5 px threshold, and
                    // it is swallowed without moving the button; pending is cleared here, so every
                    // later move repositions the button, however small.
                    if (pending && Math.abs(event.getRawX() - downRawX) < DRAG_MIN_DISTANCE
                            && Math.abs(event.getRawY() - downRawY) < DRAG_MIN_DISTANCE) {
                        pending = false;
                        return true;
                    }

                    // Subtracting the down offset keeps the grab point under the finger: with rawX
                    // 300 and a down at x 20 inside the button, x is 280. The y value is also
                    // shifted by statusBarHeight to make it relative to the visible frame.
                    int x = (int) (event.getRawX() - downX);
                    int y = (int) (event.getRawY() - downY - statusBarHeight);

                    logcat.sharedPrefHelper.saveInt("debug_flow_button_x", x);
                    logcat.sharedPrefHelper.saveInt("debug_flow_button_y", y);

                    WALogcat.moveButton(logcat, x, y);

                    return true;
                case MotionEvent.ACTION_UP:
                    // Exactly 5 px counts as a tap here; returning false lets the click listener
                    // run, and any exception also ends in false.
                    return Math.abs(event.getRawX() - downRawX) > DRAG_MIN_DISTANCE
                            || Math.abs(event.getRawY() - downRawY) > DRAG_MIN_DISTANCE;
            }
        } catch (Exception ignored) {
        }

        return false;
    }
}
