/*
 * Shows the current race event on the home screen, offers to fetch a newer version of the event's
 * data package, and manages an offline map download for the event's city. onCreateView wires the
 * views and listeners, then calls bindData to fill them from DataCenter's current event, then
 * calls offlineMapAbout to find a city name and pass it to showDoladMapDialog. An event update
 * runs a DownloaderTask whose two listeners report progress and, on extraction, choose
 * downloadSuccess or downloadFailed. Success rewrites the event in the "user_info" preferences and
 * rebinds. Offline map progress arrives through onDownload, which is filtered on the shared
 * cityName field.
 */
package com.braneza.marathon.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.braneza.marathon.MarathonApp;
import com.braneza.marathon.R;
import com.braneza.marathon.activity.SlidingActivity;
import com.braneza.marathon.adapter.LeadAdapter;
import com.braneza.marathon.model.DataCenter;
import com.braneza.marathon.model.EventModel;
import com.braneza.marathon.protocol.EVENT;
import com.braneza.marathon.protocol.SIMPLE_EVENT;
import com.braneza.marathon.utils.AsyncTaskListener;
import com.braneza.marathon.utils.DownloaderTask;
import com.braneza.marathon.view.MySingleDialog;
import com.braneza.marathon.wxapi.WXEntryActivity;

import framework.helper.NetUtil;
import framework.helper.ToastUtil;
import framework.network.wrapper.BeeQuery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uiComponent.commView.ChildViewPager;
import uiComponent.commView.MyDialog;
import uiComponent.viewpagerindicator.CirclePageIndicator;

