/*
 * Lets a runner set a race goal of distance, finish time and pace, and shows whether race check-in
 * is waiting, open or over. Two wheel pickers edit duration and pace. Each wheel change recomputes
 * the other value from the current distance, and Save writes all three into the DataCenter
 * singleton and calls saveCache. A one-second Timer posts to a main-thread Handler, which redraws
 * the check-in panel from the current event's check-in window and the device location. Check and
 * uncheck requests report back through OnHttpResponse, which keeps a per-event flag in shared
 * preferences. Editing is only wired up when the race is neither running nor paused at the time
 * setConfig runs.
 */
package com.braneza.marathon.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.braneza.marathon.R;
import com.braneza.marathon.activity.RaceLengthActivity;
import com.braneza.marathon.activity.SlidingActivity;
import com.braneza.marathon.model.DataCenter;
import com.braneza.marathon.model.MatchModel;
import com.braneza.marathon.protocol.EVENT;
import com.braneza.marathon.protocol.LOCATION;
import com.braneza.marathon.protocol.MatchCheckApi;
import com.braneza.marathon.protocol.MatchUncheckApi;
import com.braneza.marathon.view.WheelDurationPicker;
import com.braneza.marathon.view.WheelPacePicker;
import com.braneza.marathon.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

import framework.helper.TimeUtil;
import framework.helper.ToastUtil;
import framework.helper.Utils;
import framework.network.wrapper.BeeQuery;
import framework.network.wrapper.HttpApi;
import framework.network.wrapper.HttpApiResponse;
import framework.notify.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import plugin.location.AutoNaviLocationManager;

import uiComponent.commView.MyDialog;
import uiComponent.timepicker.ScreenInfo;

/**
 * Acts as its own click listener for the check-in, back and share controls, and as the HTTP
 * callback for the check and uncheck requests.
 */
public class ConfigFragment extends Fragment implements OnClickListener, HttpApiResponse
{
    private LinearLayout mWaitCheckView;
    private TextView mWaitCheckTitle;
    private TextView mWaitCheckTime;
    private TextView mWaitCheckHint;
    private LinearLayout mCheckView;
    private TextView mCheckTitle;
    private TextView mCheckTime;
    private TextView mCheck;
    private LinearLayout mCancelCheckView;
    private TextView mCancelCheck;
	private MatchModel mMatchModel;
	private AutoNaviLocationManager locationManager;

    private WheelDurationPicker mWheelMain;
    private WheelPacePicker mWheelMainPace;
    private TextView mTargetDistanceTextView;
    private TextView mTargetDurationTextView;
    private TextView mPaceTextView;
    /**
     * Goal finish time in whole minutes. It is set from the duration wheel, or derived from the
     * pace wheel by refreshDuration.
     */
    private int mTargetMinutes;
    /**
     * Goal distance in kilometres. It is read from DataCenter when the view is created and
     * replaced by distance messages in onEvent.
     */
    private float mTargetDistance;
    private HeartTimerTask mHeartTimerTask;
    private Timer mTimer;
    /**
     * Pace in seconds per kilometre, computed by refreshPace. It seeds the pace wheel, and it is
     * the value that Save stores and Share shows.
     */
    private double currentPace = 0;
    private Context mContext;

    private Handler mHandler;
    private ImageView mHomeMenu;
    private TextView mHomeTitle;
    private TextView mTips;
    private ImageView mShare;
    private View mMaskView;
    private FrameLayout mChooseLayout;
    private View mPaceMaskView;
    private FrameLayout mChoosePaceLayout;
    private Button mSavePace;
    private Button mClearPace;
    /**
     * Set only by a successful save and cleared by a reset. The share button refuses to share
     * until it is true.
     */
    private boolean isCanShare;
    /**
     * Prefix of the per-event preference key. The event id is appended, so each event keeps its
     * own checked-in flag.
     */
    public static final String CHECKED = "checked";
    
