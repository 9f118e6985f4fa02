package com.braneza.marathon.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.braneza.marathon.fragment.RaceFragment;
import com.braneza.marathon.model.DataCenter;
import com.braneza.marathon.model.TrackUploadModel;
import com.braneza.marathon.protocol.LOCATION;
import com.braneza.marathon.protocol.RECORD_ITEM;
import com.braneza.marathon.utils.RunningEventBus;

import framework.helper.TimeUtil;
import framework.network.wrapper.HttpApi;
import framework.network.wrapper.HttpApiResponse;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Times the run and measures it from location fixes. All figures live in DataCenter; this service
 * adds to them once a second (RunningEventBus what=7) and on each fix (what=8), on the main
 * thread. It starts itself on startRace, so the run goes on while no screen is bound.
 */
public class RunningService extends Service implements AMapLocationListener, TextToSpeech.OnInitListener {

    public class RunningBinder extends Binder {
        public RunningService getService() {
            return RunningService.this;
        }
    }

    private final RunningBinder mBinder = new RunningBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private AMapLocationClient mLocationClient;
    private TrackUploadModel mTrackUploadModel;
    private SharedPreferences mShared;
    private TextToSpeech mTts;
    private String mPendingSpeech;

    // True while time and distance are counted.
    private boolean mActive;
    private long mLastElapsed;
    private int mTicks;
    private boolean mHasLastPoint;
    private double mLastLatitude;
    private double mLastLongitude;
    // Recent {run millis, metres} samples for the current pace.
    private ArrayList<double[]> mPaceWindow = new ArrayList<double[]>();

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            addElapsed();
            post(7);
            if (++mTicks % 10 == 0) {
                DataCenter.getInstance().saveCache();
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mShared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(this);
        mTrackUploadModel = new TrackUploadModel(this);
        mTts = new TextToSpeech(this, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // A run that is no longer counting needs no service once no screen is bound.
        if (!mActive) {
            stopSelf();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mTick);
        mLocationClient.onDestroy();
        mTts.shutdown();
    }

    /**
     * Starts or continues the run from the totals in DataCenter; calling it again while running
     * changes nothing.
     */
    public void startRace() {
        DataCenter.getInstance().setRaceState(DataCenter.ENUM_RACE_STATE.RUNNING.value());
        if (!mActive) {
            begin();
            speak("开始跑步");
        }
    }

    public void pauseRace() {
        DataCenter.getInstance().setRaceState(DataCenter.ENUM_RACE_STATE.PAUSE.value());
        if (mActive) {
            end();
            speak("暂停跑步");
        }
        DataCenter.getInstance().saveCache();
    }

    public void resumeRace() {
        DataCenter.getInstance().setRaceState(DataCenter.ENUM_RACE_STATE.RUNNING.value());
        if (!mActive) {
            begin();
            speak("继续跑步");
        }
    }

    /**
     * Stops timing and location and saves. The figures and lists stay for the caller; the state
     * goes back to IDLE so a restart does not resume a finished run.
     */
    public void stopRace() {
        if (mActive) {
            end();
        }
        DataCenter dataCenter = DataCenter.getInstance();
        dataCenter.setRaceState(DataCenter.ENUM_RACE_STATE.IDLE.value());
        dataCenter.saveCache();
        ArrayList<DataCenter.RunningPoint> points = dataCenter.getRunningList();
        if (points.size() > 0) {
            // The newest point (the list runs newest first) ends the record's track.
            DataCenter.RunningPoint last = points.get(0);
            long millis = dataCenter.getTotalDurationMillSeconds();
            long split = millis - doneMillis();
            // Its speed is the pace of the stretch run since the last whole kilometre.
            double stretchKm = dataCenter.getGpsDistanceMeter() / 1000 - dataCenter.getDurationList().size();
            upload(last.distance, millis, split, stretchKm > 0 ? (long) (split / stretchKm) : split, last.latitude, last.longitude);
        }
        speak("跑步结束，总距离" + String.format(Locale.US, "%.2f", dataCenter.getGpsDistanceMeter() / 1000) + "公里，总用时"
                + spokenTime(dataCenter.getTotalDurationMillSeconds() / 1000));
    }

    public void saveRace() {
        DataCenter.getInstance().saveCache();
    }

    private void begin() {
        mActive = true;
        mLastElapsed = SystemClock.elapsedRealtime();
        // No distance is counted across a pause: the first fix only becomes the new last point.
        mHasLastPoint = false;
        mPaceWindow.clear();
        mHandler.postDelayed(mTick, 1000);
        mLocationClient.startLocation();
        startService(new Intent(this, RunningService.class));
    }

    private void end() {
        addElapsed();
        mActive = false;
        mHandler.removeCallbacks(mTick);
        mLocationClient.stopLocation();
    }

    private void addElapsed() {
        long now = SystemClock.elapsedRealtime();
        DataCenter dataCenter = DataCenter.getInstance();
        dataCenter.setTotalDurationMillSeconds(dataCenter.getTotalDurationMillSeconds() + now - mLastElapsed);
        mLastElapsed = now;
    }

    private void post(int what) {
        Message msg = new Message();
        msg.what = what;
        RunningEventBus.getDefault().post(msg);
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (!mActive || location == null) {
            return;
        }
        addElapsed();
        DataCenter dataCenter = DataCenter.getInstance();
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        long millis = dataCenter.getTotalDurationMillSeconds();
        float before = dataCenter.getGpsDistanceMeter();
        float distance = before;
        if (mHasLastPoint) {
            float[] result = new float[1];
            Location.distanceBetween(mLastLatitude, mLastLongitude, latitude, longitude, result);
            distance += result[0];
            dataCenter.setGpsDistanceMeter(distance);
        }
        mHasLastPoint = true;
        mLastLatitude = latitude;
        mLastLongitude = longitude;

        // Current pace over the most recent kilometre: milliseconds per metre equals seconds per km.
        mPaceWindow.add(new double[]{millis, distance});
        while (mPaceWindow.size() > 2 && distance - mPaceWindow.get(1)[1] >= 1000) {
            mPaceWindow.remove(0);
        }
        double[] oldest = mPaceWindow.get(0);
        if (distance > oldest[1]) {
            dataCenter.setTempPaceSecondPerKM((millis - oldest[0]) / (distance - oldest[1]));
        }
        long pace = (long) dataCenter.getTempPaceSecondPerKM();
        if (dataCenter.getRunningList().isEmpty()) {
            // The run's first fix starts the record's track.
            upload("0km", millis, 0, 0, latitude, longitude);
        }

        DataCenter.RunningPoint point = new DataCenter.RunningPoint();
        point.latitude = latitude;
        point.longitude = longitude;
        point.distance = String.format(Locale.US, "%.2fkm", distance / 1000);
        point.pace = pace;
        dataCenter.addRunningList(point);

        for (int km = (int) (before / 1000) + 1; km <= (int) (distance / 1000); km++) {
            finishKilometre(km, millis, latitude, longitude, pace);
        }
        post(8);
    }

    private void finishKilometre(int km, long millis, double latitude, double longitude, long pace) {
        DataCenter dataCenter = DataCenter.getInstance();
        long split = millis - doneMillis();
        DataCenter.DurationPerMile perMile = new DataCenter.DurationPerMile();
        perMile.distance = km;
        perMile.durationMillSecond = split;
        // Positive means slower than the target pace.
        perMile.diffDutationSeconds = (int) (split / 1000 - dataCenter.getCurrentPaceSecondsPerKM());
        dataCenter.addDurationList(perMile);
        dataCenter.setLastKMDurationMillSecond(split);

        DataCenter.RunningPoint marker = new DataCenter.RunningPoint();
        marker.latitude = latitude;
        marker.longitude = longitude;
        marker.distance = km + "km";
        marker.pace = pace;
        dataCenter.addRunningKMList(marker);

        String speech = "已跑" + km + "公里，用时" + spokenTime(millis / 1000) + "，最近一公里配速" + spokenTime(split / 1000);
        if (dataCenter.getRaceStyle() == RaceFragment.ENUM_RACE_TYPE.RACE_MATCH.value()) {
            int diff = perMile.diffDutationSeconds;
            speech += diff > 0 ? "，比目标慢" + diff + "秒" : "，比目标快" + (-diff) + "秒";
        }
        speak(speech);

        upload(km + "km", millis, split, split, latitude, longitude);
    }

    private long doneMillis() {
        long done = 0;
        for (Object item : DataCenter.getInstance().getDurationList()) {
            done += ((DataCenter.DurationPerMile) item).durationMillSecond;
        }
        return done;
    }

    // Sends a point (start, whole kilometre or stop) to the track created by the run screen.
    private void upload(String distance, long millis, long split, long pace, double latitude, double longitude) {
        String trackId = DataCenter.getInstance().getTrackRecordId();
        if ("0".equals(trackId)) {
            return;
        }
        RECORD_ITEM item = new RECORD_ITEM();
        item.distance = distance;
        item.duration = TimeUtil.cal((int) (millis / 1000));
        item.time = TimeUtil.formatSeconds((int) (split / 1000));
        item.speed = TimeUtil.formatSeconds((int) (pace / 1000));
        item.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        item.location = new LOCATION();
        item.location.lat = latitude;
        item.location.lon = longitude;

        mTrackUploadModel.trackUploadApi.request.track_id = Integer.parseInt(trackId);
        mTrackUploadModel.trackUploadApi.request.item = item;
        mTrackUploadModel.trackUploadApi.request.distance = distance;
        mTrackUploadModel.trackUploadApi.request.time = TimeUtil.formatSeconds((int) (millis / 1000));
        mTrackUploadModel.trackUploadApi.request.speed = item.speed;
        mTrackUploadModel.upload(new HttpApiResponse() {
            @Override
            public void OnHttpResponse(HttpApi api) {
            }
        });
    }

    private String spokenTime(long seconds) {
        String text = "";
        if (seconds >= 3600) {
            text += seconds / 3600 + "小时";
        }
        if (seconds >= 60) {
            text += seconds % 3600 / 60 + "分";
        }
        return text + seconds % 60 + "秒";
    }

    private void speak(String text) {
        if (!mShared.getBoolean("VOICE_PALYER", true)) {
            return;
        }
        // VOICE_GENDER 0 is the male voice (lower), 1 the female one (higher).
        mTts.setPitch(mShared.getInt("VOICE_GENDER", 0) == 1 ? 1.3f : 0.7f);
        // Refused until the engine is ready; onInit then says the latest refused text.
        if (mTts.speak(text, TextToSpeech.QUEUE_ADD, null, "run") != TextToSpeech.SUCCESS) {
            mPendingSpeech = text;
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            mTts.setLanguage(Locale.CHINESE);
            if (mPendingSpeech != null) {
                speak(mPendingSpeech);
                mPendingSpeech = null;
            }
        }
    }
}