public class A0_HomeFragment extends Fragment implements OnClickListener,
        OfflineMapManager.OfflineMapDownloadListener {

    private ImageView mHomeMenu;
    private Context mContext;
    private TextView mTitle;
    private LinearLayout mUpdateLayout;
    private LinearLayout mOfflineMapLayout;
    private LinearLayout mProgressLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressPercent;

    private LinearLayout mEventProgressLayout;
    private ProgressBar mEventProgressBar;
    private TextView mEventProgressPercent;

    private ImageView mSwitchButton;
    private TextView mSwitchText;
    private ImageView mRaceIcon;
    private TextView mRaceName;
    private TextView mRaceTime;
    private TextView mRacePeople;
    private TextView mRaceLength;

    private LinearLayout mRaceIntroduction;
    private LinearLayout mStartRaceLayout;
    private LinearLayout mApplyQuery;
    private LinearLayout mShare;

    /**
     * Taken from DataCenter in bindData; the share handler, the update handler and offlineMapAbout
     * all read this same snapshot.
     */
    private EVENT currentEvent;
    /**
     * Set by showDoladMapDialog: true when the city is already in the manager's downloaded or
     * downloading list, which suppresses the download prompt.
     */
    private boolean isHave = false;
    private OfflineMapManager offlineManager;
    /**
     * Scratch list that showDoladMapDialog refills from the manager's downloaded list and then its
     * downloading list.
     */
    private ArrayList<OfflineMapCity> offlineCityList = new ArrayList<OfflineMapCity>();
    private ArrayList<OfflineMapCity> allCity = new ArrayList<OfflineMapCity>();
    /**
     * City whose offline map is offered. offlineMapAbout or the reverse-geocode callback sets it,
     * onClick downloads it, and onDownload ignores progress for any other city.
     */
    private String cityName;
    private GeocodeSearch mGeocodeSearch;
    /**
     * True only on the first bindData call for a given event id, because the preference it reads
     * is cleared right after. It gates the automatic download prompt in showDoladMapDialog.
     */
    private boolean isFirst = false;

    /**
     * Holds per-event keys built from the event id: "event"+id (event JSON), "update_time"+id,
     * "download_time"+id and "This"+id+"is first".
     */
    public SharedPreferences shared;
    public SharedPreferences.Editor editor;

    //首页的leadViewpager和导航点
    private ChildViewPager mPhotoViewPager;
    private CirclePageIndicator mIndicator;
    private LeadAdapter mLeadAdapter;

    private AsyncTaskListener mDownloadTaskListener;
    private AsyncTaskListener mZipExtractorTaskListener;

    /**
     * The event-list entry whose package is being downloaded; downloadSuccess takes the new
     * update_time from it.
     */
    private SIMPLE_EVENT mSimpleEvent;
    /**
     * Total size reported by the download task; -1 when unknown, in which case the bar's max is
     * left unchanged.
     */
    private int mMaxProgress;

    /**
     * bindData has to run before offlineMapAbout, because that method reads currentEvent and
     * isFirst as bindData leaves them.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View res = getActivity().getLayoutInflater().inflate(R.layout.home_fragment, null);
        // Returning true consumes every touch that reaches the root view, so taps on empty areas
        // do not fall through to views underneath the fragment.
        res.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mContext = this.getActivity();

        mHomeMenu = (ImageView) res.findViewById(R.id.user_top_view_back);
        mHomeMenu.setOnClickListener(this);
        mSwitchButton = (ImageView) res.findViewById(R.id.user_top_view_right_img);
        mSwitchText = (TextView) res.findViewById(R.id.user_top_view_right);
        mUpdateLayout = (LinearLayout) res.findViewById(R.id.update_layout);
        mOfflineMapLayout = (LinearLayout) res.findViewById(R.id.offline_layout);
        mProgressLayout = (LinearLayout) res.findViewById(R.id.progress_layout);
        mProgressBar = (ProgressBar) res.findViewById(R.id.download_progress);
        mProgressPercent = (TextView) res.findViewById(R.id.progress_percent);

        mEventProgressLayout = (LinearLayout) res.findViewById(R.id.event_progress_layout);
        mEventProgressBar = (ProgressBar) res.findViewById(R.id.event_download_progress);
        mEventProgressPercent = (TextView) res.findViewById(R.id.event_progress_percent);

        mSwitchText.setText("选择赛事");
        mSwitchText.setVisibility(View.VISIBLE);
        mSwitchButton.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.GONE);
        mTitle = (TextView) res.findViewById(R.id.user_top_view_title);
        mTitle.setText("赛事首页");
        mRaceIntroduction = (LinearLayout) res.findViewById(R.id.race_introduction);
        mStartRaceLayout = (LinearLayout) res.findViewById(R.id.start_race);
        mApplyQuery = (LinearLayout) res.findViewById(R.id.apply_query);
        mShare = (LinearLayout) res.findViewById(R.id.share);

        mPhotoViewPager = (ChildViewPager) res.findViewById(R.id.lead_viewPager);
        mIndicator = (CirclePageIndicator) res.findViewById(R.id.indicator);

        mRaceIcon = (ImageView) res.findViewById(R.id.race_icon);
        mRaceName = (TextView) res.findViewById(R.id.race_text);
        mRaceTime = (TextView) res.findViewById(R.id.race_time);
        mRacePeople = (TextView) res.findViewById(R.id.race_people);
        mRaceLength = (TextView) res.findViewById(R.id.race_length);

        // Private preferences shared with the rest of the app under the "user_info" name; the
        // editor is reused by bindData and downloadSuccess.
        shared = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        editor = shared.edit();

        bindData();

        mStartRaceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SlidingActivity activity = (SlidingActivity) getActivity();
                activity.selectedMenu(A2_MenuFragment.ENUM_MENU_TYPE.MENU_START_RACE, false);
            }
        });

        mRaceIntroduction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SlidingActivity activity = (SlidingActivity) getActivity();
                activity.selectedMenu(A2_MenuFragment.ENUM_MENU_TYPE.MENU_RACE_INTRODUCTION, false);
            }
        });

        mApplyQuery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SlidingActivity activity = (SlidingActivity) getActivity();
                activity.selectedMenu(A2_MenuFragment.ENUM_MENU_TYPE.MENU_APPLY_QUERY, false);
            }
        });

        mSwitchText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching events is blocked while the race timer is RUNNING or PAUSE; the
                // dialog's button sends the user to the start-race screen instead of the chooser.
                if (DataCenter.getInstance().getRaceState() == DataCenter.ENUM_RACE_STATE.RUNNING.value() || DataCenter.getInstance().getRaceState() == DataCenter.ENUM_RACE_STATE.PAUSE.value()) {
                    final MySingleDialog dialog = new MySingleDialog(getActivity(), "正在计时中，请结束比赛计时再切换赛事", "提示");
                    dialog.show();
                    dialog.positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SlidingActivity activity = (SlidingActivity) getActivity();
                            activity.selectedMenu(A2_MenuFragment.ENUM_MENU_TYPE.MENU_START_RACE, false);
                            dialog.dismiss();
                        }
                    });

                } else {
                    SlidingActivity activity = (SlidingActivity) getActivity();
                    activity.selectedMenu(A2_MenuFragment.ENUM_MENU_TYPE.MENU_RACE_CHOOSE_RACE, false);
                }
            }
        });

        mShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Title and content carry the same text prefixed with the event name, and the link
                // is the server host from BeeQuery.
                Intent intent = new Intent(getActivity(), WXEntryActivity.class);
                intent.putExtra("SHARE_TITLE", currentEvent.name + "赛事信息一手掌握！益跑赛事APP真专业！权威的赛事信息，专业的配速软件，还有更多马拉松赛事选择，快来下载吧！");
                intent.putExtra("SHARE_CONTENT", currentEvent.name + "赛事信息一手掌握！益跑赛事APP真专业！权威的赛事信息，专业的配速软件，还有更多马拉松赛事选择，快来下载吧！");
                intent.putExtra("SHARE_URL", BeeQuery.hostUrl());
                startActivity(intent);
            }
        });

        // Receives progress in two forms: a call with two values carries the total length in the
        // second slot, and a call with one value carries the amount downloaded so far.
        mDownloadTaskListener = new AsyncTaskListener<Integer, Integer, Long>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(Integer... progress) {
                if (mEventProgressBar != null) {
                    if (progress.length > 1) {
                        mMaxProgress = progress[1];
                        if (mMaxProgress != -1) {
                            mEventProgressBar.setMax(mMaxProgress);
                        }
                    } else {
                        int value = progress[0];
                        mEventProgressBar.setProgress(value);
                        // Truncating cast, e.g. 511 of max 2048 gives 24.95, shown as "24%". An
                        // unknown (-1) or zero length leaves the percent as it was.
                        if (mMaxProgress > 0) {
                            String percent = String.valueOf((int) (value * 1.0 / mMaxProgress * 100.0));
                            percent += "%";
                            mEventProgressPercent.setText(percent);
                        }
                    }
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onPostExecute(Long result) {

            }
        };

        // Only the final result is used: a positive count goes to downloadSuccess, while zero or a
        // negative value goes to downloadFailed.
        mZipExtractorTaskListener = new AsyncTaskListener<Integer, Integer, Long>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(Integer... progress) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onPostExecute(Long result) {
                if (result > 0) {
                    downloadSuccess();
                } else {
                    downloadFailed();
                }
            }
        };

        offlineMapAbout();

        return res;
    }

    /**
     * Brings the update prompt back so the user can retry, and resets the progress bar and text to
     * zero for the next attempt.
     */
    public void downloadFailed() {
        mUpdateLayout.setVisibility(View.VISIBLE);
        mEventProgressLayout.setVisibility(View.INVISIBLE);
        mEventProgressPercent.setText("0%");
        mEventProgressBar.setProgress(0);
    }

    /**
     * Reloads the event JSON stored under "event"+id and stamps it with the list entry's
     * update_time. It writes back both keys, records the download time in milliseconds and makes
     * it DataCenter's current event. If nothing is stored for that id, none of this happens and
     * DataCenter keeps its event, but the layouts are still hidden and rebound.
     */
    public void downloadSuccess() {
        if (mSimpleEvent != null) {
            String eventStr = shared.getString("event" + mSimpleEvent.event_id, "");
            if (!eventStr.equals("") && eventStr.length() > 0) {
                EVENT event = new EVENT();
                try {
                    JSONObject jo = new JSONObject(eventStr);
                    event.fromJson(jo);

                    // Making the stored update_time equal the event's own is what clears the
                    // prompt on rebind: with stored 100 and list 200, both become 200 and
                    // bindData's 200 < 200 test fails.
                    event.update_time = mSimpleEvent.update_time;
                    editor.putString("update_time" + event.event_id, event.update_time);
                    editor.putString("event" + event.event_id, event.toJson().toString());

                    Long time = System.currentTimeMillis();
                    editor.putString("download_time" + event.event_id, "" + time);
                    editor.putBoolean("currentEvent", true);
                    editor.apply();
                    DataCenter.getInstance().setCurrentEvent(event);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        mUpdateLayout.setVisibility(View.INVISIBLE);
        mEventProgressLayout.setVisibility(View.INVISIBLE);

        // Rebinding reruns the first-visit check, which now reads false, so offlineMapAbout will
        // not prompt again for this event.
        bindData();
        this.offlineMapAbout();
    }

    /**
     * Does nothing when DataCenter has no current event, leaving the views as inflated.
     */
    private void bindData() {

        currentEvent = DataCenter.getInstance().getCurrentEvent();
        if (currentEvent != null) {
            // Reads the flag and then clears it with a synchronous commit, so any later call for
            // the same event id gets false.
            isFirst = shared.getBoolean("This" + currentEvent.event_id + "is first", true);

            editor.putBoolean("This" + currentEvent.event_id + "is first", false);
            editor.commit();

            ImageLoader.getInstance().displayImage(currentEvent.icon.large, mRaceIcon, MarathonApp.optionsImage);

            // 比赛时间
            Date date = new Date();
            // begin_time is a string of seconds since the epoch; it is multiplied by 1000 for Date
            // and shown as month-day in the default time zone.
            long mileSecond = Long.parseLong(currentEvent.begin_time) * 1000;
            date.setTime(mileSecond);
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
            String dateString = formatter.format(date);

            mRaceName.setText(currentEvent.name);
            mRaceTime.setText(dateString);
            mRacePeople.setText(String.valueOf(currentEvent.scale) + "人");
            mRaceLength.setText(currentEvent.length + "全程");

            // 判断有无更新
            String updateTime = shared.getString("update_time" + currentEvent.event_id, "");
            String simpleEventUpdateTime = currentEvent.update_time;
            if (updateTime != null && updateTime.length() > 0 && Long.parseLong(updateTime) < Long.parseLong(simpleEventUpdateTime)) {
                // 有更新
                mUpdateLayout.setVisibility(View.VISIBLE);
                mUpdateLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        final MyDialog myDialog = new MyDialog(mContext, "是否更新赛事?", "更新");
                        myDialog.show();

                        myDialog.negative.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();
                            }
                        });

                        // Finds the list entry with the current event's id and downloads its
                        // package into the image loader's cache directory. If no entry matches,
                        // the dialog closes and nothing starts.
                        myDialog.positive.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();
                                File externalFile = StorageUtils.getCacheDirectory(mContext);
                                for (int i = 0; i < EventModel.getInstance(getActivity()).mSimpleEvents.size(); i++) {
                                    SIMPLE_EVENT simple_event = (SIMPLE_EVENT) EventModel.getInstance(getActivity()).mSimpleEvents.get(i);
                                    if (simple_event.event_id == currentEvent.event_id) {
                                        mSimpleEvent = simple_event;
                                        DownloaderTask downloaderTask = new DownloaderTask(simple_event.download_url,
                                                externalFile.getPath(), mContext,
                                                mDownloadTaskListener, mZipExtractorTaskListener);
                                        downloaderTask.execute();

                                        // The update prompt is swapped for the event progress bar
                                        // until one of the task listeners reports back.
                                        mEventProgressLayout.setVisibility(View.VISIBLE);
                                        mUpdateLayout.setVisibility(View.GONE);
                                        break;
                                    }
                                }
                            }
                        });
                    }
                });
            } else {
                mUpdateLayout.setVisibility(View.GONE);
                mEventProgressLayout.setVisibility(View.GONE);
            }

            // Hidden here on every bind; offlineMapAbout and showDoladMapDialog decide later
            // whether the offline map entry is shown.
            mOfflineMapLayout.setVisibility(View.GONE);
            mOfflineMapLayout.setOnClickListener(this);

            // The pager pages through the event's cover list, and the indicator follows the
            // selected page.
            mLeadAdapter = new LeadAdapter(getActivity(), currentEvent.cover);
            mPhotoViewPager.setAdapter(mLeadAdapter);
            mIndicator.setViewPager(mPhotoViewPager, 0);

            mPhotoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int pos) {
                    mIndicator.setCurrentItem(pos);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The offline map entry needs a network connection and a resolved cityName; with either
     * missing, the user gets a toast or no response. The top-left button opens the sliding menu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.offline_layout:
                if (!NetUtil.checkNet(getActivity())) {
                    ToastUtil.toastShow(getActivity(), "网络错误");
                    return;
                }
                if (!TextUtils.isEmpty(cityName)) {
                    final MyDialog dialog = new MyDialog(getActivity(), "是否下载离线地图", "下载");
                    dialog.positive.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            try {
                                // Progress for this download comes back through onDownload, which
                                // swaps the entry for the progress bar while status is 0.
                                offlineManager.downloadByCityName(cityName);
                                mOfflineMapLayout.setVisibility(View.GONE);
                                mProgressLayout.setVisibility(View.VISIBLE);
                            } catch (AMapException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    dialog.negative.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.user_top_view_back:
                SlidingActivity activity = (SlidingActivity) getActivity();
                activity.showLeft();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDownload(int status, int completeCode, String city) {
        // Callbacks for any city other than cityName, or with an empty name on either side, are
        // ignored.
        if (TextUtils.isEmpty(cityName) || TextUtils.isEmpty(city) || !cityName.equals(city)) {
            return;
        }
        // status: 0 downloading, 1 unzipping, 4 finished
        switch (status) {
            case 0:
                mProgressLayout.setVisibility(View.VISIBLE);
                mOfflineMapLayout.setVisibility(View.GONE);
                // completeCode goes straight to the bar and into the text as a percent, e.g. 37
                // shows "37%".
                mProgressBar.setProgress(completeCode);
                mProgressPercent.setText(completeCode + "%");
                break;
            case 1:
                mProgressPercent.setText("正在解压");
                break;
            case 4:
                mProgressLayout.setVisibility(View.GONE);
                mOfflineMapLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckUpdate(boolean arg0, String arg1) {

    }

    @Override
    public void onRemove(boolean arg0, String arg1, String arg2) {

    }

    /**
     * Creates a new manager and geocoder on every call, including the call from downloadSuccess;
     * the manager reports to this fragment's onDownload.
     */
    private void offlineMapAbout() {
        offlineManager = new OfflineMapManager(getActivity(), this);

        mGeocodeSearch = new GeocodeSearch(getActivity());
        mGeocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                // The geocoded city becomes cityName, which the offline click handler and
                // onDownload's city filter both depend on. A failed search (code other than 1000)
                // leaves both alone.
                if (rCode != 1000 || regeocodeResult == null) {
                    return;
                }
                // Geocoding runs asynchronously, so cityName may still hold the event's own city
                // name until this callback replaces it.
                cityName = regeocodeResult.getRegeocodeAddress().getCity();
                showDoladMapDialog(cityName);
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
            }
        });

        // Matches by substring against the map library's city list, and the first list name that
        // contains the event's city wins. For example, an event city "X" matches a list name "X市",
        // and "X市" becomes cityName.
        if (currentEvent != null && currentEvent.city != null && !TextUtils.isEmpty(currentEvent.city.name)) {
            cityName = currentEvent.city.name;
            allCity = offlineManager.getOfflineMapCityList();
            for (int i = 0; i < allCity.size(); i++) {
                if (allCity.get(i).getCity().contains(cityName)) {
                    showDoladMapDialog(allCity.get(i).getCity());
                    cityName = allCity.get(i).getCity();
                    return;
                }
            }
        }

        // When no list name matched, or the event has no city name, the event's location is
        // reverse geocoded. The point uses AMap ("autonavi") coordinates and a 200-meter radius,
        // and the result arrives in the listener above.
        if (currentEvent == null) {
            return;
        }
        LatLonPoint location = new LatLonPoint(currentEvent.location.lat, currentEvent.location.lon);
        RegeocodeQuery query = new RegeocodeQuery(location, 200, "autonavi");

        mGeocodeSearch.getFromLocationAsyn(query);

    }

    /**
     * The parameter shadows the field, and the download dialog below uses the parameter. Both
     * callers pass the same name they store in the field.
     */
    private void showDoladMapDialog(final String cityName) {
        isHave = false;
        if (!TextUtils.isEmpty(cityName)) {
            // An exact match in the downloaded list means the map is already present, so the entry
            // stays hidden.
            offlineCityList = offlineManager.getDownloadOfflineMapCityList();
            for (int j = 0; j < offlineCityList.size(); j++) {
                if (offlineCityList.get(j).getCity().equals(cityName)) {
                    isHave = true;
                    mOfflineMapLayout.setVisibility(View.GONE);
                    break;
                }
            }
            if (!isHave) {
                // A city already in the downloading list has its download requested again, and the
                // entry is shown.
                offlineCityList = offlineManager.getDownloadingCityList();
                for (int j = 0; j < offlineCityList.size(); j++) {
                    if (offlineCityList.get(j).getCity().equals(cityName)) {
                        isHave = true;
                        try {
                            offlineManager.downloadByCityName(cityName);
                            mOfflineMapLayout.setVisibility(View.VISIBLE);
                        } catch (AMapException e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                }
            }

            // A city in neither list gets the entry shown, so the user can start the download from
            // onClick.
            if (!isHave) {
                mOfflineMapLayout.setVisibility(View.VISIBLE);
            }

            // The prompt also appears on its own, but only on the first bind for this event id.
            if (!isHave && isFirst) {
                final MyDialog dialog = new MyDialog(getActivity(), "是否下载离线地图", "下载");
                dialog.positive.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        try {
                            offlineManager.downloadByCityName(cityName);
                            mOfflineMapLayout.setVisibility(View.GONE);
                            mProgressLayout.setVisibility(View.VISIBLE);
                        } catch (AMapException e) {
                            e.printStackTrace();
                        }
                    }
                });

                dialog.negative.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }


        } else {
            // An empty city name hides the offline map entry and stops here.
            mOfflineMapLayout.setVisibility(View.GONE);
            return;
        }

    }
}
