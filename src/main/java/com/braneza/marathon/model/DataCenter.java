/*
 * Holds the state of one running session (elapsed time, GPS distance, paces, targets, race state,
 * selected event, track record and three point lists) in one shared instance, and stores it field
 * by field through FileCacheImpl under the string keys declared below. loadLastRace restores those
 * values and saveCache writes them back. Most setters change only memory, so a change survives
 * only after saveCache runs, whether called directly or through clearAll, restartAgain,
 * setCurrentEvent or setRaceStyle. eventUpload builds a request from the current totals and sends
 * it with the inherited ajax call, passing the reply to the inherited response handlers.
 */
package com.braneza.marathon.model;

import android.content.Context;
import android.util.Log;

import app.ElephantApp;

import com.braneza.marathon.fragment.RaceFragment;
import com.braneza.marathon.protocol.ApiInterface;
import com.braneza.marathon.protocol.EVENT;
import com.braneza.marathon.protocol.TRACK_RECORD;
import com.braneza.marathon.protocol.eventuploadRequest;
import com.braneza.marathon.protocol.eventuploadResponse;

import framework.cache.wrapper.FileCacheException;
import framework.cache.wrapper.FileCacheImpl;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BaseModel;
import framework.network.wrapper.NetworkCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCenter extends BaseModel
{
	/**
	 * Shared instance. It is set by the Context constructor and by getInstance, so the most
	 * recently built context-backed object becomes the one every caller sees.
	 */
	private static DataCenter instance = null;

	/**
	 * Leaves the shared instance and the base-class context untouched, so an object built this way
	 * is never returned by getInstance.
	 */
	public DataCenter()
	{

	}

	public DataCenter(Context context)
	{
		super(context);
		instance = this;
	}

	/**
	 * Created lazily with the application object as its context. There is no locking, so two
	 * threads calling this at the same moment could each build one.
	 */
	public static DataCenter getInstance()
	{
		if (instance == null)
		{
			instance = new DataCenter(ElephantApp.getInstance());
		}
		return instance;
	}

	// 读取数据
	public boolean loadLastRace()
	{
		try
		{
			// Each key is read only if it exists in the cache, so a missing key leaves the field
			// at its current in-memory value rather than zeroing it.
			if (FileCacheImpl.getInstance(mContext).exists(GPS_DISTANCE_METER))
			{
				mGpsDistanceMeter = FileCacheImpl.getInstance(mContext).getFloat(GPS_DISTANCE_METER);
			}
			if (FileCacheImpl.getInstance(mContext).exists(TOTAL_DURATION_MILL_SECONDS))
			{
				mTotalDurationMillSeconds = FileCacheImpl.getInstance(mContext).getLong(TOTAL_DURATION_MILL_SECONDS);
			}
			if (FileCacheImpl.getInstance(mContext).exists(LAST_KM_DURATION_MILL_SECOND))
			{
				mLastKMDurationMillSecond = FileCacheImpl.getInstance(mContext).getLong(LAST_KM_DURATION_MILL_SECOND);
			}
			if (FileCacheImpl.getInstance(mContext).exists(RACE_STATE))
			{
				mRaceState = FileCacheImpl.getInstance(mContext).getInt(RACE_STATE);
			}
			if (FileCacheImpl.getInstance(mContext).exists(CURRENT_EVENT))
			{
				String jsonString = FileCacheImpl.getInstance(mContext).get(CURRENT_EVENT);
				// An empty or null string leaves currentEvent unchanged. Bad JSON still leaves a
				// fresh, unfilled EVENT in place, because the object is assigned before parsing.
				if (jsonString != null && jsonString.length() > 0)
				{
					currentEvent = new EVENT();

					try
					{
						currentEvent.fromJson(new JSONObject(jsonString));
					}
					catch (JSONException ex)
					{
						ex.printStackTrace();
					}
				}
			}
			if (FileCacheImpl.getInstance(mContext).exists(TARGET_DISTANCE))
			{
				mTargetDistance = FileCacheImpl.getInstance(mContext).getFloat(TARGET_DISTANCE);
			}
			if (FileCacheImpl.getInstance(mContext).exists(TARGET_DURATION_MINUTES))
			{
				mTargetDurationMinutes = FileCacheImpl.getInstance(mContext).getInt(TARGET_DURATION_MINUTES);
			}
			if (FileCacheImpl.getInstance(mContext).exists(CURRENT_PACE_SECOND_KM))
			{
				mCurrentPaceSecondsPerKM = FileCacheImpl.getInstance(mContext).getDouble(CURRENT_PACE_SECOND_KM);
			}
			if (FileCacheImpl.getInstance(mContext).exists(TEMP_PACE_SECOND_KM))
			{
				mTempPaceSecondPerKM = FileCacheImpl.getInstance(mContext).getDouble(TEMP_PACE_SECOND_KM);
			}
			if (FileCacheImpl.getInstance(mContext).exists(TRACE_RECORD))
			{
				mTrackRecord = FileCacheImpl.getInstance(mContext).getObject(TRACE_RECORD, TRACK_RECORD.class);
			}
			// Guarantees a non-null track record after loading, even when the cache held none or
			// returned null.
			if (mTrackRecord == null)
			{
				mTrackRecord = new TRACK_RECORD();
			}
			if (FileCacheImpl.getInstance(mContext).exists(RECORD_STYLE))
			{
				mRaceStyle = FileCacheImpl.getInstance(mContext).getInt(RECORD_STYLE);
			}
			if (FileCacheImpl.getInstance(mContext).exists(DURATION_LIST))
			{
				DurationPerMile[] ary = FileCacheImpl.getInstance(mContext).getArray(DURATION_LIST, DurationPerMile.class);
				// Stored items are added after whatever the list already holds; the list is not
				// cleared first.
				Collections.addAll(mDurationList, ary);
			}
			if (FileCacheImpl.getInstance(mContext).exists(RUNNING_LIST))
			{
				RunningPoint[] ary = FileCacheImpl.getInstance(mContext).getArray(RUNNING_LIST, RunningPoint.class);
				Collections.addAll(mRunningList, ary);
			}
			if (FileCacheImpl.getInstance(mContext).exists(RUNNING_KM_LIST))
			{
				RunningPoint[] ary = FileCacheImpl.getInstance(mContext).getArray(RUNNING_KM_LIST, RunningPoint.class);
				Collections.addAll(mRunningKMList, ary);
			}
			return true;
		}
		catch (FileCacheException e)
		{
			e.printStackTrace();

			// On a cache failure, the fields loaded before the exception keep their new values,
			// later ones are skipped, and a snapshot of the scalar fields is logged before
			// returning false.
			String strError = toString();

			Log.e("marathon", strError);
		}

		return false;
	}

	// 保存数据
	public void saveCache()
	{
		try
		{
			FileCacheImpl.getInstance(mContext).putLong(TOTAL_DURATION_MILL_SECONDS, mTotalDurationMillSeconds);
			FileCacheImpl.getInstance(mContext).putLong(LAST_KM_DURATION_MILL_SECOND, mLastKMDurationMillSecond);
			FileCacheImpl.getInstance(mContext).putFloat(GPS_DISTANCE_METER, mGpsDistanceMeter);
			FileCacheImpl.getInstance(mContext).putInt(RACE_STATE, mRaceState);

			FileCacheImpl.getInstance(mContext).putFloat(TARGET_DISTANCE, mTargetDistance);
			FileCacheImpl.getInstance(mContext).putInt(TARGET_DURATION_MINUTES, mTargetDurationMinutes);

			FileCacheImpl.getInstance(mContext).putDouble(CURRENT_PACE_SECOND_KM, mCurrentPaceSecondsPerKM);
			FileCacheImpl.getInstance(mContext).putDouble(TEMP_PACE_SECOND_KM, mTempPaceSecondPerKM);

			FileCacheImpl.getInstance(mContext).putInt(RECORD_STYLE, mRaceStyle);

			// With no event selected, nothing is written under CURRENT_EVENT, so whatever was
			// stored there before stays.
			if (currentEvent != null)
			{
				try
				{
					FileCacheImpl.getInstance(mContext).put(CURRENT_EVENT, currentEvent.toJson().toString());
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			// Lists are written as plain object arrays and read back in loadLastRace with getArray
			// and the element class, keeping the newest-first order.
			FileCacheImpl.getInstance(mContext).put(DURATION_LIST, mDurationList.toArray());
			FileCacheImpl.getInstance(mContext).put(RUNNING_LIST, mRunningList.toArray());
			FileCacheImpl.getInstance(mContext).put(RUNNING_KM_LIST, mRunningKMList.toArray());

			if (mTrackRecord != null)
			{
				FileCacheImpl.getInstance(mContext).put(TRACE_RECORD, mTrackRecord);
			}
		}
		catch (FileCacheException e)
		{
			e.printStackTrace();
		}
	}

	// 清除所有数据
	public void clearAll()
	{
		setRaceState(ENUM_RACE_STATE.IDLE.value());

		setCurrentPaceSecondsPerKM(0);
		setTargetDistance(0);
		setTargetDurationMinutes(0);

		setTotalDurationMillSeconds(0);
		setLastKMDurationMillSecond(0);
		setTempPaceSecondPerKM(0);
		setGpsDistanceMeter(0);

		clearDurationList();
		clearRunningList();
		clearRunningKMList();

		// setRaceStyle saves by itself, so this reset reaches the cache twice.
		setRaceStyle(RaceFragment.ENUM_RACE_TYPE.RACE_TRAIN.value());

		// 保存数据
		saveCache();
	}

	// 重新跑一次
	public void restartAgain()
	{
		setRaceState(ENUM_RACE_STATE.IDLE.value());

		setTotalDurationMillSeconds(0);
		setLastKMDurationMillSecond(0);
		setTempPaceSecondPerKM(0);
		setGpsDistanceMeter(0);

		clearDurationList();
		clearRunningList();
		clearRunningKMList();

		// 保存数据
		saveCache();
	}

	// 上传比赛数据
	public void eventUpload()
	{
		eventuploadRequest request = new eventuploadRequest();

		request.event_id = getCurrentEventId();
		request.target_duration = mTargetDurationMinutes;
		if (mTargetDurationMinutes > 0)
		{
			// Distance divided by target minutes. For example, a target of 10 over 50 minutes
			// gives 0.2; with zero minutes no speed is set.
			double speed = mTargetDistance / mTargetDurationMinutes;
			request.target_speed = String.valueOf(speed);
		}
		request.real_duration = mTotalDurationMillSeconds;
		// Converts minutes to milliseconds, e.g. 30 minutes becomes 1,800,000, matching the unit
		// of real_duration.
		request.target_duration = mTargetDurationMinutes * 60 * 1000;
		if (mTotalDurationMillSeconds > 0)
		{
			// Meters per millisecond, e.g. 5000 m in 1,800,000 ms gives about 0.00278; skipped
			// when no time has been recorded, which avoids dividing by zero.
			double speed = mGpsDistanceMeter / mTotalDurationMillSeconds;
			request.real_speed = String.valueOf(speed);
		}
		request.real_distance = String.valueOf(mGpsDistanceMeter);

		NetworkCallback<JSONObject> cb = new NetworkCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				try
				{
					// The generic base handler runs first, before the reply body is examined.
					DataCenter.this.callback(this, url, jo, status);
					if (jo != null)
					{
						eventuploadResponse response = new eventuploadResponse();
						response.fromJson(jo);

						// Only succeed == 1 counts as success; any other value goes to the error
						// path with the server's code and description.
						if (response.succeed == 1)
						{
							DataCenter.this.OnMessageResponse(url, jo, status);
						}
						else
						{
							DataCenter.this.callback(url, response.error_code, response.error_desc);
						}
					}
					else
					{
						// A null body, such as when the request fails, is still passed to the
						// response handler so listeners are notified.
						DataCenter.this.OnMessageResponse(url, jo, status);
					}
				}
				catch (JSONException e)
				{
				}
			}
		};

		request.ver = 1;

		String url = ApiInterface.EVENT_UPLOAD;

		// 构造Map模式请求参数
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("event_id", request.event_id);
		params.put("target_duration", request.target_duration);
		params.put("target_speed", request.target_speed);
		params.put("real_duration", request.real_duration);
		params.put("real_distance", request.real_distance);
		params.put("real_speed", request.real_speed);

		cb.url(url).type(JSONObject.class).params(params);
		ajax(cb);
	}

	public static final String TOTAL_DURATION_MILL_SECONDS = "total_duration_mill_seconds"; // 总时常毫秒数
	public static final String LAST_KM_DURATION_MILL_SECOND = "last_km_duration_mill_second"; // 最近一公里所需时间毫秒数
	public static final String GPS_DISTANCE_METER = "gps_distance_meter"; // GPS
																			// 计算距离
																			// 米
	public static final String RACE_STATE = "race_state"; // 竞赛状态
	public static final String CURRENT_EVENT = "current_event"; // 当前选中的比赛
	public static final String TARGET_DISTANCE = "target_distance"; // 目标 距离
	public static final String TARGET_DURATION_MINUTES = "target_duration_minutes"; // 目标时间
	public static final String CURRENT_PACE_SECOND_KM = "current_pace_second_km"; // 当前平均配速
																					// 秒/KM
	public static final String TEMP_PACE_SECOND_KM = "temp_pace_second_km"; // 当前最近一公里配速
																				// 秒/KM
	public static final String RECORD_STYLE = "record_style"; // 记录类型
	public static final String RECODE_LIST = "record_list";
	public static final String TRACE_RECORD = "trace_record";

	/**
	 * One drawn track point. distance is kept as text in meters, and pace is in seconds per
	 * kilometer.
	 */
	public static class RunningPoint implements Serializable
	{
		public double latitude = 0;
		public double longitude = 0;
		public String distance; // 运行距离 / 米
		public long pace = 0; // 配速 秒/每公里
	}

	// 轨迹绘制点列表
	public static final String RUNNING_LIST = "running_list";
	private ArrayList<RunningPoint> mRunningList = new ArrayList<RunningPoint>();

	/**
	 * Returns the live list, not a copy, so changes made by callers alter what saveCache stores.
	 */
	public ArrayList getRunningList()
	{
		return mRunningList;
	}

	public void addRunningList(DataCenter.RunningPoint runningPoint)
	{
		// Inserts at the front, so the newest point comes first: adding A then B gives [B, A].
		mRunningList.add(0, runningPoint);
	}

	public void clearRunningList()
	{
		mRunningList.clear();
	}

	// 轨迹绘制点列表 公里标绘制点列表
	public static final String RUNNING_KM_LIST = "running_km_list";
	private ArrayList<RunningPoint> mRunningKMList = new ArrayList<RunningPoint>();

	public ArrayList getRunningKMList()
	{
		return mRunningKMList;
	}

	public void addRunningKMList(DataCenter.RunningPoint runningPoint)
	{
		// Same newest-first order as the track points, here for the kilometer marks.
		mRunningKMList.add(0, runningPoint);
	}

	public void clearRunningKMList()
	{
		mRunningKMList.clear();
	}

	// 竞赛状态
	public enum ENUM_RACE_STATE
	{
		IDLE(0), RUNNING(1), PAUSE(2), FINISHED(3);

		private int value = 0;

		ENUM_RACE_STATE(int value)
		{
			this.value = value;
		}

		public int value()
		{
			return this.value;
		}
	}

	private EVENT currentEvent = null; // 当前选中的比赛

	/**
	 * Unlike most setters, this one persists right away, writing every field and not only the
	 * event.
	 */
	public void setCurrentEvent(EVENT event)
	{
		currentEvent = event;

		saveCache();
	}

	public EVENT getCurrentEvent()
	{
		return currentEvent;
	}

	/**
	 * Returns an empty string rather than null when no event or no name is set.
	 */
	public String getCurrentEventName()
	{
		String name = "";
		if (currentEvent != null && currentEvent.name != null)
		{
			name = currentEvent.name;
		}

		return name;
	}

	/**
	 * Returns 0 when no event is selected, and that 0 is sent as event_id by eventUpload.
	 */
	public int getCurrentEventId()
	{
		int event_id = 0;
		if (currentEvent != null)
		{
			event_id = currentEvent.event_id;
		}

		return event_id;
	}

	/**
	 * Time for one kilometer of the run. distance is the kilometer count, and diffDutationSeconds
	 * is how far the time differs from the average, in seconds.
	 */
	public static class DurationPerMile implements Serializable
	{
		public int distance = 0; // 距离 公里数
		public long durationMillSecond = 0; // 时间 毫秒
		public int diffDutationSeconds = 0; // 差超过平均 秒
	}

	// 每公里 用时列表
	public static final String DURATION_LIST = "duration_list";
	private ArrayList<DurationPerMile> mDurationList = new ArrayList<DurationPerMile>();

	public ArrayList<DurationPerMile> getDurationList()
	{
		return mDurationList;
	}

	public void addDurationList(DurationPerMile durationPerMile)
	{
		// Newest first, like the point lists.
		mDurationList.add(0, durationPerMile);
	}

	public void clearDurationList()
	{
		mDurationList.clear();
	}

	/**
	 * Elapsed run time in milliseconds; eventUpload sends it as real_duration and divides by it
	 * for real_speed.
	 */
	private long mTotalDurationMillSeconds = 0; // 总时常毫秒数

	public void setTotalDurationMillSeconds(long totalDurationMillSeconds)
	{
		this.mTotalDurationMillSeconds = totalDurationMillSeconds;
	}

	public long getTotalDurationMillSeconds()
	{
		return mTotalDurationMillSeconds;
	}

	private long mLastKMDurationMillSecond = 0; // 最近一公里所需时间

	public void setLastKMDurationMillSecond(long lastKMDurationMillSecond)
	{
		this.mLastKMDurationMillSecond = lastKMDurationMillSecond;
	}

	public long getLastKMDurationMillSecond()
	{
		return mLastKMDurationMillSecond;
	}

	/**
	 * Distance goal used as the numerator of target_speed in eventUpload.
	 */
	private float mTargetDistance = 0; // 目标距离

	public void setTargetDistance(float targetDistance)
	{
		this.mTargetDistance = targetDistance;
	}

	public float getTargetDistance()
	{
		return mTargetDistance;
	}

	/**
	 * Goal in minutes; eventUpload converts it to milliseconds before sending.
	 */
	private int mTargetDurationMinutes = 0; // 目标时间

	public void setTargetDurationMinutes(int durationMinutes)
	{
		this.mTargetDurationMinutes = durationMinutes;
	}

	public int getTargetDurationMinutes()
	{
		return mTargetDurationMinutes;
	}

	private double mCurrentPaceSecondsPerKM = 0; // 当前平均配速 秒/km

	public void setCurrentPaceSecondsPerKM(double currentPaceSecondsPerKM)
	{
		this.mCurrentPaceSecondsPerKM = currentPaceSecondsPerKM;
	}

	public double getCurrentPaceSecondsPerKM()
	{
		return mCurrentPaceSecondsPerKM;
	}

	private TRACK_RECORD mTrackRecord = new TRACK_RECORD();

	public void setTrackRecord(TRACK_RECORD trackRecord)
	{
		this.mTrackRecord = trackRecord;
	}

	public TRACK_RECORD getTrackRecord()
	{
		return mTrackRecord;
	}

	/**
	 * Falls back to the string "0" when there is no record or it has no id.
	 */
	public String getTrackRecordId()
	{
		String id = "0";
		if (mTrackRecord != null && mTrackRecord.id != null)
		{
			id = mTrackRecord.id;
		}

		return id;
	}

	/**
	 * Running GPS total in meters, sent as real_distance.
	 */
	private float mGpsDistanceMeter = 0; // GPS 计算距离 米

	public void setGpsDistanceMeter(float distanceMeter)
	{
		this.mGpsDistanceMeter = distanceMeter;
	}

	public float getGpsDistanceMeter()
	{
		return mGpsDistanceMeter;
	}

	/**
	 * Pace over the latest kilometer, kept apart from the overall average in
	 * mCurrentPaceSecondsPerKM.
	 */
	private double mTempPaceSecondPerKM = 0; // 当前最近一公里配速秒/公里

	public void setTempPaceSecondPerKM(double paceSecondPerKM)
	{
		this.mTempPaceSecondPerKM = paceSecondPerKM;
	}

	public double getTempPaceSecondPerKM()
	{
		return mTempPaceSecondPerKM;
	}

	/**
	 * Holds one of the ENUM_RACE_STATE values as a plain int; setRaceState does not check the
	 * range.
	 */
	private int mRaceState = ENUM_RACE_STATE.IDLE.value();

	public void setRaceState(int raceState)
	{
		mRaceState = raceState;
	}

	public int getRaceState()
	{
		return mRaceState;
	}

	private int mRaceStyle = RaceFragment.ENUM_RACE_TYPE.RACE_TRAIN.value();

	public void setRaceStyle(int raceStyle)
	{
		// Persists right away, like setCurrentEvent, so every field is written each time the style
		// changes.
		mRaceStyle = raceStyle;

		saveCache();
	}

	public int getRaceStyle()
	{
		return mRaceStyle;
	}

	@Override
	public String toString()
	{
		String strData = "**********************\n";
		strData = strData + "mTotalDurationMillSeconds: " + mTotalDurationMillSeconds + "\n";
		strData = strData + "mGpsDistanceMeter: " + mGpsDistanceMeter + "\n";
		strData = strData + "mRaceState: " + mRaceState + "\n";
		strData = strData + "mTargetDistance: " + mTargetDistance + "\n";
		strData = strData + "mTargetDurationMinutes: " + mTargetDurationMinutes + "\n";
		strData = strData + "mCurrentPaceSecondsPerKM: " + mCurrentPaceSecondsPerKM + "\n";
		strData = strData + "mTempPaceSecondPerKM: " + mTempPaceSecondPerKM + "\n";
		strData = strData + "**********************\n";

		return strData;
	}
}
