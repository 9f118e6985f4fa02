/*
 * Shows a swipeable banner strip. bindData stores a BANNER list and runs init. init looks up the
 * child views on first use, sets the pager height from the screen width and installs a fresh
 * BannerAdapter. With more than one banner it shows a circle indicator and a cursor image one
 * screen-width share wide; with fewer it hides the indicator frame. A page-change listener slides
 * the cursor and keeps the indicator in step. The views are looked up in init, not in
 * onFinishInflate, so bindData must run after the layout's children exist.
 */
package com.braneza.marathon.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braneza.marathon.R;
import com.braneza.marathon.adapter.BannerAdapter;
import com.braneza.marathon.protocol.BANNER;

import java.util.ArrayList;

import uiComponent.viewpagerindicator.CirclePageIndicator;

public class BannerView extends LinearLayout {

    private FrameLayout fl_indicator;
    private ViewPager viewPager;
    private CirclePageIndicator bannerIndicator;

    private ImageView cursor;
    /**
     * Page the cursor last moved to, always folded into 0..list.size()-1; it decides the slide
     * direction.
     */
    private int currIndex = 0;
    /**
     * Set only in InitImageView, so it stays 0 when there are one or fewer banners.
     */
    private int cursorWidth;
    private ArrayList<BANNER> list = new ArrayList<BANNER>();
    private Context mContext;

    public BannerView(Context context) {
        super(context);
        mContext = context;
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void init(){

        // The null checks make repeated bindData calls reuse the views found earlier, so the pager
        // height is set only on the first call.
        if (viewPager == null) {
            viewPager = (ViewPager)findViewById(R.id.news_banner_pager);
            ViewGroup.LayoutParams params = viewPager.getLayoutParams();
            // Integer division runs before the multiply. For example, 1080 px wide gives 1080/32 =
            // 33, then 33*9 = 297 px, not 303.75.
            params.height = mContext.getResources().getDisplayMetrics().widthPixels/32*9;
            viewPager.setLayoutParams(params);

        }

        if (cursor == null) cursor = (ImageView)findViewById(R.id.news_banner_cursor);

        if (bannerIndicator == null)bannerIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        if (fl_indicator == null)fl_indicator = (FrameLayout)findViewById(R.id.fl_indicator);

        // A new adapter on each bind replaces every page with the current list.
        viewPager.setAdapter(new BannerAdapter(mContext, list));
        // INVISIBLE still keeps the frame's space in the layout. The cursor is never sized here,
        // so its width stays at whatever it was before.
        if (list.size() <= 1) {
            fl_indicator.setVisibility(INVISIBLE);
        } else {
            fl_indicator.setVisibility(VISIBLE);
            bannerIndicator.setViewPager(viewPager, 0);
            bannerIndicator.requestLayout();
            InitImageView();
        }

        // Each init sets a new listener, replacing the one from any earlier bind.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Folds a larger page index back into the list range. For example, 5 banners and
                // page 7 give 7 % 5 = 2.
                if (i >= list.size()) {
                    i = i % list.size();
                }

                Animation animation;
                // The slide always starts one slot next to the target, not at currIndex. So a jump
                // of several pages animates only the last step. For example, with cursorWidth 270,
                // moving to page 2 from a lower page runs from 270 to 540.
                if (currIndex > i) {
                    animation = new TranslateAnimation(
                            cursorWidth * (i + 1), cursorWidth * i, 0, 0);
                } else {
                    animation = new TranslateAnimation(
                            cursorWidth * (i - 1), cursorWidth * i, 0, 0);
                }
                // TranslateAnimation moves only the drawing, so fill-after is what keeps the
                // cursor at the new slot once the 200 ms ends.
                animation.setFillAfter(true);
                animation.setDuration(200);
                cursor.startAnimation(animation);
                currIndex = i;
                bannerIndicator.setCurrentItem(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void InitImageView() {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Runs only when size is over 1. For example, 1080 px and 4 banners give a 270 px cursor.
        cursorWidth = dm.widthPixels / list.size();
        ViewGroup.LayoutParams params = cursor.getLayoutParams();

        params.width = cursorWidth;
        cursor.setLayoutParams(params);

        // A zero-length, fill-after animation to offset 0 puts the cursor back at the first slot,
        // replacing any offset held by an earlier animation.
        Animation animation = new TranslateAnimation(0, 0, 0, 0);
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(0);// 设置动画时间

        cursor.startAnimation(animation);

        // An identity matrix clears any image translation. It only affects drawing when the
        // ImageView uses the matrix scale type.
        Matrix matrix = new Matrix();
        matrix.postTranslate(0, 0);
        cursor.setImageMatrix(matrix);
        currIndex = 0;
    }

    /**
     * The caller's list is kept by reference, so later changes to it change the range the page
     * listener folds into.
     */
    public void bindData(ArrayList<BANNER> localList){
        list = localList;
        init();
    }
}
