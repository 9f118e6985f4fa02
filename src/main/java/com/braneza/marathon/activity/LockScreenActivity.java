/*
 * Shows a running session's live figures on a lock screen: total distance, total duration, current
 * pace, a cumulative time difference and a per-mile list, all read from the DataCenter singleton.
 * onCreate builds the frame, registers with RunningEventBus and calls init to bind and fill the
 * views; onEvent then refreshes them as bus messages arrive. changeOriention swaps the center
 * content between a vertical and a horizontal layout and rotates it 90 degrees per tap, calling
 * init again because the swapped-in views are new objects. Sliding the SlideView to its end
 * finishes the activity, and onDestroy unregisters from the bus.
 */
package com.braneza.marathon.activity;

import android.animation.Animator;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneza.marathon.R;
import com.braneza.marathon.adapter.DurationAdapter;
import com.braneza.marathon.fragment.RaceFragment;
import com.braneza.marathon.model.DataCenter;
import com.braneza.marathon.utils.RunningEventBus;

import framework.foundation.BaseActivity;
import framework.helper.TimeUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import uiComponent.commView.SlideView;
import uiComponent.maxwin.view.XListView;

public class LockScreenActivity extends BaseActivity {

    /**
     * Slider whose onDone callback closes the activity with a push-up transition.
     */
    private SlideView mSlideView;
    private ImageView mRightButton;
    private LinearLayout mCenterLayout;

    private DurationAdapter mDurationAdapter;
    private XListView mListView;

    /**
     * Rotation of mCenterLayout in degrees, read back from getRotation when each rotate animation
     * ends. changeOriention picks its branch from this value mod 360. It starts at 0, so the first
     * tap goes to the horizontal branch.
     */
    private int mCurrentRotation;
    private FrameLayout mTitleLayout;
    private LinearLayout mSliderlayout;

    private TextView mTotalDistanceTextView;
    private TextView mTotalDurationTextView;
    private TextView mCurrentPace;
    private TextView mTotalDiff;

    /**
     * Distance in meters last read from DataCenter, kept so onEvent can compare whole kilometres.
     */
    private float mGpsDistance = 0;
    /**
     * Kilometre value at the last diff and list refresh. Only its integer part is compared, so the
     * refresh runs once per new whole kilometre. init never sets it, so the first distance event
     * at 1 km or more after opening also triggers a refresh.
     */
    private float mLastGpsDistanceKm = 0;

