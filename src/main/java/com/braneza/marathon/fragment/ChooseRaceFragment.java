/*
 * Shows a pull-to-refresh list of races that the user narrows by city, sort order, filter or a
 * typed keyword. onCreateView wires the views, requests the city list, shows any cached event list
 * from shared preferences, and starts a header refresh. onRefresh and onLoadMore send the current
 * mCityId, mSortType, mFilterType and trimmed keyword to the shared EventModel. Replies come back
 * through OnMessageResponse, which binds or notifies an adapter over the model's mSimpleEvents
 * list and enables load-more from the paging flag. Every new query first sets mRaceListAdapter to
 * null, so the next reply binds a fresh adapter instead of only notifying the old one.
 */
package com.braneza.marathon.fragment;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braneza.marathon.R;
import com.braneza.marathon.activity.SlidingActivity;
import com.braneza.marathon.adapter.CityAdapter;
import com.braneza.marathon.adapter.FilterAdapter;
import com.braneza.marathon.adapter.RaceListAdapter;
import com.braneza.marathon.model.CityModel;
import com.braneza.marathon.model.EventModel;
import com.braneza.marathon.protocol.CITY;
import com.braneza.marathon.protocol.ENUM_EVENT_FILTER_TYPE;
import com.braneza.marathon.protocol.ENUM_EVENT_SORT_TYPE;
import com.braneza.marathon.protocol.FILTER;
import com.braneza.marathon.protocol.eventlistResponse;
import com.braneza.marathon.user.acitvity.UserLoginActivity;
import com.umeng.analytics.MobclickAgent;

import framework.helper.AnimationUtil;
import framework.helper.ToastUtil;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BusinessResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uiComponent.maxwin.view.IXListViewListener;
import uiComponent.maxwin.view.XListView;

/**
 * Registered as the response listener of both models, so OnMessageResponse receives both the
 * event-list and city-list replies.
 */
public class ChooseRaceFragment extends Fragment implements BusinessResponse, IXListViewListener, View.OnClickListener {

    /**
     * Shared instance whose mSimpleEvents list is the data every RaceListAdapter here wraps, so
     * the adapter sees the model's changes once notified.
     */
    private EventModel mEventModel;

    private TextView mTitleTextView;
    private ImageView mSwitchButton;
    private ImageView mHomeMenu;

    /**
     * Header pull triggers onRefresh and footer pull triggers onLoadMore; both ignore the listener
     * id 0 passed at setup.
     */
    private XListView mRaceList;
    private RaceListAdapter mRaceListAdapter;

    private Context mContext;

    private LinearLayout mChooseView;

    private LinearLayout mCityView;
    private ImageView mCityIcon;
    private TextView mCityText;

    private LinearLayout mSortView;
    private ImageView mSortIcon;
    private TextView mSortText;

    private LinearLayout mFilterView;
    private ImageView mFilterIcon;
    private TextView mFilterText;

    private ListView mCityListView;
    private ListView mSortListView;
    private ListView mFilterListView;

    private EditText mInputEdit;

    private TextView mInputCancel;

    private LinearLayout mInputView;

    private TextView mSearch;

    /**
     * Overlay shown while a dropdown or the search input is open; tapping it closes them, and each
     * close helper hides it again.
     */
    private View mBg;

    private CityModel mCityModel;
    private CityAdapter mCityAdapter;

    private FilterAdapter mSortAdapter;
    private FilterAdapter mFilterAdapter;

    /**
     * Rebuilt by initFilterList; the position of each entry is what the item click handlers rely
     * on, for example filter position 1 is the login-guarded favourites option.
     */
    private ArrayList<FILTER> mSortList = new ArrayList<FILTER>();
    private ArrayList<FILTER> mFilterList = new ArrayList<FILTER>();

    /**
     * Sent as the city parameter; a keyword search puts it back to this starting "0".
     */
    private String mCityId = "0";

    /**
     * Starts at, and is reset by search to, UPDATE, which is the code of the first sort option
     * "最近更新".
     */
    private int mSortType = ENUM_EVENT_SORT_TYPE.UPDATE.value();

    private int mFilterType = ENUM_EVENT_FILTER_TYPE.DEFAULT.value();

