/*
 * Turns the touches on a view into changes of its translation, scale and rotation. Each event is
 * reduced to the midpoint, span and angle of at most two pointers, and a move applies only the
 * difference from the previous event. The fields carry that previous event from one call to the
 * next, so the state belongs to one listener and one gesture stream.
 */
package com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.MyTouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on with one finger, and scales and turns it with two; it takes the
 * whole gesture.
 */
public class MultiTouchListener implements View.OnTouchListener {

    /**
     * Midpoint, finger distance and finger angle of the previous event, in the parent's frame.
     */
    private float mLastX, mLastY, mLastSpan, mLastAngle;
    // Pointers used by the last event; 0 makes the next move start afresh.
    private int mLastCount;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A third or later finger is ignored; with one finger both points are the same, so the
        // span is 0 and the angle is 0.
        int count = Math.min(event.getPointerCount(), 2);
        // The points in the parent's frame, which moving the view itself does not change.
        float[] points = {event.getX(0), event.getY(0), event.getX(count - 1), event.getY(count - 1)};
        view.getMatrix().mapPoints(points);
        float x = (points[0] + points[2]) / 2;
        float y = (points[1] + points[3]) / 2;
        float span = (float) Math.hypot(points[2] - points[0], points[3] - points[1]);
        float angle = (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));

        // Only a move with as many pointers as the last event changes the view; a down, a second
        // finger or a change of count only records a new baseline. Example: a drag from (100, 100)
        // to (130, 120) adds 30 and 20 to the translation.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == mLastCount) {
            view.setTranslationX(view.getTranslationX() + x - mLastX);
            view.setTranslationY(view.getTranslationY() + y - mLastY);
            // A span of 0 means both fingers were on one point, and dividing by it would give an
            // infinite scale.
            if (count == 2 && mLastSpan > 0) {
                // Example: fingers 100 apart at angle 0 that move to 200 apart at angle 90 double
                // the scale and add 90 degrees of rotation.
                float scale = view.getScaleX() * span / mLastSpan;
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setRotation(view.getRotation() + angle - mLastAngle);
            }
        }
        mLastX = x;
        mLastY = y;
        mLastSpan = span;
        mLastAngle = angle;
        // The lifting pointer is still in this event, so the next move must not compare with it.
        mLastCount = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? 0 : count;
        return true;
    }
}
