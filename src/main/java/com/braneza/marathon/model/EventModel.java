/*
 * Loads the event list page by page and an event's package groups from the server, and downloads
 * one image to a file. fetchEventPre resets mSimpleEvents to page 0 and caches the raw reply in
 * preferences. fetchEventNext appends the page derived from the list's current size, so it relies
 * on the list already holding the earlier pages. Each request serialises a protocol request object
 * into a parameter map and attaches a NetworkCallback. That callback parses the reply, updates a
 * public list on succeed == 1 and otherwise forwards the error code and description. getImage runs
 * on the calling thread: it follows redirects, then streams the body into a temporary file that is
 * renamed into place.
 */
package com.braneza.marathon.model;

import android.content.Context;
import android.net.Uri;

import com.braneza.marathon.MarathonAppConst;
import com.braneza.marathon.SESSION;
import com.braneza.marathon.protocol.PACKAGE_GROUP;
import com.braneza.marathon.protocol.eventlistRequest;
import com.braneza.marathon.protocol.eventlistResponse;
import com.braneza.marathon.protocol.packagelistRequest;
import com.braneza.marathon.protocol.packagelistResponse;

import framework.helper.Utils;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BaseModel;
import framework.network.wrapper.BeeQuery;
import framework.network.wrapper.NetworkCallback;
import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventModel extends BaseModel {

    /**
     * Page size sent as paging[per_page]. fetchEventNext also divides the list size by it to pick
     * the next page, so changing it mid-session shifts which page is requested.
     */
    public static int COUNT_PER_PAGE = 10;

    /**
     * Raw list of events for the current query. fetchEventPre replaces its contents and
     * fetchEventNext appends to it, both only on a reply with succeed == 1.
     */
    public ArrayList mSimpleEvents = new ArrayList(); // 活动列表
    /**
     * Package groups of the last event passed to getPackageList; cleared and refilled only on a
     * successful reply.
     */
    public ArrayList<PACKAGE_GROUP> mPackageGroupList = new ArrayList<PACKAGE_GROUP>();

    public EventModel(Context context) {
        super(context);

        // Every construction overwrites the shared instance, so getInstance returns the most
        // recently built EventModel, not necessarily the one it created itself.
        instance = this;
    }

    private static EventModel instance = null;

    /**
     * Lazily builds the shared model on first use; the context argument matters only on that first
     * call and is ignored afterwards.
     */
    public static EventModel getInstance(Context context) {
        if (instance == null) {
            instance = new EventModel(context);
        }
        return instance;
    }

    // 第一次拉数据。活动列表
    public void fetchEventPre(String cityCode, int sort, int filter, String keyword) {
        String url = BeeQuery.serviceUrlV2() + "/event/list";

        // Both list fetches use this same URL, so while isSendingMessage reports it, either call
        // returns without sending and no callback runs.
        if (isSendingMessage(url)) {
            return;
        }

        eventlistRequest request = new eventlistRequest();
        if (cityCode != null)
            request.city = cityCode;

        request.sort = sort;
        request.filter = filter;

        if (keyword != null)
            request.keyword = keyword;

        request.uid = SESSION.getInstance().uid;
        request.sid = SESSION.getInstance().sid;

        request.ver = 1;

        final NetworkCallback<JSONObject> cb = new NetworkCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    // Base-class handling runs first for every reply, including a null body,
                    // before the response is parsed here.
                    EventModel.this.callback(this, url, jo, status);
                    if (jo != null) {

                        eventlistResponse response = new eventlistResponse();
                        response.fromJson(jo);
                        if (response.succeed == 1) {
                            // Clearing before addAll makes this a reset: a first-page reply always
                            // replaces whatever pages were loaded before.
                            mSimpleEvents.clear();
                            mSimpleEvents.addAll(response.events);

                            // 缓存活动列表
                            editor.putString("simpleEvent", jo.toString());
                            // The whole raw reply, not just the events, is stored under the
                            // simpleEvent key and committed synchronously before listeners are
                            // notified.
                            editor.commit();

                            EventModel.this.OnMessageResponse(url, jo, status);
                        } else {
                            // A server-side failure leaves mSimpleEvents untouched and reports
                            // error_code and error_desc through the base class instead of
                            // OnMessageResponse.
                            EventModel.this.callback(url, response.error_code, response.error_desc);
                        }
                    } else {
                        // A null body still reaches OnMessageResponse with jo null, so listeners
                        // must cope with a missing payload.
                        EventModel.this.OnMessageResponse(url, jo, status);
                    }
                } catch (JSONException e) {
                }
            }
        };

        Map<String, Object> params = new HashMap<String, Object>();

        try {
            // If toJson throws, params stays the empty map created above, and only the paging keys
            // are sent.
            params = Utils.transformJsonToMap(request.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Pages are zero-based, so the first fetch always asks for page 0 with COUNT_PER_PAGE
        // items.
        params.put("paging[page]", 0);
        params.put("paging[per_page]", COUNT_PER_PAGE);

        cb.url(url).type(JSONObject.class).params(params);

        ajaxAbsolute(cb);
    }

    // 下拉加载更多
    public void fetchEventNext(String cityCode, int sort, int filter, String keyword) {
        String url = BeeQuery.serviceUrlV2() + "/event/list";

        if (isSendingMessage(url)) {
            return;
        }

        final eventlistRequest request = new eventlistRequest();
        if (cityCode != null)
            request.city = cityCode;

        request.sort = sort;
        request.filter = filter;
        if (keyword != null)
            request.keyword = keyword;
        request.uid = SESSION.getInstance().uid;
        request.sid = SESSION.getInstance().sid;


        final NetworkCallback<JSONObject> cb = new NetworkCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    EventModel.this.callback(this, url, jo, status);
                    if (jo != null) {

                        eventlistResponse response = new eventlistResponse();
                        response.fromJson(jo);
                        if (response.succeed == 1) {

                            // No clear here: the new page is appended, and that growth is what
                            // moves the page number used by the next call.
                            mSimpleEvents.addAll(response.events);

                            EventModel.this.OnMessageResponse(url, jo, status);
                        } else {
                            EventModel.this.callback(url, response.error_code, response.error_desc);
                        }
                    } else {
                        EventModel.this.OnMessageResponse(url, jo, status);
                    }

                } catch (JSONException e) {
                }
            }
        };

        request.ver = 1;
        // Integer division picks the next page from what is already loaded. With 20 events it asks
        // for page 2, while 15 events (a short last page) give page 1 again.
        int currentPage = mSimpleEvents.size() / COUNT_PER_PAGE;
        Map<String, Object> params = new HashMap<String, Object>();

        try {
            params = Utils.transformJsonToMap(request.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("paging[page]", currentPage);
        params.put("paging[per_page]", COUNT_PER_PAGE);

        cb.url(url).type(JSONObject.class).params(params);

        ajaxAbsolute(cb);
    }

    /**
     * Unlike the list fetches, this sends a bare path through ajax rather than a full V2 URL
     * through ajaxAbsolute, and it does not consult isSendingMessage first.
     */
    public void getPackageList(final int event_id) {
        final packagelistRequest request = new packagelistRequest();
        request.ver = 1;
        request.event_id = event_id;
        final NetworkCallback<JSONObject> cb = new NetworkCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    EventModel.this.callback(this, url, jo, status);
                    packagelistResponse response= new packagelistResponse();
                    if(jo!=null) {
                        response.fromJson(jo);
                        if (response.succeed == 1) {
                            mPackageGroupList.clear();
                            mPackageGroupList.addAll(response.groups);
                            EventModel.this.OnMessageResponse(url, jo, status);
                        } else {
                            EventModel.this.callback(url, response.error_code, response.error_desc);
                        }
                    }else {
                        EventModel.this.OnMessageResponse(url, jo, status);
                    }
                } catch (JSONException e) {

                }
            }
        };

        Map<String, Object> params =new HashMap<String, Object>();
        try {
            params = Utils.transformJsonToMap(request.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cb.url("/package/list").type(JSONObject.class).params(params);
        ajax(cb);
    }


    /**
     * Downloads the image at url and writes it under MarathonAppConst.FILEPATH on the calling
     * thread, blocking until both steps finish. An IOException is printed, and the stream is still
     * closed in finally.
     */
    public void getImage(String url) {
        InputStream is = null;
        try {
            is = getStreamFromNetwork(url, null);
            save(url, is, null);
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            IoUtils.closeSilently(is);
        }
    }

    /** {@value} */
    protected static final int BUFFER_SIZE = 32 * 1024; // 32 Kb
    /** {@value} */
    protected static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";


    /**
     * Retrieves {@link InputStream} of image by URI (image is located in the network).
     *
     * @param imageUri Image URI
     * @param extra    Auxiliary object passed on to the connection; can be null
     * @return {@link java.io.InputStream} of image
     * @throws java.io.IOException if some I/O error occurs during network request or if no InputStream could be created for
     *                             URL.
     */
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        HttpURLConnection conn = createConnection(imageUri, extra);

        int redirectCount = 0;
        // A 3xx status (for example 302, since 302 / 100 == 3) is followed through its Location
        // header. After 10 hops the loop stops and the last connection is read as it is.
        while (conn.getResponseCode() / 100 == 3 && redirectCount < 10) {
            conn = createConnection(conn.getHeaderField("Location"), extra);
            redirectCount++;
        }

        InputStream imageStream;
        try {
            imageStream = conn.getInputStream();
        } catch (IOException e) {
            // Read all data to allow reuse connection
            IoUtils.readAndCloseStream(conn.getErrorStream());
            throw e;
        }
        // The buffered stream is wrapped with the server's Content-Length, which HttpURLConnection
        // reports as -1 when the header is absent.
        return new ContentLengthInputStream(new BufferedInputStream(imageStream, BUFFER_SIZE), conn.getContentLength());
    }

    /**
     * Create {@linkplain HttpURLConnection HTTP connection} for incoming URL
     *
     * @param url   URL to connect to
     * @param extra Auxiliary object; unused here, can be null
     * @return {@linkplain HttpURLConnection Connection} for incoming URL. Connection isn't established so it still configurable.
     * @throws java.io.IOException if some I/O error occurs during network request or if no InputStream could be created for
     *                             URL.
     */
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        // Letters, digits and the characters in ALLOWED_URI_CHARS are kept, so the scheme,
        // slashes, query and existing %XX escapes survive; anything else is percent-encoded, so a
        // space becomes %20.
        String encodedUrl = Uri.encode(url, ALLOWED_URI_CHARS);
        HttpURLConnection conn = (HttpURLConnection) new URL(encodedUrl).openConnection();
        // These 20-second connect and read timeouts apply to every redirect hop too, since
        // getStreamFromNetwork builds each connection through this method.
        conn.setConnectTimeout(20 * 1000);
        conn.setReadTimeout(20 * 1000);
        return conn;
    }

    /**
     * postfix of temporary image file while it is being written
     */
    private static final String TEMP_IMAGE_POSTFIX = ".tmp";

    /**
     * Saves image from {@link InputStream} to a new file under {@link MarathonAppConst#FILEPATH}
     *
     * @return <b>true</b> - if images was saved successfully; <b>false</b> - if images wasn't saved in mFile.
     */
    public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
        // The target name comes from MarathonAppConst.imageName() alone; imageUri takes no part in
        // it.
        final File imageFile = new File(MarathonAppConst.FILEPATH, MarathonAppConst.imageName());
        // Data goes to a sibling .tmp file first, so the final name only appears once the copy has
        // completed and the rename succeeded.
        final File tmpFile = new File(imageFile.getAbsolutePath() + TEMP_IMAGE_POSTFIX);
        boolean savedSuccessfully = false;
        try {
            OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), BUFFER_SIZE);
            try {
                // The boolean from copyStream decides whether the temp file is promoted; if
                // copyStream throws, the flag stays false.
                savedSuccessfully = IoUtils.copyStream(imageStream, os, listener, BUFFER_SIZE);
            } finally {
                // The stream is closed here, before the outer finally, so the rename below works
                // on a fully flushed file.
                IoUtils.closeSilently(os);
            }
        } finally {
            // This runs even when the copy threw. A failed copy or rename deletes the .tmp file,
            // and any exception still propagates to the caller after the cleanup.
            if (savedSuccessfully && !tmpFile.renameTo(imageFile)) {
                savedSuccessfully = false;
            }
            if (!savedSuccessfully) {
                tmpFile.delete();
            }
        }

        return savedSuccessfully;
    }

}
