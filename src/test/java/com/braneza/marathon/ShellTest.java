package com.braneza.marathon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.braneza.marathon.activity.MainActivity;
import com.braneza.marathon.activity.MessageActivity;
import com.braneza.marathon.activity.RecordListActivity;
import com.braneza.marathon.activity.SlidingActivity;
import com.braneza.marathon.activity.SplashADActivity;
import com.braneza.marathon.activity.VoiceSettingActivity;
import com.braneza.marathon.fragment.A0_HomeFragment;
import com.braneza.marathon.fragment.A2_MenuFragment;
import com.braneza.marathon.fragment.ChooseRaceFragment;
import com.braneza.marathon.fragment.ConfigFragment;
import com.braneza.marathon.fragment.MapFragment;
import com.braneza.marathon.fragment.PackageListFragment;
import com.braneza.marathon.fragment.RaceFragment;
import com.braneza.marathon.fragment.RightFragment;
import com.braneza.marathon.fragment.SlidingMenu;
import com.braneza.marathon.model.DataCenter;
import com.braneza.marathon.protocol.EVENT;
import com.braneza.marathon.service.RunningService;
import com.braneza.marathon.user.acitvity.BasicInfoActivity;
import com.braneza.marathon.user.acitvity.UserLoginActivity;
import com.braneza.marathon.user.model.UserModel;

