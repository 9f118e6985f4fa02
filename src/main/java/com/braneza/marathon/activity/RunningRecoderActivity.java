/*
 * Shows one running track: a header, a list of per-kilometre points and an AMap map with the
 * route. The record passed in the intent under RUNNING_RECORD fills the header and the kilometre
 * list right away. A track-info request through RecordListModel then brings a refreshed record,
 * which OnHttpResponse uses to rebuild the list and adapter and to redraw the map: clear, start
 * and end markers, then the coloured route with kilometre markers. A share button passes the
 * record's title, time, distance, speed and a share link to WXEntryActivity, and a toggle icon
 * switches the list panel between two heights.
 */
package com.braneza.marathon.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.braneza.marathon.R;
import com.braneza.marathon.adapter.RecordAdapter;
import com.braneza.marathon.model.RecordListModel;
import com.braneza.marathon.protocol.ENUM_RECORD_TYPE;
import com.braneza.marathon.protocol.ENUM_TRACk_STATE;
import com.braneza.marathon.protocol.LOCATION;
import com.braneza.marathon.protocol.RECORD_ITEM;
import com.braneza.marathon.protocol.TRACK_RECORD;
import com.braneza.marathon.protocol.TrackInfoApi;
import com.braneza.marathon.view.MarkerView;
import com.braneza.marathon.view.RecoderHeader;
import com.braneza.marathon.wxapi.WXEntryActivity;

import framework.foundation.BaseActivity;
import framework.helper.Utils;
import framework.network.wrapper.BeeQuery;
import framework.network.wrapper.HttpApi;
import framework.network.wrapper.HttpApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own map-loaded callback, location source, HTTP response listener and click handler
 * for the panel toggle icon.
 */
public class RunningRecoderActivity extends BaseActivity implements AMap.OnMapLoadedListener,LocationSource,HttpApiResponse, View.OnClickListener{

    private AMap mAMap;
    private MapView mMapView;
    // 返回
    private ImageView mBack;
    // title
    private TextView mTitleTextView;
    // 分享
    private ImageView mRightImage;

    /**
     * Panel holding the kilometre list; its height is set in dp through Utils.dip2px, 230 when
     * collapsed and 430 when expanded.
     */
    private LinearLayout mRecoderView;

    private ImageView mIcon;

    /**
     * Issues the track-info request; after the response its record field holds the full track that
     * OnHttpResponse reads.
     */
    private RecordListModel mRecordListModel;

    /**
     * Intent extra key under which callers must put a serializable TRACK_RECORD, since onCreate
     * reads its fields directly.
     */
    public static final String RUNNING_RECORD = "RUNNING_RECORD";
    public double latitude;
    public double longitude;

    /**
     * Current record; it starts as the intent copy and is replaced by the model's record when the
     * track-info response arrives.
     */
    private TRACK_RECORD mRunningRecord;

    private ListView mListView;

    private RecordAdapter mRecoderAdapter;

    /**
     * One item per whole kilometre reached, filled by initData and shown by the list adapter.
     */
    private ArrayList<RECORD_ITEM> milsItems = new ArrayList<RECORD_ITEM>();

    /**
     * True while the panel is expanded to 430 dp.
     */
    private boolean mIsShow = false;

    /**
     * Current panel height in dp used by the step runnables below; it starts at 0.
     */
    private int mHeight;
    private Handler handler = new Handler();

    // 逐步收起记录面板
    private Runnable runnableClose = new Runnable() {
        @Override
        public void run() {
            // Each run shrinks the height by 5 dp and reposts itself after 5 ms while it stays
            // above 230. From 430 it applies 425, 420 and so on down to 235, and the run that
            // reaches 230 stops without applying it.
            mHeight = mHeight - 5;

            if (mHeight > 230) {
                ViewGroup.LayoutParams para1 = mRecoderView.getLayoutParams();
                para1.height = Utils.dip2px(RunningRecoderActivity.this, mHeight);
                mRecoderView.setLayoutParams(para1);

                handler.postDelayed(runnableClose, 5L);
            } else {
                handler.removeCallbacks(runnableClose);
            }
        }
    };

    // 逐步展开记录面板
    private Runnable runnableShow = new Runnable() {
        @Override
        public void run() {
            // Mirror of the closing step: it grows by 5 dp every 5 ms while below 430, so from 230
            // the last applied height is 425.
            mHeight = mHeight + 5;

            if (mHeight < 430) {
                ViewGroup.LayoutParams para1 = mRecoderView.getLayoutParams();
                para1.height = Utils.dip2px(RunningRecoderActivity.this, mHeight);
                mRecoderView.setLayoutParams(para1);

                handler.postDelayed(runnableShow, 5L);
            } else {
                handler.removeCallbacks(runnableShow);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.running_recoder_activity);

        mBack = (ImageView) findViewById(R.id.user_top_view_back);
        mBack.setImageResource(R.drawable.back_select);
        // 分享
        mRightImage = (ImageView) findViewById(R.id.user_top_view_right_img);
        mIcon = (ImageView) findViewById(R.id.recoder_icon);
        mRightImage.setImageResource(R.drawable.icon_share);
        mRightImage.setPadding(0, 0, 0, 0);
        mIcon.setOnClickListener(this);

        // 设置标题
        mTitleTextView = (TextView) findViewById(R.id.user_top_view_title);

        mTitleTextView.setText("跑步记录");

        mBack.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
			@Override
            public void onClick(View v) {

                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                finish();

            }
        });

