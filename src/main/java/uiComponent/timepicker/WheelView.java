package uiComponent.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical number wheel that cycles past either end: the current item sits between two lines
 * in the middle, with VISIBLE_ITEMS / 2 neighbours above and below and the label to its right. A
 * vertical drag moves it item by item (each step tells the changing listeners); on release it
 * settles on the item in the middle. Sizes are read when measuring and drawing, so TEXT_SIZE and
 * ADDITIONAL_ITEM_HEIGHT may be set after the adapter.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    /** Text size in px. */
    public int TEXT_SIZE = 24;
    /** Px added to TEXT_SIZE to make one row's height. */
    public int ADDITIONAL_ITEM_HEIGHT = 15;

    private NumericWheelAdapter mAdapter;
    private String mLabel = "";
    private int mCurrentItem;
    private List<OnWheelChangedListener> mListeners = new ArrayList<OnWheelChangedListener>();

    // How far the rows are dragged off their resting place, in px.
    private float mScroll;
    private float mLastY;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        mAdapter = adapter;
    }

    /** The wheel always cycles, as every caller asks. */
    public void setCyclic(boolean cyclic) {
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Moves to the item and notifies the changing listeners; the current item does nothing.
     */
    public void setCurrentItem(int index) {
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        invalidate();
        for (OnWheelChangedListener listener : mListeners) {
            listener.onChanged(this, old, index);
        }
    }

    private int itemHeight() {
        return Math.max(1, TEXT_SIZE + ADDITIONAL_ITEM_HEIGHT);
    }

    /**
     * Index of the item offset rows away from the current one.
     */
    private int itemAt(int offset) {
        int count = mAdapter.getItemsCount();
        return ((mCurrentItem + offset) % count + count) % count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mPaint.setTextSize(TEXT_SIZE);
        int digits = mAdapter.getMaximumLength();
        // The number is centred and the label sits right of it, so the label counts twice.
        float width = mPaint.measureText("0") * (digits + 2) + 2 * mPaint.measureText(mLabel) + TEXT_SIZE / 2f;
        setMeasuredDimension(resolveSize((int) width, widthMeasureSpec),
                resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int h = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mScroll += event.getY() - mLastY;
                mLastY = event.getY();
                // Dragging down brings the item above into the middle.
                while (mScroll > h / 2f) {
                    setCurrentItem(itemAt(-1));
                    mScroll -= h;
                }
                while (mScroll < -h / 2f) {
                    setCurrentItem(itemAt(1));
                    mScroll += h;
                }
                break;
            default:
                mScroll = 0;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        mPaint.setTextSize(TEXT_SIZE);
        // Moves the text from its baseline to the middle of its row.
        float baseline = -(mPaint.ascent() + mPaint.descent()) / 2;

        mPaint.setColor(0xFFB9B9B9);
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, mPaint);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, mPaint);

        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            mPaint.setColor(i == 0 ? 0xFF000000 : 0xFF888888);
            canvas.drawText(mAdapter.getItem(itemAt(i)), centerX, centerY + i * h + mScroll + baseline, mPaint);
        }

        mPaint.setColor(0xFF000000);
        mPaint.setTextAlign(Paint.Align.LEFT);
        float right = centerX + mPaint.measureText("0") * mAdapter.getMaximumLength() / 2 + TEXT_SIZE / 4f;
        canvas.drawText(mLabel, right, centerY + baseline, mPaint);
    }
}
