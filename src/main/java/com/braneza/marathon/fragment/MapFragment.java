/*
 * Shows a race course on an AMap map, with a bar of four tabs for tips, cheer, medical and water
 * points taken from the current event in DataCenter. Every tab switch goes through selectedTab,
 * which recolours the tab bar, clears the map, adds that tab's markers, redraws the route through
 * initPath and pans to the first point. The tips and water tabs also fill the shared ViewPager
 * through TipsAdapter. Marker_Data tags on their markers link marker clicks to pager pages, and
 * each page change redraws the markers so the highlight follows the page. onCreateView must find
 * every view before init runs, and the MapView lifecycle calls are forwarded from the fragment's
 * own callbacks.
 */
package com.braneza.marathon.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.braneza.marathon.R;
import com.braneza.marathon.activity.SlidingActivity;
import com.braneza.marathon.adapter.TipsAdapter;
import com.braneza.marathon.model.DataCenter;
import com.braneza.marathon.protocol.EVENT;
import com.braneza.marathon.protocol.LOCATION;
import com.braneza.marathon.view.MarkerView;

import framework.foundation.WebViewActivity;
import framework.helper.Utils;

import java.util.ArrayList;

import uiComponent.viewpagerindicator.CirclePageIndicator;

/**
 * The fragment is its own map listener, info-window adapter and click handler; setUpMap registers
 * it with aMap, and onCreateView registers it on the tab layouts and title-bar views.
 */