    /**
     * The "user_info" file supplies the cached "simpleEvent" JSON and the "isLogin" flag checked
     * by the filter dropdown.
     */
    public SharedPreferences shared;
    public SharedPreferences.Editor editor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.choose_race, null);

        // Returning true consumes touches that reach the root view, so they do not fall through to
        // views behind this fragment.
        mainView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mContext = getActivity();

        mTitleTextView = (TextView) mainView.findViewById(R.id.user_top_view_title);
        mSwitchButton = (ImageView) mainView.findViewById(R.id.user_top_view_right_img);
        mHomeMenu = (ImageView) mainView.findViewById(R.id.user_top_view_back);

        mRaceList = (XListView) mainView.findViewById(R.id.race_list);

        mChooseView = (LinearLayout) mainView.findViewById(R.id.choose_view);

        mCityView = (LinearLayout) mainView.findViewById(R.id.choose_city_view);
        mSortView = (LinearLayout) mainView.findViewById(R.id.choose_sort_view);
        mFilterView = (LinearLayout) mainView.findViewById(R.id.choose_filter_view);

        mCityText = (TextView) mainView.findViewById(R.id.choose_city_text);
        mSortText = (TextView) mainView.findViewById(R.id.choose_sort_text);
        mFilterText = (TextView) mainView.findViewById(R.id.choose_filter_text);

        mCityIcon = (ImageView) mainView.findViewById(R.id.choose_city_icon);
        mSortIcon = (ImageView) mainView.findViewById(R.id.choose_sort_icon);
        mFilterIcon = (ImageView) mainView.findViewById(R.id.choose_filter_icon);

        mBg = mainView.findViewById(R.id.choose_bg);

        mCityListView = (ListView) mainView.findViewById(R.id.choose_city_list);
        mSortListView = (ListView) mainView.findViewById(R.id.choose_sort_list);
        mFilterListView = (ListView) mainView.findViewById(R.id.choose_filter_list);

        mSearch = (TextView) mainView.findViewById(R.id.choose_search);

        mInputView = (LinearLayout) mainView.findViewById(R.id.choose_input_view);
        mInputEdit = (EditText) mainView.findViewById(R.id.choose_input_view_edit);
        mInputCancel = (TextView) mainView.findViewById(R.id.choose_search_cancel);

        mBg.setOnClickListener(this);
        mCityView.setOnClickListener(this);
        mSortView.setOnClickListener(this);
        mFilterView.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mInputCancel.setOnClickListener(this);

        // The city dropdown has no adapter until the "/city/list" reply arrives, so it stays empty
        // until then.
        mCityModel = new CityModel(getActivity());    // 城市列表 model
        mCityModel.addResponseListener(this);
        mCityModel.cityList();

        mEventModel = EventModel.getInstance(getActivity()); // 赛事 model

        shared = this.getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        editor = shared.edit();

        // Empty string when nothing is cached, which skips the cache branch below.
        String simpleE = shared.getString("simpleEvent", "");

        mTitleTextView.setText("赛事选择");

        mHomeMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeKeyBoard();
                ((SlidingActivity) getActivity()).showLeft();
            }
        });

        mSwitchButton.setVisibility(View.GONE);

        mRaceList.setXListViewListener(this, 0);
        mRaceList.setPullRefreshEnable(true);

        // Registered before the refresh below, so the first event-list reply reaches this
        // fragment.
        mEventModel.addResponseListener(this);

        // Starts with no adapter; unless one of the branches below binds one, the list stays empty
        // until the first reply.
        mRaceList.setAdapter(null);

        mInputEdit.setText("");

        // Arguments mean the fragment was opened with a keyword: it switches straight to search
        // mode, so the refresh below searches that keyword.
        Bundle data = getArguments();
        if (null != data) {
            mChooseView.setVisibility(View.GONE);
            mInputView.setVisibility(View.VISIBLE);
            mInputEdit.setFocusable(true);
            mInputEdit.setFocusableInTouchMode(true);
            mInputEdit.requestFocus();
            mInputEdit.setText(data.getString("keyword"));
            // Closing any open dropdown also hides the overlay.
            if (mCityListView.getVisibility() == View.VISIBLE) {
                cityListBackAnim();
            }

            if (mSortListView.getVisibility() == View.VISIBLE) {
                sortListBackAnim();
            }

            if (mFilterListView.getVisibility() == View.VISIBLE) {
                filterListBackAnim();
            }
        } else if ("".equals(simpleE) == false && simpleE.length() > 0) {
            // 显示缓存的赛事列表
            eventlistResponse response = new eventlistResponse();
            // The cached reply is parsed into the model's list and bound right away, so old
            // results show while the refresh runs; malformed JSON is only logged and the list
            // waits for the network reply.
            try {
                response.fromJson(new JSONObject(simpleE));
                mEventModel.mSimpleEvents.clear();
                mEventModel.mSimpleEvents.addAll(response.events);
                mRaceListAdapter = new RaceListAdapter(mContext, mEventModel.mSimpleEvents);
                mRaceList.setAdapter(mRaceListAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Calls onRefresh, which sends the first request with the state set above, including any
        // keyword from the arguments.
        mRaceList.startHeaderRefresh();

        // Must run before the sort or filter dropdowns are used, since their adapters are created
        // here.
        initFilterList();

        mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Dropping the adapter makes the next reply create and bind a new one rather than
                // notify the old one.
                mRaceListAdapter = null;

                // mCityAdapter is set whenever this list has rows, because the list only gets rows
                // once the city reply has bound this adapter.
                CITY city = (CITY) mCityAdapter.getItem(position);

                mCityId = city.id;

                mCityText.setText(city.name);

                cityListBackAnim();

                // Jumps back to the first row and reloads from the first page; the current keyword
                // is still sent with the new city.
                mRaceList.setSelection(0);
                mRaceList.startHeaderRefresh();
            }
        });

        mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                mRaceListAdapter = null;

                FILTER filter = (FILTER) mSortAdapter.getItem(position);

                // Code comes from initFilterList, for example position 2 "最热关注" gives HOT.
                mSortType = filter.code;

                mSortText.setText(filter.name);

                sortListBackAnim();

                mRaceList.setSelection(0);
                mRaceList.startHeaderRefresh();
            }
        });

        mFilterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 我关注的 判断是否登录
                if (position == 1 && !shared.getBoolean("isLogin", false)) {
                    // 需要登录
                    Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                    // Without a login the favourites option is not applied: the selection and
                    // label stay unchanged and the dropdown stays open.
                    startActivity(intent);
                } else {

                    mRaceListAdapter = null;

                    // Position 1 matches FAVOURITE only because initFilterList builds "我关注的"
                    // second; reordering that list would move the login check onto another option.
                    FILTER filter = (FILTER) mFilterAdapter.getItem(position);

                    mFilterType = filter.code;

                    mFilterText.setText(filter.name);

                    filterListBackAnim();

                    mRaceList.setSelection(0);
                    mRaceList.startHeaderRefresh();
                }
            }
        });

        mInputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A blank or whitespace-only keyword only shows a toast and sends no request.
                    if (mInputEdit.getText().toString().trim().equals("")) {
                        ToastUtil.toastShow(getActivity(), "请输入搜索内容");
                    } else {
                        mRaceListAdapter = null;

                        // A search resets city, sort and filter and their tab labels to the
                        // defaults, so the keyword runs over the whole event set.
                        mCityId = "0";

                        mSortType = ENUM_EVENT_SORT_TYPE.UPDATE.value();

                        mFilterType = ENUM_EVENT_FILTER_TYPE.DEFAULT.value();

                        mCityText.setText("城市");

                        mSortText.setText("最近更新");

                        mFilterText.setText("筛选");

                        mRaceList.setSelection(0);
                        mRaceList.startHeaderRefresh();

                        closeKeyBoard();
                    }
                }
                // Returning false lets the default handling of the search action continue.
                return false;
            }
        });

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page session; onPause closes it.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onDestroy() {
        // The event model is a shared instance that outlives this fragment, so both listeners are
        // removed here to stop replies reaching a destroyed fragment.
        mEventModel.removeResponseListener(this);
        mCityModel.removeResponseListener(this);
        super.onDestroy();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Both models report here, so replies are told apart by URL suffix.
        if (url.endsWith("/event/list")) {

            // A null adapter means a new query, so a new adapter is bound; otherwise the model's
            // list changed in place and only needs a notify.
            if (mRaceListAdapter == null) {
                mRaceListAdapter = new RaceListAdapter(getActivity(), mEventModel.mSimpleEvents);
                mRaceList.setAdapter(mRaceListAdapter);
            } else {
                mRaceListAdapter.notifyDataSetChanged();
            }

            // Both indicators are stopped whichever pull started the request.
            mRaceList.stopRefresh();

            mRaceList.stopLoadMore();

            eventlistResponse response = new eventlistResponse();
            response.fromJson(jo);
            // Load-more is shown only while the reply says more pages exist; for example
            // paged.more == 0 on the last page hides the footer so onLoadMore is no longer
            // triggered.
            if (jo == null || response.paged.more == 0) {
                mRaceList.setPullLoadEnable(false);
            } else {
                mRaceList.setPullLoadEnable(true);
            }
        } else if (url.endsWith("/city/list")) {
            // A new adapter over the model's cities list is bound on each city reply.
            mCityAdapter = new CityAdapter(getActivity(), mCityModel.cities);
            mCityListView.setAdapter(mCityAdapter);
        }
    }

    @Override
    public void onRefresh(int id) {
        // Requests the first page; the keyword is read from the input at call time, and is the
        // empty string when no search was made.
        mEventModel.fetchEventPre(mCityId, mSortType, mFilterType, mInputEdit.getText().toString().trim());
    }

    @Override
    public void onLoadMore(int id) {
        // Uses the same four parameters as onRefresh, read again now, so text typed since the last
        // search also applies to the next page.
        mEventModel.fetchEventNext(mCityId, mSortType, mFilterType, mInputEdit.getText().toString().trim());
    }

    @Override
    public void onClick(View v) {

        // Each tab closes the other two dropdowns, then toggles its own; the open test checks
        // INVISIBLE, the state every close path sets.
        switch (v.getId()) {
            case R.id.choose_city_view:
                if (mSortListView.getVisibility() == View.VISIBLE) {
                    mSortListView.setVisibility(View.INVISIBLE);
                    AnimationUtil.rotateDownAnim(mSortIcon);
                }

                if (mFilterListView.getVisibility() == View.VISIBLE) {
                    mFilterListView.setVisibility(View.INVISIBLE);
                    AnimationUtil.rotateDownAnim(mFilterIcon);
                }

                if (mCityListView.getVisibility() == View.INVISIBLE) {
                    mCityListView.setVisibility(View.VISIBLE);
                    mBg.setVisibility(View.VISIBLE);
                    AnimationUtil.rotateUpAnim(mCityIcon);
                } else {
                    cityListBackAnim();
                }
                break;
            case R.id.choose_sort_view:
                if (mCityListView.getVisibility() == View.VISIBLE) {
                    mCityListView.setVisibility(View.INVISIBLE);
                    AnimationUtil.rotateDownAnim(mCityIcon);
                }

                if (mFilterListView.getVisibility() == View.VISIBLE) {
                    mFilterListView.setVisibility(View.INVISIBLE);
                    AnimationUtil.rotateDownAnim(mFilterIcon);
                }

                if (mSortListView.getVisibility() == View.INVISIBLE) {
                    mSortListView.setVisibility(View.VISIBLE);
                    mBg.setVisibility(View.VISIBLE);
                    AnimationUtil.rotateUpAnim(mSortIcon);
                } else {
                    sortListBackAnim();
                }
                break;
            case R.id.choose_filter_view:
                if (mCityListView.getVisibility() == View.VISIBLE) {
                    mCityListView.setVisibility(View.INVISIBLE);
                    AnimationUtil.rotateDownAnim(mCityIcon);
                }

                if (mSortListView.getVisibility() == View.VISIBLE) {
                    mSortListView.setVisibility(View.INVISIBLE);
                    AnimationUtil.rotateDownAnim(mSortIcon);
                }

                if (mFilterListView.getVisibility() == View.INVISIBLE) {
                    mFilterListView.setVisibility(View.VISIBLE);
                    mBg.setVisibility(View.VISIBLE);
                    AnimationUtil.rotateUpAnim(mFilterIcon);
                } else {
                    filterListBackAnim();
                }
                break;
            // Acts only while the input row is hidden: it swaps the tab bar for the input, focuses
            // it and asks for the keyboard after a delay.
            case R.id.choose_search:
                if (mInputView.getVisibility() == View.GONE) {
                    mChooseView.setVisibility(View.GONE);
                    mInputView.setVisibility(View.VISIBLE);
                    mInputEdit.setFocusable(true);
                    mInputEdit.setFocusableInTouchMode(true);
                    mInputEdit.requestFocus();
                    showKeyBoard();
                    if (mCityListView.getVisibility() == View.VISIBLE) {
                        cityListBackAnim();
                    }

                    if (mSortListView.getVisibility() == View.VISIBLE) {
                        sortListBackAnim();
                    }

                    if (mFilterListView.getVisibility() == View.VISIBLE) {
                        filterListBackAnim();
                    }

                    // Set after the dropdowns are closed, because each close helper hides the
                    // overlay.
                    mBg.setVisibility(View.VISIBLE);
                }
                break;
            // Restores the tab bar, clears the keyword and reloads, so the list goes back to a
            // query with no keyword and whatever city, sort and filter are set.
            case R.id.choose_search_cancel:
                mChooseView.setVisibility(View.VISIBLE);
                mInputView.setVisibility(View.GONE);
                mInputEdit.setText("");
                closeKeyBoard();
                mBg.setVisibility(View.GONE);
                mRaceList.setSelection(0);
                mRaceList.startHeaderRefresh();
                break;
            // In search mode a tap hides the keyboard and overlay but leaves the input row open;
            // any open dropdown is closed as well.
            case R.id.choose_bg:
                if (mInputView.getVisibility() == View.VISIBLE) {
                    closeKeyBoard();
                    mBg.setVisibility(View.GONE);
                }

                if (mCityListView.getVisibility() == View.VISIBLE) {
                    cityListBackAnim();
                }

                if (mSortListView.getVisibility() == View.VISIBLE) {
                    sortListBackAnim();
                }

                if (mFilterListView.getVisibility() == View.VISIBLE) {
                    filterListBackAnim();
                }
                break;
        }
    }

    /**
     * Undoes the opening done in onClick: the list is hidden, the overlay removed and the arrow
     * rotated back down; the next two helpers do the same for sort and filter.
     */
    private void cityListBackAnim() {
        mCityListView.setVisibility(View.INVISIBLE);
        mBg.setVisibility(View.GONE);
        AnimationUtil.rotateDownAnim(mCityIcon);
    }

    private void sortListBackAnim() {
        mSortListView.setVisibility(View.INVISIBLE);
        mBg.setVisibility(View.GONE);
        AnimationUtil.rotateDownAnim(mSortIcon);
    }

    private void filterListBackAnim() {
        mFilterListView.setVisibility(View.INVISIBLE);
        mBg.setVisibility(View.GONE);
        AnimationUtil.rotateDownAnim(mFilterIcon);
    }

    /**
     * Maps each option position to its enum code; position 0 of each list holds the default that a
     * search restores.
     */
    private void initFilterList() {
        // Clearing first keeps a repeated call from duplicating the options.
        mSortList.clear();
        mFilterList.clear();

        String[] sortName = {"最近更新", "近期比赛", "最热关注"};
        String[] filterName = {"全部", "我关注的", "益跑推荐"};

        FILTER type = null;

        for (int i = 0; i < sortName.length; i++) {
            type = new FILTER();
            type.name = sortName[i];
            if (i == 0) {
                type.code = ENUM_EVENT_SORT_TYPE.UPDATE.value();
            } else if (i == 1) {
                type.code = ENUM_EVENT_SORT_TYPE.RECENT.value();
            } else if (i == 2) {
                type.code = ENUM_EVENT_SORT_TYPE.HOT.value();
            }
            mSortList.add(type);
        }

        for (int i = 0; i < filterName.length; i++) {
            type = new FILTER();
            type.name = filterName[i];
            if (i == 0) {
                type.code = ENUM_EVENT_FILTER_TYPE.DEFAULT.value();
            } else if (i == 1) {
                type.code = ENUM_EVENT_FILTER_TYPE.FAVOURITE.value();
            } else if (i == 2) {
                type.code = ENUM_EVENT_FILTER_TYPE.RECOMMEND.value();
            }
            mFilterList.add(type);
        }

        mSortAdapter = new FilterAdapter(getActivity(), mSortList);
        mSortListView.setAdapter(mSortAdapter);

        mFilterAdapter = new FilterAdapter(getActivity(), mFilterList);
        mFilterListView.setAdapter(mFilterAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when the fragment leaves the screen so it is not left open.
        closeKeyBoard();
        MobclickAgent.onPause(getActivity());
    }
    
    /**
     * Clears focus from the input, then hides the keyboard for its window; it needs the fragment
     * attached, since it calls getActivity.
     */
    @SuppressWarnings("static-access")
    public void closeKeyBoard() {
        mInputEdit.clearFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0); // 隐藏键盘

    }
    
    /**
     * The Handler is created on the calling thread's looper, so when called from onClick the
     * keyboard calls run on the UI thread.
     */
    public void showKeyBoard() {
        // 延迟弹出键盘，等待输入框获得焦点
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mInputEdit, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        };
        // The single message is handled 300 ms later, when focus has been requested.
        handler.sendEmptyMessageDelayed(0, 300);
    }

}
