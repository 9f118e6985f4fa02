/*
 * Robolectric tests drive the marathon app end to end against a StubServer. Each test signs in,
 * loads an event from the server's zipped package, sets GPS state and starts RunningService
 * through AppHost. It then clicks through screens and checks views, DataCenter fields, spoken text
 * and server records. GPS fixes go in through the shadow LocationManager only after the main
 * looper's clock has moved on, so run time and distance come from the test's own steps. The fields
 * lat and lon carry the runner's position from fix to fix. Most tests call the helpers in order:
 * open, then menu or startRun, then unlock before they use the sliding screen's views.
 */
package com.braneza.marathon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.braneza.marathon.activity.LockScreenActivity;
import com.braneza.marathon.activity.SlidingActivity;
import com.braneza.marathon.activity.WaterMarkActivity;
import com.braneza.marathon.fragment.RaceFragment;
import com.braneza.marathon.model.DataCenter;
import com.braneza.marathon.model.MatchModel;
import com.braneza.marathon.protocol.EVENT;
import com.braneza.marathon.protocol.MatchCheckApi;
import com.braneza.marathon.protocol.MatchUncheckApi;
import com.braneza.marathon.service.RunningService;
import com.braneza.marathon.view.MySingleDialog;
import com.braneza.marathon.wxapi.WXEntryActivity;

import framework.helper.TimeUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import uiComponent.commView.MyDialog;
import uiComponent.commView.SlideView;
import uiComponent.timepicker.WheelView;

/** Race target, check-in and the run screens; GPS fixes go in through Android's LocationManager. */
@RunWith(RobolectricTestRunner.class)
public class RunTest {

    // About 100.04 m of latitude near Beijing, so ten steps pass a whole kilometre.
    private static final double STEP = 0.000901;

    /**
     * Gives the StubServer, sign-in, bound services and the activity controllers that sliding()
     * scans; it is stopped in tearDown after every test.
     */
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open and replaced after a simulated restart; its onDestroy is called by hand before
     * host.restartProcess.
     */
    private RunningService service;
    /**
     * Current runner position: open sets it to the event's location and run or fix move it, so
     * each fix is placed relative to the one before.
     */
    private double lat, lon;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    // ------------------------------------------------------------------ host helpers

    /** Signs in, chooses the event as its downloaded package holds it, and opens the app. */
    private void open(int eventId, boolean gps, long signinFromNow) throws Exception {
        // The server must be up before sign-in and before the package download below, which reads
        // from its base URL.
        host.startServer();
        host.signIn("13800000007");
        EVENT event = new EVENT();
        try (InputStream in = new URL(host.server.baseUrl() + "/files/event_" + eventId + ".zip").openStream();
             ZipInputStream zip = new ZipInputStream(in)) {
            // Only the first entry of the package is read, and its bytes are parsed as the event's
            // JSON.
            zip.getNextEntry();
            event.fromJson(new JSONObject(new String(zip.readAllBytes(), StandardCharsets.UTF_8)));
        }
        // A non-zero offset sets the check-in start to now plus that many seconds, in epoch
        // seconds; 0 keeps the package's own time. Example: 1800 puts the start half an hour
        // ahead.
        if (signinFromNow != 0) event.signin_time = String.valueOf(System.currentTimeMillis() / 1000 + signinFromNow);
        DataCenter.getInstance().setCurrentEvent(event);
        // The runner starts on the event's own point, so check-in and run distances are measured
        // from there.
        lat = event.location.lat;
        lon = event.location.lon;
        // Permission and provider state are set before the service and screens start, so GPS is on
        // or off from their first check.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        service = host.serve(RunningService.class);
        host.launch();
    }

    private LocationManager lm() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    private SlidingActivity sliding() {
        // Walks the controllers from newest to oldest and returns the latest SlidingActivity that
        // is not destroyed, or null if there is none, as right after a restart.
        for (int i = host.controllers.size() - 1; i >= 0; i--) {
            Activity a = host.controllers.get(i).get();
            if (a instanceof SlidingActivity && !a.isDestroyed()) return (SlidingActivity) a;
        }
        return null;
    }

