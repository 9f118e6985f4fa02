/*
 * Robolectric tests that drive the running app's record list, record detail, messages, unread
 * badge, voice choice, push and update check against a stub server that AppHost starts fresh
 * before each test and stops after it. A test usually signs in, seeds finished runs through
 * track(), calls launch() to open the SlidingActivity main screen, and opens other screens by
 * clicking its menu rows. Replies arrive asynchronously, so tests poll with host.until before
 * asserting. They read views, shared preferences, the local HISTORY table or the stub server's own
 * state, and treat the Activity that host.rest() returns as the screen now on top.
 */
package com.braneza.marathon;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.baidu.android.pushservice.PushConstants;
import com.braneza.marathon.activity.MessageActivity;
import com.braneza.marathon.activity.RecordListActivity;
import com.braneza.marathon.activity.RunningRecoderActivity;
import com.braneza.marathon.activity.SlidingActivity;
import com.braneza.marathon.fragment.ChooseRaceFragment;
import com.braneza.marathon.model.TrackCreateModel;
import com.braneza.marathon.model.TrackEndModel;
import com.braneza.marathon.model.TrackUploadModel;
import com.braneza.marathon.protocol.HISTORY;
import com.braneza.marathon.protocol.LOCATION;
import com.braneza.marathon.protocol.RECORD_ITEM;
import com.braneza.marathon.protocol.TRACK_RECORD;
import com.braneza.marathon.service.UpdateService;
import com.braneza.marathon.user.acitvity.UserLoginActivity;
import com.braneza.marathon.user.model.UserModel;
import com.braneza.marathon.wxapi.WXEntryActivity;

import framework.database.vender.activeandroid.query.Select;
import framework.foundation.WebViewActivity;
import framework.helper.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import uiComponent.commView.MyDelDialog;
import uiComponent.commView.MyDialog;

/** Run records, record detail, messages, unread count, voice settings, push and app update. */
@RunWith(RobolectricTestRunner.class)
public class RecordsMessagesTest {

    /**
     * Built in setUp and stopped in tearDown; its server field is the stub server, which some
     * tests stop and restart mid-test.
     */
    private AppHost host;
    /**
     * Set only by launch(), so menu() and any test that reads app must call launch() first.
     */
    private SlidingActivity app;

    @Before
    public void setUp() throws Exception {
        // startServer returns the AppHost itself, so each test gets a new host with a newly
        // started server, and runs seeded by one test are not seen by the next.
        host = new AppHost().startServer();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs @After even when the test fails, so the server is stopped either way.
        host.stop();
    }

    // ---------------------------------------------------------------- helpers

