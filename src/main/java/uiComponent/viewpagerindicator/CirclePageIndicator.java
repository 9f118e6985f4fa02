package uiComponent.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the pager, with the current page's dot highlighted. Callers
 * forward the pager's onPageSelected to setCurrentItem.
 */
public class CirclePageIndicator extends View {

    private ViewPager mPager;
    private int mCurrent;
    private final float mRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager pager, int initialPosition) {
        mPager = pager;
        setCurrentItem(initialPosition);
    }

    /**
     * Moves the pager to the page and redraws.
     */
    public void setCurrentItem(int item) {
        mPager.setCurrentItem(item);
        mCurrent = item;
        invalidate();
    }

    private int pageCount() {
        return mPager == null ? 0 : mPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes 4 radii: the dot and a gap as wide as the dot.
        setMeasuredDimension(resolveSize((int) (pageCount() * 4 * mRadius), widthMeasureSpec),
                resolveSize((int) (4 * mRadius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        float x = (getWidth() - (count - 1) * 4 * mRadius) / 2;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mCurrent ? 0xFF6087E1 : 0xFFB9B9B9);
            canvas.drawCircle(x + i * 4 * mRadius, getHeight() / 2f, mRadius, mPaint);
        }
    }
}
