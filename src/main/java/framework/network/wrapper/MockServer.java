package framework.network.wrapper;

import android.os.Handler;
import android.os.Looper;

import framework.network.vender.androidquery.callback.AjaxCallback;
import framework.network.vender.androidquery.callback.AjaxStatus;

/**
 * Used only when BeeQuery's environment is ENVIRONMENT_MOCKSERVER. It holds no canned data, so
 * every request is answered with a null object on the main looper.
 */
public class MockServer {

    public static <K> void ajax(final AjaxCallback<K> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.callback(callback.getUrl(), null, new AjaxStatus());
            }
        });
    }
}