    /** A finished run made through the app's own track models: one point per distance, 0.01° apart. */
    private String track(String title, int type, String goal, String... distances) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        TrackCreateModel create = new TrackCreateModel(c);
        create.trackCreateApi.request.event_id = "101";
        create.trackCreateApi.request.title = title;
        create.trackCreateApi.request.type = type;
        create.trackCreateApi.request.goal_speed = goal;
        // The callback is a no-op; the result is read from the model's response once its
        // sendingmessageList has drained.
        create.create(api -> { });
        host.until(() -> create.sendingmessageList.isEmpty());
        // The server's track id arrives as a string and is parsed here; uploads and the end call
        // need it as an int.
        int id = Integer.parseInt(create.trackCreateApi.response.track.id);
        TrackUploadModel upload = new TrackUploadModel(c);
        // One upload per distance, each awaited before the next, so points reach the server in the
        // order given.
        for (int i = 0; i < distances.length; i++) {
            RECORD_ITEM item = new RECORD_ITEM();
            item.distance = distances[i];
            // For i from 0 to 8 this yields 00:01:00 through 00:09:00, one minute per point.
            item.time = "00:0" + (i + 1) + ":00";
            item.duration = item.time;
            // Even points get 05:30 and odd points 06:30; against a 06:00 goal this gives the
            // faster, slower, faster, slower pattern the detail test checks.
            item.speed = i % 2 == 0 ? "05:30" : "06:30";
            // Seconds since the epoch, not milliseconds.
            item.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            item.location = new LOCATION();
            // Latitude rises 0.01 per point from 39.9 while longitude stays fixed, e.g. the third
            // point sits at 39.92, 116.4.
            item.location.lat = 39.9 + i * 0.01;
            item.location.lon = 116.4;
            // The same request object is reused, so track_id and item are set again on every pass.
            upload.trackUploadApi.request.track_id = id;
            upload.trackUploadApi.request.item = item;
            upload.upload(api -> { });
            host.until(() -> upload.sendingmessageList.isEmpty());
        }
        TrackEndModel end = new TrackEndModel(c);
        end.trackEndApi.request.track_id = id;
        end.trackEndApi.request.type = type;
        end.trackEndApi.request.goal_speed = goal;
        // The run's total is its last cumulative distance; a run with no points, as in the paging
        // test, ends at 0km.
        end.trackEndApi.request.distance = distances.length == 0 ? "0km" : distances[distances.length - 1];
        end.trackEndApi.request.time = "00:20:00";
        end.trackEndApi.request.speed = "6.0km/h";
        end.trackEndApi.request.calorie = "160kcal";
        end.end(api -> { });
        host.until(() -> end.sendingmessageList.isEmpty());
        // Returned as a string so callers can match it against the share URL.
        return String.valueOf(id);
    }

    private void launch() throws Exception {
        // The main activity is cast to SlidingActivity; menu() finds its rows through this
        // reference.
        app = (SlidingActivity) host.launch();
    }

    private Activity menu(int row) throws Exception {
        // Clicks a menu row of the main screen and returns whatever activity host.rest() reports
        // once the click has settled.
        app.findViewById(row).performClick();
        return host.rest();
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // The adapter is rechecked on every pass, so a list with no adapter yields an empty list
        // instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only TRACK_RECORD items count, so header and footer entries fall out and only run
            // titles remain.
            if (item instanceof TRACK_RECORD) out.add(((TRACK_RECORD) item).title);
        }
        return out;
    }

    private static String text(View root, int id) {
        // Searches the whole view tree under root, so passing a ListView finds views inside its
        // header; a non-TextView target throws ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows of a list, without its headers and footers. */
    private static int count(ListView list) {
        // An adapter of 12 entries with one header and one footer gives 12 - 1 - 1 = 10 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view of a list's row, below the list's headers. */
    private static View row(ListView list, int position) {
        // Position 0 maps past every header; with a null convertView the adapter builds the row
        // view afresh.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    private ListView recordList() throws Exception {
        // Opens the record screen from the main menu, so launch() must have run.
        return menu(R.id.a2_menu_record).findViewById(R.id.recoder_list);
    }

    /** Pulls a list down by its top and lets go, as a finger would. */
    private static void pull(ListView list) {
        // All events share one timestamp; only their y coordinates change.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Nine moves from y=10 to y=410 in 50-pixel steps give a 400-pixel drag before the finger
        // lifts.
        for (int y = 10; y <= 410; y += 50) list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 410, 0));
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void recordListShowsSummaryCachesAndRefreshes() throws Exception {
        host.signIn("13800000001");
        // Two runs whose final distances are 3.2km and 2.1km.
        track("北京城市马拉松", 1, "06:00", "1.5km", "3.2km");
        track("上海滨江半程马拉松", 0, "0", "2.1km");
        launch();
        RecordListActivity records = (RecordListActivity) menu(R.id.a2_menu_record);
        ListView list = records.findViewById(R.id.recoder_list);
        host.until(() -> rows(list).size() == 2);
        // The summary distance is the sum of the runs' final distances, 3.2 + 2.1 = 5.3, shown
        // with two decimals.
        assertEquals("5.30km", text(list, R.id.record_list_header_distance));
        assertEquals("2", text(list, R.id.record_list_header_total));
        // The list is also cached as a string under "records" in the activity's preferences.
        assertTrue(records.mShared.getString("records", "").contains("上海滨江半程马拉松"));

        // Created after the list loaded, so only the pull-to-refresh brings this third run in.
        track("广州珠江夜跑10公里", 0, "0", "1.0km");
        pull(list);
        host.until(() -> rows(list).size() == 3);
        assertEquals("3", text(list, R.id.record_list_header_total));
        records.finish();
        host.rest();
        // With the server down, a reopened list can only come from the cache, so three rows prove
        // the cache was rewritten on refresh.
        host.server.stop();
        RecordListActivity cached = (RecordListActivity) menu(R.id.a2_menu_record);
        assertEquals(3, rows(cached.findViewById(R.id.recoder_list)).size());
    }

    @Test
    public void recordDetailDrawsTrackFoldsSplitsAndShares() throws Exception {
        host.signIn("13800000001");
        // Four points whose distances pass 1km at 1.02km and 2km at 2.1km.
        String id = track("北京城市马拉松", 1, "06:00", "0.5km", "1.02km", "1.6km", "2.1km");
        launch();
        ListView list = recordList();
        host.until(() -> rows(list).size() == 1);
        row(list, 0).performClick();
        RunningRecoderActivity detail = (RunningRecoderActivity) host.rest();
        ListView splits = detail.findViewById(R.id.recoder_list);
        host.until(() -> splits.getAdapter() != null);
        // One split row per whole kilometre passed: 2.1km gives two.
        assertEquals(2, splits.getAdapter().getCount());
        assertEquals("2km", text(row(splits, 1), R.id.distance));
        // The title starts with the run's title followed by a space.
        assertTrue(text(detail.findViewById(R.id.recoder_header), R.id.recoder_title).startsWith("北京城市马拉松 "));

        AMap map = ((MapView) detail.findViewById(R.id.map)).getMap();
        int red = Color.parseColor("#A4FF0000"), green = Color.parseColor("#A400FF00");
        // One colour per point: 05:30 beats the 06:00 goal and shows green, 06:30 misses it and
        // shows red, alternating as track() set the speeds.
        assertEquals(Arrays.asList(green, red, green, red), map.getPolylines().get(0).getOptions().getColorValues());
        // One polyline vertex per uploaded point.
        assertEquals(4, map.getPolylines().get(0).getPoints().size());
        assertEquals(4, map.getMapScreenMarkers().size());   // start, end and the markers at 1 and 2 km

        View panel = detail.findViewById(R.id.recoder_view);
        // The icon toggles the panel between 430dp and 230dp; heights are compared in pixels
        // through dip2px.
        detail.findViewById(R.id.recoder_icon).performClick();
        assertEquals(Utils.dip2px(detail, 430), panel.getLayoutParams().height);
        detail.findViewById(R.id.recoder_icon).performClick();
        assertEquals(Utils.dip2px(detail, 230), panel.getLayoutParams().height);

        // The top bar's right image opens the share screen, passing the title and a URL that ends
        // in the track's id.
        detail.findViewById(R.id.user_top_view_right_img).performClick();
        Activity share = host.rest();
        assertTrue(share instanceof WXEntryActivity);
        assertEquals("北京城市马拉松，比赛结束", share.getIntent().getStringExtra("SHARE_TITLE"));
        assertTrue(share.getIntent().getStringExtra("SHARE_URL").endsWith("/track/share/" + id));
    }

    // A goal of an hour or more a km reads "01:00:00": points of "05:30" and "06:30" are faster, so green.
    @Test
    public void recordDetailComparesSpeedsOfDifferentLengthsByValue() throws Exception {
        host.signIn("13800000001");
        // The goal uses hours:minutes:seconds while each point's speed uses minutes:seconds.
        track("北京城市马拉松", 1, "01:00:00", "0.5km", "1.02km");
        launch();
        ListView list = recordList();
        host.until(() -> rows(list).size() == 1);
        row(list, 0).performClick();
        AMap map = ((MapView) host.rest().findViewById(R.id.map)).getMap();
        int green = Color.parseColor("#A400FF00");
        // Two points, both green, because 05:30 and 06:30 are compared as durations with the
        // hour-long goal.
        assertEquals(Arrays.asList(green, green), map.getPolylines().get(0).getOptions().getColorValues());
    }

    @Test
    public void removeRecordByLongPress() throws Exception {
        host.signIn("13800000001");
        track("北京城市马拉松", 1, "06:00", "1.2km");
        track("上海滨江半程马拉松", 0, "0", "2.1km");
        launch();
        ListView list = recordList();
        host.until(() -> rows(list).size() == 2);
        // The list shows newest first, so row 0 is the second run created, the one removed here.
        row(list, 0).performLongClick();
        ((MyDelDialog) ShadowDialog.getLatestDialog()).dialog_message.performClick();
        // The row goes from the adapter at once, before the server's answer.
        assertEquals(Arrays.asList("北京城市马拉松"), rows(list));
        // The summary and the cached list follow the server after the removal.
        host.until(() -> "1".equals(text(list, R.id.record_list_header_total)));
        // Only the remaining run's 1.2km is left in the summary.
        assertEquals("1.20km", text(list, R.id.record_list_header_distance));
        assertFalse(((RecordListActivity) host.top()).mShared.getString("records", "").contains("上海滨江半程马拉松"));
        // Closes the record list and returns to the main screen, so the next recordList() opens a
        // fresh one.
        host.rest().finish();
        host.rest();
        ListView again = recordList();
        host.until(() -> rows(again).size() == 1);
        // The reloaded list confirms the server removed the run.
        assertEquals(Arrays.asList("北京城市马拉松"), rows(again));
    }

    @Test
    public void messagesShowBothTabsOpenLinksSearchKeywordsAndRemove() throws Exception {
        host.signIn("13800000001");
        track("北京城市马拉松", 1, "06:00", "1.2km");   // the server tells of the finished run
        launch();
        MessageActivity messages = (MessageActivity) menu(R.id.a2_menu_message);
        ListView sys = messages.findViewById(R.id.message_sys_list), self = messages.findViewById(R.id.message_self_list);
        // Three system messages, plus the welcome and one message for the run on the personal tab.
        host.until(() -> count(sys) == 3 && count(self) == 2);
        // Each fetched message is also stored in the local HISTORY table under the signed-in uid.
        assertEquals(5, new Select().from(HISTORY.class).where("userId = ?", SESSION.getInstance().uid).execute().size());
        // Tapping the personal tab shows its list and hides the system list.
        messages.findViewById(R.id.message_self_view).performClick();
        assertTrue(self.isShown());
        assertFalse(sys.isShown());

        // Row 0 is the run's message; removing it leaves only the welcome.
        row(self, 0).performLongClick();
        ((MyDelDialog) ShadowDialog.getLatestDialog()).dialog_message.performClick();
        assertEquals(1, count(self));
        host.rest();

        // The second system row carries a link and opens it in WebViewActivity.
        row(sys, 1).performClick();
        Activity web = host.rest();
        assertTrue(web instanceof WebViewActivity);
        assertTrue(web.getIntent().getStringExtra("weburl").endsWith("/pages/enroll_101.html"));
        web.finish();
        host.rest();

        // The first system row goes back to the main screen and shows the race search with a
        // keyword argument.
        row(sys, 0).performClick();
        assertEquals(app, host.rest());
        Fragment center = app.getSupportFragmentManager().findFragmentById(R.id.center_frame);
        assertTrue(center instanceof ChooseRaceFragment);
        assertEquals("马拉松", center.getArguments().getString("keyword"));

        ListView again = menu(R.id.a2_menu_message).findViewById(R.id.message_self_list);
        host.until(() -> count(again) == 1);
        // Index 1 because index 0 is the list's header; the one row left is the welcome.
        assertTrue(((HISTORY) again.getAdapter().getItem(1)).title.startsWith("欢迎加入"));

        // another user's messages on this device leave the first user's kept ones alone
        String first = SESSION.getInstance().uid;
        host.top().finish();
        host.rest();
        host.signIn("13800000002");
        ListView other = menu(R.id.a2_menu_message).findViewById(R.id.message_sys_list);
        host.until(() -> count(other) == 3);
        // The first user's five stored rows are still there after the second user's fetch.
        assertEquals(5, new Select().from(HISTORY.class).where("userId = ?", first).execute().size());
    }

    @Test
    public void unreadCountShowsOnTheMenuMessagesRow() throws Exception {
        host.signIn("13800000001");
        launch();
        TextView unread = app.findViewById(R.id.a2_menu_unread);
        host.until(() -> unread.getVisibility() == View.VISIBLE);
        assertEquals("4", unread.getText().toString());   // three system messages and the welcome

        ListView self = menu(R.id.a2_menu_message).findViewById(R.id.message_self_list);
        // Opening the personal list is what lets the badge clear on the next refresh.
        host.until(() -> count(self) == 1);
        host.top().finish();
        host.rest();
        app.findViewById(R.id.user_top_view_back).performClick();   // the menu icon refreshes the count (bus 12)
        host.until(() -> unread.getVisibility() == View.GONE);

        // A new finished run produces one new unread message.
        track("北京城市马拉松", 1, "06:00", "1.2km");
        app.findViewById(R.id.user_top_view_back).performClick();
        host.until(() -> unread.getVisibility() == View.VISIBLE);
        assertEquals("1", unread.getText().toString());
    }

    @Test
    public void voiceSettingKeepsTheChosenVoice() throws Exception {
        launch();
        Activity voice = menu(R.id.a2_menu_voice);
        CheckBox man = voice.findViewById(R.id.man_voice), woman = voice.findViewById(R.id.women_voice);
        // With nothing stored, the male voice is chosen.
        assertTrue(man.isChecked() && !woman.isChecked());
        // Tapping the row, not only the box, switches the choice.
        voice.findViewById(R.id.women_layout).performClick();
        woman.performClick();   // a tap on the chosen box keeps it chosen
        assertTrue(woman.isChecked() && !man.isChecked());
        // The choice is kept as VOICE_GENDER 1 in the user_info preferences.
        assertEquals(1, app.getSharedPreferences("user_info", 0).getInt("VOICE_GENDER", 0));
        voice.finish();
        host.rest();
        Activity again = menu(R.id.a2_menu_voice);
        // A newly opened screen reads the stored choice back.
        assertTrue(((CheckBox) again.findViewById(R.id.women_voice)).isChecked());
    }

    @Test
    public void pushBindsRegistersOpensTappedPagesAndSwitchesOff() throws Exception {
        UserModel users = new UserModel(RuntimeEnvironment.getApplication());
        // Creates the account through UserModel instead of host.signIn, so the app starts signed
        // out and the user row opens the login screen.
        users.signup("13800000001", "123456", "跑友", 0, "北京");
        host.until(() -> users.sendingmessageList.isEmpty());
        launch();
        SharedPreferences prefs = app.getSharedPreferences("user_info", 0), baidu = app.getSharedPreferences("baidu_push", 0);
        // At launch the push ids kept by the push library are copied into user_info.
        assertEquals(baidu.getString("user_id", ""), prefs.getString("baidu_userid", ""));
        assertEquals(baidu.getString("channel_id", ""), prefs.getString("baidu_channelid", ""));

        Activity login = menu(R.id.a2_menu_user);
        ((EditText) login.findViewById(R.id.user_login_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.user_login_password)).setText("123456");
        login.findViewById(R.id.user_login_btn).performClick();
        assertEquals(app, host.rest());
        // After login the app sends those ids to the server as the device's token and channel.
        JSONObject device = device();
        assertEquals(prefs.getString("baidu_userid", ""), device.getString("token"));
        assertEquals(prefs.getString("baidu_channelid", ""), device.getString("channel_id"));

        String page = host.server.baseUrl() + "/pages/enroll_101.html";
        // A notification tap whose extra JSON has type 2 carries a url that the app opens in
        // WebViewActivity.
        app.sendBroadcast(new Intent(PushConstants.ACTION_RECEIVER_NOTIFICATION_CLICK).setPackage(app.getPackageName())
                .putExtra(PushConstants.EXTRA_EXTRA, new JSONObject().put("type", "2").put("title", "报名指南").put("url", page).toString()));
        Activity web = host.rest();
        assertTrue(web instanceof WebViewActivity);
        assertEquals(page, web.getIntent().getStringExtra("weburl"));
        web.finish();
        host.rest();

        CheckBox push = app.findViewById(R.id.a2_menu_push);
        // Unchecking the box stores push 0 and reports it to the server.
        push.performClick();
        host.until(() -> prefs.getInt("push", 1) == 0);
        assertFalse(push.isChecked());
        assertEquals(0, device().getInt("push"));
        menu(R.id.a2_menu_voice).finish();   // back on the main screen, push work stops
        host.rest();
        // The push library's started flag is false once push work has stopped.
        assertFalse(baidu.getBoolean("started", true));
    }

    /** The device record the stand-in keeps from the push calls, once /push/update has reached it. */
    @SuppressWarnings("unchecked")
    private JSONObject device() throws Exception {
        // Reads StubServer's private devices map by reflection; a renamed field would make
        // getDeclaredField throw.
        Field devices = StubServer.class.getDeclaredField("devices");
        devices.setAccessible(true);
        Map<String, JSONObject> all = (Map<String, JSONObject>) devices.get(host.server);
        // Waits until the map holds a record that has a token, since /push/update arrives
        // asynchronously.
        host.until(() -> !all.isEmpty() && all.values().iterator().next().has("token"));
        // Returns whichever record iteration yields first.
        return all.values().iterator().next();
    }

    @Test
    public void updateCheckOffersTheNewVersionDownloadsAndInstallsIt() throws Exception {
        launch();
        menu(R.id.a2_menu_update);
        MyDialog dialog = (MyDialog) ShadowDialog.getLatestDialog();
        // AppHost.texts gathers the texts under the dialog, which must name version 1.1.
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("发现新版本 1.1"));
        // Confirming closes the dialog and starts UpdateService with the download URL.
        dialog.positive.performClick();
        assertFalse(dialog.isShowing());

        // Robolectric only records started services, so the test builds and starts UpdateService
        // itself with the recorded intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(host.server.baseUrl() + "/files/marathon.apk", start.getStringExtra(UpdateService.DOWNLOAD_URL));
        // flags 0, startId 1.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = manager.query(new DownloadManager.Query());
        // Exactly one download is queued for the update.
        assertTrue(queued.moveToFirst() && queued.getCount() == 1);
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals(Uri.parse(start.getStringExtra(UpdateService.DOWNLOAD_URL)), shadowOf(request).getUri());

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);   // the system finishes the download
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the main looper so the completion broadcast reaches the app's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent views the downloaded file as an Android package.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The service stops itself once the install is under way.
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // The system restarts a killed sticky service with no intent: it queues no second download.
        Robolectric.buildService(UpdateService.class).create().get().onStartCommand(null, 0, 2);
        // Still one download after the restart with a null intent.
        assertEquals(1, manager.query(new DownloadManager.Query()).getCount());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void listsPageByTenWhileTheServerSaysMore() throws Exception {
        host.signIn("13800000001");
        List<String> titles = new ArrayList<>();
        // Titles run from 第12次 down to 第1次, the order the list shows, newest first.
        for (int i = 12; i >= 1; i--) titles.add("第" + i + "次");
        // Creates them from index 11 down to 0, so 第12次 is made last and is the newest; no
        // distances, so each run ends at 0km.
        for (int i = 11; i >= 0; i--) track(titles.get(i), 0, "0");
        launch();
        ListView records = recordList();
        // The first page holds ten rows.
        host.until(() -> rows(records).size() == 10);
        more(records).performClick();
        // The second page brings the remaining two.
        host.until(() -> rows(records).size() == 12);
        assertEquals(titles, rows(records));
        // Once the server says there is no more, the footer text is hidden.
        assertFalse(more(records).isShown());
        host.top().finish();
        host.rest();

        ListView self = menu(R.id.a2_menu_message).findViewById(R.id.message_self_list);
        // Ten of the thirteen personal messages, twelve runs plus the welcome, on the first page.
        host.until(() -> count(self) == 10);
        assertTrue(more(self).getVisibility() == View.VISIBLE);
        more(self).performClick();
        host.until(() -> count(self) == 13);   // the welcome and a message for each run
        // Index 13 is the last row after the header at 0; the welcome is the oldest and comes
        // last.
        assertTrue(((HISTORY) self.getAdapter().getItem(13)).title.startsWith("欢迎加入"));
        assertEquals(View.GONE, more(self).getVisibility());
    }

    /** The "load more" text in a list's footer. */
    private static View more(ListView list) {
        // The footer is the adapter's last entry; its first child is the text that loads the next
        // page.
        return ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
    }

    @Test
    public void aFailedMessageListKeepsItsRowsWhileAFailedRemoveEndsTheSession() throws Exception {
        host.signIn("13800000001");
        launch();
        MessageActivity messages = (MessageActivity) menu(R.id.a2_menu_message);
        ListView self = messages.findViewById(R.id.message_self_list);
        // Only the welcome is in the personal list at first.
        host.until(() -> count(self) == 1);
        host.server.stop();
        host.startServer();   // a new server knows no session: error_code 10002

        messages.findViewById(R.id.message_self_view).performClick();
        pull(self);
        host.rest();
        assertEquals(1, count(self));
        assertTrue(AppHost.texts(self).contains("正在刷新..."));   // a failed list is silent: the header keeps refreshing
        // The failed refresh neither leaves the screen nor ends the session.
        assertEquals(messages, host.top());
        assertTrue(SESSION.getInstance().sid.length() > 0);

        // Removing a message with a session the new server does not know signs the user out: back
        // to login with a toast, and sid cleared to an empty string.
        row(self, 0).performLongClick();
        ((MyDelDialog) ShadowDialog.getLatestDialog()).dialog_message.performClick();
        assertTrue(host.rest() instanceof UserLoginActivity);
        assertEquals("授权过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", app.getSharedPreferences("user_info", 0).getString("sid", null));
    }

    @Test
    public void updateCheckTellsUpToDateAndForcesAnUpdateThatCannotBeDismissed() throws Exception {
        launch();
        serveVersion("1.0", 0);
        menu(R.id.a2_menu_update);
        // With version 1.0 served, the check only shows a toast and no dialog.
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // Force 1 marks the update as required.
        serveVersion("2.0", 1);
        menu(R.id.a2_menu_update);
        MyDialog dialog = (MyDialog) ShadowDialog.getLatestDialog();
        // The dialog hides its cancel button.
        assertEquals(View.GONE, dialog.negative.getVisibility());
        // Back does not close it, and confirming still leaves it showing while the download
        // service starts.
        dialog.onBackPressed();
        dialog.positive.performClick();
        assertTrue(dialog.isShowing());
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Restarts the stand-in on a copy of its data that offers the given version. */
    private void serveVersion(String version, int force) throws Exception {
        // A path relative to the working directory; a fresh temp directory holds the copy.
        File data = new File("stubs/server/data"), copy = Files.createTempDirectory("version").toFile();
        // Only plain files are copied, not subdirectories.
        for (File f : data.listFiles()) if (f.isFile()) Files.copy(f.toPath(), new File(copy, f.getName()).toPath());
        // Keeps every field of version.json and overrides only version and force in the copy.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(data, "version.json").toPath()), UTF_8));
        Files.write(new File(copy, "version.json").toPath(), json.put("version", version).put("force", force).toString().getBytes(UTF_8));
        host.server.stop();
        // The property is set only around this start, so later restarts go back to the default
        // data.
        System.setProperty("stubserver.data", copy.getPath());
        host.startServer();
        System.clearProperty("stubserver.data");
    }
}
