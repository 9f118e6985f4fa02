/*
 * Robolectric tests drive the app's event screens through AppHost, which starts a stub server for
 * each test, launches the launcher activity as the sliding shell and settles the main looper after
 * every action. The helpers find views inside the fragment shown in the center frame, wait on list
 * contents, toasts or stored preferences with host.until, and read results from list adapters, the
 * "user_info" preferences, EVENT rows and the newest dialog. serve restarts the stub server on a
 * temporary copy of its data with some events replaced or added, and event reads one event from
 * the original data to build those replacements. openList must run before any helper that reads
 * app, prefs or the list.
 */
package com.braneza.marathon;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.braneza.marathon.activity.PackageItemActivity;
import com.braneza.marathon.activity.SlidingActivity;
import com.braneza.marathon.adapter.ExpandAdapter;
import com.braneza.marathon.fragment.A0_HomeFragment;
import com.braneza.marathon.fragment.ChooseRaceFragment;
import com.braneza.marathon.fragment.MapFragment;
import com.braneza.marathon.fragment.PackageListFragment;
import com.braneza.marathon.model.DataCenter;
import com.braneza.marathon.model.EventModel;
import com.braneza.marathon.protocol.EVENT;
import com.braneza.marathon.protocol.PACKAGE;
import com.braneza.marathon.protocol.PACKAGE_GROUP;
import com.braneza.marathon.protocol.SIMPLE_EVENT;
import com.braneza.marathon.service.RunningService;
import com.braneza.marathon.user.acitvity.UserLoginActivity;
import com.braneza.marathon.wxapi.WXEntryActivity;

import framework.database.vender.activeandroid.query.Select;
import framework.foundation.WebViewActivity;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uiComponent.commView.MyDialog;