    /** 存放数据 **/
    public SharedPreferences shared;
    /**
     * Editor for the user_info preferences, shared by save, reset and the check-in responses. Each
     * of them commits its own changes.
     */
    public SharedPreferences.Editor editor;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View mainView = inflater.inflate(R.layout.config_fragment, null);
        // Consuming every touch keeps touches from falling through to views beneath this
        // fragment's layout.
        mainView.setOnTouchListener(new OnTouchListener()
        {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
        shared = getActivity().getSharedPreferences("user_info", getActivity().MODE_PRIVATE);
        editor = shared.edit();
        mContext = getActivity();
        mTips = (TextView) mainView.findViewById(R.id.config_tips);
        mTargetDistanceTextView = (TextView) mainView.findViewById(R.id.target_distance);
        mTargetDistanceTextView.setText(String.valueOf(DataCenter.getInstance().getTargetDistance()));
        mTargetDurationTextView = (TextView) mainView.findViewById(R.id.target_duration);
        mPaceTextView = (TextView) mainView.findViewById(R.id.pace);

        mSavePace = (Button) mainView.findViewById(R.id.save_pace);
        mClearPace = (Button) mainView.findViewById(R.id.clear_pace);
        
        mWaitCheckView = (LinearLayout) mainView
				.findViewById(R.id.config_wait_check_view);
		mWaitCheckTitle = (TextView) mainView
				.findViewById(R.id.config_wait_check_title);
		mWaitCheckTime = (TextView) mainView
				.findViewById(R.id.config_wait_check_time);
		mWaitCheckHint = (TextView) mainView
				.findViewById(R.id.config_wait_check_hint);

		mCheckView = (LinearLayout) mainView.findViewById(R.id.config_check_view);
		mCheckTitle = (TextView) mainView.findViewById(R.id.config_check_title);
		mCheckTime = (TextView) mainView.findViewById(R.id.config_check_time);
		mCheck = (TextView) mainView.findViewById(R.id.config_check);
		mCancelCheckView = (LinearLayout) mainView.findViewById(R.id.config_cancel_check_view);
		mCancelCheck = (TextView) mainView.findViewById(R.id.config_cancel_check);
		
		mMatchModel = new MatchModel(getActivity());
		
		mCheck.setOnClickListener(this);
		mCancelCheck.setOnClickListener(this);
        // A whole number is shown without a fraction: 21.0 shows as "21", while 42.195 stays
        // "42.195".
        float distance = DataCenter.getInstance().getTargetDistance();
        if (distance - (int) distance > 0)
        {
            mTargetDistanceTextView.setText(String.valueOf(distance));
        }
        else
        {
            mTargetDistanceTextView.setText(String.valueOf((int) distance));
        }
        mTargetMinutes = DataCenter.getInstance().getTargetDurationMinutes();
        mTargetDistance = DataCenter.getInstance().getTargetDistance();
        
        // With no saved distance or no saved duration, Save is offered. Once both exist, Clear is
        // offered instead.
        if (mTargetDistance == 0 || mTargetMinutes == 0){
        	mSavePace.setVisibility(View.VISIBLE);
        	mClearPace.setVisibility(View.GONE);
        }else {

            mSavePace.setVisibility(View.GONE);
            mClearPace.setVisibility(View.VISIBLE);
        }
        if (mTargetDistance - (int) mTargetDistance > 0)
        {
            mTargetDistanceTextView.setText(String.valueOf(mTargetDistance));
        }
        else
        {
            mTargetDistanceTextView.setText(String.valueOf((int) mTargetDistance));
        }
        View pacepickerview = getActivity().getLayoutInflater().inflate(R.layout.pace_picker, null);
        mChoosePaceLayout = (FrameLayout) mainView.findViewById(R.id.choose_pace);
        mPaceMaskView = mainView.findViewById(R.id.pace_mask_view);
        mWheelMainPace = new WheelPacePicker(pacepickerview);
        ScreenInfo screenInfoPace = new ScreenInfo(getActivity());
        mWheelMainPace.screenheight = screenInfoPace.getHeight();
        // The pace wheel starts at zero here. It is reloaded from currentPace each time the pace
        // text is tapped.
        mWheelMainPace.initDateTimePicker(0, 0,0);
        FrameLayout.LayoutParams layoutParamsPace = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsPace.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        pacepickerview.setLayoutParams(layoutParamsPace);

        mChoosePaceLayout.addView(pacepickerview);
        mPaceMaskView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mChoosePaceLayout.setVisibility(View.GONE);
            }
        });
        mChoosePaceLayout.setVisibility(View.GONE);
        // 时间
        View timepickerview = getActivity().getLayoutInflater().inflate(R.layout.duration_picker, null);
        mChooseLayout = (FrameLayout) mainView.findViewById(R.id.choose_duration);
        mMaskView = mainView.findViewById(R.id.mask_view);
        mWheelMain = new WheelDurationPicker(timepickerview);
        ScreenInfo screenInfo = new ScreenInfo(getActivity());
        mWheelMain.screenheight = screenInfo.getHeight();
        // Minutes are split into hours and minutes for the wheel; for example, 215 gives 3 and 35.
        mWheelMain.initDateTimePicker(mTargetMinutes/60, mTargetMinutes%60);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        timepickerview.setLayoutParams(layoutParams);

        mChooseLayout.addView(timepickerview);
        // The duration text is taken from the wheel, so it matches whatever the wheel shows after
        // initialisation.
        mTargetDurationTextView.setText(mWheelMain.getTime());
        mMaskView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mChooseLayout.setVisibility(View.GONE);
            }
        });
        mChooseLayout.setVisibility(View.GONE);
        mHomeMenu = (ImageView)mainView.findViewById(R.id.user_top_view_back);
        mHomeMenu.setOnClickListener(this);
        mShare = (ImageView)mainView.findViewById(R.id.user_top_view_right_img);
        mShare.setImageResource(R.drawable.nav_share);
        mShare.setOnClickListener(this);
        mHomeTitle = (TextView)mainView.findViewById(R.id.user_top_view_title);
        mHomeTitle.setText("完赛时间设置");
        // A manager left by an earlier view of this fragment is stopped first.
        if (locationManager != null) {
            locationManager.destroy();
        }
        // initCheckView reads the location from this manager, and it is reached both from
        // setConfig and from every timer tick. So the manager must exist before startTimer and
        // setConfig run.
        locationManager = new AutoNaviLocationManager(
				getActivity().getApplicationContext(), true);
		locationManager.start();
		// setConfig runs after these steps because it calls initCheckView, which needs
		// locationManager and the views found above.
		startTimer();
        refreshPace();
        setConfig();
        return mainView;
    }

    private void setConfig()
    {
        // --如果比赛未开始
        if (DataCenter.getInstance().getRaceState() != DataCenter.ENUM_RACE_STATE.RUNNING.value()
                && DataCenter.getInstance().getRaceState() != DataCenter.ENUM_RACE_STATE.PAUSE.value())
        {
        	initCheckView();
        	mShare.setOnClickListener(this);
        	mTips.setVisibility(View.GONE);
            mSavePace.setBackgroundColor(Color.parseColor("#539409"));
            mClearPace.setBackgroundColor(Color.parseColor("#539409"));
            // Reopening the duration wheel reloads it from mTargetMinutes and swaps in Save, since
            // any edit leaves the goal unsaved.
            mTargetDurationTextView.setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {

                    int totalMinutes = mTargetMinutes;
                    mWheelMain.initDateTimePicker(totalMinutes/60, totalMinutes%60);
                    mSavePace.setVisibility(View.VISIBLE);
                    mClearPace.setVisibility(View.GONE);
                    mChooseLayout.setVisibility(View.VISIBLE);
                }
            });
            mPaceTextView.setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    // currentPace is truncated to whole seconds before being split into the
                    // wheel's hours, minutes and seconds.
                    initWheelMainPace((int)currentPace);
                    mSavePace.setVisibility(View.VISIBLE);
                    mClearPace.setVisibility(View.GONE);
                    mChoosePaceLayout.setVisibility(View.VISIBLE);
                }
            });
            mTargetDistanceTextView.setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    mSavePace.setVisibility(View.VISIBLE);
                    mClearPace.setVisibility(View.GONE);

                    // The new distance is picked in RaceLengthActivity. This fragment only takes
                    // in a distance through the message handled in onEvent.
                    Intent it = new Intent(getActivity(), RaceLengthActivity.class);
                    getActivity().startActivity(it);
                    getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);

                }
            });
            // 添加change事件
            mWheelMain.setWheelChangeListener(new WheelDurationPicker.WheelChangeListener()
            {
                public void onWheelChange(String time)
                {
                    try
                    {
                        // When the duration changes, the wheel's minutes become the goal and the
                        // pace is recomputed from them.
                        mTargetDurationTextView.setText(mWheelMain.getTime());
                        mTargetMinutes = mWheelMain.getMinutes();
                        refreshPace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            mWheelMainPace.setWheelChangeListener(new WheelPacePicker.WheelChangeListener()
            {
                public void onWheelChange(String time)
                {
                    try
                    {
                        // When the pace changes, refreshDuration derives whole minutes from the
                        // wheel, and refreshPace then recomputes currentPace from those minutes.
                        // So 300 s/km over 42.195 km becomes 210 minutes and then about 298.6
                        // s/km, not exactly 300.
                        refreshDuration();
                        refreshPace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            mClearPace.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reset asks for confirmation first. The actual clearing happens in the
                    // dialog's positive button.
                    showDialog("重置配速", "是否重置配速", null);

                }
            });
            mSavePace.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                            // The shown texts are tested rather than the fields. After a reset
                            // sets them to "0" and "00:00", saving is blocked until a new distance
                            // and duration are chosen.
                            if ("0".equals(mTargetDistanceTextView.getText().toString().trim())) {
                                ToastUtil.toastShow(getActivity(), "请选择比赛项目");
                            } else
                                if ("00:00".equals(mTargetDurationTextView.getText().toString().trim())) {
                                    ToastUtil.toastShow(getActivity(), "请选择预计完赛时间");
                                } else
                                {
                                    // All three goal values go to DataCenter together before
                                    // saveCache is called, so the stored pace always matches the
                                    // stored distance and duration.
                                    DataCenter.getInstance().setTargetDurationMinutes(mTargetMinutes);
                                    DataCenter.getInstance().setTargetDistance(mTargetDistance);
                                    DataCenter.getInstance().setCurrentPaceSecondsPerKM(currentPace);
                                    DataCenter.getInstance().saveCache();
                                    isCanShare = true;
                                    
                                    // isConfig is only raised when RaceFragment's is2Config flag
                                    // was set, and is2Config is cleared in the same commit.
                                    if (shared.getBoolean(RaceFragment.is2Config, false)){
                                    	editor.putBoolean(RaceFragment.isConfig, true);
                                    	editor.putBoolean(RaceFragment.is2Config, false);
                                    	editor.commit();
                                    }
                                    mSavePace.setVisibility(View.GONE);
                                    mClearPace.setVisibility(View.VISIBLE);
                                    ((SlidingActivity) getActivity()).selectedMenu(A2_MenuFragment.ENUM_MENU_TYPE.MENU_START_RACE, false);

                                    sendGoalTimeEvent();
                                }
                }
            });
        }
        // --如果是比赛已经开始
        else
        {
            // While the race is running or paused, the goal is locked: the edit listeners are
            // removed and the buttons are greyed. The wheels stay on screen but no longer update
            // anything.
            mTips.setVisibility(View.VISIBLE);
            mSavePace.setBackgroundColor(Color.parseColor("#b9b9b9"));
            mClearPace.setBackgroundColor(Color.parseColor("#b9b9b9"));
            mTargetDistanceTextView.setOnClickListener(null);
            mTargetDistanceTextView.setOnClickListener(null);
            mWheelMain.setWheelChangeListener(null);
            mWheelMainPace.setWheelChangeListener(null);
            mClearPace.setOnClickListener(null);
            mSavePace.setOnClickListener(null);
            mShare.setOnClickListener(null);
        }

    }

    /**
     * Pace in seconds per km is total minutes × 60 ÷ distance: 210 minutes over 42.195 km gives
     * 12600 ÷ 42.195 ≈ 298.6, shown from 298 whole seconds. If either value is 0.1 or less,
     * currentPace and the text are left unchanged. A pace over 23 hours per km only raises a
     * toast, and currentPace has already been assigned by then.
     */
    public void refreshPace()
    {
        int totalMinutes = mTargetMinutes;
        float targetDistance = mTargetDistance;
        if (totalMinutes > 0.1 && targetDistance > 0.1)
        {
            double paceSecondsPerKM = totalMinutes * 60.0f / targetDistance;
            currentPace = paceSecondsPerKM;
            if (currentPace/3600 > 23){
                ToastUtil.toastShow(getActivity(), "请设置正确时间");

            }else{
                mPaceTextView.setText(TimeUtil.formatSeconds((int) paceSecondsPerKM));
            }
          
        }  
    }

    /**
     * Writes the pace wheel's text first, then derives mTargetMinutes from the wheel's seconds per
     * km and the distance. A seconds or distance value of 0.1 or less changes only the text.
     */
    public void refreshDuration()
    {
        mPaceTextView.setText(mWheelMainPace.getTime());
        int targetSecs = mWheelMainPace.getSeconds();
        float targetDistance = mTargetDistance;
        if (targetSecs > 0.1 && targetDistance > 0.1)
        {        	
        	// The pace wheel gives seconds per km: 300 s/km over
        	// 42.195 km gives 210.975, truncated to 210 minutes.
        	int totalMinutes = (int) (targetSecs * targetDistance / 60.0f);
        	// 6000 minutes or more makes the integer hours exceed 99. Such a result is refused
        	// with a toast, and the previous mTargetMinutes and duration text are kept.
        	if ((totalMinutes / 60)>99){
        		ToastUtil.toastShow(getActivity(), "请设置正确配速");

        	}else{
                mTargetMinutes = totalMinutes;
                mTargetDurationTextView.setText(TimeUtil.formatMins(totalMinutes));

        	}
        }
    }
    /**
     * Splits seconds into hours, minutes and seconds for the pace wheel. 3725 gives 1 h, then temp
     * 125, so 2 min and 5 s; 298 takes the else branch and gives 0 h, 4 min and 58 s. The zero
     * checks only skip assigning zero, so the results equal plain division and remainder.
     */
    private void initWheelMainPace(int second) {
        
        int h = 0;
        int m = 0;
        int s = 0;
        
        int temp = second%3600;
        
        if(second>=3600){
            h = second/3600;
            if(temp!=0){
                if(temp>=60){
                    m = temp/60;
                    if(temp%60 !=0){
                        s = temp%60;
                    }
                }else{
                    s = temp;
                }
            }
        }else{
            m = second/60;
            if(second%60!=0){
                s = second%60;
            }
        }
        
        mWheelMainPace.initDateTimePicker(h, m,s);
    }

    /**
     * Registering here and unregistering in onStop means distance messages arrive only while the
     * fragment is started. The isregister check avoids a second registration when the fragment
     * resumes again without having stopped.
     */
    public void onResume()
    {
        super.onResume();
        if (!EventBus.getDefault().isregister(this))
        {
            EventBus.getDefault().register(this);
        }
        MobclickAgent.onResume(getActivity());
    };

    public void onStop()
    {
        super.onStop();
        if (EventBus.getDefault().isregister(this))
        {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Each event delivered here is cast to Message. Only what == 5 is acted on, with obj holding a
     * distance string such as "42.195K" or "10k".
     */
    public void onEvent(Object event)
    {
        Message message = (Message) event;
        if (message.what == 5)
        {
            String targetDistanceStr = (String) message.obj;
            float targetDistance = 0;
            // Splitting on "K", or else on "k", keeps the number before the unit, so "42.195K"
            // gives 42.195. A string with neither letter is parsed whole.
            String[] distanceS = targetDistanceStr.split("K");
            if(targetDistanceStr.contains("K"))
            {
            	targetDistance = Float.valueOf(distanceS[0].trim());
            }else{
            	targetDistance = Float.valueOf(targetDistanceStr.split("k")[0].trim());
            }
            
            if (targetDistance - (int) targetDistance > 0)
            {
                mTargetDistanceTextView.setText(String.valueOf(targetDistance));
            }
            else
            {
                mTargetDistanceTextView.setText(String.valueOf((int) targetDistance));
            }
            // Only the field, the text and the pace change here. The new distance reaches
            // DataCenter only when Save is pressed.
            mTargetDistance = targetDistance;
            refreshPace();
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.config_check:
			// The fragment itself is passed as the response handler, so a successful check or
			// uncheck arrives in OnHttpResponse.
			mMatchModel.check(this, DataCenter.getInstance()
					.getCurrentEventId());
			break;
		case R.id.config_cancel_check:
			mMatchModel.uncheck(this, DataCenter.getInstance()
					.getCurrentEventId());
			break;
		case R.id.user_top_view_back:
			((SlidingActivity) getActivity()).showLeft();
			break;
		case R.id.user_top_view_right_img:
			// Sharing needs a goal saved in this view. The title and content carry the same text,
			// built from the event name, DataCenter's distance and currentPace, and the host URL
			// comes from BeeQuery.
			if (isCanShare) {
				String paceStr=TimeUtil.formatSeconds((int)currentPace);
				Intent intent = new Intent(getActivity(),WXEntryActivity.class);
				intent.putExtra("SHARE_TITLE",DataCenter
						.getInstance().getCurrentEvent().name
						+ "赛事我准备跑"
						+ DataCenter.getInstance()
								.getTargetDistance()
						+ "公里，目标配速"+paceStr+"/KM,哈哈，专业吧！有了益跑赛事APP，了解更多赛事信息，最权威的马拉松赛事资讯，最专业的马拉松配速软件，快来下载吧！");
				intent.putExtra("SHARE_CONTENT",DataCenter
						.getInstance().getCurrentEvent().name
						+ "赛事我准备跑"
						+ DataCenter.getInstance()
								.getTargetDistance()
						+ "公里，目标配速"+paceStr+"/KM,哈哈，专业吧！有了益跑赛事APP，了解更多赛事信息，最权威的马拉松赛事资讯，最专业的马拉松配速软件，快来下载吧！");
				intent.putExtra("SHARE_URL",BeeQuery.hostUrl());
				startActivity(intent);
			}else{
				ToastUtil.toastShow(getActivity(), "请先保存完赛时间设置");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Confirms and performs a reset. The texts go back to "0", "00:00" and "00:00:00",
	 * DataCenter's goal is zeroed and saved, isConfig is cleared, sharing is disabled, and Save is
	 * offered again.
	 */
	private void showDialog(String title,String message,String url){
		   final MyDialog myDialog = new MyDialog(getActivity(),message,title);
		   myDialog.show();
		   myDialog.positive.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	
	            	 mSavePace.setVisibility(View.VISIBLE);
	                 mClearPace.setVisibility(View.GONE);
	                mTargetDistanceTextView.setText("0");
	                mTargetDurationTextView.setText("00:00");
	                mPaceTextView.setText("00:00:00");
	                isCanShare = false;
	                DataCenter.getInstance().setCurrentPaceSecondsPerKM(0);
	                DataCenter.getInstance().setTargetDistance(0.0f);
	                DataCenter.getInstance().setTargetDurationMinutes(0);
	                DataCenter.getInstance().saveCache();
                    editor.putBoolean(RaceFragment.isConfig, false);
                    editor.commit();
	                
	               myDialog.dismiss();
	            }

		   });
		   myDialog.negative.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	               myDialog.dismiss();
	            }
	        });
	}
	
