/*
 * Touch listener that turns raw touches into swipe and tap callbacks through a GestureDetector.
 * onTouch forwards every event to the detector. The inner listener claims each down event, reports
 * a tap as onTap, and sorts flings by their main axis into right, left, down or up, or into cancel
 * when a vertical fling is too short or too slow. The callbacks are public methods, so a subclass
 * can override the ones it needs.
 */
package droid.beautycam.beautyselfielivecamera.component;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class BeautyOnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public BeautyOnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Used both as a distance in pixels and as a velocity in pixels per second.
         */
        private static final int SWIPE_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event keeps the detector tracking the gesture so the tap and fling
            // callbacks can fire.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onTap();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // Equal movement on both axes counts as vertical; a mostly horizontal fling below
                // either threshold reports nothing and returns false.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                }
                else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_THRESHOLD) {
                    // Screen y grows downward, so a positive diffY is a swipe down.
                    if (diffY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                    result = true;
                }
                else {
                    // Reached when horizontal movement does not dominate but the vertical distance
                    // or speed is 100 or less, for example a diffY of −80 with a velocityY of 60.
                    onSwipeCancel();
                    result = true;
                }
            } catch (Exception exception) {
                // Any exception while reading the events is printed, and the fling returns false
                // as unhandled.
                exception.printStackTrace();
            }
            return result;
        }
    }

    public void onSwipeRight() {
        throw null;
    }

    public void onSwipeLeft() {
        throw null;
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onSwipeCancel() {
    }

    /**
     * A single tap that did not move; does nothing unless overridden.
     */
    public void onTap() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
