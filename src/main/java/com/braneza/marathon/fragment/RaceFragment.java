/*
 * Runs the live screen for a running session. It shows elapsed time, distance, pace, a
 * per-kilometre split list and the route on an AMap map, and drives start, pause, resume and stop
 * through a bound RunningService. Session figures live in the DataCenter singleton. Message events
 * arriving on RunningEventBus make onEvent re-read those figures and redraw text and map. The
 * start button's click listener is replaced at every state change, and syncRunState installs the
 * first one only after conn reports the service as connected. Starting a session posts a
 * track-creation request, and its reply is stored by OnHttpResponse as the track record whose id
 * stopRace sends back with the end figures.
 */
package com.braneza.marathon.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.braneza.marathon.MarathonAppConst;
import com.braneza.marathon.R;
import com.braneza.marathon.SESSION;
import com.braneza.marathon.activity.LockScreenActivity;
import com.braneza.marathon.activity.SlidingActivity;
import com.braneza.marathon.activity.WaterMarkActivity;
import com.braneza.marathon.adapter.DurationAdapter;
import com.braneza.marathon.model.DataCenter;
import com.braneza.marathon.model.TrackCreateModel;
import com.braneza.marathon.model.TrackEndModel;
import com.braneza.marathon.protocol.EVENT;
import com.braneza.marathon.protocol.LOCATION;
import com.braneza.marathon.protocol.TRACK_RECORD;
import com.braneza.marathon.protocol.TrackCreateApi;
import com.braneza.marathon.service.RunningService;
import com.braneza.marathon.user.protocol.USER;
import com.braneza.marathon.utils.RunningEventBus;
import com.braneza.marathon.view.CountDownDialog;
import com.braneza.marathon.view.MarkerView;
import com.braneza.marathon.view.MySingleDialog;
import com.braneza.marathon.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

import framework.helper.TimeUtil;
import framework.helper.ToastUtil;
import framework.helper.Utils;
import framework.network.wrapper.BeeQuery;
import framework.network.wrapper.HttpApi;
import framework.network.wrapper.HttpApiResponse;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import plugin.location.AutoNaviLocationManager;

import uiComponent.commView.MyDialog;
import uiComponent.maxwin.view.XListView;