/**
 * 
 * 定时任务
 */
private void startTimer() {
		// Timer runs on its own thread, so each tick only posts an empty message; all view work
		// happens in mHandler on the main thread. First tick after 100 ms, then one per second.
		// A timer left by an earlier view of this fragment is stopped first.
		timerCancel();
		mTimer = new Timer();
		if (mTimer != null) {
			if (mHeartTimerTask != null) {
				mHeartTimerTask.cancel();
			}
			mHeartTimerTask = new HeartTimerTask();
			mTimer.schedule(mHeartTimerTask, 100, 1000);
		}

	
	// Each tick does one of two things: it stops the timer once the race is running or paused, or
	// it redraws the check-in panel and its countdown.
	mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
        	if (DataCenter.getInstance().getRaceState() == DataCenter.ENUM_RACE_STATE.RUNNING.value()
                    || DataCenter.getInstance().getRaceState() == DataCenter.ENUM_RACE_STATE.PAUSE.value())
        	{
        		timerCancel();
        	}
        	else{
        		EVENT currentEvent = DataCenter.getInstance().getCurrentEvent();
    			long signin_end = 0;
    			if (currentEvent != null
    					&& currentEvent.signin_end != null
    					&& currentEvent.signin_end.length() > 0) {
    				// Event times are in seconds and are scaled to milliseconds so they can be
    				// compared with System.currentTimeMillis.
    				signin_end = Long.valueOf(currentEvent.signin_end) * 1000;
    			}
    			long nowTime = System.currentTimeMillis();
    			initCheckView();
    			
    			long signin_time;
    			if (currentEvent.signin_time == null
    					|| (currentEvent.signin_time.length() == 0)) {
    				// With no start time, check-in opens 30 minutes (1,800,000 ms) before it
    				// closes. If the end time is also missing, the start is taken as 1,800,000 ms
    				// before zero.
    				signin_time = signin_end - 30 * 60 * 1000;
    			} else {
    				signin_time = Long.valueOf(currentEvent.signin_time) * 1000;
    			}
    			// While TimeUtil.getTimeAgo of the end time is not negative, the countdown keeps
    			// updating. Otherwise the timer is cancelled and the panel stops refreshing.
    			if (TimeUtil.getTimeAgo(signin_end) >= 0) {

    				// Before the window opens, the countdown runs to its start; inside the window,
    				// it runs to its end. Both views get the same text, so whichever one is
    				// visible stays current. For example, 90 000 ms left passes 90 to
    				// TimeUtil.cal.
    				if ((signin_time - nowTime) > 0) {
    					mWaitCheckTime.setText("距离签到开始还有："
    							+ TimeUtil.cal((int) ((signin_time - nowTime) / 1000)));
    					mCheckTime.setText("距离签到开始还有："
    							+ TimeUtil.cal((int) ((signin_time - nowTime) / 1000)));
    				} else {

    					if (signin_time < nowTime && signin_end >= nowTime) {
    						mWaitCheckTime.setText("距离签到结束还有："
    								+ TimeUtil.cal((int) ((signin_end - nowTime) / 1000)));
    						mCheckTime.setText("距离签到结束还有："
    								+ TimeUtil.cal((int) ((signin_end - nowTime) / 1000)));
    					}
    				}
    			}
    			else
    			{
    				timerCancel();
    			}
        	}
		};
	};
	
}