/** The event list, downloads, the event home, the course map, the packing list and downloaded events. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Created fresh in setUp and stopped in tearDown; it owns the stub server and every activity
     * controller the test starts.
     */
    private AppHost host;
    /**
     * Set by openList, and again after a relaunch; the view helpers below throw a
     * NullPointerException if it is still null.
     */
    private SlidingActivity app;
    /**
     * The "user_info" preferences, where the tests look for the keys update_time<id>, event<id>
     * and currentEvent to see what a download stored.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The server listens on a free port, and the app is pointed at its base URL before any
        // activity exists.
        host = new AppHost().startServer();
    }

    @After
    public void tearDown() throws Exception {
        // Stopping lets pending replies land, destroys the test's activities and clears the app
        // singletons, so no state passes into the next test.
        host.stop();
    }

    // ---------------------------------------------------------------- helpers

    private Fragment center() {
        // Menu rows replace the fragment in this frame, so each call returns whatever screen is
        // current rather than a cached one.
        return app.getSupportFragmentManager().findFragmentById(R.id.center_frame);
    }

    private View find(int id) {
        // Only the center fragment's views are searched, so ids in the side menu or in another
        // activity are not found here.
        return center().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        // Resting after the click follows any activity the click started and lets the screen
        // settle before the caller asserts.
        find(id).performClick();
        host.rest();
    }

    private void menu(int row) throws Exception {
        // Menu rows sit in the activity's own layout, outside the center fragment, so they are
        // looked up on the activity.
        app.findViewById(row).performClick();
        host.rest();
    }

    /** The shown row of the event list for the event at a list position. */
    private View row(int position, int id) {
        ListView list = (ListView) find(R.id.race_list);
        // The list has one row before the first event, and children are counted from the first
        // visible row: event 0 with first visible position 0 is child 1. The row must be on
        // screen, or getChildAt returns null.
        return list.getChildAt(position + 1 - list.getFirstVisiblePosition()).findViewById(id);
    }

    private List<String> names() {
        ListView list = (ListView) find(R.id.race_list);
        List<String> out = new ArrayList<>();
        // Only SIMPLE_EVENT items count, so the header row and a load-more footer are left out of
        // the names.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SIMPLE_EVENT) out.add(((SIMPLE_EVENT) item).name);
        }
        return out;
    }

    private void pullToRefresh() {
        ListView list = (ListView) find(R.id.race_list);
        // Five touch events are sent: a down at y 100, moves to 130, 160 and 500, and an up at
        // 500, because the last index is clamped to the final y. The drag is 400 pixels downwards.
        int[] ys = {100, 130, 160, 500};
        for (int i = 0; i <= ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, ys[Math.min(i, ys.length - 1)], 0));
        }
    }

    private static void pick(ListView list, int position) {
        // A new row view is built for the position and clicked with the position as its id, so the
        // row need not be on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private MyDialog dialog() {
        // The cast fails if the latest dialog is of another type.
        return (MyDialog) ShadowDialog.getLatestDialog();
    }

    private void openList() throws Exception {
        app = (SlidingActivity) host.launch();
        prefs = app.getSharedPreferences("user_info", 0);
        // Waits for the first page of events; until throws an AssertionError if none arrive within
        // its 400 steps.
        host.until(() -> names().size() > 0);
    }

    private void download(String eventId) throws Exception {
        // The event must be the first row of the list; a non-empty update time for its id is taken
        // as the sign that the download finished.
        row(0, R.id.download_icon).performClick();
        host.until(() -> prefs.getString("update_time" + eventId, "").length() > 0);
    }

    /** Signs in, downloads the first event of the list and chooses it, landing on its home. */
    private void chooseFirst(String eventId) throws Exception {
        host.signIn("13800000001");
        openList();
        download(eventId);
        row(0, R.id.race_cover).performClick();
        // Resting after the home fragment appears lets dialogs shown on arrival, such as the
        // offline map offer, exist before callers read dialog().
        host.until(() -> center() instanceof A0_HomeFragment);
        host.rest();
    }

    /** Restarts the stand-in on a copy of its data whose events are changed or added. */
    private void serve(JSONObject... events) throws Exception {
        File data = new File("stubs/server/data"), copy = Files.createTempDirectory("events").toFile();
        // Only plain files are copied; subdirectories of the data folder are not.
        for (File f : data.listFiles()) if (f.isFile()) Files.copy(f.toPath(), new File(copy, f.getName()).toPath());
        JSONArray all = new JSONArray(new String(Files.readAllBytes(new File(data, "events.json").toPath()), UTF_8));
        for (JSONObject e : events) {
            // An event with the same id is removed first, so the changed copy appears once and
            // moves to the end of the array.
            for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("event_id") == e.getInt("event_id")) all.remove(i);
            all.put(e);
        }
        Files.write(new File(copy, "events.json").toPath(), all.toString().getBytes(UTF_8));
        host.server.stop();
        // The data property is set only around the restart and cleared afterwards, so a later
        // startServer serves the original data again. startServer also points the app at the new
        // port.
        System.setProperty("stubserver.data", copy.getPath());
        host.startServer();
        System.clearProperty("stubserver.data");
    }

    private static JSONObject event(int id) throws Exception {
        // Reads the original data, never a served copy; an unknown id gives null, and a later put
        // on it throws.
        JSONArray all = new JSONArray(new String(Files.readAllBytes(new File("stubs/server/data/events.json").toPath()), UTF_8));
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("event_id") == id) return all.getJSONObject(i);
        return null;
    }

    private String weburl() {
        Activity top = host.top();
        assertTrue(top instanceof WebViewActivity);
        String url = top.getIntent().getStringExtra("weburl");
        // Finishing the web page lets the next rest bring the previous screen back to the front.
        top.finish();
        return url;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void browseFilterAndSearchEvents() throws Exception {
        openList();
        menu(R.id.a2_menu_choose_race);
        menu(R.id.a2_menu_choose_race);   // the shown screen's row keeps it
        // Four events are expected, in the stub data's order.
        assertEquals(Arrays.asList("北京城市马拉松", "上海滨江半程马拉松", "广州珠江夜跑10公里", "北京奥森春季跑"), names());

        find(R.id.choose_city_view).performClick();
        ListView cities = (ListView) find(R.id.choose_city_list);
        host.until(() -> cities.getAdapter() != null);
        // Row 0 of the city filter is the all-cities entry; picking row 1 narrows the list to the
        // two Beijing events.
        assertEquals("全部", ((TextView) cities.getAdapter().getView(0, null, cities).findViewById(R.id.filter_item_text)).getText());
        pick(cities, 1);
        host.until(() -> names().size() == 2);
        assertEquals(Arrays.asList("北京城市马拉松", "北京奥森春季跑"), names());
        assertEquals("北京", text(R.id.choose_city_text));

        find(R.id.choose_city_view).performClick();
        pick(cities, 0);
        host.until(() -> names().size() == 4);
        find(R.id.choose_sort_view).performClick();
        // With every city chosen again, sort option 1 is expected to put the Shanghai event first.
        pick((ListView) find(R.id.choose_sort_list), 1);
        host.until(() -> names().get(0).startsWith("上海"));
        assertEquals(Arrays.asList("上海滨江半程马拉松", "北京城市马拉松", "广州珠江夜跑10公里", "北京奥森春季跑"), names());

        click(R.id.choose_search);
        TextView input = (TextView) find(R.id.choose_input_view_edit);
        input.setText("广州");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.until(() -> names().size() == 1);
        assertEquals("广州珠江夜跑10公里", names().get(0));
        // After a search, the sort label shows this text, as the assertion expects.
        assertEquals("最近更新", text(R.id.choose_sort_text));

        find(R.id.choose_filter_view).performClick();
        pick((ListView) find(R.id.choose_filter_list), 1);
        host.rest();
        // Filter option 1 while signed out is expected to open the login screen instead of
        // filtering.
        assertTrue(host.top() instanceof UserLoginActivity);
    }

    @Test
    public void favouriteAndUnfavouriteAnEvent() throws Exception {
        openList();
        row(0, R.id.race_favorite).performClick();
        host.rest();
        assertTrue(host.top() instanceof UserLoginActivity);
        // Finishing the login screen returns the event list to the front at the next settle.
        host.top().finish();

        host.signIn("13800000001");
        row(0, R.id.race_favorite).performClick();
        host.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        find(R.id.choose_filter_view).performClick();
        // Once signed in, filter option 1 is expected to list only the event just favourited.
        pick((ListView) find(R.id.choose_filter_list), 1);
        host.until(() -> names().size() == 1);
        assertEquals("北京城市马拉松", names().get(0));

        row(0, R.id.race_favorite).performClick();
        host.until(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        // The list is expected to empty only after a refresh, not at the toast.
        pullToRefresh();
        host.until(() -> names().isEmpty());
    }

    @Test
    public void downloadAnEventAndChooseIt() throws Exception {
        host.signIn("13800000001");
        openList();
        download("101");
        ProgressBar bar = (ProgressBar) row(0, R.id.download_progress);
        assertTrue(bar.getMax() > 0);
        // A full bar means the download progress reached its maximum.
        assertEquals(bar.getMax(), bar.getProgress());
        EVENT saved = new Select().from(EVENT.class).where("event_id = ?", 101).executeSingle();
        // The download leaves an unpacked folder holding event.json and a zip file of the same
        // path beside it.
        assertTrue(new File(saved.path, "event.json").isFile());
        assertTrue(new File(saved.path + ".zip").isFile());
        assertTrue(prefs.getString("event101", "").contains("北京城市马拉松"));

        row(0, R.id.race_cover).performClick();
        host.until(() -> center() instanceof A0_HomeFragment);
        // Choosing the cover makes event 101 the current event of DataCenter.
        assertEquals(101, DataCenter.getInstance().getCurrentEventId());
    }

    @Test
    public void updateADownloadedEvent() throws Exception {
        host.signIn("13800000001");
        openList();
        download("101");
        // A later update time on the server should make the list offer an update once it reloads.
        serve(event(101).put("update_time", "1700000900"));
        menu(R.id.a2_menu_choose_race);
        host.until(() -> row(0, R.id.download_tips).getVisibility() == View.VISIBLE);

        row(0, R.id.race_cover).performClick();
        // The dialog shown on the cover tap is declined with its negative button before the home
        // fragment appears.
        dialog().negative.performClick();
        host.until(() -> center() instanceof A0_HomeFragment);
        host.rest();
        dialog().negative.performClick();   // the offline map offer
        assertEquals(View.VISIBLE, find(R.id.update_layout).getVisibility());

        click(R.id.update_layout);
        dialog().positive.performClick();
        // Success is judged by the stored update time matching the served one; the banner then
        // hides and currentEvent is set.
        host.until(() -> prefs.getString("update_time101", "").equals("1700000900"));
        assertEquals(View.GONE, find(R.id.update_layout).getVisibility());
        assertTrue(prefs.getBoolean("currentEvent", false));
    }

    @Test
    public void eventHome() throws Exception {
        chooseFirst("101");
        assertEquals("北京城市马拉松", text(R.id.race_text));
        // Formatting the same instant with the JVM's default zone keeps this check independent of
        // the machine's time zone.
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date(1918683000000L)), text(R.id.race_time));
        assertEquals("30000人", text(R.id.race_people));
        assertEquals("42.195公里全程", text(R.id.race_length));
        assertEquals(2, ((ViewPager) find(R.id.lead_viewPager)).getAdapter().getCount());

        click(R.id.share);
        assertTrue(host.top() instanceof WXEntryActivity);
        // The share screen is opened with a link built on the stub server's base URL.
        assertEquals(host.server.baseUrl() + "/down/event.html", host.top().getIntent().getStringExtra("SHARE_URL"));
        host.top().finish();

        click(R.id.race_introduction);
        assertTrue(center() instanceof MapFragment);
        menu(R.id.a2_menu_home);
        click(R.id.user_top_view_right);
        assertTrue(center() instanceof ChooseRaceFragment);
        menu(R.id.a2_menu_home);
        // Robolectric builds no bound service, so the running service is built and registered
        // before the start button binds it.
        host.serve(RunningService.class);
        click(R.id.start_race);
        // The class is compared by simple name because it is not imported here.
        assertEquals("RaceFragment", center().getClass().getSimpleName());
    }

    @Test
    public void offlineMapOfTheEventCity() throws Exception {
        chooseFirst("101");
        MyDialog offer = dialog();
        // The offline map offer is expected to be showing as soon as the home appears.
        assertTrue(offer.isShowing());
        offer.negative.performClick();
        assertEquals(View.VISIBLE, find(R.id.offline_layout).getVisibility());

        find(R.id.offline_layout).performClick();
        dialog().positive.performClick();
        assertEquals(View.VISIBLE, find(R.id.progress_layout).getVisibility());
        // Progress is shown while the map downloads and hidden when it ends; the offline entry
        // then hides.
        host.until(() -> find(R.id.progress_layout).getVisibility() == View.GONE);
        assertEquals(View.GONE, find(R.id.offline_layout).getVisibility());

        menu(R.id.a2_menu_choose_race);
        menu(R.id.a2_menu_home);
        // Returning home after the map is stored should neither offer it again nor show the
        // offline entry.
        assertFalse(dialog().isShowing());
        assertEquals(View.GONE, find(R.id.offline_layout).getVisibility());
    }

    @Test
    public void courseIntroduction() throws Exception {
        chooseFirst("101");
        menu(R.id.a2_menu_introduction);
        AMap map = ((MapView) find(R.id.map)).getMap();
        // Before any category is chosen, the expected markers are one tip plus start and finish.
        assertEquals(3, map.getMapScreenMarkers().size());   // one tip, start and finish
        assertEquals(4, map.getPolylines().get(0).getPoints().size());
        assertEquals(View.VISIBLE, find(R.id.tips_content).getVisibility());

        click(R.id.cheer_layout);
        assertEquals(3, map.getMapScreenMarkers().size());
        click(R.id.medical_layout);
        // Medical adds one marker to the three; cheer leaves the count at three.
        assertEquals(4, map.getMapScreenMarkers().size());
        click(R.id.water_layout);
        List<Marker> water = map.getMapScreenMarkers();
        ViewPager pager = (ViewPager) find(R.id.tips_viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The two water markers start with different icons, so the selected one can be told apart.
        assertFalse(water.get(0).getOptions().getIcon().getBitmap().sameAs(water.get(1).getOptions().getIcon().getBitmap()));
        pager.setCurrentItem(1);
        host.rest();
        List<Marker> moved = map.getMapScreenMarkers();
        // After paging to item 1, marker 1 carries the icon marker 0 had, so the highlighted icon
        // follows the shown page.
        assertTrue(moved.get(1).getOptions().getIcon().getBitmap().sameAs(water.get(0).getOptions().getIcon().getBitmap()));

        click(R.id.user_top_view_right);
        // The top-right button opens the course page for event 101 on the stub server.
        assertEquals(host.server.baseUrl() + "/pages/course_101.html", weburl());
    }

    @Test
    public void enrollQuery() throws Exception {
        chooseFirst("101");
        click(R.id.apply_query);
        assertEquals(host.server.baseUrl() + "/pages/enroll_101.html", weburl());
    }

    @Test
    public void packingList() throws Exception {
        chooseFirst("101");
        menu(R.id.a2_menu_package);
        assertTrue(center() instanceof PackageListFragment);
        ExpandableListView list = (ExpandableListView) find(R.id.package_list_expandablelv);
        host.until(() -> list.getExpandableListAdapter() != null);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // Both groups are expected to start expanded.
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));

        // Flat child 1 is the first item of group 0, since child 0 is the group header; ticking it
        // stores 1 under "0_0" in the event's own preferences.
        list.getChildAt(1).findViewById(R.id.child_item_selected).performClick();
        assertEquals(1, app.getSharedPreferences("event_101", 0).getInt("0_0", -1));

        // Flat position 1 with id 0 opens that same first item's detail screen.
        list.performItemClick(list.getChildAt(1), 1, 0);
        host.rest();
        assertTrue(host.top() instanceof PackageItemActivity);
        assertEquals("跑鞋", ((TextView) host.top().findViewById(R.id.package_name)).getText());
        ListView items = (ListView) host.top().findViewById(R.id.package_listview);
        items.getChildAt(0).performClick();
        host.rest();
        // The item's first entry is expected to open the event's enrol page.
        assertEquals(host.server.baseUrl() + "/pages/enroll_101.html", weburl());
        host.top().finish();
        host.rest();
        click(R.id.user_top_view_right_img);
        // The help button's page is checked only by its path ending.
        assertTrue(weburl().endsWith("/article/sxwphelp"));

        app.finish();   // leaving and coming back: the old list no longer hears the new one's answer
        host.rest();
        app = (SlidingActivity) host.launch();
        menu(R.id.a2_menu_package);
        ExpandableListView again = (ExpandableListView) find(R.id.package_list_expandablelv);
        // The relaunched list must still receive its adapter.
        host.until(() -> again.getExpandableListAdapter() != null);
    }

    @Test
    public void packingListsTakeNewGroupsAndEmptyItems() throws Exception {
        PACKAGE_GROUP shoes = new PACKAGE_GROUP(), food = new PACKAGE_GROUP();
        shoes.title = "装备";
        food.title = "补给";
        ExpandAdapter groups = new ExpandAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(shoes)));
        // setData replaces the groups, and the views follow the new order, so the first group is
        // the one passed first.
        groups.setData(Arrays.asList(food, shoes));
        assertEquals("补给", ((TextView) groups.getGroupView(0, true, null, null).findViewById(R.id.group_item_title)).getText());
        assertEquals("装备", ((TextView) groups.getGroupView(1, true, null, null).findViewById(R.id.group_item_title)).getText());

        PACKAGE bare = new PACKAGE();
        // A package whose only entry is null still gets a row, and clicking it is expected to open
        // this default page.
        bare.list.add(null);
        ListView items = (ListView) host.start(new Intent(RuntimeEnvironment.getApplication(), PackageItemActivity.class)
                .putExtra(PackageItemActivity.PACKAGE, bare)).findViewById(R.id.package_listview);
        items.getAdapter().getView(0, null, items).performClick();
        host.rest();
        assertEquals("http://www.baidu.com", weburl());
    }

    @Test
    public void anImageIsSavedAndItsNetworkStreamClosed() throws Exception {
        List<String> closed = new ArrayList<>();
        new EventModel(RuntimeEnvironment.getApplication()) {
            @Override
            protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                // The network stream is wrapped so that each close is recorded with the image's
                // URI.
                return new FilterInputStream(super.getStreamFromNetwork(imageUri, extra)) {
                    @Override
                    public void close() throws IOException {
                        super.close();
                        closed.add(imageUri);
                    }
                };
            }
        }.getImage(host.server.baseUrl() + "/files/package_1.png");
        // Exactly one close means getImage closed the stream it opened, and only once.
        assertEquals(1, closed.size());
    }

    // Deleting a downloaded event is tested by ShellTest.rightPaneDeletesDownloadedEvent.

    // ---------------------------------------------------------------- rules

    @Test
    public void pagesLoadMoreAndTheFirstPageIsCached() throws Exception {
        JSONObject[] more = new JSONObject[11];
        // Eleven copies of event 104 get ids 105 to 115, making fifteen events with the original
        // four.
        for (int i = 0; i < more.length; i++) more[i] = event(104).put("event_id", 105 + i).put("name", "加赛" + i);
        serve(more);
        openList();
        // The first page holds ten events, and the footer's first child is the load-more control.
        assertEquals(10, names().size());
        ListView list = (ListView) find(R.id.race_list);
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.VISIBLE, footer.getChildAt(0).getVisibility());
        footer.getChildAt(0).performClick();
        host.until(() -> names().size() == 15);
        // Once all fifteen are loaded, the load-more control hides.
        assertEquals(View.GONE, footer.getChildAt(0).getVisibility());

        host.server.stop();
        menu(R.id.a2_menu_choose_race);
        // With the server stopped, reopening the list still shows the ten events of the first
        // page, which only the cached copy can supply.
        assertEquals(10, names().size());
    }

    @Test
    public void updateIsOfferedOnlyForANumericallyNewerTime() throws Exception {
        host.signIn("13800000001");
        openList();
        download("101");
        assertEquals(View.GONE, row(0, R.id.download_tips).getVisibility());
        click(R.id.choose_search);
        TextView input = (TextView) find(R.id.choose_input_view_edit);
        input.setText("北京城市");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching narrows the list to event 101, so row 0 is that event during both refreshes.
        host.until(() -> names().size() == 1);

        // "10000000000" has eleven digits and is numerically newer than a ten-digit time starting
        // with 17, though it sorts before it as text, so an update is offered.
        serve(event(101).put("update_time", "10000000000"));
        pullToRefresh();
        host.until(() -> row(0, R.id.download_tips).getVisibility() == View.VISIBLE);
        // "999999999" sorts after a time starting with 1 as text but is numerically older, so the
        // offer disappears.
        serve(event(101).put("update_time", "999999999"));
        pullToRefresh();
        host.until(() -> row(0, R.id.download_tips).getVisibility() == View.GONE);
    }

    @Test
    public void aFailedDownloadIsUndoneOnTheListAndOnTheHomeBanner() throws Exception {
        host.signIn("13800000001");
        openList();
        // With the server gone, the download is expected to fail and leave no trace: icon back,
        // progress hidden, no stored event and no EVENT row.
        host.server.stop();
        row(0, R.id.download_icon).performClick();
        host.rest();
        assertEquals(View.VISIBLE, row(0, R.id.download_icon).getVisibility());
        assertEquals(View.INVISIBLE, row(0, R.id.progress_layout).getVisibility());
        assertEquals("", prefs.getString("event101", ""));
        assertNull(new Select().from(EVENT.class).executeSingle());

        // This restart serves the original data, because serve cleared its data property.
        host.startServer();
        pullToRefresh();
        host.rest();
        download("101");
        serve(event(101).put("update_time", "1700000900"));
        pullToRefresh();
        host.until(() -> row(0, R.id.download_tips).getVisibility() == View.VISIBLE);
        row(0, R.id.race_cover).performClick();
        dialog().negative.performClick();
        host.until(() -> center() instanceof A0_HomeFragment);
        host.rest();
        dialog().negative.performClick();   // the offline map offer
        // The server is stopped only after the banner appears, so the update itself fails.
        host.server.stop();
        click(R.id.update_layout);
        dialog().positive.performClick();
        host.rest();
        assertEquals(View.VISIBLE, find(R.id.update_layout).getVisibility());
        assertEquals(View.INVISIBLE, find(R.id.event_progress_layout).getVisibility());
        // The stored time stays at the first download's value rather than the served 1700000900.
        assertEquals("1700000400", prefs.getString("update_time101", ""));
    }

    @Test
    public void anEventWithoutCityCourseOrCovers() throws Exception {
        // Event 105 has no course, no covers and a city without a name, but keeps a location; its
        // later update time sets it apart from the other events.
        JSONObject bare = event(104).put("event_id", 105).put("update_time", "1800000000").put("course", "").put("cover", new JSONArray())
                .put("city", new JSONObject().put("id", "9").put("name", "")).put("location", new JSONObject().put("lat", 31.2).put("lon", 121.5));
        serve(bare);
        chooseFirst("105");
        // With no covers, the lead pager has no pages.
        assertEquals(0, ((ViewPager) find(R.id.lead_viewPager)).getAdapter().getCount());
        dialog().positive.performClick();   // the offline map of the geocoded city
        assertEquals(View.VISIBLE, find(R.id.progress_layout).getVisibility());
        host.until(() -> find(R.id.progress_layout).getVisibility() == View.GONE);

        menu(R.id.a2_menu_introduction);
        // Without a course, the course page button and the tips panel are hidden.
        assertEquals(View.GONE, find(R.id.user_top_view_right).getVisibility());
        assertEquals(View.GONE, find(R.id.tips_content).getVisibility());
    }
}
