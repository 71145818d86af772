/*
 * Custom-drawn slider: dragging moves a handle sideways from the bar's centre, and on release the
 * distance decides whether the listener gets event 0 or event 1, or the handle returns to the
 * centre. With auto lock on, the handle also returns after an event fires.
 */
package locker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.ui2.LockListener;

/**
 * A handle in the middle of a bar: sliding it to the left end sends event 0, to the right end
 * event 1. A slide that stops short springs back.
 */
public class SlideLocker extends View implements LockListener.LockView {

    private final boolean autoLock;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LockListener listener;
    /**
     * Horizontal handle displacement from the centre in pixels; negative values are to the left.
     */
    private float offset;
    private float downX;

    public SlideLocker(Context context, boolean autoLock) {
        super(context);
        this.autoLock = autoLock;
    }

    @Override
    public void setOnLeftRightListener(LockListener lockListener) {
        listener = lockListener;
    }

    @Override
    public int getLayoutingWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getLayoutingHeight() {
        // 96 dp in pixels, for example 192 at density 2.
        return (int) (96 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void resetState() {
        resetPosition();
    }

    @Override
    public void setTypeOfLock(LockListener.LockType type) {
    }

    public void resetPosition() {
        offset = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handle travel from the centre to an end circle's centre: a width of 400 and a height of
        // 96 give 200 - 48 = 152.
        float reach = getWidth() / 2f - getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Consuming the down event makes the view receive the moves and the up that
                // follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamped to plus or minus reach so the handle is never drawn past the end
                // circles.
                offset = Math.max(-reach, Math.min(reach, event.getX() - downX));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Unclamped release distance. With reach 152 the threshold is 121.6, so a release
                // 130 pixels left of the touch-down fires event 0.
                offset = event.getX() - downX;
                if (offset <= -reach * 0.8f && listener != null) {
                    listener.onLockEvent(0);
                } else if (offset >= reach * 0.8f && listener != null) {
                    listener.onLockEvent(1);
                } else {
                    resetPosition();
                    return true;
                }
                if (autoLock) {
                    resetPosition();
                }
                return true;
            // Cancel and any other action return the handle to the centre.
            default:
                resetPosition();
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        paint.setColor(Color.parseColor("#2E7D32"));
        // The end targets sit one radius in from each edge, matching the reach used for touch.
        canvas.drawCircle(radius, radius, radius * 0.8f, paint);
        paint.setColor(Color.parseColor("#C62828"));
        canvas.drawCircle(getWidth() - radius, radius, radius * 0.8f, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(getWidth() / 2f + offset, radius, radius * 0.9f, paint);
    }
}
