/*
 * Runs the left menu of SlidingActivity. onCreateView wires every row to onClick and creates four
 * network models, whose replies return through OnMessageResponse. selectedMenu is the one path
 * that changes the center screen: it builds each screen once, caches it in mFragments, and calls
 * mark to keep mType and the row highlight in step. onActivityCreated picks the first screen from
 * the run state and the kept current event. EventBus messages reach onEvent between the register
 * in onCreate and the unregister in onDestroy, and are turned into the same selectedMenu,
 * bannerCheck and refreshUser calls.
 */
package com.braneza.marathon.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.braneza.marathon.MarathonApp;
import com.braneza.marathon.R;
import com.braneza.marathon.SESSION;
import com.braneza.marathon.activity.MessageActivity;
import com.braneza.marathon.activity.RecordListActivity;
import com.braneza.marathon.activity.SlidingActivity;
import com.braneza.marathon.activity.VoiceSettingActivity;
import com.braneza.marathon.model.DataCenter;
import com.braneza.marathon.model.MessageModel;
import com.braneza.marathon.protocol.ENUM_UPDATE_TYPE;
import com.braneza.marathon.protocol.check_updateResponse;
import com.braneza.marathon.service.UpdateService;
import com.braneza.marathon.user.acitvity.BasicInfoActivity;
import com.braneza.marathon.user.acitvity.UserLoginActivity;
import com.braneza.marathon.user.model.BannerModel;
import com.braneza.marathon.user.model.CheckUpdateModel;
import com.braneza.marathon.user.model.PushModel;
import com.braneza.marathon.user.protocol.ApiInterface;
import com.braneza.marathon.user.protocol.USER;
import com.braneza.marathon.view.BannerView;
import com.braneza.marathon.view.MySingleDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import framework.foundation.WebViewActivity;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BusinessResponse;
import framework.notify.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uiComponent.commView.MyDialog;
import uiComponent.commView.ToastView;

/**
 * Left menu: user header, banner, one row per screen and the settings rows. It swaps the center
 * content of SlidingActivity and follows the app-wide EventBus messages.
 */
public class A2_MenuFragment extends Fragment implements View.OnClickListener, BusinessResponse {

    /**
     * These are the rows that change the center screen. MENU_APPLY_QUERY is the exception: it
     * opens a web page instead of a fragment.
     */
    public static enum ENUM_MENU_TYPE {
        MENU_HOME,
        MENU_RACE_CHOOSE_RACE,
        MENU_RACE_INTRODUCTION,
        MENU_PACKAGE,
        MENU_RACE_CONFIG,
        MENU_START_RACE,
        MENU_APPLY_QUERY,
    }

    /**
     * Holds one screen per row, built by newFragment on first use and reused after that. onEvent
     * drops the event-list entry so that the next visit builds a fresh list.
     */
    private HashMap<ENUM_MENU_TYPE, Fragment> mFragments = new HashMap<ENUM_MENU_TYPE, Fragment>();
    /**
     * Maps each type to its row view, filled in onCreateView. onClick matches a tapped view
     * against these by identity, and mark walks them to set the highlight.
     */
    private HashMap<ENUM_MENU_TYPE, View> mRows = new HashMap<ENUM_MENU_TYPE, View>();
    // SlidingActivity starts with the event list in the center.
    private ENUM_MENU_TYPE mType = ENUM_MENU_TYPE.MENU_RACE_CHOOSE_RACE;

    /**
     * This is the same user_info file MarathonApp reads at start. Here it supplies the user JSON,
     * the push flag and the currentEvent flag.
     */
    private SharedPreferences mShared;
    private ImageView mAvatar;
    private TextView mNickname;
    private TextView mUnread;
    private CheckBox mPush;
    private BannerView mBannerView;