public class MapFragment extends Fragment implements AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener,
        AMap.OnMarkerDragListener,
        AMap.OnMapLoadedListener,
        View.OnClickListener,
        AMap.InfoWindowAdapter {

    /**
     * Each constant carries the int code that selectedTab and mMapSelectedIndex use: 0 tips, 1
     * cheer, 2 medical, 3 water. The codes run opposite to declaration order, so callers must use
     * value(), not ordinal().
     */
    public enum ENUM_MAP_SELECTOR {
        MAP_WATER(3),
        MAP_MEDICAL(2),
        MAP_CHEER(1),
        MAP_TIPS(0);

        private int value = 0;

        private ENUM_MAP_SELECTOR(int initValue) {
            this.value = initValue;
        }

        public int value() {
            return this.value;
        }
    }


    /**
     * Attached with setObject to each tips and water marker. mMarkerIndex is the marker's position
     * in mEvent.tips or mEvent.water, which is also its page in mTipsViewPager, so onMarkerClick
     * can turn a marker into a page.
     */
    public class Marker_Data {
        int mMarkerIndex;
        ENUM_MAP_SELECTOR mapSelector;
    }


    /**
     * The event whose route, tips, cheer, aid, water and course fields feed every tab; it is read
     * once in onCreateView.
     */
    private EVENT mEvent;
    private Context mContext;
    private View mRootView;
    /**
     * Code of the selected tab, for example 3 after the water tab is tapped.
     */
    private int mMapSelectedIndex;
    /**
     * One pager serves both the tips and water tabs; selectedTab gives it a new TipsAdapter each
     * time one of those tabs is chosen.
     */
    private ViewPager mTipsViewPager;
    private TipsAdapter mTipsAdapter;
    private ImageView mTipsClosed;
    /**
     * Panel that holds the pager and indicator. It is shown only for the tips or water tab when
     * that list is non-empty, and the close button hides it again.
     */
    private FrameLayout mTipsContentLayout;


    private LinearLayout mTipsLayout;
    private ImageView mTipsImageView;
    private TextView mTipsName;

    private LinearLayout mCheerLayout;
    private ImageView mCheerImageView;
    private TextView mCheerName;

    private LinearLayout mMedicalLayout;
    private ImageView mMedicalImageView;
    private TextView mMedicalName;


    private LinearLayout mWaterLayout;
    private ImageView mWaterImageView;
    private TextView mWaterName;

    private TextView mTitle;
    private TextView mRightText;
    private ImageView mHomeMenu;
    private ImageView mRightImg;

    private MapView mapView;
    private AMap aMap;

    /**
     * Options for the markers of the current tab; each refresh clears its list before refilling
     * it, so the order matches the list index of the source points.
     */
    ArrayList<MarkerOptions> mTipsMarkerOptionLst = new ArrayList<MarkerOptions>();
    /**
     * refreshWaterMarker rebuilds these two lists together, so entry i of each belongs to
     * mEvent.water.get(i).
     */
    ArrayList<Marker> mWaterMarkerLst = new ArrayList<Marker>();
    ArrayList<MarkerView> mWaterMarkerViewLst = new ArrayList<MarkerView>();
    ArrayList<MarkerOptions> mMedicalMarkerOptionLst = new ArrayList<MarkerOptions>();
    ArrayList<MarkerOptions> mWaterMarkerOptionLst = new ArrayList<MarkerOptions>();

    private CirclePageIndicator mIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated without a parent; onDestroyView later detaches it from whatever
        // container the fragment manager put it in.
        mRootView = getActivity().getLayoutInflater().inflate(R.layout.map_activity, null);

        // 消费触摸事件，不向下层传递
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mContext = getActivity();
        mRightText = (TextView) mRootView.findViewById(R.id.user_top_view_right);
        mRightText.setVisibility(View.VISIBLE);
        mRightText.setText("详细介绍");
        mRightText.setOnClickListener(this);
        mapView = (MapView) mRootView.findViewById(R.id.map);
        // MapView needs this onCreate call before getMap is used in init, and it receives the
        // saved state so the map can restore itself.
        mapView.onCreate(savedInstanceState);

        mTipsLayout = (LinearLayout) mRootView.findViewById(R.id.tips_layout);
        mTipsImageView = (ImageView) mRootView.findViewById(R.id.tips_image);
        mTipsName = (TextView) mRootView.findViewById(R.id.tips_name);
        mTipsLayout.setOnClickListener(this);

        mCheerLayout = (LinearLayout) mRootView.findViewById(R.id.cheer_layout);
        mCheerImageView = (ImageView) mRootView.findViewById(R.id.cheer_image);
        mCheerName = (TextView) mRootView.findViewById(R.id.cheer_name);
        mCheerLayout.setOnClickListener(this);


        mMedicalLayout = (LinearLayout) mRootView.findViewById(R.id.medical_layout);
        mMedicalImageView = (ImageView) mRootView.findViewById(R.id.medical_image);
        mMedicalName = (TextView) mRootView.findViewById(R.id.medical_name);
        mMedicalLayout.setOnClickListener(this);


        mWaterLayout = (LinearLayout) mRootView.findViewById(R.id.water_layout);
        mWaterImageView = (ImageView) mRootView.findViewById(R.id.water_image);
        mWaterName = (TextView) mRootView.findViewById(R.id.water_name);
        mWaterLayout.setOnClickListener(this);


        // Every later step reads mEvent, so it has to be fetched before init runs.
        mEvent = DataCenter.getInstance().getCurrentEvent();

        // An empty course string has nothing to open, so the "details" button that would pass it
        // to WebViewActivity is hidden.
        if (mEvent.course.length() == 0) {
            mRightText.setVisibility(View.GONE);
        }

        mHomeMenu = (ImageView) mRootView.findViewById(R.id.user_top_view_back);
        mHomeMenu.setOnClickListener(this);

        mTitle = (TextView) mRootView.findViewById(R.id.user_top_view_title);
        mTitle.setText("赛道介绍");
        mRightImg = (ImageView) mRootView.findViewById(R.id.user_top_view_right_img);
        mRightImg.setVisibility(View.GONE);

        mTipsViewPager = (ViewPager) mRootView.findViewById(R.id.tips_viewPager);
        mIndicator = (CirclePageIndicator) mRootView.findViewById(R.id.indicator);
        mTipsClosed = (ImageView) mRootView.findViewById(R.id.tips_close);
        mTipsContentLayout = (FrameLayout) mRootView.findViewById(R.id.tips_content);
        // Closing hides only the pager panel; the markers and the selected tab stay as they are.
        mTipsClosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTipsContentLayout.setVisibility(View.GONE);
            }
        });

        // init must come last because it styles the tab views found above and calls into the map.
        init(mRootView);

        return mRootView;
    }


    // 初始化标签状态和地图
    private void init(View mainView) {
        // Sets the tab bar to its default look with tips selected. setUpMap then reaches
        // selectedTab(MAP_TIPS) through addMarkersToMap, which restyles all four tabs again, so
        // that method's images are what end up on screen.
        mMapSelectedIndex = ENUM_MAP_SELECTOR.MAP_TIPS.value();

        mTipsImageView.setImageResource(R.drawable.icon_tips_selected);
        mTipsName.setTextColor(getResources().getColor(R.color.race_tops_text_selected));
        mTipsLayout.setBackgroundColor(getResources().getColor(R.color.race_tops_bg_selected));

        mCheerImageView.setImageResource(R.drawable.icon_cheer_unselected);
        mCheerName.setTextColor(getResources().getColor(R.color.race_tops_text));
        mCheerLayout.setBackgroundColor(getResources().getColor(R.color.race_tops_bg));

        mMedicalImageView.setImageResource(R.drawable.icon_medical_unselected);
        mMedicalName.setTextColor(getResources().getColor(R.color.race_tops_text));
        mMedicalLayout.setBackgroundColor(getResources().getColor(R.color.race_tops_bg));


        mWaterImageView.setImageResource(R.drawable.icon_water_unselected);
        mWaterName.setTextColor(getResources().getColor(R.color.race_tops_text));
        mWaterLayout.setBackgroundColor(getResources().getColor(R.color.race_tops_bg));

        // aMap is cached here; every marker, camera and clear call in the fragment goes through
        // it.
        aMap = mapView.getMap();
        setUpMap();
    }


    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Listeners are set before addMarkersToMap so that the first markers already get the
        // custom info windows and click handling.
        aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
        aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
        aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
        aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
        aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式


        // The map starts on the tips tab.
        addMarkersToMap();// 往地图上添加marker
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map's own lifecycle has to follow the fragment's, or the map keeps running or stops
        // drawing out of step with the screen.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView store its state in the same bundle that onCreateView later hands to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the map's resources together with the fragment.
        mapView.onDestroy();
    }


    @Override
    public void onDestroyView() {
        // Detaches the reused root view from its container when the view hierarchy is torn down.
        super.onDestroyView();

        ((ViewGroup) mRootView.getParent()).removeView(mRootView);
    }

    /**
     * 往地图上添加marker
     */
    private void addMarkersToMap() {
        // Selects the tips tab, which clears the map and draws tips markers, the route and the
        // pager.
        mMapSelectedIndex = ENUM_MAP_SELECTOR.MAP_TIPS.value();
        selectedTab(ENUM_MAP_SELECTOR.MAP_TIPS.value());
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only tips and water markers carry a Marker_Data; the null check covers markers that had
        // none attached. Clicking a tagged marker shows the panel and scrolls the pager to its
        // index, and the pager's page listener then redraws the markers with that one highlighted.
        Marker_Data data = (Marker_Data) marker.getObject();
        if (data != null) {
            mTipsContentLayout.setVisibility(View.VISIBLE);
            mTipsViewPager.setCurrentItem(data.mMarkerIndex, true);
        }

        // Returning false leaves the click to the map's default handling after the pager has
        // moved.
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {
        String curDes = marker.getTitle() + "拖动时当前位置:(lat,lng)\n" + "("
                + marker.getPosition().latitude + ","
                + marker.getPosition().longitude + ")";

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    /**
     * 监听amap地图加载成功事件回调
     */
    @Override
    public void onMapLoaded() {
        // 将镜头移到赛道起点
        if (mEvent.route.size() > 0) {
            // Runs once the map has loaded and only when the route has points; the camera jumps to
            // the first route point, the start.
            LOCATION firstLocation = mEvent.route.get(0);
            LOCATION lastLocation = mEvent.route.get(mEvent.route.size() - 1);
            LatLng firstLatLngItem = new LatLng(firstLocation.lat, firstLocation.lon);
            LatLng lastLatLngItem = new LatLng(lastLocation.lat, lastLocation.lon);
            LatLngBounds bounds = new LatLngBounds.Builder()
                    .include(firstLatLngItem)
                    .include(lastLatLngItem)
                    .build();
            // Zoom level 13 is fixed; it does not depend on the length of the route.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(firstLatLngItem, 13));
        }
    }

    /**
     * 监听自定义infowindow窗口的infocontents事件回调
     */
    @Override
    public View getInfoContents(Marker marker) {
        // A fresh view is inflated for each call and filled by render from the marker's title and
        // snippet.
        View infoContent = getActivity().getLayoutInflater().inflate(R.layout.custom_info_contents, null);
        render(marker, infoContent);
        return infoContent;
    }

    /**
     * 监听自定义infowindow窗口的infowindow事件回调
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // Uses a different layout from getInfoContents, but render fills both in the same way.
        View infoWindow = getActivity().getLayoutInflater().inflate(R.layout.custom_info_window, null);

        render(marker, infoWindow);
        return infoWindow;
    }

    /**
     * 自定义infowinfow窗口
     */
    public void render(Marker marker, View view) {

        // A null title or snippet is shown as empty text, so a view from an earlier marker never
        // shows through.
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        if (title != null) {
            // 拼装多颜色信息框标题
            SpannableString titleText = new SpannableString(title);
            // The span covers the whole title, from 0 to its length, so the title is drawn
            // entirely in red at size 15; the snippet below is drawn in green at size 20 in the
            // same way.
            titleText.setSpan(new ForegroundColorSpan(Color.RED), 0,
                    titleText.length(), 0);
            titleUi.setTextSize(15);
            titleUi.setText(titleText);

        } else {
            titleUi.setText("");
        }

        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
        if (snippet != null) {
            // 拼装多颜色信息框子标题
            SpannableString snippetText = new SpannableString(snippet);
            snippetText.setSpan(new ForegroundColorSpan(Color.GREEN), 0,
                    snippetText.length(), 0);
            snippetUi.setTextSize(20);
            snippetUi.setText(snippetText);
        } else {
            snippetUi.setText("");
        }
    }

    public void initPath() {
        if (mEvent.route.size() > 0) {
            // Draws the route on a map the caller has just cleared. The start icon is placed when
            // the route has at least one point.
            Bitmap locationTips = BitmapFactory.decodeResource(getResources(), R.drawable.icon_start);
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(locationTips);
            LOCATION location = mEvent.route.get(0);
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(new LatLng(location.lat, location.lon));
            markerOption.perspective(true);
            markerOption.draggable(true);
            markerOption.anchor(0.5f, 0.5f);
            markerOption.icon(bitmapDescriptor);
            aMap.addMarker(markerOption);
        }

        // The destination icon needs a second point, so a one-point route shows only the start
        // icon. For three points, the start sits on index 0 and the destination on index 2.
        if (mEvent.route.size() > 1) {
            Bitmap locationTips = BitmapFactory.decodeResource(getResources(), R.drawable.icon_destination);
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(locationTips);
            LOCATION location = mEvent.route.get(mEvent.route.size() - 1);
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(new LatLng(location.lat, location.lon));
            markerOption.perspective(true);
            markerOption.draggable(true);
            markerOption.anchor(0.5f, 0.5f);
            markerOption.icon(bitmapDescriptor);
            aMap.addMarker(markerOption);
        }

        // The line passes through every route point in list order; an empty route still adds a
        // polyline, just one with no points.
        PolylineOptions polylineOptions = new PolylineOptions();

        for (int i = 0; i < mEvent.route.size(); i++) {
            LOCATION location = mEvent.route.get(i);
            LatLng latLngItem = new LatLng(location.lat, location.lon);
            polylineOptions.add(latLngItem);
        }
        // Opaque red (alpha FF, red FF), 10 pixels wide.
        polylineOptions.color(0xFFFF0000).width(10);
        aMap.addPolyline(polylineOptions);
    }


    @Override
    public void onClick(View v) {
        // Each tab click stores the tab code and hands it to selectedTab. For example,
        // water_layout stores 3 and selectedTab takes its last branch.
        switch (v.getId()) {
            case R.id.tips_layout:
                mMapSelectedIndex = ENUM_MAP_SELECTOR.MAP_TIPS.value();
                selectedTab(ENUM_MAP_SELECTOR.MAP_TIPS.value());
                break;

            case R.id.water_layout:
                mMapSelectedIndex = ENUM_MAP_SELECTOR.MAP_WATER.value();
                selectedTab(ENUM_MAP_SELECTOR.MAP_WATER.value());
                break;
            case R.id.cheer_layout:
                mMapSelectedIndex = ENUM_MAP_SELECTOR.MAP_CHEER.value();
                selectedTab(ENUM_MAP_SELECTOR.MAP_CHEER.value());
                break;
            case R.id.medical_layout:
                mMapSelectedIndex = ENUM_MAP_SELECTOR.MAP_MEDICAL.value();
                selectedTab(ENUM_MAP_SELECTOR.MAP_MEDICAL.value());
                break;
            case R.id.clearMap:
                if (aMap != null) {
                    aMap.clear();
                }
                break;
            // Clears the map and then selects the tips tab again, which redraws the tips markers
            // and the route.
            case R.id.resetMap:
                // 如果amap不为null
                if (aMap != null) {
                    aMap.clear();
                    addMarkersToMap();// 往地图上添加marker
                }
                break;
            case R.id.user_top_view_back:
                ((SlidingActivity) getActivity()).showLeft();
                break;
            case R.id.user_top_view_right:
                // WebViewActivity gets the course string under the "weburl" key; the button is
                // visible only when that string is non-empty.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("weburl", mEvent.course);
                startActivity(intent);

                break;
            default:
                break;
        }
    }

    public void refreshTipsMarker() {
        // Clears every overlay on the map, the route included, so initPath must run again below.
        aMap.clear();
        mTipsMarkerOptionLst.clear();
        for (int i = 0; i < mEvent.tips.size(); i++) {
            LOCATION location = mEvent.tips.get(i);
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(new LatLng(location.lat, location.lon));
            markerOption.perspective(true);
            markerOption.draggable(true);
            markerOption.anchor(0.5f, 0.5f);

            // Each marker icon comes from its own inflated marker_layout, with the tip's distance
            // text lifted by 3 dp from the bottom.
            FrameLayout frameLayout = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.marker_layout, null);
            TextView titleTextView = (TextView) frameLayout.findViewById(R.id.marker_title);
            titleTextView.setText(location.distance);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) titleTextView.getLayoutParams();
            // dip2px turns the 3 dp into pixels for the screen's density.
            lp.bottomMargin = Utils.dip2px(getActivity(), 3);

            titleTextView.setLayoutParams(lp);

            ImageView markerImageView = (ImageView) frameLayout.findViewById(R.id.marker_icon);

            // The tip whose index equals the pager's current page gets the selected icon. With the
            // pager on page 2, marker i = 2 is highlighted.
            if (i == mTipsViewPager.getCurrentItem()) {
                markerImageView.setImageResource(R.drawable.icon_location_selected);
            }

            // The view is drawn into a bitmap at this point, so later changes to the view do not
            // reach the marker; a new highlight needs a full redraw.
            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(frameLayout);

            markerOption.icon(markerIcon);
            Marker marker = aMap.addMarker(markerOption);

            // Tagging the marker with its index lets onMarkerClick map a click back to pager page
            // i.
            Marker_Data data = new Marker_Data();
            data.mapSelector = ENUM_MAP_SELECTOR.MAP_TIPS;
            data.mMarkerIndex = i;

            marker.setObject(data);

            mTipsMarkerOptionLst.add(markerOption);
        }

        // The route is drawn after the markers because aMap.clear above removed it.
        initPath();
        if (mEvent.tips.size() > 0) {
            LOCATION location = mEvent.tips.get(0);
            LatLng targetPos = new LatLng(location.lat, location.lon);

            // changeLatLng keeps the current zoom and only moves the centre to the first tip.
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(targetPos));
        }
    }

    /**
     * Reads mEvent.water and serves the MAP_WATER tab, though its Marker_Data is tagged MAP_CHEER.
     * Like refreshTipsMarker(), it clears the map and redraws the route.
     */
    public void refreshWaterMarker() {
        // Both lists are emptied so that index i again means mEvent.water.get(i) after the
        // rebuild.
        aMap.clear();
        mWaterMarkerLst.clear();
        mWaterMarkerViewLst.clear();
        for (int i = 0; i < mEvent.water.size(); i++) {
            LOCATION location = mEvent.water.get(i);
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(new LatLng(location.lat, location.lon));
            markerOption.perspective(true);
            markerOption.draggable(true);
            markerOption.anchor(0.5f, 0.5f);


            // Inflated from the same marker_layout as the tips markers but cast to MarkerView,
            // which takes two drawables for its normal and current states.
            MarkerView markerView = (MarkerView) getActivity().getLayoutInflater().inflate(R.layout.marker_layout, null);
            markerView.setImageState(R.drawable.icon_water, R.drawable.icon_water_current);
            // Same highlight rule as the tips tab: the marker whose index equals the pager's
            // current page is set selected before it is drawn into its icon.
            if (i == mTipsViewPager.getCurrentItem()) {
                markerView.setSelected(true);
            } else {
                markerView.setSelected(false);
            }

            // The views are kept in the same order as mWaterMarkerLst.
            mWaterMarkerViewLst.add(markerView);

            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(markerView);
            markerOption.icon(markerIcon);
            Marker marker = aMap.addMarker(markerOption);

            Marker_Data data = new Marker_Data();
            data.mapSelector = ENUM_MAP_SELECTOR.MAP_CHEER;
            data.mMarkerIndex = i;

            marker.setObject(data);

            // The returned Marker is kept, so mWaterMarkerLst lines up with mEvent.water by index.
            mWaterMarkerLst.add(marker);
        }

        initPath();
        if (mEvent.water.size() > 0) {
            LOCATION location = mEvent.water.get(0);
            LatLng targetPos = new LatLng(location.lat, location.lon);

            aMap.animateCamera(CameraUpdateFactory.changeLatLng(targetPos));
        }
    }

    /**
     * Any code other than 0 to 3 matches no branch and changes nothing. Every branch restyles all
     * four tabs, clears the map, adds its own markers and calls initPath.
     */
    public void selectedTab(int mapSelected) {
        if (mapSelected == ENUM_MAP_SELECTOR.MAP_TIPS.value()) {
            mMapSelectedIndex = ENUM_MAP_SELECTOR.MAP_TIPS.value();
            mTipsImageView.setImageResource(R.drawable.icon_tips_selected);
            mTipsName.setTextColor(getResources().getColor(R.color.race_tops_text_selected));
            mTipsLayout.setBackgroundColor(getResources().getColor(R.color.race_tops_bg_selected));

            mCheerImageView.setImageResource(R.drawable.icon_supply_unselected);
            mCheerName.setTextColor(getResources().getColor(R.color.race_tops_text));
            mCheerLayout.setBackgroundColor(getResources().getColor(R.color.race_tops_bg));

            mMedicalImageView.setImageResource(R.drawable.icon_medical_unselected);
            mMedicalName.setTextColor(getResources().getColor(R.color.race_tops_text));
            mMedicalLayout.setBackgroundColor(getResources().getColor(R.color.race_tops_bg));


            mWaterImageView.setImageResource(R.drawable.icon_water_unselected);
            mWaterName.setTextColor(getResources().getColor(R.color.race_tops_text));
            mWaterLayout.setBackgroundColor(getResources().getColor(R.color.race_tops_bg));

            // Markers are drawn before the new adapter is attached; the pager's page listener
            // redraws them on later page changes.
            refreshTipsMarker();

            // A new adapter over mEvent.tips replaces whatever list the pager showed before, for
            // example the water list.
            mTipsAdapter = new TipsAdapter(getActivity(), mEvent.tips);
            mTipsViewPager.setAdapter(mTipsAdapter);
            // Attaching the indicator with 0 puts the pager back on the first page.
            mIndicator.setViewPager(mTipsViewPager, 0);
            mTipsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    mIndicator.setCurrentItem(position);
                    // Redrawing moves the highlight to the newly selected tip, because marker
                    // icons are fixed bitmaps.
                    refreshTipsMarker();
                    // position comes from a pager built over mEvent.tips, so it is a valid index.
                    // This camera move is issued after refreshTipsMarker's pan to the first tip,
                    // so it is the last camera request.
                    LOCATION location = mEvent.tips.get(position);
                    LatLng targetPos = new LatLng(location.lat, location.lon);

                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(targetPos), new AMap.CancelableCallback() {
                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The panel is hidden when there are no tips and shown otherwise.
            if (mEvent.tips.size() == 0)
                mTipsContentLayout.setVisibility(View.GONE);
            else
                mTipsContentLayout.setVisibility(View.VISIBLE);

        } else if (mapSelected == ENUM_MAP_SELECTOR.MAP_CHEER.value()) {
            mTipsImageView.setImageResource(R.drawable.icon_tips_unselected);
            mTipsName.setTextColor(getResources().getColor(R.color.race_tops_text));
            mTipsLayout.setBackgroundColor(getResources().getColor(R.color.race_tops_bg));

            mCheerImageView.setImageResource(R.drawable.icon_supply_selected);
            mCheerName.setTextColor(getResources().getColor(R.color.race_tops_text_selected));
            mCheerLayout.setBackgroundColor(getResources().getColor(R.color.race_tops_bg_selected));


            mMedicalImageView.setImageResource(R.drawable.icon_medical_unselected);
            mMedicalName.setTextColor(getResources().getColor(R.color.race_tops_text));
            mMedicalLayout.setBackgroundColor(getResources().getColor(R.color.race_tops_bg));


            mWaterImageView.setImageResource(R.drawable.icon_water_unselected);
            mWaterName.setTextColor(getResources().getColor(R.color.race_tops_text));
            mWaterLayout.setBackgroundColor(getResources().getColor(R.color.race_tops_bg));

            // Cheer points come from mEvent.cheer and all share one icon.
            aMap.clear();
            mMedicalMarkerOptionLst.clear();
            // The bitmap is decoded once and the same descriptor is reused for every cheer marker.
            Bitmap locationTips = BitmapFactory.decodeResource(getResources(), R.drawable.icon_supply);
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(locationTips);
            for (int i = 0; i < mEvent.cheer.size(); i++) {
                LOCATION location = mEvent.cheer.get(i);
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(new LatLng(location.lat, location.lon));
                markerOption.perspective(true);
                markerOption.draggable(true);
                markerOption.anchor(0.5f, 0.5f);


                markerOption.icon(bitmapDescriptor);
                // No Marker_Data is attached here, so clicking a cheer marker does not move the
                // pager.
                aMap.addMarker(markerOption);

                mWaterMarkerOptionLst.add(markerOption);
            }
            initPath();
            if (mEvent.cheer.size() > 0) {
                LOCATION location = mEvent.cheer.get(0);
                LatLng targetPos = new LatLng(location.lat, location.lon);

                aMap.animateCamera(CameraUpdateFactory.changeLatLng(targetPos));
            }
            // This tab has no pager content, so the panel is hidden.
            mTipsContentLayout.setVisibility(View.GONE);

        } else if (mapSelected == ENUM_MAP_SELECTOR.MAP_MEDICAL.value()) {
            mTipsImageView.setImageResource(R.drawable.icon_tips_unselected);
            mTipsName.setTextColor(getResources().getColor(R.color.race_tops_text));
            mTipsLayout.setBackgroundColor(getResources().getColor(R.color.race_tops_bg));

            mCheerImageView.setImageResource(R.drawable.icon_supply_unselected);
            mCheerName.setTextColor(getResources().getColor(R.color.race_tops_text));
            mCheerLayout.setBackgroundColor(getResources().getColor(R.color.race_tops_bg));


            mMedicalImageView.setImageResource(R.drawable.icon_medical_selected);
            mMedicalName.setTextColor(getResources().getColor(R.color.race_tops_text_selected));
            mMedicalLayout.setBackgroundColor(getResources().getColor(R.color.race_tops_bg_selected));


            mWaterImageView.setImageResource(R.drawable.icon_water_unselected);
            mWaterName.setTextColor(getResources().getColor(R.color.race_tops_text));
            mWaterLayout.setBackgroundColor(getResources().getColor(R.color.race_tops_bg));

            // Medical points come from mEvent.aid and share one decoded icon, drawn the same way
            // as the cheer tab.
            aMap.clear();
            mMedicalMarkerOptionLst.clear();
            Bitmap locationTips = BitmapFactory.decodeResource(getResources(), R.drawable.icon_medical);
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(locationTips);
            for (int i = 0; i < mEvent.aid.size(); i++) {
                LOCATION location = mEvent.aid.get(i);
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(new LatLng(location.lat, location.lon));
                markerOption.perspective(true);
                markerOption.draggable(true);
                markerOption.anchor(0.5f, 0.5f);


                markerOption.icon(bitmapDescriptor);
                // These markers carry no Marker_Data either, so onMarkerClick does not move the
                // pager for them.
                aMap.addMarker(markerOption);

                mMedicalMarkerOptionLst.add(markerOption);
            }
            initPath();
            if (mEvent.aid.size() > 0) {
                LOCATION location = mEvent.aid.get(0);
                LatLng targetPos = new LatLng(location.lat, location.lon);

                aMap.animateCamera(CameraUpdateFactory.changeLatLng(targetPos));
            }

            // As on the cheer tab, the panel is hidden.
            mTipsContentLayout.setVisibility(View.GONE);
        } else if (mapSelected == ENUM_MAP_SELECTOR.MAP_WATER.value()) {
            mTipsImageView.setImageResource(R.drawable.icon_tips_unselected);
            mTipsName.setTextColor(getResources().getColor(R.color.race_tops_text));
            mTipsLayout.setBackgroundColor(getResources().getColor(R.color.race_tops_bg));

            mCheerImageView.setImageResource(R.drawable.icon_supply_unselected);
            mCheerName.setTextColor(getResources().getColor(R.color.race_tops_text));
            mCheerLayout.setBackgroundColor(getResources().getColor(R.color.race_tops_bg));


            mMedicalImageView.setImageResource(R.drawable.icon_medical_unselected);
            mMedicalName.setTextColor(getResources().getColor(R.color.race_tops_text));
            mMedicalLayout.setBackgroundColor(getResources().getColor(R.color.race_tops_bg));


            mWaterImageView.setImageResource(R.drawable.icon_water_selected);
            mWaterName.setTextColor(getResources().getColor(R.color.race_tops_text_selected));
            mWaterLayout.setBackgroundColor(getResources().getColor(R.color.race_tops_bg_selected));

            aMap.clear();
            mWaterMarkerOptionLst.clear();

            // refreshWaterMarker() clears the map again, then draws the water markers and the
            // route.
            refreshWaterMarker();

            // The pager now pages through mEvent.water, which matches the indices stored by
            // refreshWaterMarker().
            mTipsAdapter = new TipsAdapter(getActivity(), mEvent.water);
            // Attaching the new adapter and resetting the indicator to 0 puts the pager on the
            // first water point.
            mTipsViewPager.setAdapter(mTipsAdapter);
            mIndicator.setViewPager(mTipsViewPager, 0);
            mTipsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    mIndicator.setCurrentItem(position);
                    // The whole water set is rebuilt so the marker at the new page index becomes
                    // the selected one; the camera then pans to that point.
                    refreshWaterMarker();
                    LOCATION location = mEvent.water.get(position);
                    LatLng targetPos = new LatLng(location.lat, location.lon);

                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(targetPos));
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Same rule as the tips tab: the panel is shown only when the water list has entries.
            if (mEvent.water.size() == 0)
                mTipsContentLayout.setVisibility(View.GONE);
            else
                mTipsContentLayout.setVisibility(View.VISIBLE);
        }
    }
}
