/*
 * Downloads an APK through the system DownloadManager when the service is started with a URL
 * extra. onStart reads the DOWNLOAD_URL extra, registers a CompleteReceiver for the
 * download-complete broadcast, and then queues the request. onDestroy unregisters that receiver.
 * The transfer itself is carried out by the system download service, not by a thread of this
 * service.
 */
package com.braneza.marathon.service;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import com.braneza.marathon.MarathonAppConst;

import java.io.File;

@SuppressLint("NewApi")
public class UpdateService extends Service {

    /**
     * Intent extra key under which the caller passes the URL of the file to fetch.
     */
    public static final String DOWNLOAD_URL = "download_url";
    private String url;
    CompleteReceiver completeReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A restart after the system killed the service brings no intent: the download queued
        // before goes on, and only its end is awaited.
        url = intent == null ? null : intent.getStringExtra(DOWNLOAD_URL);

        // The receiver is created and registered once per service instance, so repeated starts do
        // not register a second copy.
        if (completeReceiver == null) {
            completeReceiver=new CompleteReceiver();
            registerReceiver(completeReceiver,new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
        }
        if (intent != null) {
            downloadApk();
        }
    }

    /**
     * 下载apk
     */
    private void downloadApk() {
        DownloadManager downloadManager=(DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
        // Makes sure the download folder exists before DownloadManager is told to write into it.
        File file = new File(MarathonAppConst.FILEPATH + "/download");
        if(!file.exists()) {
            file.mkdirs();
        }

        File apkFile=new File(MarathonAppConst.FILEPATH + "/download/marathon.apk");
        // A file left from an earlier download is removed first, so the fixed path can be reused
        // for the new file.
        if(apkFile.exists()){
            apkFile.delete();
        }

        DownloadManager.Request request=new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(apkFile));
        request.allowScanningByMediaScanner();
        request.setTitle("马拉松版本更新");
        request.setDescription("程序正在下载中...");
        // The notification stays visible while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // enqueue returns at once, and the finished download is announced by the broadcast the
        // receiver is registered for.
        downloadManager.enqueue(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(completeReceiver);
    }

}
