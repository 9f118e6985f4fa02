/*
 * Pinch-zooms by scaling the whole view rather than the drawable. Every touch goes to the scale
 * detector. When a pinch begins, the pivot moves to the point between the fingers. Each later step
 * multiplies the kept scale and clamps it to the range 1 to 4.
 */
package uiComponent.commView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that pinch-zooms between 1x and 4x around the point between the fingers.
 */
public class TouchImageView extends ImageView {

    private float mScale = 1f;
    private final ScaleGestureDetector mDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped running product: at scale 3.5, a factor of 1.5 gives 5.25, which is
                // capped at 4.
                mScale = Math.max(1f, Math.min(mScale * detector.getScaleFactor(), 4f));
                setScaleX(mScale);
                setScaleY(mScale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDetector.onTouchEvent(event);
        // Returning true claims the gesture so the detector gets the following moves; super is not
        // called, so the view's own click handling never runs.
        return true;
    }
}
