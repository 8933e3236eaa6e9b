/*
 * Sorts flings reported by a GestureDetector into left, right, up or down swipes and passes them,
 * along with confirmed single taps, to a SwipeListener. A fling counts only when it travels more
 * than 300 pixels along its main axis at a speed over 800. A vertical swipe also needs a speed
 * above a device-dependent minimum before its callback fires.
 */
package com.instabug.survey.ui.touch;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.instabug.library.Instabug;
import com.instabug.library.internal.device.InstabugDeviceProperties;
import com.instabug.library.util.InstabugSDKLogger;

public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {




    public interface SwipeListener {
        //Callback methods
        void onSwipeRight();

        void onSwipeLeft();

        void onSwipeUp();

        void onSwipeDown();

        void onSingleTap();
    }


    /**
     * Minimum vertical fling speeds, in pixels per second as GestureDetector reports them: 3000 on
     * tablets and 6000 on phones.
     */
    private static final float MIN_SWIPE_VELOCITY_TABLET = 3000;
    private static final float MIN_SWIPE_VELOCITY_PHONE = 6000;
    private static final float MIN_DISTANCE_THRESHOLD = 300;

    private final SwipeListener listener;

    public SwipeGestureListener(SwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // GestureDetector reports later flings and taps for a gesture only when onDown returns
        // true.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        listener.onSingleTap();
        return super.onSingleTapConfirmed(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        try {
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // The larger offset picks the axis, and a tie counts as vertical.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > MIN_DISTANCE_THRESHOLD && Math.abs(velocityX) > 800) {
                    if (diffX > 0) {
                        listener.onSwipeRight();
                    } else {
                        listener.onSwipeLeft();
                    }
                    result = true;
                }
            } else if (Math.abs(diffY) > MIN_DISTANCE_THRESHOLD && Math.abs(velocityY) > 800) {
                if (diffY > 0) {
                    if (Math.abs(velocityY) > getMinVelocity()) {
                        listener.onSwipeDown();
                    }
                } else if (Math.abs(velocityY) > getMinVelocity()) {
                    listener.onSwipeUp();
                }
                result = true;
            }
        } catch (Exception exception) {
            InstabugSDKLogger.e(this, exception.getMessage(), exception);
        }

        return result;
    }

    /**
     * The tablet check runs again on every vertical fling.
     */
    private static float getMinVelocity(){
        if (InstabugDeviceProperties.isTablet(Instabug.getApplicationContext()))
            return MIN_SWIPE_VELOCITY_TABLET;
        else
            return MIN_SWIPE_VELOCITY_PHONE;
    }
}
