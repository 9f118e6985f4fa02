/*
 * A FrameLayout list cell for one race event: it shows the event's cover, icon, name, recommended
 * mark and favourite mark, and manages downloading the event's package. bindData reads the
 * "update_time"+id entry from the "user_info" preferences to choose one of three states: not
 * downloaded, downloaded, or downloaded but older than the server's update_time. It then sets the
 * icon, tip and click handlers for that state. downloadZip starts a DownloaderTask whose two
 * listeners drive the progress bar and then call downloadSucceed or downloadFailed, which record
 * the download and rewire the cover. Favourite toggles go through FavoriteModel, whose responses
 * come back in OnMessageResponse.
 */
package com.braneza.marathon.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ElephantApp;

import com.braneza.marathon.R;
import com.braneza.marathon.SESSION;
import com.braneza.marathon.model.DataCenter;
import com.braneza.marathon.model.FavoriteModel;
import com.braneza.marathon.protocol.EVENT;
import com.braneza.marathon.protocol.SIMPLE_EVENT;
import com.braneza.marathon.user.acitvity.UserLoginActivity;
import com.braneza.marathon.utils.AsyncTaskListener;
import com.braneza.marathon.utils.DownloaderTask;
import com.umeng.analytics.MobclickAgent;

import framework.helper.ToastUtil;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BusinessResponse;
import framework.notify.eventbus.EventBus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uiComponent.commView.MyDialog;
import uiComponent.commView.Util;

public class RaceItem extends FrameLayout implements BusinessResponse {
    private Context mContext;
    private ImageView mRaceCover;
    private ImageView mRaceIcon;
    private TextView mRaceName;
    private ImageView mDownLoadIcon;
    private ProgressBar mDownloadProgressBar;
    private LinearLayout mProgressLayout;
    private TextView mProgressTextView;
    /**
     * Total length reported by the download; while it is -1 or 0 no percentage is shown.
     */
    private int mMaxProgress;
    /**
     * While true, bindData ignores new data so a reused cell keeps the event being downloaded;
     * downloadSucceed and downloadFailed set it back to false.
     */
    private boolean mIsDownloading = false;
    private ImageView mRaceRecommended;
    /**
     * The event last bound; the handlers that use it read it when they run, not when they were
     * set.
     */
    private SIMPLE_EVENT mSimpleEvent;

    private ImageView mFavoriteIcon;
    private FavoriteModel mFavoriteModel;

    private TextView mDownloadTips;

    /**
     * Preferences are keyed per event: "event"+id holds the event JSON, "update_time"+id the
     * locally stored version, and "download_time"+id the time of the last finished download in
     * milliseconds.
     */
    public SharedPreferences shared;
    public SharedPreferences.Editor editor;

    private AsyncTaskListener mDownloadTaskListener;
    private AsyncTaskListener mZipExtractorTaskListener;

    public RaceItem(Context context) {
        super(context);
        this.mContext = context;
    }