import framework.database.vender.activeandroid.query.Select;
import framework.foundation.WebViewActivity;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BeeQuery;
import framework.network.wrapper.NetworkCallback;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import uiComponent.commView.MyDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start from the launcher, the splash, the sliding shell and the left menu. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private final AppHost host = new AppHost().startServer();
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("user_info", 0);

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private Fragment in(int frame) {
        return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(frame);
    }

    private Activity click(int id) throws Exception {
        host.top().findViewById(id).performClick();
        return host.rest();
    }

    private SlidingMenu sliding() {
        return (SlidingMenu) host.top().findViewById(R.id.slidingMenu);
    }

    private List<String> dialogTexts() {
        return AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private void back() throws Exception {
        Activity top = host.top();
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    // A quick horizontal swipe on the view, from x to toX.
    private void swipe(View view, float x, float toX) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 4, 300, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    // Signs in, then in the event list downloads the first event and chooses it, as a user does.
    private void chooseEvent() throws Exception {
        host.serve(RunningService.class);
        host.signIn("13800000001");
        host.launch();
        click(R.id.download_icon);
        click(R.id.race_cover);
    }

    // The first start has no splash: it goes straight on, and the shell fetches the splash and its image.
    private void fetchSplash() throws Exception {
        File image = new File(MarathonAppConst.FILEPATH + "splash/splash.png");
        image.delete(); // left by an earlier test
        assertTrue(host.launch() instanceof SlidingActivity);
        host.until(() -> image.exists() && prefs.getString("SPLASH_LIST", "").contains("splash.png"));
    }

    // The first start fetches the splash; the next start shows it and goes on to the shell.
    @Test
    public void launchFetchesSplashAndShowsItOnTheNextStart() throws Exception {
        fetchSplash();
        long fetched = prefs.getLong("SPLASH_REFRESH_TIME", 0);
        host.restartProcess();
        Activity splash = host.start(new Intent(app, SplashADActivity.class));
        assertNotNull(((ImageView) splash.findViewById(R.id.image)).getDrawable());
        assertTrue(host.rest() instanceof SlidingActivity);
        assertTrue(splash.isFinishing());
        assertEquals(fetched, prefs.getLong("SPLASH_REFRESH_TIME", 0)); // not fetched again within the hour
    }

    // A tap on the splash opens its page (closing it goes on to the shell), a left fling skips.
    @Test
    public void splashTapOpensItsPageAndFlingSkips() throws Exception {
        fetchSplash();
        host.restartProcess();
        host.start(new Intent(app, SplashADActivity.class)).findViewById(R.id.image).performClick();
        Activity web = host.rest();
        assertTrue(web instanceof WebViewActivity);
        assertEquals(host.server.baseUrl() + "/down/event.html", web.getIntent().getStringExtra("weburl"));
        back();
        assertTrue(host.rest() instanceof SlidingActivity);

        host.restartProcess();
        Activity splash = host.start(new Intent(app, SplashADActivity.class));
        swipe(splash.getWindow().getDecorView(), 300, 20);
        assertTrue(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the fade and its pause
        Intent shell = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // the shell is started once
        host.start(shell);
        assertTrue(host.rest() instanceof SlidingActivity);
    }

    // A splash whose image can't be fetched goes on to the shell.
    @Test
    public void splashWhoseImageFailsGoesOnToTheShell() throws Exception {
        fetchSplash();
        prefs.edit().putString("SPLASH_LIST", prefs.getString("SPLASH_LIST", "").replace("splash.png", "gone.png")).commit();
        host.restartProcess();
        host.start(new Intent(app, SplashADActivity.class));
        assertTrue(host.rest() instanceof SlidingActivity);
    }

    // After a restart the session, the kept event and a running race come back.
    @Test
    public void restartRestoresSessionEventAndRunningRace() throws Exception {
        chooseEvent();
        String sid = SESSION.getInstance().sid;
        host.restartProcess();
        host.launch();
        assertEquals(sid, SESSION.getInstance().sid);
        assertTrue(in(R.id.center_frame) instanceof A0_HomeFragment);
        assertEquals("699", DataCenter.getInstance().getCurrentEvent().packages.get(0).packages.get(0).list.get(0).price);

        DataCenter.getInstance().setRaceState(DataCenter.ENUM_RACE_STATE.RUNNING.value());
        DataCenter.getInstance().saveCache();
        host.restartProcess();
        host.launch();
        assertTrue(in(R.id.center_frame) instanceof RaceFragment);
        click(R.id.a2_menu_choose_race); // a running race keeps its event
        assertTrue(dialogTexts().contains("正在计时中，请结束比赛计时再切换赛事"));
        assertTrue(in(R.id.center_frame) instanceof RaceFragment);
    }

    // The menu icon and drags open and close the left pane; the right pane can't be dragged open
    // (drags on the map screens: menuRowsOpenTheirScreens).
    @Test
    public void slidingMenuOpensClosesAndDragsFollowCanSliding() throws Exception {
        host.launch();
        SlidingMenu menu = sliding();
        assertEquals(0, menu.mScroller.getCurrX());
        click(R.id.user_top_view_back);
        assertTrue(menu.mScroller.getCurrX() > 0);
        assertTrue(host.top().findViewById(R.id.left_frame).isShown());
        swipe(menu, 300, 20);
        assertEquals(0, menu.mScroller.getCurrX());
        swipe(menu, 20, 300);
        assertTrue(menu.mScroller.getCurrX() > 0);
        swipe(menu, 300, 20);
        swipe(menu, 300, 20);
        assertEquals(0, menu.mScroller.getCurrX());
    }

    // Back closes the open pane, a second back within 3 s exits; the status bar is tinted.
    @Test
    public void backClosesPaneAndDoubleBackExits() throws Exception {
        SlidingActivity shell = (SlidingActivity) host.launch();
        assertEquals(app.getResources().getColor(R.color.blue_text_color), shell.getWindow().getStatusBarColor());
        click(R.id.user_top_view_back);
        back();
        assertEquals(0, sliding().mScroller.getCurrX());
        back();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the window closes
        back();
        assertFalse(shell.isFinishing());
        back();
        assertTrue(shell.isFinishing());
        // The entry screen's double back leaves other keys, such as volume, to the system.
        Activity main = host.start(new Intent(app, MainActivity.class));
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    // Rows bound to the event lead to the event list while none is chosen; the menu closes.
    @Test
    public void eventRowsLeadToEventListUntilAnEventIsChosen() throws Exception {
        host.launch();
        click(R.id.user_top_view_back);
        click(R.id.a2_menu_introduction);
        assertEquals("请先选择赛事", ShadowToast.getTextOfLatestToast());
        assertTrue(in(R.id.center_frame) instanceof ChooseRaceFragment);
        assertEquals(0, sliding().mScroller.getCurrX());
    }

    // With an event chosen and signed in, every row opens its screen.
    @Test
    public void menuRowsOpenTheirScreens() throws Exception {
        chooseEvent();
        Object[][] rows = {{R.id.a2_menu_introduction, MapFragment.class}, {R.id.a2_menu_package, PackageListFragment.class},
                {R.id.a2_menu_config, ConfigFragment.class}, {R.id.a2_menu_start_race, RaceFragment.class},
                {R.id.a2_menu_choose_race, ChooseRaceFragment.class}, {R.id.a2_menu_home, A0_HomeFragment.class}};
        click(R.id.user_top_view_back);
        for (Object[] row : rows) {
            click((Integer) row[0]);
            assertEquals(row[1], in(R.id.center_frame).getClass());
            assertTrue(host.top().findViewById((Integer) row[0]).isSelected());
            assertEquals(0, sliding().mScroller.getCurrX());
            swipe(sliding(), 20, 300); // on the map screens a drag pans the map instead
            boolean map = row[1] == MapFragment.class || row[1] == RaceFragment.class;
            assertEquals(map, sliding().mScroller.getCurrX() == 0);
            if (map) click(R.id.user_top_view_back);
        }
        assertEquals(host.server.baseUrl() + "/pages/enroll_101.html", click(R.id.a2_menu_apply_query).getIntent().getStringExtra("weburl"));
        host.top().finish();
        host.rest();
        Object[][] screens = {{R.id.a2_menu_record, RecordListActivity.class},
                {R.id.a2_menu_message, MessageActivity.class}, {R.id.a2_menu_voice, VoiceSettingActivity.class},
                {R.id.a2_menu_user, BasicInfoActivity.class}};
        for (Object[] screen : screens) {
            assertEquals(screen[1], click((Integer) screen[0]).getClass());
            host.top().finish();
            host.rest();
        }
    }

    // Records, messages and the header ask for a sign-in first.
    @Test
    public void recordsMessagesAndHeaderNeedSignIn() throws Exception {
        host.launch();
        assertEquals("点击登录", ((TextView) host.top().findViewById(R.id.a2_menu_nickname)).getText().toString());
        for (int id : new int[] {R.id.a2_menu_record, R.id.a2_menu_message, R.id.a2_menu_user}) {
            assertTrue(click(id) instanceof UserLoginActivity);
            host.top().finish();
            host.rest();
        }
        // Signing in from the header's login screen shows the user in the header on return.
        UserModel model = new UserModel(app);
        model.signup("13800000002", "123456", "跑友13800000002", 0, "北京");
        host.until(() -> model.sendingmessageList.isEmpty());
        Activity login = click(R.id.a2_menu_user);
        ((TextView) login.findViewById(R.id.user_login_username)).setText("13800000002");
        ((TextView) login.findViewById(R.id.user_login_password)).setText("123456");
        login.findViewById(R.id.user_login_btn).performClick();
        host.until(login::isFinishing);
        host.rest();
        assertEquals("跑友13800000002", ((TextView) host.top().findViewById(R.id.a2_menu_nickname)).getText().toString());
    }

    // The banner shows /banner; a link banner opens its page, a keyword banner searches the event list.
    @Test
    public void bannerLinkOpensPageAndKeywordSearches() throws Exception {
        host.launch();
        click(R.id.user_top_view_back);
        ViewGroup pager = (ViewGroup) host.top().findViewById(R.id.news_banner_pager);
        assertTrue(pager.isShown());
        assertEquals(2, pager.getChildCount());
        View first = pager.getChildAt(0).getLeft() < pager.getChildAt(1).getLeft() ? pager.getChildAt(0) : pager.getChildAt(1);
        View second = first == pager.getChildAt(0) ? pager.getChildAt(1) : pager.getChildAt(0);

        first.findViewById(R.id.news_banner_image).performClick();
        assertEquals(host.server.baseUrl() + "/pages/enroll_101.html", host.rest().getIntent().getStringExtra("weburl"));
        back();
        host.rest();
        second.findViewById(R.id.news_banner_image).performClick();
        host.rest();
        assertTrue(in(R.id.center_frame) instanceof ChooseRaceFragment);
        assertEquals("半程", ((EditText) host.top().findViewById(R.id.choose_input_view_edit)).getText().toString());
    }

    // Bus 12 (the menu opening) refreshes the header, 6 (an event chosen) opens its home. Code 15 is
    // taken by RecordsMessagesTest's keyword message, "event_refersh" by rightPaneDeletesDownloadedEvent.
    @Test
    public void busMessagesSwitchTheCenterAndRefreshTheHeader() throws Exception {
        host.launch();
        host.signIn("13800000001");
        click(R.id.user_top_view_back);
        assertEquals("跑友13800000001", ((TextView) host.top().findViewById(R.id.a2_menu_nickname)).getText().toString());
        click(R.id.user_top_view_back);
        click(R.id.download_icon);
        click(R.id.race_cover);
        assertTrue(in(R.id.center_frame) instanceof A0_HomeFragment);
    }

    // The right pane lists the downloaded event; delete is blocked while a race
    // runs, then removes the event, its folder, zip and prefs and its city's offline map, and the center
    // falls back to the event list.
    @Test
    public void rightPaneDeletesDownloadedEvent() throws Exception {
        chooseEvent();
        click(R.id.offline_layout);
        ((MyDialog) ShadowDialog.getLatestDialog()).positive.performClick();
        host.rest();
        EVENT event = new Select().from(EVENT.class).executeSingle();
        assertTrue(new File(event.path).isDirectory());

        click(R.id.user_top_view_back);
        click(R.id.a2_menu_downloaded);
        assertTrue(sliding().mScroller.getCurrX() < 0);
        assertTrue(AppHost.texts(host.top().findViewById(R.id.right_frame)).contains("北京城市马拉松"));

        DataCenter.getInstance().setRaceState(DataCenter.ENUM_RACE_STATE.RUNNING.value());
        click(R.id.event_delete);
        assertTrue(dialogTexts().contains("正在计时中，请结束比赛计时再删除赛事"));
        ShadowDialog.getLatestDialog().dismiss();

        DataCenter.getInstance().setRaceState(DataCenter.ENUM_RACE_STATE.IDLE.value());
        click(R.id.event_delete);
        assertTrue(dialogTexts().contains("同时删除北京市离线地图"));
        // Untick the map and cancel: the next opening shows the tick that its delete follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_event_dialog_message_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_event_dialog_cancel).performClick();
        click(R.id.event_delete);
        ImageView tick = ShadowDialog.getLatestDialog().findViewById(R.id.delete_event_dialog_message_select);
        assertEquals(R.drawable.check, shadowOf(tick.getDrawable()).getCreatedFromResId());
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_event_dialog_sure).performClick();
        host.rest();
        assertTrue(new Select().from(EVENT.class).execute().isEmpty());
        assertFalse(new File(event.path).exists() || new File(event.path + ".zip").exists());
        assertEquals("", prefs.getString("update_time101", "x"));
        assertFalse(prefs.getBoolean("currentEvent", true));
        assertEquals(null, DataCenter.getInstance().getCurrentEvent());
        assertTrue(new OfflineMapManager(app, null).getDownloadOfflineMapCityList().isEmpty());
        assertTrue(in(R.id.center_frame) instanceof ChooseRaceFragment);
        assertTrue(AppHost.texts(host.top().findViewById(R.id.right_frame)).contains("暂无已下载赛事"));
    }

    // From the launcher the app reaches the shell with its three frames filled.
    @Test
    public void launcherReachesShellWithMenuRightPaneAndEventList() throws Exception {
        assertTrue(host.launch() instanceof SlidingActivity);
        assertTrue(in(R.id.left_frame) instanceof A2_MenuFragment);
        assertTrue(in(R.id.right_frame) instanceof RightFragment);
        assertTrue(in(R.id.center_frame) instanceof ChooseRaceFragment);
        assertTrue(AppHost.texts(host.top().getWindow().getDecorView()).contains("北京城市马拉松"));
    }

    // A request given by a path and its parameters goes to the service url once.
    @Test
    public void aRequestByPathAndParamsReachesTheServer() throws Exception {
        JSONObject[] reply = new JSONObject[1];
        new BeeQuery<JSONObject>(app).ajax("/city/list", new HashMap<String, Object>(), JSONObject.class, new NetworkCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                reply[0] = jo;
            }
        });
        host.until(() -> reply[0] != null);
        assertEquals(1, reply[0].getInt("succeed"));
    }
}
