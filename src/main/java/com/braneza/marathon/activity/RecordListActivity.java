/*
 * Shows the user's running records in a pull-to-refresh XListView under a header of summary
 * totals. On create it fills the list from JSON cached under "records" in "user_info", then asks
 * RecordListModel for fresh data; the model reports back through OnHttpResponse. Refresh calls the
 * model's fetchRecordPre and load-more calls its fetchRecordNext. A TrackListApi reply updates the
 * list, the totals and the load-more state. A TrackRemoveApi reply, which follows a code-14 event,
 * triggers a new fetchRecordPre.
 */
package com.braneza.marathon.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneza.marathon.R;
import com.braneza.marathon.adapter.RecordListAdapter;
import com.braneza.marathon.model.RecordListModel;
import com.braneza.marathon.protocol.TrackListApi;
import com.braneza.marathon.protocol.TrackListResponse;
import com.braneza.marathon.protocol.TrackRemoveApi;
import com.umeng.analytics.MobclickAgent;

import framework.foundation.BaseActivity;
import framework.network.wrapper.HttpApi;
import framework.network.wrapper.HttpApiResponse;
import framework.notify.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import uiComponent.maxwin.view.IXListViewListener;
import uiComponent.maxwin.view.XListView;

public class RecordListActivity extends BaseActivity implements IXListViewListener, HttpApiResponse {

    /**
     * Owns the fetched records and totals that OnHttpResponse copies into the adapter and the
     * header.
     */
    private RecordListModel mRocordModel;

    private LinearLayout mBack;
    private TextView mTitle;
    private View mHeader;
    private XListView mListView;
    private TextView mDistance;
    private TextView mTotal;
    private TextView mCount;
    private TextView mTime;
    private TextView mAverage;
    private RecordListAdapter mRecoderAdapter;
    /**
     * The same "user_info" preferences that MainActivity uses; only the "records" entry is read
     * here.
     */
    public SharedPreferences mShared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_list);
        mShared = getSharedPreferences("user_info", MODE_PRIVATE);

        mBack = (LinearLayout) findViewById(R.id.top_view_back);
        mTitle = (TextView) findViewById(R.id.top_view_title);
        mListView = (XListView) findViewById(R.id.recoder_list);
        // Inflated with no parent and attached below as the list header.
        mHeader = getLayoutInflater().inflate(R.layout.record_list_header, null);
        mDistance = (TextView) mHeader.findViewById(R.id.record_list_header_distance);
        mTotal = (TextView) mHeader.findViewById(R.id.record_list_header_total);
        mCount = (TextView) mHeader.findViewById(R.id.record_list_header_count);
        mTime = (TextView) mHeader.findViewById(R.id.record_list_header_time);
        mAverage = (TextView) mHeader.findViewById(R.id.record_list_header_average);

        mRocordModel = new RecordListModel(this);

        // Registers this activity for refresh and load-more callbacks with listener id 0, which
        // onRefresh and onLoadMore receive but do not check.
        mListView.setXListViewListener(this, 0);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        // The header is added before any setAdapter call, as older ListView versions require.
        mListView.addHeaderView(mHeader);
        // Puts the list into its refreshing state; stopRefresh in OnHttpResponse ends it.
        mListView.startHeaderRefresh();

        mTitle.setText("跑步记录");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The empty default skips the cache. With cached JSON, the list and totals appear before
        // any network reply. A parse failure only prints the stack trace, and the list then waits
        // for the network.
        String joData = mShared.getString("records", "");
        if(joData.length() > 0) {
            try {
                JSONObject jo = new JSONObject(joData);
                TrackListResponse response = new TrackListResponse();
                response.fromJson(jo);


                mRecoderAdapter = new RecordListAdapter(this, response.tracks);
                mListView.setAdapter(mRecoderAdapter);

                mDistance.setText(response.distance);
                mTotal.setText(response.total);
                mCount.setText(response.count);
                mTime.setText(response.time);
                mAverage.setText(response.average);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!EventBus.getDefault().isregister(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause for Umeng session timing.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onRefresh(int id) {
        // A null adapter means neither the cache nor an earlier reply has filled the list; in that
        // case the model is called with true, otherwise with false.
        if(mRecoderAdapter == null) {
            mRocordModel.fetchRecordPre(this, true);
        }
        else {
            mRocordModel.fetchRecordPre(this, false);
        }
    }

    @Override
    public void onLoadMore(int id) {
        mRocordModel.fetchRecordNext(this);
    }

    /**
     * Every posted event must be an android.os.Message or the cast throws. Only what == 14 is
     * handled, and its obj must be a String track id.
     */
    public void onEvent(Object eventType) {
        Message msg = (Message)eventType;
        // 14: a record was removed
        if(msg.what == 14) {
            String trackId = (String)msg.obj;
            mRocordModel.recordRemove(this, trackId);
        }
    }

    public void OnHttpResponse(HttpApi api) {
        // Uses an exact class comparison, so subclasses of either API class are not matched.
        if(api.getClass().equals(TrackListApi.class)) {
            // Both indicators are stopped because the same reply type answers both refresh and
            // load-more.
            mListView.stopRefresh();
            mListView.stopLoadMore();

            // The first reply creates the adapter; later replies swap its list and call
            // notifyDataSetChanged.
            if (mRecoderAdapter == null) {
                mRecoderAdapter = new RecordListAdapter(this, mRocordModel.records);
                mListView.setAdapter(mRecoderAdapter);

            } else {
                mRecoderAdapter.mList = mRocordModel.records;
                mRecoderAdapter.notifyDataSetChanged();
            }

            mDistance.setText(mRocordModel.distance);
            mTotal.setText(mRocordModel.total);
            mCount.setText(mRocordModel.count);
            mTime.setText(mRocordModel.time);
            mAverage.setText(mRocordModel.average);
            TrackListApi recordListApi = (TrackListApi)api;
            // A value of 0 for more turns load-more off; any other value keeps it on.
            if (recordListApi.response.paged.more == 0) {
                mListView.setPullLoadEnable(false);
            } else {
                mListView.setPullLoadEnable(true);
            }
        }
        else if(api.getClass().equals(TrackRemoveApi.class)) {
            // After a removal the model is called again with false, the same call a refresh makes
            // on a filled list, so the deleted record drops out.
            mRocordModel.fetchRecordPre(this, false);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isregister(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


}