        mRecordListModel = new RecordListModel(this);

        mRecoderView = (LinearLayout) findViewById(R.id.recoder_view);


        mListView = (ListView) findViewById(R.id.recoder_list);

        // Must come before initData and bindData, which both read this record.
        mRunningRecord = (TRACK_RECORD) getIntent().getSerializableExtra(RUNNING_RECORD);

        // Fills milsItems from the intent record; no adapter is attached until the response
        // arrives.
        initData();

        RecoderHeader recoderHeader = (RecoderHeader) findViewById(R.id.recoder_header);

        recoderHeader.bindData(mRunningRecord);

        mMapView = (MapView) findViewById(R.id.map);
        // MapView must get onCreate with the saved state before getMap is used; the lifecycle
        // overrides below forward the rest of the lifecycle.
        mMapView.onCreate(savedInstanceState);
        // mAMap is null on a fresh instance, so setUpMap runs once per activity.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            setUpMap();
        }

        mRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RunningRecoderActivity.this, WXEntryActivity.class);

                // Match records get a "race finished" title, and every other type gets a "training
                // for the event finished" title.
                if (mRunningRecord.type == ENUM_RECORD_TYPE.MATCH.value()) {
                    intent.putExtra("SHARE_TITLE", mRunningRecord.title + "，比赛结束");
                } else {
                    intent.putExtra("SHARE_TITLE", "备战" + mRunningRecord.title + "，训练结束");
                }
                intent.putExtra("SHARE_CONTENT", "用时" + mRunningRecord.time + "，距离是" + mRunningRecord.distance + "，平均速度" + mRunningRecord.speed);

                // The share link is the service base URL plus /track/share/ and the record id.
                intent.putExtra("SHARE_URL", BeeQuery.serviceUrl() + "/track/share/" + mRunningRecord.id);
                intent.putExtra("EVENT_NAME", "" + mRunningRecord.title);
                intent.putExtra("IS_FROM_RECODER", true);
                startActivity(intent);
                overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);

            }
        });

        // Fetches the full track by id; the map and list are filled only when OnHttpResponse
        // receives the TrackInfoApi result.
        mRecordListModel.info(this, mRunningRecord.id);
    }

    private void initData() {

        // Cleared first because this runs again after the response, and the adapter is built on
        // this same list.
        milsItems.clear();
        int km = 0;

        for (int i = 0; i < mRunningRecord.items.size(); i++) {

            RECORD_ITEM item = mRunningRecord.items.get(i);

            // Keeps only digits and dots, e.g. "3.42km" gives "3.42"; a distance with no digits
            // leaves an empty string, which Double.valueOf rejects with NumberFormatException.
            String str = item.distance.replaceAll("[^0-9.]+", "");

            // km holds the last whole kilometre kept, so an item is kept once its distance reaches
            // the next one. With distances 0.5, 1.02, 1.4, 2.7 and 4.1, the kept items are 1.02
            // (km 1), 2.7 (km 2) and 4.1 (km 4), and kilometre 3 gets no entry.
            if (Double.valueOf(str) >= km + 1) {
                km = Double.valueOf(str).intValue();
                milsItems.add(item);
            }
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        mAMap.setOnMapLoadedListener(this);
        mAMap.setLocationSource(this);// 设置定位监听
        mAMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        mAMap.getUiSettings().setScaleControlsEnabled(true);
        mAMap.setMyLocationEnabled(true);
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
    }

    @Override
    public void deactivate() {
    }

    public void refreshMap() {

        // 添加路线
        PolylineOptions options = new PolylineOptions().useGradient(true);

        ArrayList<RECORD_ITEM> runningList = mRunningRecord.items;

        List<Integer> colorValue = new ArrayList<Integer>();

        // 当前公里数
        int km = 0;

        for (int i = 0; i < runningList.size(); i++) {

            RECORD_ITEM item = runningList.get(i);

            options.add(new LatLng(item.location.lat, item.location.lon));

            // With a positive goal speed each point is red when its speed is above the goal and
            // green otherwise. Without one, every point is the same blue. The gradient line takes
            // one colour per point, so the colour list grows in step with the points. Speeds are
            // times such as "05:30" or "01:02:05", so a longer text is the larger value.
            if (mRunningRecord.goal_speed != null && mRunningRecord.goal_speed.length() > 0 && mRunningRecord.goal_speed.compareTo("0") > 0) {
                // With goal "05:30", "05:45" has the same length and compares greater, so it is
                // red; "01:02:05" is longer, so it is red; "05:10" is green.
                if (item.speed.length() != mRunningRecord.goal_speed.length() ? item.speed.length() > mRunningRecord.goal_speed.length() : item.speed.compareTo(mRunningRecord.goal_speed) > 0) {
                    // The #AARRGGBB form with A4 alpha makes the red and green about 64 percent
                    // opaque, while the six-digit blue below is fully opaque.
                    colorValue.add(Color.parseColor("#A4FF0000"));
                } else {
                    colorValue.add(Color.parseColor("#A400FF00"));
                }
            } else {
                colorValue.add(Color.parseColor("#6087e1"));
            }

            // Called on every point with the same growing list, so after the loop the polyline
            // holds one colour per added point.
            options.colorValues(colorValue).width(20);

            String str = item.distance.replaceAll("[^0-9.]+", "");

            // Same whole-kilometre rule as initData, so each map marker matches an entry in the
            // kilometre list.
            if (Double.valueOf(str) >= km + 1) {
                km = Double.valueOf(str).intValue();

                LOCATION loc = item.location;

                MarkerOptions markerOption = new MarkerOptions();

                markerOption.position(new LatLng(loc.lat, loc.lon));
                markerOption.perspective(true);
                markerOption.draggable(true);
                // Centres the icon on the point rather than placing it above.
                markerOption.anchor(0.5f, 0.5f);

                // The inflated view is not attached to any parent; fromView below renders it into
                // the marker icon.
                MarkerView mv = (MarkerView) getLayoutInflater().inflate(R.layout.marker_layout, null);
                mv.setImageState(R.drawable.tag_circle, R.drawable.tag_circle);
                mv.setTitle(Utils.formatInteger(str));
                mv.setTitleSize(12);

                markerOption.icon(BitmapDescriptorFactory.fromView(mv));

                mAMap.addMarker(markerOption);
            }


        }

        // Added after the loop so the whole route and its colour list are drawn as a single
        // polyline.
        mAMap.addPolyline(options);
    }

    public void  initPath() {

        // 添加开始点
        if (mRunningRecord.items.size() > 0) {
            Bitmap bmmp = BitmapFactory.decodeResource(getResources(), R.drawable.map_start);
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(bmmp);

            RECORD_ITEM item = mRunningRecord.items.get(0);

            MarkerOptions markerOption = new MarkerOptions();

            markerOption.position(new LatLng(item.location.lat, item.location.lon));
            markerOption.perspective(true);
            markerOption.draggable(true);
            markerOption.anchor(0.5f, 0.5f);
            markerOption.icon(bitmap);
            mAMap.addMarker(markerOption);
        }

        // 添加终点
        if (mRunningRecord.state == ENUM_TRACk_STATE.DONE.value() && mRunningRecord.items.size() > 1) {
            Bitmap bmmp = BitmapFactory.decodeResource(getResources(), R.drawable.map_end);
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(bmmp);

            RECORD_ITEM item = mRunningRecord.items.get(mRunningRecord.items.size() - 1);

            MarkerOptions markerOption = new MarkerOptions();

            markerOption.position(new LatLng(item.location.lat, item.location.lon));
            markerOption.perspective(true);
            markerOption.draggable(true);
            markerOption.anchor(0.5f, 0.5f);
            markerOption.icon(bitmap);
            mAMap.addMarker(markerOption);
        }
    }

    @Override
    public void onMapLoaded() {}

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void OnHttpResponse(HttpApi request) {
        // Exact class match, so only the track-info request triggers the rebuild below.
        if (request.getClass().equals(TrackInfoApi.class)) {

            // The model's record replaces the intent copy, and every step below reads the new one.
            mRunningRecord = mRecordListModel.record;

            initData();

            mRecoderAdapter = new RecordAdapter(this, milsItems);
            mListView.setAdapter(mRecoderAdapter);


            if (mRunningRecord.items.size() > 0) {
                RECORD_ITEM item = mRunningRecord.items.get(0);

                LatLng tempItem = new LatLng(item.location.lat, item.location.lon);

                // 移动到行程的起点
                mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(tempItem, 13f));
            }

            // Removes markers and polylines added earlier, so a repeated response redraws the
            // track instead of stacking copies; the camera position set above stays.
            mAMap.clear();

            // Start and end markers go on first, then the route and kilometre markers.
            initPath();

            refreshMap();


        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recoder_icon:
                // Switches straight between the two heights without the step runnables; the arrow
                // points up while collapsed and down while expanded.
                if (mIsShow) {
                    mIsShow = false;
                    mIcon.setImageResource(R.drawable.black_arrow_up);

                    // 调整父布局高度
                    ViewGroup.LayoutParams para1 = mRecoderView.getLayoutParams();
                    para1.height = Utils.dip2px(this, 230);
                    mRecoderView.setLayoutParams(para1);


                } else {
                    mIsShow = true;
                    mIcon.setImageResource(R.drawable.black_arrow_down);


                    ViewGroup.LayoutParams para1 = mRecoderView.getLayoutParams();
                    para1.height = Utils.dip2px(this, 430);
                    mRecoderView.setLayoutParams(para1);
                }
                break;
        }
    }

}
