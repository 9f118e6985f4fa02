package com.braneza.marathon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braneza.marathon.user.model.UserModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import framework.network.vender.androidquery.callback.AbstractAjaxCallback;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The host's part: the stand-in server, the launcher, and the main looper that Robolectric pauses. */
public class AppHost {

    public final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    private final Set<ActivityController<? extends Activity>> paused = new HashSet<>();
    public StubServer server;

    /** Starts the stand-in server on a free port and points the app at it. */
    public AppHost startServer() {
        server = StubServer.start(0);
        System.setProperty("marathon.server", server.baseUrl());
        return this;
    }

    /** Stops the server and clears the singletons that outlive a Robolectric test, so the next one starts fresh. */
    public void stop() throws Exception {
        // Replies still on their way arrive now, and not in the next test after this one's screens are gone.
        for (int i = 0; i < 200 && requestInFlight(); i++) step();
        step();
        if (server != null) server.stop();
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get().isDestroyed()) continue;
            if (paused.contains(controller)) controller.stop();
            else if (!stopped.contains(controller)) controller.pause().stop();
            controller.destroy();
        }
        clearSingletons();
    }

    /** Whether a request is still on its way: a background run of AbstractAjaxCallback has not ended. */
    private static boolean requestInFlight() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(AbstractAjaxCallback.class.getName() + "$")) return true;
            }
        }
        return false;
    }

    /** The process restarts: its activities and the app's singletons go, and the application starts again. */
    public void restartProcess() throws Exception {
        for (ActivityController<? extends Activity> controller : controllers) controller.get().finish();
        rest();
        clearSingletons();
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void clearSingletons() throws Exception {
        ImageLoader.getInstance().destroy();
        String[][] singletons = {{"com.braneza.marathon.SESSION", "instance"}, {"com.braneza.marathon.model.DataCenter", "instance"},
                {"com.braneza.marathon.model.EventModel", "instance"}, {"framework.notify.eventbus.EventBus", "defaultInstance"},
                {"com.braneza.marathon.utils.RunningEventBus", "defaultInstance"}, {"framework.cache.wrapper.FileCacheImpl", "singleton"}};
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Robolectric builds no service on bindService: the service is built here and handed to whoever binds it. */
    public <T extends Service> T serve(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(null));
        return service;
    }

    /** Registers a user on the stand-in server and signs in through the app's UserModel. */
    public void signIn(String username) throws Exception {
        UserModel model = new UserModel(RuntimeEnvironment.getApplication());
        model.signup(username, "123456", "跑友" + username, 0, "北京");
        until(() -> model.sendingmessageList.isEmpty());
        model.login(username, "123456");
        until(() -> SESSION.getInstance().sid.length() > 0);
    }

    /** Builds the manifest's launcher activity and follows every activity it starts until the screen rests. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        start(main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
        return rest();
    }

    /** Builds the activity that an intent names, or hands the intent to a running one, as the system would. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        boolean reuse = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0;
        for (int i = controllers.size() - 1; reuse && i >= 0; i--) {
            Activity running = controllers.get(i).get();
            if (running.getClass() == type && !running.isFinishing() && !running.isDestroyed()) {
                for (int j = controllers.size() - 1; j > i; j--) controllers.get(j).get().finish();
                settle();
                controllers.get(i).newIntent(intent);
                return running;
            }
        }
        ActivityController<? extends Activity> below = controllerOf(top());
        if (below != null && !stopped.contains(below) && !paused.contains(below)) {
            TypedArray theme = RuntimeEnvironment.getApplication().obtainStyledAttributes(
                    RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).getThemeResource(),
                    new int[] {android.R.attr.windowIsTranslucent});
            // A translucent screen leaves the one beneath visible: it is only paused.
            if (theme.getBoolean(0, false)) below.pause(); else below.pause().stop();
            (theme.getBoolean(0, false) ? paused : stopped).add(below);
            theme.recycle();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Destroys finished activities and brings the one beneath back to the front, as the back stack does. */
    private void settle() {
        for (ActivityController<? extends Activity> controller : controllers) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                if (paused.remove(controller)) controller.stop();
                else if (!stopped.remove(controller)) controller.pause().stop();
                controller.destroy();
            }
        }
        ActivityController<? extends Activity> front = controllerOf(top());
        if (front != null && stopped.remove(front)) front.restart().resume();
        if (front != null && paused.remove(front)) front.resume();
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity) return controller;
        }
        return null;
    }

    /** Runs the main looper, follows started activities and waits until nothing changes for a while. */
    public Activity rest() throws Exception {
        String last = null;
        int same = 0;
        for (int i = 0; i < 300 && same < 15; i++) {
            step();
            String now = describe(top());
            same = now.equals(last) ? same + 1 : 0;
            last = now;
        }
        return top();
    }

    /** Runs the main looper until the condition holds (background requests run in real time). */
    public void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            step();
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("condition not reached");
    }

    private void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                start(next);
            }
        }
        settle();
        Thread.sleep(25);
    }

    /** The newest activity that is neither finishing nor destroyed. */
    public Activity top() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity a = controllers.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    public static String describe(Activity activity) {
        if (activity == null) return "(no activity)";
        StringBuilder out = new StringBuilder(activity.getClass().getName());
        for (String text : texts(activity.getWindow().getDecorView())) out.append("\n  ").append(text);
        return out.toString();
    }

    /** The texts of the shown views, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