    public RaceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public RaceItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RaceItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // init runs here, once the XML children exist, so findViewById can resolve them; the
        // constructors only keep the context.
        init();
    }

    private void init() {
        mRaceIcon = (ImageView) findViewById(R.id.race_icon);
        mRaceName = (TextView) findViewById(R.id.race_name);
        mDownLoadIcon = (ImageView) findViewById(R.id.download_icon);
        mRaceCover = (ImageView) findViewById(R.id.race_cover);
        mRaceRecommended = (ImageView) findViewById(R.id.race_recommended);
        mDownloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);
        mProgressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        mProgressTextView = (TextView) findViewById(R.id.progress_percent);
        mDownloadTips = (TextView) findViewById(R.id.download_tips);
        mFavoriteIcon = (ImageView) findViewById(R.id.race_favorite);
        mFavoriteModel = new FavoriteModel(mContext);
        // The model reports back to this view, so favourite results arrive in OnMessageResponse.
        mFavoriteModel.addResponseListener(this);
        shared = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        editor = shared.edit();
        // Only drives the progress bar; completion is left to the extractor listener, while a
        // cancelled download resets the cell.
        mDownloadTaskListener = new AsyncTaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Long result) {
            }

            // Two calling forms: when more than one value is passed, values[1] is the total length
            // and becomes the bar's max (skipped when -1); a single value is the bytes read so
            // far. Without a known total the percentage text is left as it is.
            @Override
            public void onProgressUpdate(Integer... values) {
                if (mDownloadProgressBar != null) {
                    if (values.length > 1) {
                        int contentLength = values[1];
                        mMaxProgress = contentLength;
                        if (contentLength != -1) {
                            mDownloadProgressBar.setMax(contentLength);
                        }
                    } else {
                        int currentProgress = values[0];
                        mDownloadProgressBar.setProgress(currentProgress);
                        if (mMaxProgress > 0) {
                            // For example, 250 bytes of 1000 gives 0.25 * 100 = 25, shown as
                            // "25%"; the int cast truncates, so 999 of 1000 shows "99%".
                            String percent = String.valueOf((int) (currentProgress * 1.0 / mMaxProgress * 100.0));
                            percent = percent + "%";
                            mProgressTextView.setText(percent);
                        }
                    }
                }
            }

            @Override
            public void onCancelled() {
                downloadFailed();
            }
        };
        // Its result decides the outcome of the whole download: a positive value means success,
        // zero or less means failure, and cancellation also counts as failure.
        mZipExtractorTaskListener = new AsyncTaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Long result) {
                if (result > 0) {
                    downloadSucceed();
                } else {
                    downloadFailed();
                }
            }

            @Override
            public void onProgressUpdate(Integer... values) {

            }

            @Override
            public void onCancelled() {
                downloadFailed();
            }
        };
    }

    /**
     * Restores the not-downloaded look: hides the progress, shows the icon again, zeroes the bar
     * and text, and lets bindData accept new data; the icon's image and listeners stay as they
     * were.
     */
    public void downloadFailed() {
        mProgressLayout.setVisibility(View.INVISIBLE);
        mDownLoadIcon.setVisibility(View.VISIBLE);
        mDownloadTips.setVisibility(View.GONE);
        mIsDownloading = false;
        mProgressTextView.setText("0%");
        mDownloadProgressBar.setProgress(0);
    }

    public void downloadSucceed() {
        mDownLoadIcon.setImageResource(R.drawable.icon_flag);
        mProgressLayout.setVisibility(View.INVISIBLE);
        mDownLoadIcon.setVisibility(View.VISIBLE);
        mDownloadTips.setVisibility(View.GONE);

        // The download is recorded only when event JSON is already stored under "event"+id. The
        // server's update_time is copied into that JSON and written to "update_time"+id, the key
        // bindData uses to treat the event as downloaded and current, along with the download
        // time; without stored JSON nothing is written.
        String eventStr = shared.getString("event" + mSimpleEvent.event_id, "");
        if (!eventStr.equals("") && eventStr.length() > 0) {
            EVENT event = new EVENT();
            try {
                JSONObject jo = new JSONObject(eventStr);
                event.fromJson(jo);
                event.update_time = mSimpleEvent.update_time;
                editor.putString("update_time" + event.event_id, event.update_time);
                editor.putString("event" + event.event_id, event.toJson().toString());
                editor.putString("download_time" + event.event_id, "" + System.currentTimeMillis());
                editor.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Once downloaded, tapping the cover needs a session id: it activates the stored event in
        // DataCenter and posts a message with what 6, and otherwise opens the login screen.
        mRaceCover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SESSION.getInstance().sid != null && SESSION.getInstance().sid.length() > 0) {
                    //如果存在当前赛事且与所选赛事不同，需要clearAll
                    if ((DataCenter.getInstance().getCurrentEvent() != null) && (mSimpleEvent.event_id != DataCenter.getInstance().getCurrentEventId())) {
                        DataCenter.getInstance().clearAll();
                    }
                    String eventStr = shared.getString("event" + mSimpleEvent.event_id, "");
                    if (!eventStr.equals("") && eventStr.length() > 0) {
                        EVENT event = new EVENT();
                        try {
                            JSONObject jo = new JSONObject(eventStr);
                            event.fromJson(jo);

                            // Writes the parsed event back to preferences before making it current
                            // and saving the DataCenter cache.
                            editor.putString("update_time" + event.event_id, event.update_time);
                            editor.putString("event" + event.event_id, event.toJson().toString());
                            editor.apply();

                            DataCenter.getInstance().setCurrentEvent(event);
                            DataCenter.getInstance().saveCache();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Message message = new Message();
                    message.what = 6;
                    EventBus.getDefault().post(message);
                } else {
                    Intent intent = new Intent(mContext, UserLoginActivity.class);
                    mContext.startActivity(intent);
                }

            }
        });
        // The icon stops responding so a finished item cannot start another download; bindData
        // turns it back on only for an event that is outdated or not downloaded.
        mDownLoadIcon.setClickable(false);
        mIsDownloading = false;
    }

    public void bindData(final SIMPLE_EVENT simpleEvent) {
        if (mIsDownloading) {
            return;
        } else {
            mSimpleEvent = simpleEvent;
        }

        if (mSimpleEvent.isRecommended == 0) {
            mRaceRecommended.setVisibility(View.GONE);
        } else {
            mRaceRecommended.setVisibility(View.VISIBLE);
        }
        // The image URL is kept as the view's tag, so binding a reused cell to the same event
        // again skips reloading; a different URL replaces the tag and loads the image.
        if (!mSimpleEvent.cover.thumb.equals(mRaceCover.getTag())) {
            mRaceCover.setTag(mSimpleEvent.cover.thumb);
            ImageLoader.getInstance().displayImage(mSimpleEvent.cover.thumb, mRaceCover, ElephantApp.optionsImage);
        }
        if (!mSimpleEvent.icon.thumb.equals(mRaceIcon.getTag())) {
            mRaceIcon.setTag(mSimpleEvent.icon.thumb);
            ImageLoader.getInstance().displayImage(mSimpleEvent.icon.thumb, mRaceIcon, ElephantApp.optionsImage);
        }
        mRaceName.setText(mSimpleEvent.name);
        if (mSimpleEvent.isFavourited == 1) {
            mFavoriteIcon.setImageResource(R.drawable.favorite_2);
        } else {
            mFavoriteIcon.setImageResource(R.drawable.favorite);
        }
        mFavoriteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favouriting needs a session id; the request goes through FavoriteModel, and the
                // icon changes only when the response arrives in OnMessageResponse.
                if (SESSION.getInstance().sid != null && SESSION.getInstance().sid.length() > 0) {
                    if (mSimpleEvent.isFavourited == 1) {
                        mFavoriteModel.unfavorite(mSimpleEvent.event_id);
                    } else {
                        mFavoriteModel.favorite(mSimpleEvent.event_id);
                    }
                } else {
                    Intent intent = new Intent(mContext, UserLoginActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
//        最后一次更新时间
        String updateTime = shared.getString("update_time" + mSimpleEvent.event_id, "");
        // Any stored update time marks the event as downloaded: flag icon, no tip, and a cover tap
        // that activates the stored event, posts what 6 and logs a Umeng "SelectEvent".
        if (!updateTime.equals("")) {
            mDownLoadIcon.setImageResource(R.drawable.icon_flag);
            mDownloadTips.setVisibility(View.GONE);
            mProgressLayout.setVisibility(View.INVISIBLE);
            mRaceCover.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SESSION.getInstance().sid != null && SESSION.getInstance().sid.length() > 0) {
                        //如果存在当前赛事且与所选赛事不同，需要clearAll
                        if ((DataCenter.getInstance().getCurrentEvent() != null) && (simpleEvent.event_id != DataCenter.getInstance().getCurrentEventId())) {
                            DataCenter.getInstance().clearAll();
                        }
                        String eventStr = shared.getString("event" + simpleEvent.event_id, "");
                        if (!eventStr.equals("") && eventStr.length() > 0) {
                            EVENT event = new EVENT();
                            try {
                                JSONObject jo = new JSONObject(eventStr);
                                event.fromJson(jo);
                                // Unlike the cover handler set in downloadSucceed, this one makes
                                // the event current without rewriting preferences.
                                DataCenter.getInstance().setCurrentEvent(event);
                                DataCenter.getInstance().saveCache();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Message message = new Message();
                        message.what = 6;
                        EventBus.getDefault().post(message);

                        statistical();

                    } else {
                        Intent intent = new Intent(mContext, UserLoginActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });
            // Clicks on the icon are off for an up-to-date event; the comparison below turns them
            // back on only for an outdated one.
            mDownLoadIcon.setClickable(false);
            try {
                // Both times are parsed as longs: a stored "100" against a server "200" marks an
                // update, while an equal or newer stored time keeps the downloaded state. If
                // either does not parse, the exception is printed and the cell stays downloaded.
                if (Long.parseLong(updateTime) < Long.parseLong(simpleEvent.update_time)) {
                    mDownLoadIcon.setClickable(true);
                    mDownLoadIcon.setImageResource(R.drawable.icon_event_update);
                    mDownloadTips.setVisibility(View.VISIBLE);
                    mProgressLayout.setVisibility(View.INVISIBLE);
                    //更新赛事
                    mRaceCover.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (SESSION.getInstance().sid != null && SESSION.getInstance().sid.length() > 0) {
                                updateChoose();
                            } else {
                                Intent intent = new Intent(mContext, UserLoginActivity.class);
                                mContext.startActivity(intent);
                            }
                        }
                    });

                    mDownLoadIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            downloadZip();
                        }
                    });


                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            // With no stored update time, both the icon and the cover start the download.
            mDownLoadIcon.setClickable(true);
            mDownloadTips.setVisibility(View.GONE);
            mDownLoadIcon.setImageResource(R.drawable.icon_download);
            mProgressLayout.setVisibility(View.INVISIBLE);
            mDownLoadIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadZip();
                }
            });

            mRaceCover.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadZip();
                }
            });
        }

    }

    /**
     * Asks whether to update. The negative button keeps the stored version: it makes the stored
     * event current with the server's update_time set on it but not written to preferences, posts
     * what 6 and logs the selection. The positive button calls downloadZip.
     */
    public void updateChoose() {
        final MyDialog myDialog = new MyDialog(mContext, "是否更新赛事?", "更新");
        myDialog.show();
        myDialog.negative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                //如果存在当前赛事且与所选赛事不同，需要clearAll
                if ((DataCenter.getInstance().getCurrentEvent() != null) && (mSimpleEvent.event_id != DataCenter.getInstance().getCurrentEventId())) {
                    DataCenter.getInstance().clearAll();
                }
                String eventStr = shared.getString("event" + mSimpleEvent.event_id, "");
                if (!eventStr.equals("") && eventStr.length() > 0) {
                    EVENT event = new EVENT();
                    try {
                        JSONObject jo = new JSONObject(eventStr);
                        event.fromJson(jo);
                        event.update_time = mSimpleEvent.update_time;
                        DataCenter.getInstance().setCurrentEvent(event);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Message message = new Message();
                message.what = 6;
                EventBus.getDefault().post(message);

                statistical();
            }
        });
        myDialog.positive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();

                downloadZip();
            }
        });
    }

    public void downloadZip() {
        // A download needs both a network and a session id; without a network a toast appears,
        // without a session the login screen opens, and in both cases nothing starts.
        if (Util.isNetworkAvailable(mContext)) {
            if (SESSION.getInstance().sid != null && SESSION.getInstance().sid.length() > 0) {
                // Set before the task starts, so binding during the download cannot change the
                // bound event.
                mIsDownloading = true;
                mProgressLayout.setVisibility(View.VISIBLE);
                mDownLoadIcon.setVisibility(View.INVISIBLE);
                mDownloadTips.setVisibility(View.GONE);
                // The target directory comes from StorageUtils; the task gets the URL, that path
                // and both listeners, and runs once through execute.
                File externalFile = StorageUtils.getCacheDirectory(mContext);
                DownloaderTask downloaderTask = new DownloaderTask(mSimpleEvent.download_url, externalFile.getPath(), mContext, mDownloadTaskListener, mZipExtractorTaskListener);
                downloaderTask.execute();
            } else {
                Intent intent = new Intent(mContext, UserLoginActivity.class);
                mContext.startActivity(intent);
            }

        } else {
            ToastUtil.toastShow(mContext, "当前网络不可用");
        }
    }


    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Responses are told apart by URL suffix, and other URLs are ignored. The flag is changed
        // on the SIMPLE_EVENT object passed to bindData, so the new state stays with that object
        // when it is bound again.
        if (url.endsWith("/event/favourite")) {
            mSimpleEvent.isFavourited = 1;
            mFavoriteIcon.setImageResource(R.drawable.favorite_2);
            ToastUtil.toastShow(mContext, "收藏成功");
        } else if (url.endsWith("/event/unfavourite")) {
            mSimpleEvent.isFavourited = 0;
            mFavoriteIcon.setImageResource(R.drawable.favorite);
            ToastUtil.toastShow(mContext, "取消收藏");
        }

    }

    //友盟统计
    public void statistical() {
        // Called after an event is activated from the cover or the update dialog; it reads
        // mSimpleEvent, so bindData must have run first.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("eventName", mSimpleEvent.name);
        MobclickAgent.onEvent(mContext, "SelectEvent", map);
    }

}
