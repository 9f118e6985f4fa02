// Stand-in for the AMap 3D map SDK's com.amap.api.maps.offlinemap.OfflineMapManager. There is no
// map server: a download of a listed city runs through its progress on the main looper (status 0
// at 10%..100%, 100 ms apart, then 1 unzipping, then 4 done) and the city joins the downloaded set,
// kept in the SharedPreferences file "amap_offlinemap".
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class OfflineMapManager {

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String name);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }

    private static final int LOADING = 0, UNZIP = 1, SUCCESS = 4;
    /**
     * Only these twelve cities are known here, while the SDK's list covers cities across China, so
     * any other city name throws AMapException in this stub.
     */
    private static final String[] CITIES = {"北京市", "上海市", "天津市", "重庆市", "广州市", "深圳市",
            "杭州市", "南京市", "武汉市", "成都市", "西安市", "厦门市"};
    // Cities being downloaded in this process, by any manager.
    private static final Set<String> downloading = new HashSet<String>();

    private final SharedPreferences prefs;
    private final OfflineMapDownloadListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        prefs = context.getSharedPreferences("amap_offlinemap", Context.MODE_PRIVATE);
        this.listener = listener;
    }

    public ArrayList<OfflineMapCity> getOfflineMapCityList() {
        return cities(Arrays.asList(CITIES));
    }

    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        return cities(downloaded());
    }

    public ArrayList<OfflineMapCity> getDownloadingCityList() {
        return cities(downloading);
    }

    public void downloadByCityName(String name) throws AMapException {
        if (!Arrays.asList(CITIES).contains(name)) throw new AMapException("无效的参数 - IllegalArgumentException");
        if (downloading.add(name)) step(name, 10);
    }

    public void remove(final String name) {
        downloading.remove(name);
        Set<String> done = downloaded();
        final boolean removed = done.remove(name);
        prefs.edit().putStringSet("downloaded", done).commit();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRemove(removed, name, "");
            }
        });
    }

    private void step(final String name, final int progress) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!downloading.contains(name)) return; // removed meanwhile
                if (progress <= 100) {
                    listener.onDownload(LOADING, progress, name);
                    step(name, progress + 10);
                    return;
                }
                listener.onDownload(UNZIP, 100, name);
                downloading.remove(name);
                Set<String> done = downloaded();
                done.add(name);
                prefs.edit().putStringSet("downloaded", done).commit();
                listener.onDownload(SUCCESS, 100, name);
            }
        }, 100);
    }

    private Set<String> downloaded() {
        return new HashSet<String>(prefs.getStringSet("downloaded", new HashSet<String>()));
    }

    private static ArrayList<OfflineMapCity> cities(Collection<String> names) {
        ArrayList<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
        for (String name : names) list.add(new OfflineMapCity(name));
        return list;
    }
}
