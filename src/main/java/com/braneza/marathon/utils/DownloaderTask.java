/*
 * Runs an event package download as an AsyncTask. doInBackground downloads the zip, unzips it
 * beside itself and parses event.json; onPostExecute then runs on the main thread, stores the
 * event and reports to both listeners. Two fields carry results between the threads: mDownloaded
 * stays -1 when the download failed, and mEvent stays null when unzipping or parsing failed.
 * onPostExecute picks the listener calls from these two fields. Download progress reaches
 * downloadListener through publishProgress and onProgressUpdate.
 */
package com.braneza.marathon.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.braneza.marathon.protocol.EVENT;

import framework.database.vender.activeandroid.query.Delete;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads an event package zip into outDirPath as "<name>.zip" (name = the url's file name
 * without ".zip"), unzips it into outDirPath/<name>/ and reads the EVENT from its "event.json".
 * The event is then stored as the EVENT row and as pref "event"+event_id, before
 * unzipListener.onPostExecute gets the number of bytes unzipped.
 * downloadListener gets onProgressUpdate(0, contentLength) once, then onProgressUpdate(bytes so
 * far). A failed download calls downloadListener.onCancelled(); any failure ends with
 * unzipListener.onPostExecute(-1), which both callers take as a failed download.
 */
public class DownloaderTask extends AsyncTask<Void, Integer, Long> {

    private String mUrl;
    private Context mContext;
    private AsyncTaskListener mDownloadListener;
    private AsyncTaskListener mUnzipListener;
    private File mZipFile;
    private File mFolder;

    /**
     * -1 marks a download that did not finish; onPostExecute uses it to tell a network failure
     * from a later unzip or parse failure.
     */
    private long mDownloaded = -1;
    private EVENT mEvent;

    public DownloaderTask(String url, String outDirPath, Context ctx, AsyncTaskListener downloadListener, AsyncTaskListener unzipListener) {
        mUrl = url;
        mContext = ctx;
        mDownloadListener = downloadListener;
        mUnzipListener = unzipListener;

        // For a URL ending in "/pkg/city.zip", name is "city", which gives the folder
        // outDirPath/city and the file outDirPath/city.zip. A URL without ".zip" keeps its whole
        // last segment as the name and still gets ".zip" added for the file.
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (name.endsWith(".zip")) {
            name = name.substring(0, name.length() - 4);
        }
        mFolder = new File(outDirPath, name);
        mZipFile = new File(outDirPath, name + ".zip");
    }

    @Override
    protected void onPreExecute() {
        mDownloadListener.onPreExecute();
        mUnzipListener.onPreExecute();
    }

    @Override
    protected Long doInBackground(Void... params) {
        try {
            // An IOException returns at once and leaves mDownloaded at -1, so onPostExecute
            // reports a cancelled download.
            mDownloaded = download();
        } catch (IOException e) {
            e.printStackTrace();
            return -1L;
        }
        try {
            long unzipped = unzip();
            // event.json is read from the root of the unzipped folder; if the file is missing or
            // its JSON is bad, mEvent stays null and the method returns -1.
            JSONObject jo = new JSONObject(readText(new File(mFolder, "event.json")));
            EVENT event = new EVENT();
            event.fromJson(jo);
            mEvent = event;
            return unzipped;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1L;
    }

    private long download() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
        // getContentLength is -1 when the server sends no length, and the listener receives that
        // value as the total.
        publishProgress(0, conn.getContentLength());
        // Creates outDirPath if needed before the zip file is opened for writing.
        mZipFile.getParentFile().mkdirs();
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(mZipFile);
        long total = 0;
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
                // Publishes after each buffer with the byte count so far, measured against the
                // total sent first.
                publishProgress((int) total);
            }
        } finally {
            out.close();
            in.close();
            conn.disconnect();
        }
        return total;
    }

    private long unzip() throws IOException {
        long total = 0;
        ZipInputStream zin = new ZipInputStream(new FileInputStream(mZipFile));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                // Entry names resolve under mFolder, so the entry "img/a.png" becomes
                // outDirPath/<name>/img/a.png.
                File file = new File(mFolder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made for each file because a zip need not list a directory
                // entry before the files inside it.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int n;
                    // zin.read returns -1 at the end of the current entry, not of the whole
                    // archive, so this loop copies exactly one file.
                    while ((n = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        // Counts uncompressed bytes written; this total is what unzipListener
                        // finally receives.
                        total += n;
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zin.close();
        }
        return total;
    }

    private String readText(File file) throws IOException {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets a \n appended whatever line ending the file used, which does not
                // change the parsed JSON.
                text.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        return text.toString();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mDownloadListener.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Long result) {
        // On a download failure the unzip listener also gets -1, so callers see a single failed
        // outcome.
        if (mDownloaded < 0) {
            mDownloadListener.onCancelled();
            mUnzipListener.onPostExecute(-1L);
            return;
        }
        // A finished download is reported here even when unzipping or parsing failed afterwards.
        mDownloadListener.onPostExecute(mDownloaded);
        if (mEvent == null) {
            mUnzipListener.onPostExecute(-1L);
            return;
        }

        // path and time are set before toJson, so both the database row and the preference copy
        // contain them.
        mEvent.path = mFolder.getPath();
        mEvent.time = System.currentTimeMillis();
        try {
            String eventJson = mEvent.toJson().toString();
            // 替换该赛事的旧记录
            new Delete().from(EVENT.class).where("event_id = ?", mEvent.event_id).execute();
            // Deleting first keeps one row per event_id, because save replaces a row only when the
            // table's unique columns match.
            mEvent.save();
            mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                    .putString("event" + mEvent.event_id, eventJson).commit();
        } catch (JSONException e) {
            e.printStackTrace();
            mUnzipListener.onPostExecute(-1L);
            return;
        }
        // result is the unzipped byte count that doInBackground returned.
        mUnzipListener.onPostExecute(result);
    }
}