public class RaceFragment extends BaseMapFragment implements View.OnClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
        AMap.OnMarkerDragListener, AMap.OnInfoWindowClickListener,
        AMap.InfoWindowAdapter, LocationSource, HttpApiResponse {

    /**
     * Split list with pull-to-refresh and load-more both disabled, so it only renders DataCenter's
     * per-kilometre rows.
     */
    private XListView mListView;
    /**
     * Wraps DataCenter's duration list itself rather than a copy, so notifyDataSetChanged is
     * enough to show new splits; startRaceRunning replaces it with a fresh adapter.
     */
    private DurationAdapter mDurationAdapter;

    /**
     * Each figure has two views, one in the content layout and one in the map overlay, and every
     * update in this class writes both so switching views shows the same numbers.
     */
    private TextView mTotalDistanceTextView;
    private TextView mTotalDurationTextView;
    private TextView mMapTotalDistanceTextView;
    private TextView mMapTotalDurationTextView;

    private TextView mCurrentPace;
    private TextView mMapCurrentPace;
    /**
     * Sum of diffDutationSeconds over all splits, shown with a sign in match mode and as "--:--"
     * in training mode.
     */
    private TextView mTotalDiff;
    /**
     * GPS prompt dialog built by checkGpsOpen; its buttons dismiss it through this field.
     */
    private Dialog mDialog;
    private LinearLayout mContentLayout;
    private LinearLayout mMapContentLayout;
    protected ImageView mResumeRace;
    protected ImageView mStopRace;
    protected ImageView mTraceStart;
    private ImageView mMapButton;
    private ImageView mCamera;
    protected ImageView mVoice;
    private ImageView mHomeMenu;
    private ImageView mRightButton;
    private TextView mHomeTitle;
    /**
     * Shown when the session is paused and hidden on resume, stop or restart.
     */
    protected LinearLayout mPauseLayout;
    private FrameLayout mMapLayout;
    private View mRootView;
    /**
     * Created lazily on the first camera tap, with mkdirs run only when the directory is missing.
     */
    private File mPhotographDir;
    /**
     * Also written to preferences under "photo_path", which is where onActivityResult reads it
     * back from.
     */
    private String mPhotographPath;
    /**
     * Request code that onActivityResult matches to recognise the camera result.
     */
    private static final int AVATAR_PHOTOGRAPH = 1;
    /**
     * Preferences file "user_info", which holds the stored user JSON, the voice flag, the photo
     * path, the address and the isConfig and is2Config flags.
     */
    protected SharedPreferences shared;
    protected android.content.SharedPreferences.Editor editor;
    /**
     * Copy of DataCenter's GPS distance in metres, refreshed in startRaceRunning and on each
     * distance event.
     */
    private float mGpsDistance = 0;
    /**
     * Kilometre value saved at the last whole-kilometre crossing; onEvent compares the integer
     * part against it so the diff total and split list refresh once per new kilometre instead of
     * on every location update.
     */
    private float mLastGpsDistanceKm = 0;
    protected ImageView mSharedImageView;
    /**
     * Sends the track-creation request; traceCreate fills its request fields before each create
     * call.
     */
    private TrackCreateModel mTraceCreateModel;
    /**
     * Current track record, taken from DataCenter in syncRunState or from the create reply;
     * stopRace parses its id as the track_id of the end request.
     */
    private TRACK_RECORD mTrackRecord = new TRACK_RECORD();
    /**
     * Filled from the "user" JSON in preferences; only its weight is read, for the calorie figure
     * in stopRace.
     */
    USER mUser = new USER();

    /**
     * Event chosen in DataCenter; supplies the track title and event_id, the analytics event name
     * and, in match mode, the route drawn by initRacePath.
     */
    private EVENT mEvent;
    //地图
    private MapView mMapView;
    private AMap mAMap;
    private AutoNaviLocationManager mLocationManager;
    /**
     * Callback handed over by AMap in activate and cleared in deactivate and onDestroy; onEvent
     * forwards fresh locations only while it is non-null.
     */
    private OnLocationChangedListener mListener;
    private BitmapDescriptor mStartIconBitmapDescriptor;
    private BitmapDescriptor mEndIconBitmapDescriptor;

    /**
     * Set in onAttach; onCreateView falls back to getActivity only if onAttach has not set it.
     */
    private Activity mActivity;

    /**
     * Preference key names. When isConfig is true, the next start skips the mode choice and clears
     * the flag; is2Config is set to true when the user is sent to the race configuration menu.
     */
    public static String isConfig = "isConfig";
    public static String is2Config = "is2Config";

    /**
     * Countdown shown before a start; its cancel listener and count-view tap are what start the
     * service side of the session.
     */
    private CountDownDialog mCountDownDialog;
    /**
     * Null until conn connects and again after the service disconnects; most callers check for
     * null, but resumeRace and stopRace's confirm handler do not.
     */
    public RunningService mRunningService;

    /**
     * Builds and wires the whole screen. It loads the stored user, finds the views, starts
     * location updates, registers on the event bus, binds RunningService, sets up the map and
     * shows the diff total from any splits already held in DataCenter. The start button gets no
     * listener here; it is set by syncRunState once the service connects.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so onDestroyView must detach the view from whatever container
        // it was added to.
        mRootView = inflater.inflate(R.layout.race_fragment, null);

        if (mActivity == null) {
            mActivity = getActivity();
        }

        shared = mActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        editor = shared.edit();

        // An empty string, the default when nothing is stored, skips parsing; malformed JSON is
        // printed and leaves mUser with its default fields.
        String userStr = shared.getString("user", "");
        if (userStr != null && userStr.length() > 0) {
            try {
                JSONObject userJson = new JSONObject(userStr);
                mUser.fromJson(userJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Returning true consumes every touch that reaches the root, so taps on empty areas do not
        // fall through to views beneath this fragment.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mMapLayout = (FrameLayout) mRootView.findViewById(R.id.map_layout);
        mContentLayout = (LinearLayout) mRootView.findViewById(R.id.content_layout);
        mMapContentLayout = (LinearLayout) mRootView.findViewById(R.id.map_content_layout);

        // Paging is switched off and the footer hidden because the list only mirrors DataCenter's
        // splits.
        mListView = (XListView) mRootView.findViewById(R.id.duration_per_mile);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.loadMoreHide();

        // Shows splits kept from an earlier session before any new start rebuilds the adapter.
        mDurationAdapter = new DurationAdapter(mActivity, DataCenter.getInstance().getDurationList());
        mListView.setAdapter(mDurationAdapter);

        mHomeMenu = (ImageView) mRootView.findViewById(R.id.user_top_view_back);
        mHomeMenu.setOnClickListener(this);

        mHomeTitle = (TextView) mRootView.findViewById(R.id.user_top_view_title);
        mHomeTitle.setText("开始比赛");

        // Lock button opens LockScreenActivity with a bottom slide-in transition, the same as
        // after a countdown start.
        mRightButton = (ImageView) mRootView.findViewById(R.id.user_top_view_right_img);
        mRightButton.setImageResource(R.drawable.icon_track_lock);
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mActivity, LockScreenActivity.class);
                startActivity(it);
                mActivity.overridePendingTransition(R.anim.push_buttom_in,
                        R.anim.push_buttom_out);
            }
        });

        mTraceStart = (ImageView) mRootView.findViewById(R.id.play);
        mResumeRace = (ImageView) mRootView.findViewById(R.id.resume_race);
        mStopRace = (ImageView) mRootView.findViewById(R.id.stop_race);

        mMapButton = (ImageView) mRootView.findViewById(R.id.map_button);
        mCamera = (ImageView) mRootView.findViewById(R.id.camera);
        mVoice = (ImageView) mRootView.findViewById(R.id.voice);
        mCamera.setOnClickListener(this);
        mMapButton.setOnClickListener(this);
        mVoice.setOnClickListener(this);

        mTotalDistanceTextView = (TextView) mRootView.findViewById(R.id.total_distance);
        mMapTotalDistanceTextView = (TextView) mRootView.findViewById(R.id.map_total_distance);
        mTotalDurationTextView = (TextView) mRootView.findViewById(R.id.total_duration);
        mMapTotalDurationTextView = (TextView) mRootView.findViewById(R.id.map_total_duration);

        mCurrentPace = (TextView) mRootView.findViewById(R.id.current_pace);
        mMapCurrentPace = (TextView) mRootView.findViewById(R.id.map_current_pace);
        mTotalDiff = (TextView) mRootView.findViewById(R.id.total_diff);

        mPauseLayout = (LinearLayout) mRootView.findViewById(R.id.pause_layout);
        mSharedImageView = (ImageView) mRootView.findViewById(R.id.share);

        // setOnClickListener with null still marks the layout clickable, so taps on the pause
        // layout's background are consumed instead of reaching the controls beneath it.
        mPauseLayout.setOnClickListener(null);


        // Asks for a location fix at once, so that onMapLoaded and activate can read a last known
        // location from the manager.
        mLocationManager = new AutoNaviLocationManager(mActivity.getApplicationContext(), true);
        mLocationManager.refreshLocation();

        // Shows the GPS dialog only when GPS is off; the screen keeps building either way.
        checkGpsOpen();
        // The guard prevents a second registration when the view is created again while this
        // instance is still registered.
        if (!RunningEventBus.getDefault().isregister(this))
            RunningEventBus.getDefault().register(this);


        // Both pause-panel buttons go straight to resumeRace and stopRace, whatever listener the
        // start button has at the time.
        mResumeRace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeRace();
            }
        });
        mStopRace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRace();
            }
        });

        // BIND_AUTO_CREATE starts the service if needed; syncRunState runs from conn's
        // onServiceConnected, not here, because the binder arrives asynchronously.
        Intent intent = new Intent(mActivity, RunningService.class);
        mActivity.bindService(intent, conn, Context.BIND_AUTO_CREATE);

        // MapView needs onCreate with the saved state before getMap; onResume, onPause,
        // onSaveInstanceState and onDestroy forward the rest of the lifecycle.
        mEvent = DataCenter.getInstance().getCurrentEvent();
        mMapView = (MapView) mRootView.findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);

        mAMap = mMapView.getMap();
        setUpMap();

        mTraceCreateModel = new TrackCreateModel(mActivity);

        // Share is allowed only while RUNNING or PAUSED; in any other state it shows a toast.
        // stopRace later replaces this listener with an end-of-session share.
        mSharedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DataCenter.getInstance().getRaceState() == DataCenter.ENUM_RACE_STATE.RUNNING.value() ||
                        DataCenter.getInstance().getRaceState() == DataCenter.ENUM_RACE_STATE.PAUSE.value()) {
                    Intent intent = new Intent(mActivity, WXEntryActivity.class);
                    // Integer division drops the milliseconds, so 125900 ms counts as 125 s.
                    int durationSeconds = ((int) (DataCenter.getInstance().getTotalDurationMillSeconds())) / 1000;
                    String duration = TimeUtil.formatSeconds((int) (DataCenter.getInstance().getTotalDurationMillSeconds()) / (1000));
                    double distanceMeter = DataCenter.getInstance().getGpsDistanceMeter();
                    String paceStr;
                    // Pace in seconds per km is seconds × 1000 / metres, for example 600 s over
                    // 2000 m gives 300, formatted by formatSeconds. The zero check avoids dividing
                    // by zero before any distance is recorded.
                    if (distanceMeter == 0) {
                        paceStr = "0";
                    } else {
                        paceStr = TimeUtil.formatSeconds((int) (((durationSeconds * 1000) / (distanceMeter))));
                    }
                    // The title wording depends on whether DataCenter's race style is match or
                    // training.
                    if (DataCenter.getInstance().getRaceStyle() == ENUM_RACE_TYPE.RACE_MATCH.value) {
                        intent.putExtra("SHARE_TITLE", "正在参加" + DataCenter.getInstance().getCurrentEventName() + "，快来围观");
                    } else {
                        intent.putExtra("SHARE_TITLE", "备战" + DataCenter.getInstance().getCurrentEventName() + "，正在直播训练，快来围观");
                    }
                    // Metres become kilometres with three decimals, for example 2345 m gives
                    // "2.345" and 0 gives "0.000".
                    float distanceKm = (DataCenter.getInstance().getGpsDistanceMeter()) / 1000;
                    BigDecimal num = new BigDecimal(distanceKm);
                    DecimalFormat fmt = new DecimalFormat("##0.000");
                    String distanceStr = fmt.format(num);
                    // The address comes from preferences and is empty when none is stored.
                    intent.putExtra("SHARE_CONTENT", "用时" + duration + "，距离是" + distanceStr + "km，位于" + shared.getString("address", "") + "，当前配速" + paceStr + "/KM");
                    // The share link ends with DataCenter's track record id, so it points at the
                    // track created for this session.
                    intent.putExtra("SHARE_URL", BeeQuery.serviceUrl() + "/track/share/" + DataCenter.getInstance().getTrackRecordId());
                    startActivity(intent);
                } else {
                    ToastUtil.toastShow(mActivity, "请先开始比赛");
                }

            }
        });

        // The voice flag defaults to on when it has never been stored; onClick toggles the same
        // key.
        if (shared.getBoolean("VOICE_PALYER", true)) {
            mVoice.setImageResource(R.drawable.icon_voice);
        } else {
            mVoice.setImageResource(R.drawable.icon_voice_mute);
        }


        // Decoded once per view creation. The start icon is used by refreshMap and the end icon by
        // stopRace.
        Bitmap startBitmap = BitmapFactory.decodeResource(
                getResources(), R.drawable.map_start);
        mStartIconBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(startBitmap);

        Bitmap endBitmap = BitmapFactory.decodeResource(
                getResources(), R.drawable.map_end);
        mEndIconBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(endBitmap);


        // Adds up the per-split differences, for example +30 and -45 give -15. A total of zero or
        // more shows red with "+"; a negative total shows blue with "-" before formatSeconds(15).
        int totalDiff = 0;
        for (int i = 0; i < DataCenter.getInstance().getDurationList().size(); i++) {
            DataCenter.DurationPerMile durationTemp = DataCenter.getInstance().getDurationList().get(i);
            totalDiff += durationTemp.diffDutationSeconds;
        }
        // In training mode there is no target, so the diff always reads "--:--".
        if (DataCenter.getInstance().getRaceStyle() == ENUM_RACE_TYPE.RACE_MATCH.value()) {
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
        return mRootView;
    }


    /**
     * Brings the start button into line with the state the service left in DataCenter, and is
     * called each time the service connects. States other than IDLE, RUNNING and PAUSE leave the
     * button as it is.
     */
    public void syncRunState() {
        mTrackRecord = DataCenter.getInstance().getTrackRecord();
        // In IDLE, the button decides at tap time. If isConfig is set, it starts at once in the
        // current race style and clears the flag. Otherwise it asks to confirm a restart when
        // splits exist, or asks for the timing mode when there are none.
        if (DataCenter.getInstance().getRaceState() == DataCenter.ENUM_RACE_STATE.IDLE.value()) {
            mTraceStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shared.getBoolean(isConfig, false)) {
                        traceCreate();
                        showDialogStartRace();
                        editor.putBoolean(isConfig, false);
                        editor.commit();
                    } else {
                        if (DataCenter.getInstance().getDurationList().size() > 0) {
                            showReStartDialog("提示", "确认重新开始计时？原有计时信息将不被保存。");
                        } else {
                            showDialog("提示", "请选择计时方式", null);
                        }
                    }
                }
            });
        } else if (DataCenter.getInstance().getRaceState() == DataCenter.ENUM_RACE_STATE.RUNNING.value()) {
            // A session already RUNNING is picked up again without a countdown; noDialogStartRace
            // calls the service's startRace again and redraws all figures.
            mTraceStart.setImageResource(R.drawable.icon_pause);
            mTraceStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pauseRace();
                }
            });

            // The record is read a second time right before noDialogStartRace, which redraws with
            // it.
            mTrackRecord = DataCenter.getInstance().getTrackRecord();
            noDialogStartRace();
        } else if (DataCenter.getInstance().getRaceState() == DataCenter.ENUM_RACE_STATE.PAUSE.value()) {
            // A PAUSED session brings back the pause panel and a play icon that resumes.
            mPauseLayout.setVisibility(View.VISIBLE);
            mTraceStart.setImageResource(R.drawable.icon_play);
            mTraceStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resumeRace();
                }
            });
        }
    }

    /**
     * Only acts when GPS is off, showing a non-dismissable-by-outside-tap dialog whose confirm
     * button opens the system location settings.
     */
    public void checkGpsOpen() {
        // The check uses the application context, so it does not depend on this fragment's view.
        boolean gpsStatus = AutoNaviLocationManager.isGPSEnable(mActivity.getApplicationContext());
        if (!gpsStatus) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.gps_dialog, null);
            Button dialogSubmit = (Button) view.findViewById(R.id.confirm_dialog_submit);
            Button dialogCancel = (Button) view.findViewById(R.id.confirm_dialog_cancel);
            // Kept in mDialog so both button handlers can dismiss the same instance.
            mDialog = new Dialog(mActivity, R.style.dialog);
            mDialog.setContentView(view);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            dialogSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Shows the countdown and switches this screen to its running layout straight away. In this
     * file, the service's startRace is called only from the dialog's cancel listener or from a tap
     * on its count view.
     */
    public void showDialogStartRace() {
        mCountDownDialog = new CountDownDialog(mActivity, R.style.dialog);
        mCountDownDialog.setCancelable(true);
        mCountDownDialog.setCanceledOnTouchOutside(true);

        // Cancelling, by back key or outside tap since both are enabled above, starts the service
        // session and opens the lock screen, but only if the service is bound.
        mCountDownDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mRunningService != null) {
                    mRunningService.startRace();
                    mActivity.startActivity(new Intent(mActivity, LockScreenActivity.class));
                    mActivity.overridePendingTransition(R.anim.push_buttom_in,
                            R.anim.push_buttom_out);
                }

            }
        });
        // A tap skips the countdown. dismiss, unlike cancel, does not fire the cancel listener, so
        // the service is started only once here.
        mCountDownDialog.countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRunningService != null) {
                    // The timer is cancelled as well, because dismissing the dialog does not stop
                    // it from running.
                    mCountDownDialog.dismiss();
                    mCountDownDialog.countDownTimer.cancel();
                    if (mRunningService != null) {
                        mRunningService.startRace();
                        mActivity.startActivity(new Intent(mActivity, LockScreenActivity.class));
                        mActivity.overridePendingTransition(R.anim.push_buttom_in,
                                R.anim.push_buttom_out);
                    }
                }
            }
        });
        mCountDownDialog.show();

        // Runs right after show, so the figures, map and pause button are updated while the
        // countdown is still on screen.
        startRaceRunning();

    }

    /**
     * Restarts the service session with no countdown and then refreshes the screen.
     */
    public void noDialogStartRace() {
        if (mRunningService != null) {
            mRunningService.startRace();
        }

        startRaceRunning();

    }

    /**
     * Puts the screen into running mode. It calls the base class's startRace, redraws the map,
     * rebuilds the split adapter and makes the start button pause. It then fills duration, pace,
     * distance and diff from DataCenter, so it also works for a session that is resumed after
     * reconnecting.
     */
    public void startRaceRunning() {
        super.startRace();

        // refreshMap draws only when the map is visible and attached.
        refreshMap();

        // A new adapter is created so the list is bound to DataCenter's current list object.
        mDurationAdapter = new DurationAdapter(mActivity, DataCenter.getInstance().getDurationList());
        mListView.setAdapter(mDurationAdapter);

        mTraceStart.setImageResource(R.drawable.icon_pause);
        mTraceStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseRace();
            }
        });

        // Converts milliseconds to whole seconds before formatting with TimeUtil.cal, the same as
        // onResume and onEvent.
        String totalDuration = TimeUtil.cal((int) (DataCenter.getInstance().getTotalDurationMillSeconds()) / (1000));
        mTotalDurationTextView.setText(totalDuration);
        mMapTotalDurationTextView.setText(totalDuration);

        // The pace shown here is DataCenter's current pace, not an average computed in this
        // method.
        double tempPace = DataCenter.getInstance().getTempPaceSecondPerKM();

        mCurrentPace.setText(TimeUtil.formatSeconds((int) (tempPace)));
        mMapCurrentPace.setText(TimeUtil.formatSeconds((int) (tempPace)));

        // Uses the same three-decimal kilometre formatting as the other displays.
        float distanceKm = (DataCenter.getInstance().getGpsDistanceMeter()) / 1000;
        BigDecimal num = new BigDecimal(distanceKm);
        DecimalFormat fmt = new DecimalFormat("##0.000");
        String distanceStr = fmt.format(num);

        mTotalDistanceTextView.setText(distanceStr);
        mMapTotalDistanceTextView.setText(distanceStr);
        mTotalDiff.setTextColor(getResources().getColor(R.color.blue_text_color));

        if (DataCenter.getInstance().getRaceStyle() == ENUM_RACE_TYPE.RACE_MATCH.value()) {
            mTotalDiff.setText("00:00");
        } else {
            mTotalDiff.setText("--:--");
        }


        // Recomputes the diff total from the splits held now; this overwrites the text and colour
        // set just above.
        int totalDiff = 0;
        for (int i = 0; i < DataCenter.getInstance().getDurationList().size(); i++) {
            DataCenter.DurationPerMile durationTemp = DataCenter.getInstance().getDurationList().get(i);
            totalDiff += durationTemp.diffDutationSeconds;
        }
        if (DataCenter.getInstance().getRaceStyle() == ENUM_RACE_TYPE.RACE_MATCH.value()) {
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

        mGpsDistance = DataCenter.getInstance().getGpsDistanceMeter();
        // Keeps the distance in km at the last whole-kilometre crossing, or 0 when no new whole km
        // has been passed since that value. Example: last value 0 and 2300 m gives 2 > 0, so 2.3
        // is stored; a second call at 2300 m gives 2 > 2 false and resets it to 0.
        if (((int) (mGpsDistance / 1000)) > ((int) (mLastGpsDistanceKm))) {
            mLastGpsDistanceKm = mGpsDistance / 1000;
        } else {
            mLastGpsDistanceKm = 0;
        }

    }

    /**
     * Pauses the service if it is bound and sets DataCenter's state to PAUSE itself. The button
     * then turns into a play button that resumes.
     */
    public void pauseRace() {
        if (mRunningService != null) {
            mRunningService.pauseRace();
        }

        mPauseLayout.setVisibility(View.VISIBLE);
        mTraceStart.setImageResource(R.drawable.icon_play);

        // Setting the state here means syncRunState and the share button see PAUSE even when the
        // service is not bound.
        DataCenter.getInstance().setRaceState(DataCenter.ENUM_RACE_STATE.PAUSE.value());

        mTraceStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeRace();
            }
        });
    }

    /**
     * Resumes the service, turns the button back into pause and hides the pause panel. Unlike
     * pauseRace, it does not write the race state in DataCenter.
     */
    public void resumeRace() {

        mRunningService.resumeRace();

        mTraceStart.setImageResource(R.drawable.icon_pause);
        mTraceStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseRace();
            }
        });

        mPauseLayout.setVisibility(View.GONE);

    }

    /**
     * Asks for confirmation before ending. Only the positive button acts: it stops the service,
     * marks the map, resets the state to IDLE, uploads and sends the end request, then rebinds
     * share and start for a finished session.
     */
    public void stopRace() {
        final MyDialog myDialog = new MyDialog(mActivity, "是否结束计时?", "运动中");
        myDialog.show();
        myDialog.negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the service first, so that DataCenter's running list and totals read below
                // are final.
                mRunningService.stopRace();
                ArrayList<DataCenter.RunningPoint> runningList = DataCenter.getInstance().getRunningList();

                // Adds the end icon at the first recorded point, and only when at least one point
                // exists.
                if (runningList.size() > 0) {
                    DataCenter.RunningPoint runningPoint = runningList.get(0);
                    MarkerOptions markerOption = new MarkerOptions();
                    markerOption.position(new LatLng(runningPoint.latitude, runningPoint.longitude));
                    markerOption.perspective(true);
                    markerOption.draggable(true);
                    markerOption.anchor(0.5f, 0.5f);
                    markerOption.icon(mEndIconBitmapDescriptor);
                    mAMap.addMarker(markerOption);
                }
                myDialog.dismiss();
                mPauseLayout.setVisibility(View.GONE);
                // The state goes back to IDLE before the upload, so the original share listener
                // would now refuse; it is replaced below.
                DataCenter.getInstance().setRaceState(DataCenter.ENUM_RACE_STATE.IDLE.value());

                // eventUpload on DataCenter runs before the end request is built; the end request
                // reads its figures from DataCenter after this call.
                DataCenter.getInstance().eventUpload();
                TrackEndModel trackEndModel = new TrackEndModel(mActivity);

                // Requires mTrackRecord.id to hold a decimal integer, which it does once the
                // create reply has arrived or DataCenter supplied a record.
                trackEndModel.trackEndApi.request.track_id = Integer.parseInt(mTrackRecord.id);
                trackEndModel.trackEndApi.request.type = DataCenter.getInstance().getRaceStyle();
                trackEndModel.trackEndApi.request.goal_speed = "0";
                // goal_speed stays "0" in training mode.
                if (trackEndModel.trackEndApi.request.type == ENUM_RACE_TYPE.RACE_MATCH.value()) {
                    int targetMinuts = DataCenter.getInstance().getTargetDurationMinutes();
                    float targetGoal = DataCenter.getInstance().getTargetDistance();
                    // Target pace is the target minutes × 60 divided by the target distance, for
                    // example 240 min over 42.195 gives 14400 / 42.195 ≈ 341.27, cast to 341 and
                    // formatted. Distances of 0.1 or less keep "0".
                    if (targetGoal > 0.1) {
                        trackEndModel.trackEndApi.request.goal_speed = TimeUtil.formatSeconds((int) ((targetMinuts * 60) / targetGoal));
                    }
                }
                // Speed in km/h is km divided by hours, for example 10000 m over 3000000 ms gives
                // 10 / 0.8333 = 12. It is left unset when no time was recorded, avoiding a
                // division by zero.
                if (DataCenter.getInstance().getTotalDurationMillSeconds() > 0) {
                    trackEndModel.trackEndApi.request.speed = Utils.formatNumber(String.valueOf(DataCenter.getInstance().getGpsDistanceMeter() / 1000 / ((float) (DataCenter.getInstance().getTotalDurationMillSeconds()) * 1.0f / (1000 * 3600)))) + "km/h";
                }

                trackEndModel.trackEndApi.request.distance = Utils.formatNumber(String.valueOf(DataCenter.getInstance().getGpsDistanceMeter() / 1000)) + "km";
                trackEndModel.trackEndApi.request.time = TimeUtil.formatSeconds((int) (DataCenter.getInstance().getTotalDurationMillSeconds() / 1000));
                // Calories are km × weight × 1.036, for example 10 km at 60 kg gives 621.6. The
                // weight string must parse as a number. Without a stored weight, the formula uses
                // km × 80.
                if (mUser != null && mUser.weight != null && mUser.weight.length() > 0) {
                    double weight = Double.parseDouble(mUser.weight);
                    trackEndModel.trackEndApi.request.calorie = Utils.formatNumber(String.valueOf(DataCenter.getInstance().getGpsDistanceMeter() / 1000 * weight * 1.036)) + "kcal";
                } else {
                    trackEndModel.trackEndApi.request.calorie = Utils.formatNumber(String.valueOf(DataCenter.getInstance().getGpsDistanceMeter() / 1000 * 80.0f)) + "kcal";
                }
                // This fragment is passed as the response handler, but OnHttpResponse only acts on
                // TrackCreateApi replies, so the end reply changes nothing here.
                trackEndModel.end(RaceFragment.this);

                mTraceStart.setImageResource(R.drawable.icon_play);

                // After a stop, share no longer checks the state; it posts an end-of-session
                // message with the average pace.
                mSharedImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, WXEntryActivity.class);
                        int durationSeconds = ((int) (DataCenter.getInstance().getTotalDurationMillSeconds())) / 1000;
                        String duration = TimeUtil.formatSeconds((int) (DataCenter.getInstance().getTotalDurationMillSeconds()) / (1000));
                        double distanceMeter = DataCenter.getInstance().getGpsDistanceMeter();
                        String paceStr;
                        if (distanceMeter == 0) {
                            paceStr = "0";
                        } else {
                            paceStr = TimeUtil.formatSeconds((int) (((durationSeconds * 1000) / (distanceMeter))));
                        }
                        if (DataCenter.getInstance().getRaceStyle() == ENUM_RACE_TYPE.RACE_MATCH.value) {
                            intent.putExtra("SHARE_TITLE", DataCenter.getInstance().getCurrentEventName() + "，比赛结束");
                        } else {
                            intent.putExtra("SHARE_TITLE", "备战" + DataCenter.getInstance().getCurrentEventName() + "，训练结束");
                        }
                        float distanceKm = (DataCenter.getInstance().getGpsDistanceMeter()) / 1000;
                        BigDecimal num = new BigDecimal(distanceKm);
                        DecimalFormat fmt = new DecimalFormat("##0.000");
                        String distanceStr = fmt.format(num);
                        intent.putExtra("SHARE_CONTENT", "用时" + duration + "，距离是" + distanceStr + "km，平均配速" + paceStr + "/KM");
                        intent.putExtra("SHARE_URL", BeeQuery.serviceUrl() + "/track/share/" + DataCenter.getInstance().getTrackRecordId());
                        mActivity.startActivity(intent);
                    }
                });
                // Starting again from a stopped session always goes through the restart
                // confirmation, which wipes DataCenter.
                mTraceStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showReStartDialog("提示", "确认重新开始计时？原有计时信息将不被保存。");
                    }
                });
            }
        });
    }

    /**
     * Timing-mode choice. Negative picks match mode and positive picks training mode; title and
     * message are passed through, and url is not read.
     */
    protected void showDialog(String title, String message, String url) {
        final MyDialog myDialog = new MyDialog(mActivity, message, title);
        myDialog.show();
        myDialog.negative.setText("比赛模式");
        myDialog.positive.setText("训练模式");
        myDialog.negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The race style is set before traceCreate because traceCreate copies it into the
                // request type and goal speed.
                DataCenter.getInstance().setRaceStyle(ENUM_RACE_TYPE.RACE_MATCH.value);
                // Match mode needs a target pace greater than zero; otherwise the user is sent to
                // configure a finish time and nothing starts.
                if (DataCenter.getInstance().getCurrentPaceSecondsPerKM() > 0) {
                    traceCreate();
                    showDialogStartRace();
                    // Analytics events "Match" and "Train" carry the event name; the empty-string
                    // prefix turns a null name into "null" instead of failing.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("eventName", "" + mEvent.name);
                    MobclickAgent.onEvent(mActivity, "Match", map);
                } else {
                    showSingleDialog("提示", "请设置完赛时间");
                }

                myDialog.dismiss();
            }
        });


        // Training mode needs no target, so it always creates the track and shows the countdown.
        myDialog.positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCenter.getInstance().setRaceStyle(ENUM_RACE_TYPE.RACE_TRAIN.value);
                myDialog.dismiss();
                traceCreate();
                showDialogStartRace();

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("eventName", "" + mEvent.name);
                MobclickAgent.onEvent(mActivity, "Train", map);

                myDialog.dismiss();
            }
        });

    }

    /**
     * One-button notice. Confirming sets is2Config and switches the host SlidingActivity to the
     * race-config menu, so the host must be a SlidingActivity.
     */
    private void showSingleDialog(String title, String message) {
        final MySingleDialog dialog = new MySingleDialog(mActivity, message, title);
        dialog.show();
        dialog.positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is stored before the menu switch.
                editor.putBoolean(is2Config, true);
                editor.commit();
                ((SlidingActivity) mActivity).selectedMenu(A2_MenuFragment.ENUM_MENU_TYPE.MENU_RACE_CONFIG, false);
                dialog.dismiss();
            }
        });


    }

    /**
     * Fills the track-creation request from mEvent, the session's sid and uid, and the chosen race
     * style, then sends it. Requires mEvent to be non-null. The reply reaches OnHttpResponse.
     */
    private void traceCreate() {

        mTraceCreateModel.trackCreateApi.request.event_id = String.valueOf(mEvent.event_id);
        mTraceCreateModel.trackCreateApi.request.sid = SESSION.getInstance().sid;
        mTraceCreateModel.trackCreateApi.request.title = mEvent.name;
        mTraceCreateModel.trackCreateApi.request.type = DataCenter.getInstance().getRaceStyle();
        mTraceCreateModel.trackCreateApi.request.uid = SESSION.getInstance().uid;

        // Same target-pace rule as the end request: "0" unless in match mode with a target
        // distance above 0.1.
        mTraceCreateModel.trackCreateApi.request.goal_speed = "0";
        if (mTraceCreateModel.trackCreateApi.request.type == ENUM_RACE_TYPE.RACE_MATCH.value()) {
            int targetMinuts = DataCenter.getInstance().getTargetDurationMinutes();
            float targetGoal = DataCenter.getInstance().getTargetDistance();
            if (targetGoal > 0.1) {
                mTraceCreateModel.trackCreateApi.request.goal_speed = TimeUtil.formatSeconds((int) ((targetMinuts * 60) / targetGoal));
            }
        }
        // Passing this as the response handler is how the new track id reaches mTrackRecord and
        // DataCenter.
        mTraceCreateModel.create(this);
    }

    /**
     * Handles the camera, voice, map toggle and back buttons; the other buttons have their own
     * anonymous listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera:
                // The directory is created on first use only.
                if (mPhotographDir == null) {
                    mPhotographDir = new File(MarathonAppConst.FILEPATH + "img/");
                    if (!mPhotographDir.exists()) {
                        mPhotographDir.mkdirs();
                    }
                }
                // The path is saved with apply, and onActivityResult reads it back from
                // preferences rather than from the field.
                mPhotographPath = mPhotographDir + "/" + MarathonAppConst.imageName();
                editor.putString("photo_path", mPhotographPath);
                editor.apply();
                File file = new File(mPhotographPath);
                Uri imageuri = Uri.fromFile(file);
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageuri);
                intent.putExtra("return-data", false);
                // The capture intent writes the full image to the given file, so the result is
                // checked by file existence, not by intent data.
                startActivityForResult(intent, AVATAR_PHOTOGRAPH);
                break;
            case R.id.voice:
                // Flips the stored voice flag, which defaults to on, and shows the matching icon
                // and toast.
                if (shared.getBoolean("VOICE_PALYER", true)) {
                    editor.putBoolean("VOICE_PALYER", false);
                    editor.apply();
                    mVoice.setImageResource(R.drawable.icon_voice_mute);
                    ToastUtil.toastShow(mActivity, "语音播报已关闭");

                } else {
                    editor.putBoolean("VOICE_PALYER", true);
                    editor.apply();
                    mVoice.setImageResource(R.drawable.icon_voice);
                    ToastUtil.toastShow(mActivity, "语音播报已开启");

                }
                break;
            case R.id.map_button:
                // If the content layout is hidden, the map is showing, so this switches back to
                // the figures; otherwise it shows the map and its overlay. The icon shows the view
                // the button leads to.
                if (mContentLayout.getVisibility() != View.VISIBLE) {
                    mContentLayout.setVisibility(View.VISIBLE);
                    mMapContentLayout.setVisibility(View.GONE);
                    mMapLayout.setVisibility(View.GONE);
                    mMapButton.setImageResource(R.drawable.icon_map);
                } else {
                    mContentLayout.setVisibility(View.GONE);
                    mMapContentLayout.setVisibility(View.VISIBLE);
                    mMapLayout.setVisibility(View.VISIBLE);
                    mMapButton.setImageResource(R.drawable.icon_back);
                }

                break;
            // The back button opens the host's left menu, which again requires the host to be a
            // SlidingActivity.
            case R.id.user_top_view_back:
                ((SlidingActivity) mActivity).showLeft();
                break;
            default:
                break;
        }
    }

    /**
     * Only a RESULT_OK camera result with a photo file on disk leads anywhere: it opens
     * WaterMarkActivity with the photo path and the current duration, distance and pace.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture does nothing, so the pre-chosen file may never be created.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case AVATAR_PHOTOGRAPH:
                    mPhotographPath = shared.getString("photo_path", null);
                    if (mPhotographPath != null) {
                        File photoFile = new File(mPhotographPath);
                        if (photoFile.exists()) {
                            // Pace here is seconds divided by km, for example 1500 s over 5 km
                            // gives 300, and it stays 0 until some distance exists.
                            float distanceKm = (DataCenter.getInstance().getGpsDistanceMeter()) / 1000;
                            BigDecimal num = new BigDecimal(distanceKm);
                            DecimalFormat fmt = new DecimalFormat("##0.000");
                            String distanceStr = fmt.format(num);

                            int tempPace = 0;
                            if (distanceKm > 0) {
                                tempPace = (int) (DataCenter.getInstance().getTotalDurationMillSeconds() / (1000) / distanceKm);
                            }

                            Intent intent = new Intent(mActivity, WaterMarkActivity.class);
                            intent.putExtra("image_path", mPhotographPath);
                            intent.putExtra("duration", TimeUtil.cal((int) (DataCenter.getInstance().getTotalDurationMillSeconds()) / (1000)));
                            intent.putExtra("distance", distanceStr);
                            intent.putExtra("pace", TimeUtil.formatSeconds(tempPace));
                            mActivity.startActivity(intent);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Forwards the pause to the map view and to analytics.
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        MobclickAgent.onPause(mActivity);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The map view keeps its own state in the fragment's bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Storing the activity here makes it available before onCreateView runs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Tears down in order: map view, bus registration (only if registered), service binding, then
     * the location callback. conn is always non-null, since it is initialised at declaration.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Unregistering stops onEvent from touching views after the fragment is gone.
        if (RunningEventBus.getDefault().isregister(this))
            RunningEventBus.getDefault().unregister(this);
        if (conn != null && mActivity != null)
            mActivity.unbindService(conn);
        // Clearing the listener keeps a late location from being pushed to AMap.
        mListener = null;
    }

    /**
     * Removes the root from its container, since it was inflated without a parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) mRootView.getParent()).removeView(mRootView);
    }

    /**
     * Asks the service to save the session when the fragment leaves its activity, if the service
     * is still bound.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mRunningService != null) {
            mRunningService.saveRace();
        }
    }

    /**
     * Re-reads duration, pace and distance from DataCenter on return, so the text is current
     * without waiting for the next bus event; the diff total and map are not refreshed here.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Milliseconds are cut to whole seconds before TimeUtil.cal, as in onEvent.
        String totalDuration = TimeUtil.cal((int) (DataCenter.getInstance().getTotalDurationMillSeconds()) / (1000));
        mTotalDurationTextView.setText(totalDuration);
        mMapTotalDurationTextView.setText(totalDuration);
        double tempPace = DataCenter.getInstance().getTempPaceSecondPerKM();
        mCurrentPace.setText(TimeUtil.formatSeconds((int) (tempPace)));
        mMapCurrentPace.setText(TimeUtil.formatSeconds((int) (tempPace)));

        float distanceKm = (DataCenter.getInstance().getGpsDistanceMeter()) / 1000;
        BigDecimal num = new BigDecimal(distanceKm);
        DecimalFormat fmt = new DecimalFormat("##0.000");
        String distanceStr = fmt.format(num);
        mTotalDistanceTextView.setText(distanceStr);
        mMapTotalDistanceTextView.setText(distanceStr);

        MobclickAgent.onResume(mActivity);
    }

    /**
     * Confirming wipes the session through DataCenter's restartAgain, refreshes the list, zeroes
     * every figure, then opens the mode choice. Cancel only closes the dialog.
     */
    protected void showReStartDialog(String title, String message) {
        final MyDialog myDialog = new MyDialog(mActivity, message, title);
        myDialog.show();
        myDialog.positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter shares DataCenter's list, so notifyDataSetChanged alone shows the
                // cleared splits.
                DataCenter.getInstance().restartAgain();
                mDurationAdapter.notifyDataSetChanged();

                mTotalDurationTextView.setText("00:00:00");
                mMapTotalDurationTextView.setText("00:00:00");
                mCurrentPace.setText("00:00");
                mMapCurrentPace.setText("00:00");
                mTotalDistanceTextView.setText("0.000");
                mMapTotalDistanceTextView.setText("0.000");
                // The new mode choice is what starts the next session; nothing starts from this
                // dialog itself.
                showDialog("提示", "请选择计时方式", null);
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


    /**************************************
     * 地图
     **************************************/

    private void setUpMap() {
        // Styles the my-location marker and accuracy circle, then registers this fragment for
        // every AMap listener and as the location source.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        myLocationStyle.strokeColor(Color.parseColor("#4c6087e1"));
        myLocationStyle.radiusFillColor(Color.parseColor("#200000cc"));
        myLocationStyle.strokeWidth(1.0f);
        mAMap.setMyLocationStyle(myLocationStyle);
        mAMap.setOnMarkerDragListener(this);
        mAMap.setOnMapLoadedListener(this);
        mAMap.setOnMarkerClickListener(this);
        mAMap.setOnInfoWindowClickListener(this);
        mAMap.setInfoWindowAdapter(this);
        // As location source, AMap calls activate when the my-location layer is enabled below, and
        // deactivate when it is disabled.
        mAMap.setLocationSource(this);
        mAMap.getUiSettings().setMyLocationButtonEnabled(true);
        mAMap.getUiSettings().setScaleControlsEnabled(true);
        mAMap.setMyLocationEnabled(true);
        mAMap.setMyLocationType(2);
    }

    /**
     * Centres on the last known location at zoom 16 when one exists, then draws the current track.
     */
    @Override
    public void onMapLoaded() {
        AMapLocation mapLocation = mLocationManager.getLocation();
        if (mapLocation != null) {
            LatLng firstLatLngItem = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(firstLatLngItem, 16));
        }
        refreshMap();
    }

    /**
     * Draws the event's course as one red polyline of width 10 from mEvent.route, which must be
     * non-null; refreshMap calls it only in match mode.
     */
    public void initRacePath() {
        PolylineOptions polylineOptions = new PolylineOptions();
        for (int i = 0; i < mEvent.route.size(); i++) {
            LOCATION location = mEvent.route.get(i);
            LatLng latLngItem = new LatLng(location.lat, location.lon);
            polylineOptions.add(latLngItem);
        }
        polylineOptions.color(Color.RED).width(10);
        mAMap.addPolyline(polylineOptions);
    }

    /**
     * Redraws the whole map from DataCenter: the course in match mode, the run as a per-point
     * coloured line, a marker on the latest point and a labelled marker for each kilometre point.
     */
    public void refreshMap() {
        // Drawing is skipped while the map is hidden or detached; the next refresh after the map
        // is shown redraws everything.
        if (mMapView.getVisibility() == View.VISIBLE && mMapView.isAttachedToWindow()) {
            // clear(true) removes all overlays but keeps the my-location layer, so everything
            // below is rebuilt from scratch each time.
            mAMap.clear(true);
            if (DataCenter.getInstance().getRaceStyle() == ENUM_RACE_TYPE.RACE_MATCH.value()) {
                initRacePath();
            }

            // Each recorded point adds a vertex and a colour, so the colour list stays the same
            // length and order as the vertices for the gradient.
            ArrayList<DataCenter.RunningPoint> runningList = DataCenter.getInstance().getRunningList();
            List<Integer> colorValue = new ArrayList<Integer>();
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.useGradient(true);
            for (int i = 0; i < runningList.size(); i++) {
                DataCenter.RunningPoint location = runningList.get(i);
                LatLng latLngItem = new LatLng(location.latitude, location.longitude);
                polylineOptions.add(latLngItem);
                // A point at or above the target seconds per km (slower) is red, and a faster
                // point is green. For example, with a target of 300, a point at 320 is red and one
                // at 280 is green.
                if (location.pace >= DataCenter.getInstance().getCurrentPaceSecondsPerKM()) {
                    colorValue.add(Color.parseColor("#A4FF0000"));
                } else {
                    colorValue.add(Color.parseColor("#A400FF00"));
                }
                // The same growing list is set again on each pass, so the final options carry one
                // colour per vertex.
                polylineOptions.colorValues(colorValue).width(20);
            }
            mAMap.addPolyline(polylineOptions);

            // Marks the latest recorded point when at least one exists.
            if (runningList.size() > 0) {
                DataCenter.RunningPoint runningPoint = runningList.get(runningList.size() - 1);
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(new LatLng(runningPoint.latitude, runningPoint.longitude));
                markerOption.perspective(true);
                markerOption.draggable(true);
                markerOption.anchor(0.5f, 0.5f);
                markerOption.icon(mStartIconBitmapDescriptor);
                mAMap.addMarker(markerOption);
            }

            // Kilometre points get a circle marker built from MarkerView.
            ArrayList<DataCenter.RunningPoint> runningKMList = DataCenter.getInstance().getRunningKMList();
            for (int i = 0; i < runningKMList.size(); i++) {
                DataCenter.RunningPoint runningPoint = runningKMList.get(i);
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(new LatLng(runningPoint.latitude, runningPoint.longitude));
                markerOption.perspective(true);
                markerOption.draggable(true);
                markerOption.anchor(0.5f, 0.5f);

                MarkerView markerView = (MarkerView) mActivity.getLayoutInflater().inflate(
                        R.layout.marker_layout, null);
                markerView.setImageState(R.drawable.tag_circle, R.drawable.tag_circle);
                // The label is the point's distance text with "km" removed, for example "3km"
                // becomes "3".
                markerView.setTitle(runningPoint.distance.replace("km", ""));
                markerView.setTitleSize(12);
                BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(markerView);
                markerOption.icon(markerIcon);
                mAMap.addMarker(markerOption);
            }
        }
    }


    /**
     * Returning false leaves AMap's default marker-click behaviour in place.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    /**
     * Null from both info-window methods makes AMap use its default window.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Bus callback for service updates. Every object posted to this bus must be a Message, or the
     * cast fails.
     */
    public void onEvent(Object event) {
        // Code 7 only updates the duration text. Code 8 updates pace and distance, refreshes the
        // diff and split list on a new whole kilometre, redraws the map and pushes the current
        // location to AMap.
        Message message = (Message) event;
        // 7: duration tick, 8: distance/location update
        if (message.what == 7) {
            String totalDuration = TimeUtil.cal((int) (DataCenter.getInstance().getTotalDurationMillSeconds()) / (1000));
            mTotalDurationTextView.setText(totalDuration);
            mMapTotalDurationTextView.setText(totalDuration);

        } else if (message.what == 8) {
            mGpsDistance = DataCenter.getInstance().getGpsDistanceMeter();

            float distanceKm = (DataCenter.getInstance().getGpsDistanceMeter()) / 1000 ;

            double tempPace = DataCenter.getInstance().getTempPaceSecondPerKM();
            mCurrentPace.setText(TimeUtil.formatSeconds((int) (tempPace)));
            mMapCurrentPace.setText(TimeUtil.formatSeconds((int) (tempPace)));

            BigDecimal num = new BigDecimal(distanceKm);
            DecimalFormat fmt = new DecimalFormat("##0.000");
            String distanceStr = fmt.format(num);

            mTotalDistanceTextView.setText(distanceStr);
            mMapTotalDistanceTextView.setText(distanceStr);
            // Fires once per new whole kilometre. For example, with a saved value of 2.3 and a
            // distance of 3050 m, 3 > 2 holds, the diff and list refresh and 3.05 is saved; a
            // later 3400 m gives 3 > 3 false.
            if (((int) (mGpsDistance / 1000)) > ((int) (mLastGpsDistanceKm))) {
                mLastGpsDistanceKm = mGpsDistance / 1000;
                int totalDiff = 0;
                for (int i = 0; i < DataCenter.getInstance().getDurationList().size(); i++) {
                    DataCenter.DurationPerMile durationTemp = DataCenter.getInstance().getDurationList().get(i);
                    totalDiff += durationTemp.diffDutationSeconds;
                }
                if (DataCenter.getInstance().getRaceStyle() == ENUM_RACE_TYPE.RACE_MATCH.value()) {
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
                mDurationAdapter.notifyDataSetChanged();
            }
            // Redrawn on every distance event, not only at kilometre crossings.
            refreshMap();

            // Forwards the manager's latest location so AMap's blue dot follows the runner while
            // the location source is active.
            if (mListener != null) {
                AMapLocation mapLocation = mLocationManager.getLocation();
                mListener.onLocationChanged(mapLocation);
            }
        }
    }

    /**
     * AMap hands over its location callback here. The camera is centred at zoom 16 and the last
     * known fix is pushed when one exists, then a fresh fix is requested.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        AMapLocation mapLocation = mLocationManager.getLocation();
        mListener = onLocationChangedListener;
        if (mapLocation != null) {
            LatLng firstLatLngItem = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(firstLatLngItem, 16));
            mListener.onLocationChanged(mapLocation);
        }
        mLocationManager.refreshLocation();
    }

    /**
     * Drops the callback and destroys the location manager.
     */
    @Override
    public void deactivate() {
        mListener = null;
        mLocationManager.destroy();
    }


    /**
     * Race style codes: training is 0 and match is 1, stored in DataCenter and sent as the type
     * field of the create and end requests.
     */
    public enum ENUM_RACE_TYPE {
        RACE_TRAIN(0),
        RACE_MATCH(1),;

        private int value = 0;

        private ENUM_RACE_TYPE(int initValue) {
            this.value = initValue;
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * Only the creation reply is handled. Its track record becomes the local mTrackRecord and
     * DataCenter's record, which supply the share link and the end request's track_id.
     */
    @Override
    public void OnHttpResponse(HttpApi api) {
        if (api.getClass().equals(TrackCreateApi.class)) {
            mTrackRecord = ((TrackCreateApi) api).response.track;
            DataCenter.getInstance().setTrackRecord(mTrackRecord);
        }
    }

    /**
     * Service binding. On connect, the binder yields the RunningService instance and syncRunState
     * runs; on disconnect, the reference is nulled.
     */
    public ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The start button gets its first listener only here, so it does nothing until the
            // service is bound.
            mRunningService = ((RunningService.RunningBinder) service).getService();
            syncRunState();
        }

        // After a disconnect, methods that check mRunningService for null skip their service
        // calls.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mRunningService = null;
        }
    };
}
