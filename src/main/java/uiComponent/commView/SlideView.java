package uiComponent.commView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-unlock bar. A round thumb, as wide as the bar is high, is dragged from the left; let
 * go at the right end it calls onDone, anywhere else it jumps back.
 */
public class SlideView extends View {

    public interface SlideListener {
        void onDone();
    }

    private SlideListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    // Thumb's left edge, and where on the thumb the finger went down.
    private float mOffset;
    private float mGrabX;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSlideListener(SlideListener listener) {
        mListener = listener;
    }

    private float maxOffset() {
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb starts a slide.
                if (event.getX() > mOffset + getHeight()) {
                    return false;
                }
                mGrabX = event.getX() - mOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                mOffset = Math.max(0, Math.min(event.getX() - mGrabX, maxOffset()));
                break;
            case MotionEvent.ACTION_UP:
                boolean done = mOffset >= maxOffset();
                mOffset = 0;
                if (done) {
                    mListener.onDone();
                }
                break;
            default:
                mOffset = 0;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        mTrack.set(0, 0, getWidth(), h);
        mPaint.setColor(0x66000000);
        canvas.drawRoundRect(mTrack, h / 2, h / 2, mPaint);

        mPaint.setColor(0xFFFFFFFF);
        mPaint.setTextSize(h / 3);
        canvas.drawText("滑动解锁", getWidth() / 2f, h / 2 + h / 8, mPaint);
        canvas.drawCircle(mOffset + h / 2, h / 2, h / 2 - 2, mPaint);
    }
}
