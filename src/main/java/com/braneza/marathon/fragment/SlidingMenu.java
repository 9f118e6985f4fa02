package com.braneza.marathon.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Three-pane container: the left and right panes lie under the center view, which slides
 * sideways to reveal one of them. mScroller holds the center's offset: positive while the left
 * pane shows, negative while the right pane shows, 0 only while closed.
 */
public class SlidingMenu extends ViewGroup {

	public Scroller mScroller;

	private View mLeftView;
	private View mRightView;
	private View mCenterView;

	private boolean mCanSlidingLeft = true;
	private boolean mCanSlidingRight = false;

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mDownOffset;
	private boolean mDragging;

	private final Runnable mAnimationStep = new Runnable() {
		@Override
		public void run() {
			computeScroll();
		}
	};

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLeftView(View view) {
		mLeftView = view;
		addView(view);
		applyOffset(mScroller.getCurrX());
	}

	public void setRightView(View view) {
		mRightView = view;
		addView(view);
		applyOffset(mScroller.getCurrX());
	}

	// Added last, so it is drawn above the side panes.
	public void setCenterView(View view) {
		mCenterView = view;
		addView(view);
	}

	public void setCanSliding(boolean left, boolean right) {
		mCanSlidingLeft = left;
		mCanSlidingRight = right;
	}

	/** Opens the left pane when closed; closes whatever pane is open. */
	public void showLeftView() {
		smoothScrollTo(isOpen() ? 0 : menuWidth());
	}

	/** Opens the right pane unless it is open already, in which case it closes. */
	public void showRightView() {
		smoothScrollTo(mScroller.getFinalX() < 0 ? 0 : -menuWidth());
	}

	private boolean isOpen() {
		return mScroller.getFinalX() != 0 || mScroller.getCurrX() != 0;
	}

	private int menuWidth() {
		return getWidth() * 4 / 5;
	}

	private void smoothScrollTo(int x) {
		int current = mScroller.getCurrX();
		mScroller.startScroll(current, 0, x - current, 0, 300);
		computeScroll();
	}

	// Moves at once, with no animation.
	private void moveTo(int x) {
		mScroller.startScroll(mScroller.getCurrX(), 0, x - mScroller.getCurrX(), 0, 0);
		mScroller.abortAnimation();
		applyOffset(x);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			applyOffset(mScroller.getCurrX());
			// Each step schedules the next one, so the animation also runs where nothing draws.
			removeCallbacks(mAnimationStep);
			postOnAnimation(mAnimationStep);
		}
	}

	private void applyOffset(int x) {
		if (mCenterView != null) mCenterView.setTranslationX(x);
		if (mLeftView != null) mLeftView.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
		if (mRightView != null) mRightView.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int menuSpec = MeasureSpec.makeMeasureSpec(width * 4 / 5, MeasureSpec.EXACTLY);
		int fullSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mLeftView != null) mLeftView.measure(menuSpec, heightSpec);
		if (mRightView != null) mRightView.measure(menuSpec, heightSpec);
		if (mCenterView != null) mCenterView.measure(fullSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menu = width * 4 / 5;
		if (mLeftView != null) mLeftView.layout(0, 0, menu, height);
		if (mRightView != null) mRightView.layout(width - menu, 0, width, height);
		if (mCenterView != null) mCenterView.layout(0, 0, width, height);
	}

	// Where a touch went down and where the panes stood then; no drag has started yet.
	private void press(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDownOffset = mScroller.getCurrX();
		mDragging = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				press(ev);
				// While a pane is open, a touch on the visible part of the center belongs to this
				// view: a tap closes the pane, a drag moves it.
				return isOpen() && onCenter(ev.getX());
			case MotionEvent.ACTION_MOVE:
				return startDrag(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				press(ev);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mDragging || startDrag(ev)) {
					int max = (mCanSlidingLeft || mDownOffset > 0) ? menuWidth() : 0;
					int min = (mCanSlidingRight || mDownOffset < 0) ? -menuWidth() : 0;
					int x = mDownOffset + (int) (ev.getX() - mDownX);
					moveTo(Math.max(min, Math.min(max, x)));
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					int x = mScroller.getCurrX();
					int half = menuWidth() / 2;
					smoothScrollTo(x > half ? menuWidth() : (x < -half ? -menuWidth() : 0));
				} else if (isOpen() && onCenter(ev.getX())) {
					smoothScrollTo(0);
				}
				mDragging = false;
				return true;
		}
		return true;
	}

	private boolean onCenter(float x) {
		int offset = mScroller.getCurrX();
		return x >= offset && x <= getWidth() + offset;
	}

	// A mainly horizontal move past the touch slop starts a drag, when that side may slide or a
	// pane is open.
	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			mDragging = mDownOffset != 0 || (dx > 0 ? mCanSlidingLeft : mCanSlidingRight);
		}
		return mDragging;
	}
}
