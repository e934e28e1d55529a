/*
 * One Matrix maps the bitmap onto the view and is shared by drawing, hit testing and gestures.
 * onSizeChanged gives it its first value, onTouchEvent changes it, and onDraw, corners and
 * contains read it. A gesture picks its mode on the down and applies it on each move, relative to
 * the previous point. setBitmap must be called before the view is laid out or touched, because all
 * of these read the bitmap.
 */
package com.zenvatix.Hoarding.photo.frame.stylish.photo_frame.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap that can be moved, scaled and turned over the views beneath it. In edit mode it shows
 * a border, a delete handle on its first corner and a scale/rotate handle on the opposite one.
 * Touches outside the bitmap are left to the views beneath.
 */
public class StickerView extends View {

    /**
     * The view only reports these events; removing it, changing edit mode and reordering it are
     * left to the listener.
     */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    /**
     * Chosen on a down and reset to NONE on an up or cancel; in NONE, moves only redraw.
     */
    private static final int NONE = 0, MOVE = 1, SCALE_ROTATE = 2;

    /**
     * All moving, scaling and turning build up here, never in the View's own translation, scale or
     * rotation properties.
     */
    private final Matrix mMatrix = new Matrix();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDeletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12dp in pixels. It is both the drawn and the touch radius of each handle, and a sixth of it
     * is the border width.
     */
    private final float mHandleRadius;
    private Bitmap mBitmap;
    private boolean mInEdit;
    private OperationListener mOperationListener;
    private int mMode = NONE;
    /**
     * The previous touch point, stored after every handled event, including the down that starts a
     * gesture.
     */
    private float mLastX, mLastY;

    public StickerView(Context context) {
        super(context);
        // Example: at density 2 the handles have a 24px radius and the border is 4px wide.
        mHandleRadius = 12 * getResources().getDisplayMetrics().density;
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mHandleRadius / 6);
        mDeletePaint.setColor(Color.RED);
        mScalePaint.setColor(Color.BLUE);
    }

    /**
     * The matrix is kept, so a new bitmap takes the old one's place, scale and turn.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    /**
     * Changes only what is drawn and whether the handles react to touch.
     */
    public void setInEdit(boolean inEdit) {
        mInEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        mOperationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the first size, growing from 0 by 0, places the bitmap, so a later resize keeps the
        // user's placement.
        if (oldw == 0 && oldh == 0) {
            // First placed in the middle, narrowed to the view's width when wider.
            float scale = Math.min(1f, (float) w / mBitmap.getWidth());
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate((w - scale * mBitmap.getWidth()) / 2, (h - scale * mBitmap.getHeight()) / 2);
        }
    }

    /**
     * The corners of the bitmap on the view: top left, top right, bottom right, bottom left.
     */
    private float[] corners() {
        // Mapping the four corners instead of a rectangle keeps the rotation, so the result can be
        // a turned rectangle.
        float[] points = {0, 0, mBitmap.getWidth(), 0, mBitmap.getWidth(), mBitmap.getHeight(), 0, mBitmap.getHeight()};
        mMatrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, mMatrix, null);
        if (mInEdit) {
            float[] c = corners();
            // Each corner is joined to the next one, and (i + 2) % 8 wraps the last corner back to
            // the first to close the border.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], mBorderPaint);
            }
            // The handles sit on the mapped corners, so they move and turn with the bitmap.
            canvas.drawCircle(c[0], c[1], mHandleRadius, mDeletePaint);
            canvas.drawCircle(c[4], c[5], mHandleRadius, mScalePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete handle is checked first and returns at once, without setting a mode
                // or the last point.
                if (mInEdit && Math.hypot(x - c[0], y - c[1]) <= mHandleRadius) {
                    mOperationListener.onDeleteClick();
                    return true;
                }
                // The scale handle wins over the bitmap where they overlap, and it counts only in
                // edit mode. Outside edit mode that corner is just part of the bitmap.
                if (mInEdit && Math.hypot(x - c[4], y - c[5]) <= mHandleRadius) {
                    mMode = SCALE_ROTATE;
                } else if (contains(x, y)) {
                    mMode = MOVE;
                    // The first touch on a sticker that is not in edit mode asks the listener to
                    // select and raise it, and the same touch still moves it.
                    if (!mInEdit) {
                        mOperationListener.onEdit(this);
                        mOperationListener.onTop(this);
                    }
                } else {
                    // Returning false passes this down and the rest of its gesture to the views
                    // beneath.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MOVE) {
                    // postTranslate moves in view pixels, whatever the current scale or turn.
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                } else if (mMode == SCALE_ROTATE) {
                    // The pivot is the bitmap's centre, mapped again on each move, so it follows
                    // earlier moves.
                    float[] centre = {mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f};
                    mMatrix.mapPoints(centre);
                    // The ratio of the distances is the scale step and the difference of the
                    // angles is the turn. Example: a handle at centre + (w/2, h/2) dragged to
                    // centre + (-h, w) doubles the distance and turns 90 degrees, with y pointing
                    // down.
                    float last = (float) Math.hypot(mLastX - centre[0], mLastY - centre[1]);
                    float now = (float) Math.hypot(x - centre[0], y - centre[1]);
                    // A handle dragged onto the centre would shrink the bitmap to nothing.
                    if (now < mHandleRadius) {
                        return true;
                    }
                    // Across the negative x axis the difference can jump by 360 degrees, which is
                    // the same rotation.
                    double turn = Math.atan2(y - centre[1], x - centre[0]) - Math.atan2(mLastY - centre[1], mLastX - centre[0]);
                    // Scale and rotation share the pivot, so the centre stays where it is.
                    mMatrix.postScale(now / last, now / last, centre[0], centre[1]);
                    mMatrix.postRotate((float) Math.toDegrees(turn), centre[0], centre[1]);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the gesture, so moves without a new down change nothing.
                mMode = NONE;
                break;
        }
        mLastX = x;
        mLastY = y;
        // Returning true on the down makes the rest of the gesture come to this view.
        return true;
    }

    private boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // The touch is mapped back into bitmap pixels, so the hit test follows the turn rather
        // than an axis-aligned box.
        mMatrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Points on the edges count as inside.
        return point[0] >= 0 && point[1] >= 0 && point[0] <= mBitmap.getWidth() && point[1] <= mBitmap.getHeight();
    }
}