    private <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The screen picked in the left menu is held in center_frame; menu compares this fragment
     * before and after a click.
     */
    private android.support.v4.app.Fragment center() {
        return sliding().getSupportFragmentManager().findFragmentById(R.id.center_frame);
    }

    /** Picks a row of the left menu and waits for its screen (no rest: a running clock never rests). */
    private void menu(int row) throws Exception {
        // Taken before the click so the wait below can tell the new fragment from the old one by
        // identity.
        Object before = center();
        view(sliding(), row).performClick();
        // Both conditions are needed, since a new fragment can be attached before it is resumed.
        host.until(() -> center() != before && center().isResumed());
    }

    /** Lets run time pass on the main looper's clock, then feeds a GPS fix at lat/lon. */
    private void fix(int seconds) {
        // The clock moves first, so the fix below carries a wall time and elapsed-realtime that
        // many seconds after the last fix. Example: fix(30) after fix(0) is a 30 s interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm()).simulateLocation(location);
        // Runs the queued location callbacks, so the service and screens have handled the fix
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** n fixes, each one STEP further north after the given seconds. */
    private void run(int n, int seconds) {
        for (int i = 0; i < n; i++) {
            // Latitude grows before each fix, so n calls add n steps: run(10, 30) gives about
            // 1000.4 m in 300 s, a 5:00 per km pace.
            lat += STEP;
            fix(seconds);
        }
    }

    private void target(int minutes, float km) {
        DataCenter.getInstance().setTargetDurationMinutes(minutes);
        DataCenter.getInstance().setTargetDistance(km);
        // Pace is derived from the other two: target(240, 42.195f) gives 14400 / 42.195 ≈ 341.3 s
        // per km, shown as 05:41.
        DataCenter.getInstance().setCurrentPaceSecondsPerKM(minutes * 60.0 / km);
    }

    private MyDialog dialog() {
        // The cast is not checked; callers use it only right after a click that opens a MyDialog.
        return (MyDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the run screen, picks the mode, waits out the count-down and feeds the first fix. */
    private void startRun(boolean match) throws Exception {
        // Play on the race screen opens the mode dialog; negative picks the match mode and
        // positive the training mode, as the tests below rely on.
        menu(R.id.a2_menu_start_race);
        view(sliding(), R.id.play).performClick();
        MyDialog mode = dialog();
        (match ? mode.negative : mode.positive).performClick();
        // The lock screen comes after the count-down dialog, so reaching it marks the run as
        // started.
        host.until(() -> host.top() instanceof LockScreenActivity);
        // A fix with no added time gives the run its starting point, and later steps are measured
        // from it.
        fix(0);
    }

    private void unlock() throws Exception {
        SlideView slide = view(host.top(), R.id.slider);
        // The same value is used for x and y of the down event, so the drag starts half the view's
        // height in from the left and ends at its full width, all at one timestamp.
        float y = slide.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, y, y, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, slide.getWidth(), y, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, slide.getWidth(), y, 0));
        host.until(() -> host.top() instanceof SlidingActivity);
        host.until(() -> true);   // the push bind reply of the screen's onStart comes back to it
    }

    /** Picks a distance on the target screen's list. */
    private void chooseLength(Activity screen, int position) throws Exception {
        // Opens the list of distances; host.rest() returns that list screen, and the second rest
        // lets the choice reach the target screen.
        view(screen, R.id.target_distance).performClick();
        Activity lengths = host.rest();
        ((ListView) view(lengths, R.id.length_list)).performItemClick(null, position, 0);
        host.rest();
    }

    /** A v1 call to the stand-in server as the signed-in user. */
    private JSONObject api(String path, String params) throws Exception {
        // Posts a form body to the server's /v1 path with uid and sid from SESSION first, so
        // params must be further pairs such as track_id=....
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.baseUrl() + "/v1" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("uid=" + SESSION.getInstance().uid + "&sid=" + SESSION.getInstance().sid + "&" + params).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // The whole body is read as UTF-8 and must be a JSON object, or the constructor
            // throws.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private JSONObject track() throws Exception {
        // Looks up the track whose id DataCenter holds; that id stays "0" until the create reply
        // arrives, as the training test waits for.
        return api("/track/info", "track_id=" + DataCenter.getInstance().getTrackRecordId()).getJSONObject("track");
    }

    private Object serverState(String name) throws Exception {
        // Reads a private field of StubServer by reflection, so tests can check what the server
        // stored, such as checkins or raceResults; the name must match the field exactly.
        Field field = StubServer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(host.server);
    }

    private float fixesDistance() {
        // Sums the distances between consecutive recorded points on its own, apart from the app's
        // total; with fewer than two points it returns 0.
        float total = 0;
        List<DataCenter.RunningPoint> points = DataCenter.getInstance().getRunningList();
        float[] d = new float[1];
        for (int i = 1; i < points.size(); i++) {
            // Only d[0], the distance in metres, is read from the result array.
            Location.distanceBetween(points.get(i).latitude, points.get(i).longitude, points.get(i - 1).latitude, points.get(i - 1).longitude, d);
            total += d[0];
        }
        return total;
    }

    // ------------------------------------------------------------------ one test per job

    @Test
    public void raceTargetFromTrackListAndWheelsIsSavedThenReset() throws Exception {
        // Event 101 with GPS on and the package's own check-in time.
        open(101, true, 0);
        menu(R.id.a2_menu_config);
        SlidingActivity screen = sliding();
        // Row 1 of the length list is the marathon, shown as 42.195.
        chooseLength(screen, 1);
        assertEquals("42.195", text(screen, R.id.target_distance));

        view(screen, R.id.target_duration).performClick();
        ViewGroup durationWheels = view(screen, R.id.choose_duration);
        assertEquals(View.VISIBLE, durationWheels.getVisibility());
        ((WheelView) durationWheels.findViewById(R.id.hour)).setCurrentItem(4);
        // Four hours on the hour wheel: 240 min / 42.195 km ≈ 341.3 s per km, shown as 05:41.
        assertEquals("04:00", text(screen, R.id.target_duration));
        assertEquals("05:41", text(screen, R.id.pace));

        // A pace on the wheels gives the finish time: 6:00 per km over 42.195 km is 253 minutes.
        view(screen, R.id.pace).performClick();
        ViewGroup paceWheels = view(screen, R.id.choose_pace);
        ((WheelView) paceWheels.findViewById(R.id.min)).setCurrentItem(6);
        ((WheelView) paceWheels.findViewById(R.id.sec)).setCurrentItem(0);
        assertEquals("04:13", text(screen, R.id.target_duration));

        view(screen, R.id.save_pace).performClick();
        // rest lets the save and the switch to the start screen finish before DataCenter is read.
        host.rest();
        DataCenter data = DataCenter.getInstance();
        assertEquals(253, data.getTargetDurationMinutes());
        assertEquals(42.195f, data.getTargetDistance(), 0.0001f);
        // 253 × 60 / 42.195 ≈ 359.7 s per km: the saved pace follows the rounded finish minutes,
        // not the wheel's 360 s.
        assertEquals(253 * 60 / 42.195, data.getCurrentPaceSecondsPerKM(), 0.01);
        assertEquals("开始比赛", text(screen, R.id.user_top_view_title));

        // Back to the target screen; clearing asks first, and the positive button confirms it.
        menu(R.id.a2_menu_config);
        view(screen, R.id.clear_pace).performClick();
        dialog().positive.performClick();
        assertEquals(0, data.getTargetDurationMinutes());
        assertEquals(0, data.getCurrentPaceSecondsPerKM(), 0);
        assertEquals("0", text(screen, R.id.target_distance));
    }

    @Test
    public void checkInWithinRangeThenCancel() throws Exception {
        // Event 103 keeps the check-in window from its package.
        open(103, true, 0);
        menu(R.id.a2_menu_config);
        SlidingActivity screen = sliding();
        lat += 0.01;   // about 1.1 km from the check-in point, inside its 5 km
        fix(1);
        host.until(() -> view(screen, R.id.config_check_view).getVisibility() == View.VISIBLE);   // at the screen's next 1 s tick
        assertEquals(23.13f, prefs().getFloat("latitude", 0), 0.0001f);
        assertEquals("广东省广州市", prefs().getString("address", ""));
        assertTrue(text(screen, R.id.config_check_time).startsWith("距离签到结束还有："));

        view(screen, R.id.config_check).performClick();
        // The checked flag is keyed by event id, so here it is checked103.
        host.until(() -> prefs().getBoolean("checked103", false));
        host.rest();
        assertEquals(View.VISIBLE, view(screen, R.id.config_cancel_check_view).getVisibility());
        // The server keeps check-ins per uid, then per event id.
        Map<?, ?> checkins = (Map<?, ?>) ((Map<?, ?>) serverState("checkins")).get(SESSION.getInstance().uid);
        assertEquals(23.13, ((JSONObject) checkins.get(103)).getDouble("lat"), 0.0001);

        view(screen, R.id.config_cancel_check).performClick();
        host.until(() -> !prefs().getBoolean("checked103", true));
        host.rest();
        assertEquals(View.VISIBLE, view(screen, R.id.config_check_view).getVisibility());
        // This is the same map object read before the cancel, so its being empty shows the server
        // removed the entry.
        assertTrue(checkins.isEmpty());
    }

    @Test
    public void aCheckOrUncheckSentWhileOneIsPendingLeavesItsReplyToTheFirstCaller() throws Exception {
        // No screen is launched; MatchModel is driven directly against the signed-in server.
        host.startServer();
        host.signIn("13800000007");
        MatchModel model = new MatchModel(app);
        List<String> replies = new ArrayList<>();
        // Each first call of its kind is still pending when the second is made, so the callbacks
        // of the second check and the second uncheck must never run.
        model.check(api -> replies.add("check " + ((MatchCheckApi) api).request.event_id), 103);
        model.check(api -> replies.add("second check"), 101);
        model.uncheck(api -> replies.add("uncheck " + ((MatchUncheckApi) api).request.event_id), 102);
        model.uncheck(api -> replies.add("second uncheck"), 101);
        // sendingmessageList empties once every pending request has had its reply.
        host.until(() -> model.sendingmessageList.isEmpty());
        // Replies may arrive in either order, so they are sorted before they are compared.
        Collections.sort(replies);
        assertEquals(List.of("check 103", "uncheck 102"), replies);
    }

    @Test
    public void startTrainingAfterGpsDialogCreatesTrackCountsDownAndLocks() throws Exception {
        // GPS off, so opening the race screen shows a dialog whose submit button opens the system
        // location settings.
        open(101, false, 0);
        menu(R.id.a2_menu_start_race);
        View gpsDialog = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_submit);
        gpsDialog.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Turned on by hand, since no settings screen runs here.
        shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        view(sliding(), R.id.play).performClick();
        // Positive picks training, later seen as track type 0.
        dialog().positive.performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.count_view).isShown());
        DataCenter data = DataCenter.getInstance();
        // The state stays IDLE through the count-down and is RUNNING once the lock screen is up.
        assertEquals(DataCenter.ENUM_RACE_STATE.IDLE.value(), data.getRaceState());
        host.until(() -> host.top() instanceof LockScreenActivity);
        assertEquals(DataCenter.ENUM_RACE_STATE.RUNNING.value(), data.getRaceState());
        host.until(() -> !"0".equals(data.getTrackRecordId()));
        assertEquals("北京城市马拉松", track().getString("title"));
        assertEquals(0, track().getInt("type"));
        // The start also asks for RunningService to be started.
        assertEquals(new ComponentName(app, RunningService.class), shadowOf(app).getNextStartedService().getComponent());

        // The target can't be changed while the race runs.
        unlock();
        menu(R.id.a2_menu_config);
        assertEquals(View.VISIBLE, view(sliding(), R.id.config_tips).getVisibility());
        view(sliding(), R.id.target_duration).performClick();
        assertEquals(View.GONE, view(sliding(), R.id.choose_duration).getVisibility());
    }

    @Test
    public void liveFiguresSplitsMarkersAndUploadFollowTheFixes() throws Exception {
        open(101, true, 0);
        startRun(false);
        unlock();
        SlidingActivity screen = sliding();
        // Eleven steps of 30 s: 1100.4 m in 330 s, shown as 1.100; 30 s per 100 m is a 5:00 pace.
        run(11, 30);
        DataCenter data = DataCenter.getInstance();
        assertEquals("1.100", text(screen, R.id.total_distance));
        assertEquals(330, data.getTotalDurationMillSeconds() / 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // a time tick
        assertEquals(TimeUtil.cal((int) (data.getTotalDurationMillSeconds() / 1000)), text(screen, R.id.total_duration));
        assertEquals("05:00", text(screen, R.id.current_pace));
        // Twelve points are the start fix plus one per step; one split is complete at 1 km.
        assertEquals(12, data.getRunningList().size());
        assertEquals(1, data.getDurationList().size());
        assertEquals("1km", ((DataCenter.RunningPoint) data.getRunningKMList().get(0)).distance);
        List<Marker> markers = ((MapView) view(screen, R.id.map)).getMap().getMapScreenMarkers();
        assertEquals(2, markers.size());   // start and the 1 km marker
        // Polls the server until the uploaded items are there; a failed call ends the test instead
        // of being retried.
        host.until(() -> {
            try {
                return track().getJSONArray("items").length() == 2;   // the start fix and 1 km
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("1km", track().getJSONArray("items").getJSONObject(1).getString("distance"));

        // The service goes on while another screen is shown.
        menu(R.id.a2_menu_config);
        // A twelfth step while the config screen is shown still counts: 12 × 100.04 m.
        run(1, 30);
        assertEquals(12 * 100.04f, data.getGpsDistanceMeter(), 1f);
    }

    @Test
    public void pauseStopsTimeAndDistanceAndResumeSkipsTheGap() throws Exception {
        open(101, true, 0);
        startRun(false);
        unlock();
        SlidingActivity screen = sliding();
        // Two steps, then play pauses the run.
        run(2, 30);
        DataCenter data = DataCenter.getInstance();
        float distance = data.getGpsDistanceMeter();
        view(screen, R.id.play).performClick();
        assertEquals(DataCenter.ENUM_RACE_STATE.PAUSE.value(), data.getRaceState());
        assertEquals(View.VISIBLE, view(screen, R.id.pause_layout).getVisibility());
        long time = data.getTotalDurationMillSeconds();

        // While paused the runner moves about 1.1 km north over 60 s, and neither distance nor
        // time may change.
        lat += 0.01;
        fix(60);
        assertEquals(distance, data.getGpsDistanceMeter(), 0);
        assertEquals(time, data.getTotalDurationMillSeconds());

        view(screen, R.id.resume_race).performClick();
        assertEquals(View.GONE, view(screen, R.id.pause_layout).getVisibility());
        // The first fix after resume is at the paused position 10 s later, and run adds one step
        // in 20 s. Only those 30 s and 100.04 m are added, so the paused stretch is skipped.
        fix(10);
        run(1, 20);
        assertEquals(distance + 100.04f, data.getGpsDistanceMeter(), 0.5f);
        assertEquals(time + 30000, data.getTotalDurationMillSeconds(), 200);
    }

    @Test
    public void stopEndsTrackAndUploadsTheRaceResult() throws Exception {
        open(101, true, 0);
        // 240 min over 42.195 km, the 05:41 pace later checked as goal_speed.
        target(240, 42.195f);
        // Match mode, so the stop also uploads a race result.
        startRun(true);
        // Read after the first fix, so it is the record's first point.
        double startLat = lat;
        unlock();
        SlidingActivity screen = sliding();
        run(11, 30);
        view(screen, R.id.stop_race).performClick();
        dialog().positive.performClick();
        DataCenter data = DataCenter.getInstance();
        assertEquals(DataCenter.ENUM_RACE_STATE.IDLE.value(), data.getRaceState());
        List<Marker> markers = ((MapView) view(screen, R.id.map)).getMap().getMapScreenMarkers();
        // The last marker sits on the stop point, which is the final fix.
        assertEquals(lat, markers.get(markers.size() - 1).getPosition().latitude, 1e-9);

        // The same list the server appends to; it is read once and polled below.
        List<?> results = (List<?>) serverState("raceResults");
        host.until(() -> {
            try {
                return track().getInt("state") == 2 && results.size() == 1 && track().getJSONArray("items").length() == 3;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject track = track();
        // 1100.4 m in 330 s gives 1.10km, 05:30, and 1.1004 / (330 / 3600) ≈ 12.0 km/h.
        assertEquals("1.10km", track.getString("distance"));
        assertEquals("05:30", track.getString("time"));
        assertEquals("05:41", track.getString("goal_speed"));
        assertEquals("88.04kcal", track.getString("calorie"));   // 1.10044 km times 80 without a weight
        assertEquals(12.0, Double.parseDouble(track.getString("speed").replace("km/h", "")), 0.05);
        // The record's track runs from the start fix, through the 1 km point, to the stop point.
        JSONObject first = track.getJSONArray("items").getJSONObject(0), last = track.getJSONArray("items").getJSONObject(2);
        assertEquals("0km", first.getString("distance"));
        assertEquals(startLat, first.getJSONObject("location").getDouble("lat"), 1e-9);
        assertEquals("1.10km", last.getString("distance"));
        assertEquals(lat, last.getJSONObject("location").getDouble("lat"), 1e-9);
        String[] pace = last.getString("speed").split(":");   // about 0.10 km in 30 s since the 1 km point
        // About 100 m in 30 s is 300 s per km, within 2 s.
        assertEquals(300, Integer.parseInt(pace[0]) * 60 + Integer.parseInt(pace[1]), 2);
        JSONObject result = (JSONObject) results.get(0);
        assertEquals("101", result.getString("event_id"));
        // 330 s in milliseconds, and 1100.4 m compared on its first six characters.
        assertEquals(330000, result.getDouble("real_duration"), 1000);
        assertEquals("1100.4", result.getString("real_distance").substring(0, 6));
    }

    @Test
    public void voiceSpeaksStartKilometresResumeAndStopInTheChosenVoice() throws Exception {
        open(101, true, 0);
        // Voice gender 1 goes with the pitch of 130 checked at the end.
        prefs().edit().putInt("VOICE_GENDER", 1).commit();
        // A 5:00 per km target.
        target(50, 10f);
        startRun(true);
        unlock();
        SlidingActivity screen = sliding();
        // Ten steps of 36 s: 1000.4 m in 360 s, a 6:00 pace, 60 s slower than the target, which
        // the second spoken line reports.
        run(10, 36);
        view(screen, R.id.voice).performClick();   // off: the pause is not spoken
        view(screen, R.id.play).performClick();
        // Voice is back on before resume, so resume and stop are spoken.
        view(screen, R.id.voice).performClick();
        view(screen, R.id.resume_race).performClick();
        view(screen, R.id.stop_race).performClick();
        dialog().positive.performClick();

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertEquals("开始跑步", spoken.get(0));
        assertEquals("已跑1公里，用时6分0秒，最近一公里配速6分0秒，比目标慢60秒", spoken.get(1));
        assertEquals("继续跑步", spoken.get(2));
        assertTrue(spoken.get(3).startsWith("跑步结束，总距离1.00公里"));
        // Four lines: start, the 1 km report, resume and stop; the pause was silent.
        assertEquals(4, spoken.size());
        // Read from the TextToSpeech's private mParams bundle by reflection.
        assertEquals(130, ((Bundle) ReflectionHelpers.getField(tts, "mParams")).getInt("pitch"));
    }

    @Test
    public void lockScreenShowsFiguresRotatesAndSlidesOpen() throws Exception {
        open(101, true, 0);
        startRun(false);
        // Kept from before unlock so its finishing can be checked.
        Activity lock = host.top();
        // Ten steps of 30 s, 1000.4 m, shown as 1.000 with one split.
        run(10, 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // a time tick
        assertEquals("1.000", text(lock, R.id.total_distance));
        assertEquals(TimeUtil.cal((int) (DataCenter.getInstance().getTotalDurationMillSeconds() / 1000)), text(lock, R.id.total_duration));
        ListView splits = view(lock, R.id.duration_per_mile);
        // The split count leaves out the list's header and footer rows.
        assertEquals(1, splits.getAdapter().getCount() - splits.getHeaderViewsCount() - splits.getFooterViewsCount());

        view(lock, R.id.change_direction).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A quarter turn after one tick, and the figures are still shown.
        assertEquals(90f, view(lock, R.id.center_layout).getRotation(), 0);
        assertEquals("1.000", text(lock, R.id.total_distance));

        unlock();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void photoGetsTheWatermarkAndIsSharedAsImage() throws Exception {
        open(101, true, 0);
        startRun(false);
        unlock();
        // Five steps, about 500.2 m, passed to the watermark screen as 0.500.
        run(5, 30);
        SlidingActivity screen = sliding();
        view(screen, R.id.camera).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's output path comes from the intent, so the test writes a real 800×600 JPEG
        // there before it returns RESULT_OK.
        File photo = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        host.until(() -> host.top() instanceof WaterMarkActivity);
        Activity mark = host.top();
        assertEquals("0.500", mark.getIntent().getStringExtra("distance"));
        assertTrue(((ImageView) view(mark, R.id.water_mark_image)).getDrawable() != null);

        view(mark, R.id.share).performClick();
        host.until(() -> host.top() instanceof WXEntryActivity);
        Activity share = host.top();
        String path = share.getIntent().getStringExtra("photo_path");
        // The watermarked copy is a separate file whose name ends in _water.jpg.
        assertTrue(path.endsWith("_water.jpg") && new File(path).isFile());
        view(share, R.id.wx_share_timeline).performClick();
        host.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void runningRunIsSharedAsWebPage() throws Exception {
        open(101, true, 0);
        startRun(false);
        unlock();
        // Three steps, so the share text says 0.300km.
        run(3, 30);
        view(sliding(), R.id.share).performClick();
        host.until(() -> host.top() instanceof WXEntryActivity);
        Activity share = host.top();
        assertEquals("备战北京城市马拉松，正在直播训练，快来围观", share.getIntent().getStringExtra("SHARE_TITLE"));
        assertTrue(share.getIntent().getStringExtra("SHARE_CONTENT").contains("距离是0.300km，位于北京市"));
        // The shared link is the server's track share page for the current track id.
        assertEquals(host.server.baseUrl() + "/v1/track/share/" + DataCenter.getInstance().getTrackRecordId(),
                share.getIntent().getStringExtra("SHARE_URL"));
        view(share, R.id.wx_share_session).performClick();
        host.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void runGoesOnFromSavedTotalsAfterRestart() throws Exception {
        open(101, true, 0);
        startRun(false);
        unlock();
        run(5, 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));   // the service saves every 10 s
        // Time as saved, before the process dies.
        long time = DataCenter.getInstance().getTotalDurationMillSeconds();

        // The process dies and the app starts again: no screen, service or singleton is left.
        service.onDestroy();
        // The new service and the launch intent must read the saved totals back; the wait below
        // looks for the saved 0.500 distance.
        host.restartProcess();
        service = host.serve(RunningService.class);
        host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        host.until(() -> sliding() != null && "0.500".equals(text(sliding(), R.id.total_distance)));
        run(2, 30);
        DataCenter data = DataCenter.getInstance();
        assertEquals(6 * 100.04f, data.getGpsDistanceMeter(), 1f);   // the first fix after the restart only places the runner
        // Both 30 s waits count, so time grows by at least 60 s over the saved value.
        assertTrue(data.getTotalDurationMillSeconds() >= time + 60000);
    }

    // ------------------------------------------------------------------ rules and branches

    @Test
    public void raceModeWithoutTargetLeadsToTargetScreenThenStartsWithoutAsking() throws Exception {
        // No target is set, so picking match mode with negative opens a single-button dialog that
        // leads to the target screen.
        open(101, true, 0);
        menu(R.id.a2_menu_start_race);
        view(sliding(), R.id.play).performClick();
        dialog().negative.performClick();
        ((MySingleDialog) ShadowDialog.getLatestDialog()).positive.performClick();
        host.rest();
        SlidingActivity screen = sliding();
        assertEquals("完赛时间设置", text(screen, R.id.user_top_view_title));
        // is2Config marks the detour from the start screen to the target screen.
        assertTrue(prefs().getBoolean("is2Config", false));

        chooseLength(screen, 3);   // 10K
        view(screen, R.id.target_duration).performClick();
        ((WheelView) ((ViewGroup) view(screen, R.id.choose_duration)).findViewById(R.id.min)).setCurrentItem(50);
        // Fifty minutes for 10 km, 300 s per km.
        view(screen, R.id.save_pace).performClick();
        host.rest();
        assertTrue(prefs().getBoolean("isConfig", false));

        // With a target saved, play starts the match at once, with no mode dialog.
        view(screen, R.id.play).performClick();
        host.until(() -> host.top() instanceof LockScreenActivity);
        assertEquals(RaceFragment.ENUM_RACE_TYPE.RACE_MATCH.value(), DataCenter.getInstance().getRaceStyle());
        assertEquals(300, DataCenter.getInstance().getCurrentPaceSecondsPerKM(), 0.001);
    }

    @Test
    public void checkInCountsDownBeforeTheWindow() throws Exception {
        // Check-in opens 1800 s from now, so the wait text shows 00:30, or 00:29 once a tick has
        // passed.
        open(101, true, 1800);
        menu(R.id.a2_menu_config);
        SlidingActivity screen = sliding();
        host.until(() -> text(screen, R.id.config_wait_check_time).length() > 0);
        assertEquals(View.VISIBLE, view(screen, R.id.config_wait_check_view).getVisibility());
        assertEquals(View.GONE, view(screen, R.id.config_check_view).getVisibility());
        assertTrue(text(screen, R.id.config_wait_check_time).matches("距离签到开始还有：00:(29|30):\\d\\d"));
    }

    @Test
    public void distanceAndSplitsAreTheSumsOverTheFixes() throws Exception {
        open(101, true, 0);
        startRun(false);
        DataCenter data = DataCenter.getInstance();
        List<Long> crossings = new ArrayList<>();
        // Twenty-five fixes with uneven steps, 20 to 35 s apart; a crossing time is kept whenever
        // a new split appears.
        for (int i = 0; i < 25; i++) {
            // Latitude steps alternate 1.5 and 0.5 STEP, and nine of the 25 indices are multiples
            // of 3, so the north steps alone add 21.5 STEP, about 2.15 km.
            lat += STEP * (i % 3 == 0 ? 1.5 : 0.5);
            lon += STEP * (i % 2 == 0 ? 0.7 : -0.4);
            fix(20 + i % 4 * 5);
            // The total duration at the fix where the split count grows is that crossing's time.
            if (data.getDurationList().size() > crossings.size()) crossings.add(data.getTotalDurationMillSeconds());
        }
        // The app's total must match the sum of the leg distances within 5 cm.
        assertEquals(fixesDistance(), data.getGpsDistanceMeter(), 0.05f);
        assertEquals(2, crossings.size());
        // The newest split comes first: index 0 is the second kilometre, index 1 the first.
        assertEquals(2, data.getDurationList().get(0).distance);
        assertEquals(crossings.get(0).longValue(), data.getDurationList().get(1).durationMillSecond);
        // The second split's time is the gap between the two crossings.
        assertEquals(crossings.get(1) - crossings.get(0), data.getDurationList().get(0).durationMillSecond);
        assertEquals(2, data.getRunningKMList().size());
    }

    @Test
    public void gapToTargetIsPositiveWhenSlowerAndNegativeWhenFaster() throws Exception {
        open(101, true, 0);
        target(50, 10f);   // 5:00 per km
        startRun(true);
        unlock();
        SlidingActivity screen = sliding();
        // 1000.4 m in 360 s is 60 s over the target's 300, shown as +01:00 in the red used when
        // slower.
        run(10, 36);
        TextView total = view(screen, R.id.total_diff);
        assertEquals("+01:00", total.getText().toString());
        assertEquals(Color.parseColor("#e54e59"), total.getCurrentTextColor());
        // The second kilometre in 210 s is 90 s faster than 300, and the total of 570 s is 30 s
        // under 600, so -00:30 in blue.
        run(10, 21);
        assertEquals(-90, DataCenter.getInstance().getDurationList().get(0).diffDutationSeconds);
        assertEquals("-00:30", total.getText().toString());
        assertEquals(app.getResources().getColor(R.color.blue_text_color), total.getCurrentTextColor());
    }
}