    private SharedPreferences shared;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_screen_layout);
        shared = getSharedPreferences("user_info", MODE_PRIVATE);
        mCenterLayout = (LinearLayout) findViewById(R.id.center_layout);
        mSliderlayout = (LinearLayout) findViewById(R.id.slider_layout);

        // The vertical layout is inflated with no parent, so it gets no layout params from the XML
        // root; explicit MATCH_PARENT params are set on it just below.
        final View contentView = getLayoutInflater().inflate(R.layout.lock_screen_vertical_layout, null);
        mCenterLayout.addView(contentView);
        FrameLayout.LayoutParams layoutLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mCenterLayout.setLayoutParams(layoutLp);

        LinearLayout.LayoutParams layoutLp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutLp2.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        contentView.setLayoutParams(layoutLp2);

        // Once laid out, fit the center area between the title bar and the slider
        mCenterLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                FrameLayout.LayoutParams layoutLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

                // The margins reserve the title bar height at the top and the slider height at the
                // bottom. Those heights are only known after layout, which is why this runs in a
                // layout listener instead of directly in onCreate.
                layoutLp.setMargins(0, mTitleLayout.getHeight(), 0, mSliderlayout.getHeight());

                mCenterLayout.setLayoutParams(layoutLp);

                // Removing the listener makes it run once. Left attached, it would fire on every
                // later layout pass, including those caused by changeOriention, and would reset
                // the params that the horizontal branches set.
                mCenterLayout.removeOnLayoutChangeListener(this);
            }
        });

        // Applies the same margin calculation when the slider is laid out. Both listeners compute
        // the same values, so whichever runs last sets the final margins with both heights
        // measured.
        mSliderlayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                FrameLayout.LayoutParams layoutLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

                layoutLp.setMargins(0, mTitleLayout.getHeight(), 0, mSliderlayout.getHeight());

                mCenterLayout.setLayoutParams(layoutLp);

                mSliderlayout.removeOnLayoutChangeListener(this);


            }
        });


        mRightButton = (ImageView) findViewById(R.id.change_direction);
        // The horizontal icon matches the starting state: rotation 0 with the vertical layout,
        // where the next tap switches to horizontal.
        mRightButton.setImageResource(R.drawable.nav_lock_horizontal);

        mSlideView = (SlideView) findViewById(R.id.slider);

        mTitleLayout = (FrameLayout) findViewById(R.id.title_layout);

        // The list is set up with pull-to-refresh and load-more off because its rows come only
        // from DataCenter. init repeats this whole setup, so this block and the text-view lookups
        // below are done twice on creation.
        mListView = (XListView) this.findViewById(R.id.duration_per_mile);
        //init
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.loadMoreHide();
        // The adapter is built on the list returned by DataCenter. onEvent refreshes it with
        // notifyDataSetChanged and does not hand it a new list.
        mDurationAdapter = new DurationAdapter(this, DataCenter.getInstance().getDurationList());
        mDurationAdapter.isLockScreen = true;
        mListView.setAdapter(mDurationAdapter);


        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // changeOriention disables this button until its rotate animation ends.
                changeOriention();


            }
        });


        mTotalDistanceTextView = (TextView) this.findViewById(R.id.total_distance);
        mTotalDurationTextView = (TextView) this.findViewById(R.id.total_duration);
        mCurrentPace = (TextView) this.findViewById(R.id.current_pace);
        mTotalDiff = (TextView) this.findViewById(R.id.total_diff);


        mSlideView.setSlideListener(new SlideView.SlideListener() {
            @Override
            public void onDone() {
                // overridePendingTransition is called right after finish so that the push-up
                // animation applies to this exit.
                finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

            }
        });


        // The check prevents registering twice with the bus for the same activity.
        if (!RunningEventBus.getDefault().isregister(this)) {
            RunningEventBus.getDefault().register(this);
        }


        // Fills every figure at once, so the screen shows current values before the first bus
        // event arrives.
        init();
    }

    /**
     * Looks up the list and text views again and fills them from DataCenter. changeOriention calls
     * this after removeAllViews and inflating the other layout, because the new layout holds new
     * views with the same ids. Without it the fields would still point at the removed views and
     * updates would not show. Each call also builds a fresh adapter for the new list view.
     */
    private void init() {
        mListView = (XListView) LockScreenActivity.this.findViewById(R.id.duration_per_mile);
        //init
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.loadMoreHide();
        mDurationAdapter = new DurationAdapter(LockScreenActivity.this, DataCenter.getInstance().getDurationList());
        mDurationAdapter.isLockScreen = true;
        mListView.setAdapter(mDurationAdapter);


        mTotalDistanceTextView = (TextView) LockScreenActivity.this.findViewById(R.id.total_distance);
        mTotalDurationTextView = (TextView) LockScreenActivity.this.findViewById(R.id.total_duration);
        mCurrentPace = (TextView) LockScreenActivity.this.findViewById(R.id.current_pace);
        mTotalDiff = (TextView) LockScreenActivity.this.findViewById(R.id.total_diff);

        // The cast binds to the millisecond total before the division, so the integer division
        // truncates to whole seconds, e.g. 3,725,400 ms becomes 3725 s.
        mTotalDurationTextView.setText(TimeUtil.cal((int) DataCenter.getInstance().getTotalDurationMillSeconds() / 1000));
        mGpsDistance = DataCenter.getInstance().getGpsDistanceMeter();
        // Meters are converted to kilometres and shown with three decimals and at least one
        // integer digit. For example, 4235.7 m becomes 4.2357 km and shows as "4.236", and 500 m
        // shows as "0.500".
        float distanceKm = DataCenter.getInstance().getGpsDistanceMeter() / 1000f;
        BigDecimal num = new BigDecimal(distanceKm);
        DecimalFormat fmt = new DecimalFormat("##0.000");
        String distanceStr = fmt.format(num);
        mTotalDistanceTextView.setText(distanceStr);

        // Pace in seconds per kilometre is truncated to whole seconds before formatting.
        double tempPace = DataCenter.getInstance().getTempPaceSecondPerKM();
        mCurrentPace.setText(TimeUtil.formatSeconds((int) tempPace));
        // The total difference is the sum of each list entry's diffDutationSeconds. An empty list
        // gives 0.
        int totalDiff = 0;
        for (int i = 0; i < DataCenter.getInstance().getDurationList().size(); i++) {
            DataCenter.DurationPerMile durationTemp = DataCenter.getInstance().getDurationList().get(i);
            totalDiff = totalDiff + durationTemp.diffDutationSeconds;
        }

        // Only the race-match style shows a signed difference. Zero or more shows in red with "+";
        // a negative total shows in blue with "-" and its absolute value. For example, entries +12
        // and -30 sum to -18, shown as "-" followed by the formatted 18 seconds. Other styles show
        // "--:--".
        if (DataCenter.getInstance().getRaceStyle() == RaceFragment.ENUM_RACE_TYPE.RACE_MATCH.value()) {
            if (totalDiff >= 0) {
                mTotalDiff.setTextColor(Color.parseColor("#e54e59"));
                mTotalDiff.setText("+" + TimeUtil.formatSeconds(totalDiff));

            } else {
                mTotalDiff.setTextColor(getResources().getColor(R.color.blue_text_color));
                mTotalDiff.setText("-" + TimeUtil.formatSeconds(-totalDiff));


            }
        } else {
            mTotalDiff.setTextColor(getResources().getColor(R.color.blue_text_color));
            mTotalDiff.setText("--:--");

        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters only if registered, matching the guarded register in onCreate, so the bus
        // stops delivering events to a destroyed activity.
        if (RunningEventBus.getDefault().isregister(this)) {
            RunningEventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    // Swallow these hardware keys while the lock screen is shown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_STAR:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_SYM:
                return true;
            default:
                // Keys not listed fall through to the normal handling; the listed ones return true
                // and are consumed.
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Layout turning in this activity is done by changeOriention rotating mCenterLayout, not
        // by handling a new configuration here.
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Each call adds 90 degrees with rotationBy, so the stored rotation steps 0, 90, 180, 270, 360
     * and so on. The mod-360 branches then cycle. From 0 or 180, the horizontal layout is shown
     * and ends at 90 or 270. From 90, the vertical layout is restored and ends at 180. The final
     * else covers 270, where the vertical layout is restored and ends at 360.
     */
    public void changeOriention() {
        // The click stays off until onAnimationEnd stores the new rotation. A tap during the
        // animation would otherwise read the old rotation and pick the wrong branch.
        mRightButton.setClickable(false);
        // The current content is removed first so that only the newly inflated layout is a child
        // of the center area.
        mCenterLayout.removeAllViews();
        if (mCurrentRotation % 360 == 0) {

            final View horizonalView = getLayoutInflater().inflate(R.layout.lock_screen_horizontal_layout, null);
            LinearLayout.LayoutParams layoutLp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            horizonalView.setLayoutParams(layoutLp2);
            mCenterLayout.addView(horizonalView);

            mRightButton.setImageResource(R.drawable.nav_lock_vertical);
            Rect rectangle= new Rect();
            Window window= getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            // The top of the window's visible display frame is used as the status bar height.
            int statusBarHeight= rectangle.top;
            // The space left for content is the screen height minus the title, slider and status
            // bar heights, e.g. 1920 - 150 - 200 - 60 = 1510. After a 90 degree turn, the panel's
            // width runs vertically, so this becomes its width.
            int availableHeight= getResources().getDisplayMetrics().heightPixels-mTitleLayout.getHeight()-mSliderlayout.getHeight()- statusBarHeight;

            // The title terms cancel, so centerTop equals the status bar height. The panel is then
            // shifted up by half of it: 75 gives -37 and 60 gives -30.
            int centerTop=statusBarHeight+mTitleLayout.getHeight() - mTitleLayout.getHeight();
            int verticalOff= 0;
            if (centerTop%2 != 0 ) {
                verticalOff = -(centerTop - 1) / 2;
            } else {
                verticalOff = -(centerTop) / 2;
            }
            mCenterLayout.setTranslationY(verticalOff);

            int widthValue = availableHeight;

            // The width is made even by dropping one pixel when odd, e.g. 1511 becomes 1510, while
            // 1510 stays as is.
            if (widthValue % 2 != 0) {
                widthValue = widthValue - 1;
            }

            // With a fixed width, wrapped height and centered gravity, rotating about the view's
            // pivot keeps the panel centered in the frame.
            FrameLayout.LayoutParams layoutLp = new FrameLayout.LayoutParams(widthValue, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutLp.gravity = Gravity.CENTER;

            mCenterLayout.setLayoutParams(layoutLp);


            // rotationBy animates relative to the current rotation, so 0 becomes 90. The listener
            // set here replaces any listener set on this view's animator by an earlier call.
            mCenterLayout.animate().rotationBy(90).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    int leftValue = mCenterLayout.getLeft();
                    int rightValue = mCenterLayout.getRight();
                    int topValue = mCenterLayout.getTop();
                    int bottomValue = mCenterLayout.getBottom();
                    float pivotX = mCenterLayout.getPivotX();
                    float pivotY = mCenterLayout.getPivotY();
                    int centerHeight = mCenterLayout.getHeight();
                    // After the turn, the panel's unrotated height lies along the screen width.
                    // Half of the remaining width is used as a horizontal shift: a 1080-pixel-wide
                    // screen and a 700-pixel-high panel leave 380, giving a shift of +190.
                    int leftoverWidth = getResources().getDisplayMetrics().widthPixels - centerHeight;


                    mCenterLayout.setTranslationX(leftoverWidth/2);
                    // Storing the rotation the animation reached, here 90, sends the next tap to
                    // the 90 branch.
                    mCurrentRotation = (int) mCenterLayout.getRotation();
                    mRightButton.setClickable(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        } else if (mCurrentRotation % 360 == 180) {


            // Same sizing as the 0 branch. The panel ends at 270 degrees, and the horizontal shift
            // at the end has the opposite sign.
            final View horizonalView = getLayoutInflater().inflate(R.layout.lock_screen_horizontal_layout, null);
            LinearLayout.LayoutParams layoutLp2 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            horizonalView.setLayoutParams(layoutLp2);
            mCenterLayout.addView(horizonalView);

            mRightButton.setImageResource(R.drawable.nav_lock_vertical);
            Rect rectangle= new Rect();
            Window window= getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            int statusBarHeight= rectangle.top;
            int availableHeight= getResources().getDisplayMetrics().heightPixels-mTitleLayout.getHeight()-mSliderlayout.getHeight()- statusBarHeight;

            int centerTop=statusBarHeight+mTitleLayout.getHeight() - mTitleLayout.getHeight();
            int verticalOff= 0;
            if (centerTop%2 != 0 ) {
                verticalOff = -(centerTop - 1) / 2;
            } else {
                verticalOff = -(centerTop) / 2;
            }
            mCenterLayout.setTranslationY(verticalOff);

            int widthValue = availableHeight;

            if (widthValue % 2 != 0) {
                widthValue = widthValue - 1;
            }

            FrameLayout.LayoutParams layoutLp = new FrameLayout.LayoutParams(widthValue, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutLp.gravity = Gravity.CENTER;

            mCenterLayout.setLayoutParams(layoutLp);

            mCenterLayout.animate().rotationBy(90).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    int leftValue = mCenterLayout.getLeft();
                    int rightValue = mCenterLayout.getRight();
                    int topValue = mCenterLayout.getTop();
                    int bottomValue = mCenterLayout.getBottom();
                    float pivotX = mCenterLayout.getPivotX();
                    float pivotY = mCenterLayout.getPivotY();
                    int centerHeight = mCenterLayout.getHeight();
                    int leftoverWidth = getResources().getDisplayMetrics().widthPixels - centerHeight;

                    // The shift is negative here, e.g. the same 380 leftover gives -190, the
                    // mirror of the 0 branch's +190.
                    mCenterLayout.setTranslationX(-leftoverWidth/2);
                    mCurrentRotation = (int) mCenterLayout.getRotation();
                    mRightButton.setClickable(true);

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        } else if (mCurrentRotation % 360 == 90) {


            // Returns to the vertical layout. Starting from 90, the rotation ends at 180, so the
            // vertical panel is shown turned half a turn.
            View contentView = getLayoutInflater().inflate(R.layout.lock_screen_vertical_layout, null);
            mCenterLayout.addView(contentView);
            mRightButton.setImageResource(R.drawable.nav_lock_horizontal);
            LinearLayout.LayoutParams layoutLp2 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutLp2.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            contentView.setLayoutParams(layoutLp2);

            FrameLayout.LayoutParams layoutLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            // Restores the full-size params with the title and slider margins used in onCreate,
            // replacing the fixed width set by the horizontal branch.
            layoutLp.setMargins(0, mTitleLayout.getHeight(), 0, mSliderlayout.getHeight());

            mCenterLayout.setLayoutParams(layoutLp);


            // Clears the shifts the horizontal branches applied, so the vertical panel is placed
            // by its margins alone.
            mCenterLayout.setTranslationX(0);
            mCenterLayout.setTranslationY(0);
            mCenterLayout.animate().rotationBy(90).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    mCurrentRotation = (int) mCenterLayout.getRotation();
                    mRightButton.setClickable(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        } else {
            // Reached at 270 degrees. The rotation ends at 360, which mod 360 is 0 again, so the
            // next tap takes the first branch.
            View contentView = getLayoutInflater().inflate(R.layout.lock_screen_vertical_layout, null);
            mCenterLayout.addView(contentView);
            mRightButton.setImageResource(R.drawable.nav_lock_horizontal);
            LinearLayout.LayoutParams layoutLp2 = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutLp2.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            contentView.setLayoutParams(layoutLp2);

            FrameLayout.LayoutParams layoutLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            layoutLp.setMargins(0, mTitleLayout.getHeight(), 0, mSliderlayout.getHeight());

            mCenterLayout.setLayoutParams(layoutLp);

            mCenterLayout.setTranslationX(0);
            mCenterLayout.setTranslationY(0);
            mCenterLayout.animate().rotationBy(90).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    mCurrentRotation = (int) mCenterLayout.getRotation();
                    mRightButton.setClickable(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        }
        // Runs right after the animation starts, without waiting for it to end, so the fields
        // point at the newly inflated views before the next bus event.
        init();

    }


    /**
     * Called for bus events posted to this activity. Each event must be an android.os.Message,
     * because it is cast without a check.
     */
    public void onEvent(Object event) {
        Message message = (Message) event;
        if (message.what == 7) {

            // A message with what 7 refreshes only the duration text, using the same
            // millisecond-to-second truncation as init.
            mTotalDurationTextView.setText(TimeUtil.cal((int) DataCenter.getInstance().getTotalDurationMillSeconds() / 1000));
        } else if (message.what == 8) {
            // A message with what 8 always refreshes distance and pace. The difference total and
            // the list are refreshed only when a new whole kilometre is reached.
            mGpsDistance = DataCenter.getInstance().getGpsDistanceMeter();
            float distanceKm = DataCenter.getInstance().getGpsDistanceMeter() / 1000f;
            BigDecimal num = new BigDecimal(distanceKm);
            DecimalFormat fmt = new DecimalFormat("##0.000");
            String distanceStr = fmt.format(num);
            mTotalDistanceTextView.setText(distanceStr);

            double tempPace = DataCenter.getInstance().getTempPaceSecondPerKM();
            mCurrentPace.setText(TimeUtil.formatSeconds((int) tempPace));


            // Compares whole kilometres. Starting from 0, a reading of 0.9 km gives 0 > 0 and is
            // skipped. A reading of 1.05 km gives 1 > 0 and refreshes, storing 1.05. A reading of
            // 1.9 km gives 1 > 1 and is skipped, and 2.01 km refreshes again.
            if ((int) (mGpsDistance / 1000f) > (int) mLastGpsDistanceKm) {
                mLastGpsDistanceKm = mGpsDistance / 1000f;

                int totalDiff = 0;
                for (int i = 0; i < DataCenter.getInstance().getDurationList().size(); i++) {
                    DataCenter.DurationPerMile durationTemp = DataCenter.getInstance().getDurationList().get(i);
                    totalDiff = totalDiff + durationTemp.diffDutationSeconds;

                }
                if (DataCenter.getInstance().getRaceStyle() == RaceFragment.ENUM_RACE_TYPE.RACE_MATCH.value()) {
                    if (totalDiff >= 0) {
                        mTotalDiff.setTextColor(Color.parseColor("#e54e59"));
                        mTotalDiff.setText("+" + TimeUtil.formatSeconds(totalDiff));

                    } else {
                        mTotalDiff.setTextColor(getResources().getColor(R.color.blue_text_color));
                        mTotalDiff.setText("-" + TimeUtil.formatSeconds(-totalDiff));


                    }
                } else {
                    mTotalDiff.setTextColor(getResources().getColor(R.color.blue_text_color));
                    mTotalDiff.setText("--:--");

                }

                // Redraws the per-mile rows from the adapter's list after the per-kilometre
                // refresh.
                mDurationAdapter.notifyDataSetChanged();


            }

        }
    }
}
