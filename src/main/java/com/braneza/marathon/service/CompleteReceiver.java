package com.braneza.marathon.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.braneza.marathon.MarathonAppConst;

import java.io.File;

/**
 * Registered by UpdateService for DOWNLOAD_COMPLETE: opens the installer for the downloaded apk
 * and stops UpdateService, which unregisters this receiver. From API 24 on, a file:// uri may not
 * leave the app, so the installer gets DownloadManager's content uri for the download instead.
 */
public class CompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            uri = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getUriForDownloadedFile(id);
        } else {
            uri = Uri.fromFile(new File(MarathonAppConst.FILEPATH + "/download/marathon.apk"));
        }
        // A failed download is also reported as complete; DownloadManager then gives no uri.
        if (uri != null) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        }

        context.stopService(new Intent(context, UpdateService.class));
    }
}