/**
 * Decides which of three panels shows. The cancel panel shows if this event's flag is set;
 * otherwise the waiting or check-in panel shows, depending on the time and on how far the device
 * is from the event's location.
 */
private void initCheckView(){
	String key = CHECKED + DataCenter.getInstance().getCurrentEventId();
	boolean isChecked = shared.getBoolean(key, false);
	if (isChecked) {
		mWaitCheckView.setVisibility(View.GONE);
		mCheckView.setVisibility(View.GONE);
		mCancelCheckView.setVisibility(View.VISIBLE);
		
	} else {
		// Without a location fix, the distance is measured from latitude 0, longitude 0.
		locationManager.refreshLocation();
		AMapLocation currLocation = locationManager.getLocation();
		double latitude = 0;
		double longitude = 0;
		if (currLocation != null) {
			latitude = currLocation.getLatitude();
			longitude = currLocation.getLongitude();
		}

		EVENT currentEvent = DataCenter.getInstance()
				.getCurrentEvent();
		LOCATION location = currentEvent.location;
		// Utils.getDistance returns text. It is parsed with Float.valueOf for each comparison
		// against signin_range, and the same string appears in the waiting title.
		String distance = Utils.getDistance(latitude, longitude,
				location.lat, location.lon);
		long signin_end = 0;
		if (currentEvent != null
				&& currentEvent.signin_end != null
				&& currentEvent.signin_end.length() > 0) {
			signin_end = Long.valueOf(currentEvent.signin_end) * 1000;
		}

		long signin_time;
		if (currentEvent.signin_time == null
				|| (currentEvent.signin_time.length() == 0)) {
			signin_time = signin_end - 30 * 60 * 1000;
		} else {
			signin_time = Long.valueOf(currentEvent.signin_time) * 1000;
		}
		long nowTime = System.currentTimeMillis();

		// Panel visibility only changes when this TimeUtil.getTimeAgo test passes. Otherwise the
		// panels keep whatever they showed before.
		if (TimeUtil.getTimeAgo(signin_time) <= 0
				&& TimeUtil.getTimeAgo(signin_end) >= 0) {

			if ((signin_time - nowTime) > 0) {
				mWaitCheckHint.setVisibility(View.VISIBLE);
				mWaitCheckView.setVisibility(View.VISIBLE);
				mCheckView.setVisibility(View.GONE);
				mCancelCheckView.setVisibility(View.GONE);
			} else if (((signin_time - nowTime) <= 0)
					&& (signin_end - nowTime) >= 0) {
				// Inside the window, being closer than signin_range shows the check-in panel.
				// Otherwise the waiting panel shows with its hint.
				if (Float.valueOf(distance) < currentEvent.signin_range) {

					mCheckTitle.setText("您已经到达"
							+ currentEvent.name + "赛事签到地点");
					mWaitCheckView.setVisibility(View.GONE);
					mCheckView.setVisibility(View.VISIBLE);
					mCancelCheckView.setVisibility(View.GONE);
					mWaitCheckHint.setVisibility(View.GONE);
				} else {
					mWaitCheckHint.setVisibility(View.VISIBLE);
					mWaitCheckView.setVisibility(View.VISIBLE);
					mCheckView.setVisibility(View.GONE);
					mCancelCheckView.setVisibility(View.GONE);
				}
			} else if ((signin_end - nowTime) < 0) {
				mWaitCheckHint.setVisibility(View.GONE);
				mWaitCheckView.setVisibility(View.VISIBLE);
				mCheckView.setVisibility(View.GONE);
				mCancelCheckView.setVisibility(View.GONE);
			}

			// The titles follow the distance separately from the panels. A closed window reads as
			// ended, and an open one either says the site has been reached or gives the remaining
			// distance.
			if (Float.valueOf(distance) < currentEvent.signin_range) {

				if ((signin_end - nowTime) < 0) {
					mWaitCheckTitle.setText("");
					mWaitCheckTime.setText("签到已结束");
					mWaitCheckHint.setVisibility(View.GONE);
				} else {
					mWaitCheckTitle.setText("您已经到达"
							+ currentEvent.name + "赛事签到地点");

					mWaitCheckHint.setVisibility(View.GONE);
				}
			} else {
				if ((signin_end - nowTime) < 0) {
					mWaitCheckTitle.setText("");
					mWaitCheckTime.setText("签到已结束");
					mWaitCheckHint.setVisibility(View.GONE);
				} else {
					mWaitCheckTitle.setText("距离"
							+ currentEvent.name + "赛事还有"
							+ distance + "千米就可以签到了");
					mWaitCheckHint.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	// Runs whether or not the user is checked in, and every timer tick, so this save listener
	// replaces the one set in setConfig; like that one, it sends the GoalTime analytics event.
	mSavePace.setBackgroundColor(Color.parseColor("#539409"));
    mSavePace.setOnClickListener(new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
                    if ("0".equals(mTargetDistanceTextView.getText().toString().trim())) {
                        ToastUtil.toastShow(getActivity(), "请选择比赛项目");
                    } else
                        if ("00:00".equals(mTargetDurationTextView.getText().toString().trim())) {
                            ToastUtil.toastShow(getActivity(), "请选择预计完赛时间");
                        } else
                        {
                            DataCenter.getInstance().setTargetDurationMinutes(mTargetMinutes);
                            DataCenter.getInstance().setTargetDistance(mTargetDistance);
                            DataCenter.getInstance().setCurrentPaceSecondsPerKM(currentPace);
                            DataCenter.getInstance().saveCache();
                            isCanShare = true;
                            
                            if (shared.getBoolean(RaceFragment.is2Config, false)){
                            	editor.putBoolean(RaceFragment.isConfig, true);
                            	editor.putBoolean(RaceFragment.is2Config, false);
                            	editor.commit();
                            }
                            mSavePace.setVisibility(View.GONE);
                            mClearPace.setVisibility(View.VISIBLE);
                            ((SlidingActivity) getActivity()).selectedMenu(A2_MenuFragment.ENUM_MENU_TYPE.MENU_START_RACE, false);

                            sendGoalTimeEvent();
                        }
        }
    });
}

	// Tells analytics the saved goal: event, distance, time and pace as they are shown.
	private void sendGoalTimeEvent() {
		Map<String , String> map = new HashMap<String ,String>();
		map.put("eventName" , DataCenter.getInstance().getCurrentEventName()+"");
		map.put("distance" , mTargetDistanceTextView.getText().toString().trim()+"");
		map.put("time" , mTargetDurationTextView.getText().toString().trim()+"");
		map.put("speed" , mPaceTextView.getText().toString().trim()+"");
		MobclickAgent.onEvent(getActivity(), "GoalTime" ,map);
	}

	/**
	 * Exact classes are compared, so only MatchCheckApi and MatchUncheckApi responses change the
	 * flag. The key uses the current event id at the time of the response, and the panel is then
	 * redrawn.
	 */
	@Override
	public void OnHttpResponse(HttpApi api) {
		if (api.getClass().equals(MatchCheckApi.class)) {
			String key = CHECKED + DataCenter.getInstance().getCurrentEventId();
			editor.putBoolean(key, true);
			editor.commit();
			initCheckView();
		} else if (api.getClass().equals(MatchUncheckApi.class)) {
			String key = CHECKED + DataCenter.getInstance().getCurrentEventId();
			editor.putBoolean(key, false);
			editor.commit();
			initCheckView();
		}

	}
	/**
	 * 
	 * 定时器
	 */
	class HeartTimerTask extends TimerTask {
		/**
		 * Posts message 0. handleMessage does not look at what, so every message counts as one
		 * tick.
		 */
		public void run() {
			mHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * 
	 * 取消定时任务
	 */
	private void timerCancel() {
		// Only the task is nulled, so a second call finds no task and does nothing. A cancelled
		// Timer cannot schedule again, which is why startTimer always creates a new one.
		if (mTimer != null && mHeartTimerTask != null) {
			mHeartTimerTask.cancel();
			mTimer.cancel();
			mHeartTimerTask = null;
		}
	}
	/**
	 * Pairs with MobclickAgent.onResume in onResume, so the analytics session matches the fragment
	 * being in the foreground.
	 */
	public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    };
    
    public void onDestroy() {
    	super.onDestroy();
		// Stops the ticks so the handler no longer updates views once the fragment is destroyed,
		// and the location updates the ticks read.
		timerCancel();
		if (locationManager != null) {
			locationManager.destroy();
		}
    };
}