    /**
     * Each model reports back through OnMessageResponse, where the replies are told apart by their
     * request url.
     */
    private MessageModel mMessageModel;
    private PushModel mPushModel;
    private CheckUpdateModel mCheckUpdateModel;
    private BannerModel mBannerModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity's inflater, so the BannerView (and its BannerAdapter) get the SlidingActivity
        // as context.
        View view = getActivity().getLayoutInflater().inflate(R.layout.a2_menu_fragment, container, false);
        mShared = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);

        mRows.put(ENUM_MENU_TYPE.MENU_HOME, view.findViewById(R.id.a2_menu_home));
        mRows.put(ENUM_MENU_TYPE.MENU_RACE_CHOOSE_RACE, view.findViewById(R.id.a2_menu_choose_race));
        mRows.put(ENUM_MENU_TYPE.MENU_RACE_INTRODUCTION, view.findViewById(R.id.a2_menu_introduction));
        mRows.put(ENUM_MENU_TYPE.MENU_PACKAGE, view.findViewById(R.id.a2_menu_package));
        mRows.put(ENUM_MENU_TYPE.MENU_RACE_CONFIG, view.findViewById(R.id.a2_menu_config));
        mRows.put(ENUM_MENU_TYPE.MENU_START_RACE, view.findViewById(R.id.a2_menu_start_race));
        mRows.put(ENUM_MENU_TYPE.MENU_APPLY_QUERY, view.findViewById(R.id.a2_menu_apply_query));
        for (View row : mRows.values()) {
            row.setOnClickListener(this);
        }
        // These rows open other screens or change settings without touching the center. They are
        // handled by the id switch in onClick.
        int[] others = {R.id.a2_menu_user, R.id.a2_menu_record, R.id.a2_menu_message, R.id.a2_menu_voice,
                R.id.a2_menu_downloaded, R.id.a2_menu_push, R.id.a2_menu_update};
        for (int id : others) {
            view.findViewById(id).setOnClickListener(this);
        }

        mAvatar = (ImageView) view.findViewById(R.id.a2_menu_avatar);
        mNickname = (TextView) view.findViewById(R.id.a2_menu_nickname);
        mUnread = (TextView) view.findViewById(R.id.a2_menu_unread);
        mPush = (CheckBox) view.findViewById(R.id.a2_menu_push);
        mBannerView = (BannerView) view.findViewById(R.id.a2_menu_banner);

        mMessageModel = new MessageModel(getActivity());
        mMessageModel.addResponseListener(this);
        mPushModel = new PushModel(getActivity());
        mPushModel.addResponseListener(this);
        mCheckUpdateModel = new CheckUpdateModel(getActivity());
        mCheckUpdateModel.addResponseListener(this);
        mBannerModel = new BannerModel(getActivity());
        mBannerModel.addResponseListener(this);
        // The banner list is requested once for each new view. The banner stays hidden until a
        // non-empty list arrives.
        mBannerModel.getBannerList();

        // mType keeps its value when the view is built again, so the new rows show the same
        // highlight.
        mark(mType);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Signing in or editing the profile on another screen shows here on return.
        refreshUser();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A run in progress comes first, then the kept current event; otherwise the event list
        // SlidingActivity put in the center stays.
        if (isTiming()) {
            // onActivityCreated runs after onCreateView, so mShared and the rows already exist
            // here. Passing false leaves the left pane where it is.
            selectedMenu(ENUM_MENU_TYPE.MENU_START_RACE, false);
        } else if (DataCenter.getInstance().getCurrentEvent() != null && mShared.getBoolean("currentEvent", true)) {
            selectedMenu(ENUM_MENU_TYPE.MENU_HOME, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both RUNNING and PAUSE count as timing. A paused run therefore still opens the run screen
     * first and still blocks switching events.
     */
    private boolean isTiming() {
        int state = DataCenter.getInstance().getRaceState();
        return state == DataCenter.ENUM_RACE_STATE.RUNNING.value() || state == DataCenter.ENUM_RACE_STATE.PAUSE.value();
    }

    /**
     * Only sid is checked: a null or empty sid counts as signed out, whatever uid holds.
     */
    private boolean isSignedIn() {
        return SESSION.getInstance().sid != null && SESSION.getInstance().sid.length() > 0;
    }

    private void toast(String text) {
        ToastView toast = new ToastView(getActivity(), text);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Worked example: tapping the package row with no current event shows the toast and turns the
     * choice into the event list. If a run is also timing, the dialog appears and the method
     * returns early, leaving the center screen, the highlight and the left pane untouched. Row
     * taps pass true for isShowLeft; start-up and onEvent pass false.
     */
    public void selectedMenu(ENUM_MENU_TYPE type, boolean isShowLeft) {
        SlidingActivity activity = (SlidingActivity) getActivity();
        // The event rows need a current event; without one the event list opens instead.
        if (type != ENUM_MENU_TYPE.MENU_RACE_CHOOSE_RACE && DataCenter.getInstance().getCurrentEvent() == null) {
            toast("请先选择赛事");
            type = ENUM_MENU_TYPE.MENU_RACE_CHOOSE_RACE;
        }
        if (type == ENUM_MENU_TYPE.MENU_RACE_CHOOSE_RACE && isTiming()) {
            final MySingleDialog dialog = new MySingleDialog(activity, "正在计时中，请结束比赛计时再切换赛事", "提示");
            dialog.show();
            dialog.positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return;
        }

        // getCurrentEvent() is never null here, because a null event already turned the type into
        // the event list above. mark is not called on this path, so the highlight stays on the
        // screen that is still shown.
        if (type == ENUM_MENU_TYPE.MENU_APPLY_QUERY) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("weburl", DataCenter.getInstance().getCurrentEvent().enroll);
            intent.putExtra("webtitle", "报名查询");
            startActivity(intent);
        } else {
            // The cached screen is reused, so whatever state it kept is shown again.
            Fragment fragment = mFragments.get(type);
            if (fragment == null) {
                fragment = newFragment(type);
                mFragments.put(type, fragment);
            }
            // Replacing the shown fragment with itself would remove it from the screen.
            if (fragment != getFragmentManager().findFragmentById(R.id.center_frame)) {
                activity.switchContent(fragment);
            }
            // On the map screens a drag pans the map instead of opening the menu.
            activity.isShowLeft(type != ENUM_MENU_TYPE.MENU_START_RACE && type != ENUM_MENU_TYPE.MENU_RACE_INTRODUCTION);
            mark(type);
        }

        // This runs for the web page too, but not after the timing dialog's early return.
        if (isShowLeft) {
            activity.showLeft();
        }
    }

    /**
     * Only types that reach the fragment branch get here. The default case covers
     * MENU_RACE_CHOOSE_RACE, and MENU_APPLY_QUERY never arrives.
     */
    private Fragment newFragment(ENUM_MENU_TYPE type) {
        switch (type) {
            case MENU_HOME:
                return new A0_HomeFragment();
            case MENU_RACE_INTRODUCTION:
                return new MapFragment();
            case MENU_PACKAGE:
                return new PackageListFragment();
            case MENU_RACE_CONFIG:
                return new ConfigFragment();
            case MENU_START_RACE:
                return new RaceFragment();
            default:
                return new ChooseRaceFragment();
        }
    }

    /**
     * Stores the type and paints only its row with menu_row_selected. The colour 0 clears every
     * other row to transparent.
     */
    private void mark(ENUM_MENU_TYPE type) {
        mType = type;
        for (ENUM_MENU_TYPE key : mRows.keySet()) {
            View row = mRows.get(key);
            row.setSelected(key == type);
            row.setBackgroundColor(key == type ? getResources().getColor(R.color.menu_row_selected) : 0);
        }
    }

    /**
     * Opens the event list searching for data.getString("keyword").
     */
    public void bannerCheck(Bundle data) {
        SlidingActivity activity = (SlidingActivity) getActivity();
        // A new ChooseRaceFragment is built each time so the keyword arguments reach it. It is not
        // put in mFragments, so a later event-list tap shows the cached list again.
        ChooseRaceFragment fragment = new ChooseRaceFragment();
        fragment.setArguments(data);
        activity.switchContent(fragment);
        activity.isShowLeft(true);
        mark(ENUM_MENU_TYPE.MENU_RACE_CHOOSE_RACE);
        // In SlidingMenu a positive final offset means the left pane is open or opening, so
        // showLeft is called only in that case.
        SlidingMenu menu = (SlidingMenu) activity.findViewById(R.id.slidingMenu);
        if (menu.mScroller.getFinalX() > 0) {
            activity.showLeft();
        }
    }

    /**
     * If either the sid or the cached user JSON is empty, it shows the sign-in prompt, the default
     * avatar and no badge. Otherwise it shows the nickname and avatar from that JSON and sends an
     * unread-count request, which is answered in OnMessageResponse.
     */
    private void refreshUser() {
        // push defaults to 1, so the box stays checked until a reply stores 0.
        mPush.setChecked(mShared.getInt("push", 1) == 1);
        String userStr = mShared.getString("user", "");
        if (!isSignedIn() || userStr.length() == 0) {
            mNickname.setText("点击登录");
            mAvatar.setImageResource(R.drawable.default_image);
            mUnread.setVisibility(View.GONE);
            return;
        }
        USER user = new USER();
        // A parse error is only logged, and the method goes on with the USER as it stands.
        try {
            user.fromJson(new JSONObject(userStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mNickname.setText(user.nickname);
        // Without a thumb url, the avatar view keeps the image it already had.
        if (user.avatar != null && user.avatar.thumb != null && user.avatar.thumb.length() > 0) {
            ImageLoader.getInstance().displayImage(user.avatar.thumb, mAvatar, MarathonApp.options_head);
        }
        mMessageModel.messageUnread();
    }

    @Override
    public void onClick(View v) {
        // Screen rows are matched first, by identity; any other view falls through to the id
        // switch.
        for (ENUM_MENU_TYPE key : mRows.keySet()) {
            if (mRows.get(key) == v) {
                selectedMenu(key, true);
                return;
            }
        }
        switch (v.getId()) {
            case R.id.a2_menu_user:
                // The account rows need a signed-in user and open the login screen otherwise.
                startActivity(new Intent(getActivity(), isSignedIn() ? BasicInfoActivity.class : UserLoginActivity.class));
                break;
            case R.id.a2_menu_record:
                startActivity(new Intent(getActivity(), isSignedIn() ? RecordListActivity.class : UserLoginActivity.class));
                break;
            case R.id.a2_menu_message:
                startActivity(new Intent(getActivity(), isSignedIn() ? MessageActivity.class : UserLoginActivity.class));
                break;
            case R.id.a2_menu_voice:
                startActivity(new Intent(getActivity(), VoiceSettingActivity.class));
                break;
            // RightFragment lists only what its last refresh read from the database, so it is
            // reloaded before the right pane is shown.
            case R.id.a2_menu_downloaded:
                ((RightFragment) getFragmentManager().findFragmentById(R.id.right_frame)).refresh();
                ((SlidingActivity) getActivity()).showRight();
                break;
            case R.id.a2_menu_push:
                // The CheckBox has already toggled when the click arrives, so isChecked is the new
                // state being asked for.
                mPushModel.pushSwitch(mPush.isChecked());
                break;
            case R.id.a2_menu_update:
                mCheckUpdateModel.checkUpdate();
                break;
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Replies are told apart by the end of their url; any other url is ignored.
        if (url.endsWith("/message/count")) {
            int count = jo.optInt("count");
            mUnread.setText(String.valueOf(count));
            mUnread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        } else if (url.endsWith(ApiInterface.PUSH_SWITCH)) {
            // The reply's value is stored and then copied back into the box, so the box ends up
            // matching the reply rather than the tap.
            mShared.edit().putInt("push", mPushModel.config.push).commit();
            mPush.setChecked(mPushModel.config.push == 1);
        } else if (url.endsWith(ApiInterface.VERSION_UPDATE)) {
            check_updateResponse response = new check_updateResponse();
            response.fromJson(jo);
            showUpdate(response);
        } else if (url.endsWith(ApiInterface.BANNER_LIST)) {
            // A missing or empty list leaves the banner's visibility as it was.
            if (mBannerModel.bannerlist != null && mBannerModel.bannerlist.size() > 0) {
                mBannerView.setVisibility(View.VISIBLE);
                mBannerView.bindData(mBannerModel.bannerlist);
            }
        }
    }

    /**
     * NEWEST only shows a toast. FORCE shows a dialog that cannot be cancelled and has no negative
     * button; its positive button starts UpdateService and leaves the dialog open. Any other type
     * closes the dialog on either button, the positive one after starting the download of
     * response.url.
     */
    private void showUpdate(final check_updateResponse response) {
        if (response.type == ENUM_UPDATE_TYPE.NEWEST.value()) {
            toast("已是最新版本");
            return;
        }
        final boolean force = response.type == ENUM_UPDATE_TYPE.FORCE.value();
        final MyDialog dialog = new MyDialog(getActivity(), response.alert_body, response.alert_title);
        if (force) {
            // A forced update leaves no way to close the dialog.
            dialog.setCancelable(false);
            dialog.negative.setVisibility(View.GONE);
        }
        dialog.show();
        dialog.negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UpdateService.class);
                intent.putExtra(UpdateService.DOWNLOAD_URL, response.url);
                getActivity().startService(intent);
                if (!force) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Example: after the current event is deleted, an "event_refersh" message rebuilds and shows
     * the event list, even if its what is 6. While a current event is still set, it does so only
     * when the event list is the screen on show.
     */
    public void onEvent(Object event) {
        Message msg = (Message) event;
        // Tested first: its what is an event id and may equal any code below.
        if ("event_refersh".equals(msg.obj)) {
            // A new event list shows the deletion; it also replaces an event screen whose event is
            // gone.
            if (DataCenter.getInstance().getCurrentEvent() == null || mType == ENUM_MENU_TYPE.MENU_RACE_CHOOSE_RACE) {
                // Dropping the cached list makes selectedMenu build a new one instead of reusing
                // the old screen.
                mFragments.remove(ENUM_MENU_TYPE.MENU_RACE_CHOOSE_RACE);
                selectedMenu(ENUM_MENU_TYPE.MENU_RACE_CHOOSE_RACE, false);
            }
        } else if (msg.what == 6) {
            selectedMenu(ENUM_MENU_TYPE.MENU_HOME, false);
        } else if (msg.what == 15) {
            Bundle data = new Bundle();
            // Here obj carries the search keyword that bannerCheck passes on to the event list.
            data.putString("keyword", (String) msg.obj);
            bannerCheck(data);
        } else if (msg.what == 12) {
            refreshUser();
        } else if (msg.what == 10) {
            DataCenter.getInstance().saveCache();
        }
    }
}
