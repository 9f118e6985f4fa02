/*
 * Loads a user's track records from the server and keeps them for the screens that show them.
 * fetchRecordPre asks for page 0 and replaces records and the summary strings, and fetchRecordNext
 * asks for the page after the records already held and appends them. info fills record with one
 * track, and recordRemove sends a delete. Each call fills a new request from the session's sid and
 * uid and posts it unless isSendingMessage reports that URI busy. On a reply with succeed == 1 it
 * updates this model before calling the caller's listener.
 */
package com.braneza.marathon.model;

import android.content.Context;

import com.braneza.marathon.SESSION;
import com.braneza.marathon.protocol.TRACK_RECORD;
import com.braneza.marathon.protocol.TrackInfoApi;
import com.braneza.marathon.protocol.TrackListApi;
import com.braneza.marathon.protocol.TrackRemoveApi;

import framework.helper.Utils;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BaseModel;
import framework.network.wrapper.HttpApiResponse;
import framework.network.wrapper.NetworkCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the paged track list with its summary figures, plus one track's detail. Each request
 * builds a new api object, and its callback keeps that object, so a late reply reaches the
 * listener that asked for it even when a later call has replaced the field.
 */
public class RecordListModel extends BaseModel {
    private TrackListApi recordListApi;
    private TrackRemoveApi recordRemoveApi;
    private TrackInfoApi recordinfoApi;

    /**
     * Shared by every instance and not final. It is both the page size sent to the server and the
     * divisor fetchRecordNext uses to pick its page, so changing it between calls shifts which
     * page comes next.
     */
    public static int COUNT_PER_PAGE = 10;
    /**
     * Replaced wholesale by a first-page reply and appended to by each later page. Its size sets
     * the next page number.
     */
    public ArrayList<TRACK_RECORD> records = new ArrayList<TRACK_RECORD>();
    public TRACK_RECORD record;
    /**
     * These five summary strings are taken only from first-page replies; fetchRecordNext leaves
     * them as they were.
     */
    public String distance;
    public String total;
    public String count;
    public String time;
    public String average;

    public RecordListModel(Context context) {
        super(context);
    }

    /**
     * bLoading chooses ajaxProgress over ajax for sending, and nothing else differs. The listener
     * is called only when the reply parses and succeed is 1, so a failed or empty reply gives it
     * no call.
     */
    public void fetchRecordPre(HttpApiResponse businessResponse, boolean bLoading) {
        recordListApi = new TrackListApi();
        recordListApi.request.sid = SESSION.getInstance().sid;
        recordListApi.request.uid = SESSION.getInstance().uid;
        recordListApi.request.ver = 1;

        recordListApi.httpApiResponse = businessResponse;
        NetworkCallback<JSONObject> cb = new NetworkCallback<JSONObject>(){
            private final TrackListApi recordListApi = RecordListModel.this.recordListApi;

            @Override
            public void callback(String url,JSONObject jo, AjaxStatus status){
                try {
                    // The inherited callback runs first for every reply, even one with a null body
                    // or a failure code.
                    RecordListModel.this.callback(this, url, jo, status);
                    if (jo != null) {
                        recordListApi.response.fromJson(jo);
                        if (recordListApi.response.succeed == 1){
                            // Clearing before addAll makes a refresh replace the list instead of
                            // stacking the first page on top of older pages.
                            records.clear();
                            records.addAll(recordListApi.response.tracks);
                            distance = recordListApi.response.distance;
                            total = recordListApi.response.total;
                            count = recordListApi.response.count;
                            time = recordListApi.response.time;
                            average = recordListApi.response.average;
                            // Only the raw first-page reply is saved under "records"; later pages
                            // never reach the preferences.
                            editor.putString("records", jo.toString());
                            editor.commit();
                            recordListApi.httpApiResponse.OnHttpResponse(recordListApi);
                        }

                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        };
        // If isSendingMessage reports the list URI busy, nothing is sent and this listener never
        // hears back.
        if (!isSendingMessage(TrackListApi.apiURI)) {
            Map<String, Object> params = new HashMap<String, Object>();
            try {
                // If building the map throws, the paging puts below are skipped too and the
                // request goes out with an empty parameter map.
                params = Utils.transformJsonToMap(recordListApi.request.toJson());
                params.put("paging[page]", 0);
                params.put("paging[per_page]", COUNT_PER_PAGE);
            } catch (JSONException e) {

                e.printStackTrace();
            }
            cb.url(TrackListApi.apiURI).method(1).type(JSONObject.class).params(params);
            if (bLoading) {
                ajaxProgress(cb);
            }else {
                ajax(cb);
            }
        }
    }

    /**
     * Unlike fetchRecordPre, this always sends with ajax and leaves the summary fields alone.
     */
    public void fetchRecordNext(HttpApiResponse businessResponse) {
        recordListApi = new TrackListApi();
        recordListApi.request.sid = SESSION.getInstance().sid;
        recordListApi.request.uid = SESSION.getInstance().uid;
        recordListApi.request.ver = 1;

        recordListApi.httpApiResponse = businessResponse;
        NetworkCallback<JSONObject> cb = new NetworkCallback<JSONObject>(){
            private final TrackListApi recordListApi = RecordListModel.this.recordListApi;

            @Override
            public void callback(String url,JSONObject jo, AjaxStatus status){
                try {
                    RecordListModel.this.callback(this, url, jo, status);
                    if (jo != null) {
                        recordListApi.response.fromJson(jo);
                        if (recordListApi.response.succeed == 1){
                            // No clear here: the new page's tracks go after the ones already held.
                            records.addAll(recordListApi.response.tracks);
                            recordListApi.httpApiResponse.OnHttpResponse(recordListApi);
                        }

                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        };
        if (!isSendingMessage(TrackListApi.apiURI)) {
            Map<String,Object> params = new HashMap<String,Object>();
            // Integer division of what is held: 10 records give page 1 and 20 give page 2, and 25
            // also give page 2, the same number the 20-record case sends.
            int currentPage = records.size() / COUNT_PER_PAGE;
            try {
                params = Utils.transformJsonToMap(recordListApi.request.toJson());
                params.put("paging[page]", currentPage);
                params.put("paging[per_page]", COUNT_PER_PAGE);
            } catch (JSONException e) {

                e.printStackTrace();
            }
            cb.url(TrackListApi.apiURI).method(1).type(JSONObject.class).params(params);
            ajax(cb);
        }
    }

    /**
     * Only tells the server to delete. records is not touched here, so the list keeps the track
     * until the caller removes it or refetches.
     */
    public void recordRemove(HttpApiResponse businessResponse, String track_id) {
        recordRemoveApi = new TrackRemoveApi();
        recordRemoveApi.request.sid = SESSION.getInstance().sid;
        // The uid goes through Integer.valueOf here, while the other requests in this class take
        // it as is.
        recordRemoveApi.request.uid = Integer.valueOf(SESSION.getInstance().uid);
        recordRemoveApi.request.ver = 1;
        recordRemoveApi.request.track_id = track_id;
        recordRemoveApi.httpApiResponse = businessResponse;
        NetworkCallback<JSONObject> cb = new NetworkCallback<JSONObject>(){
            private final TrackRemoveApi recordRemoveApi = RecordListModel.this.recordRemoveApi;

            @Override
            public void callback(String url,JSONObject jo, AjaxStatus status){
                try {
                    RecordListModel.this.callback(this, url, jo, status);
                    if (jo != null) {
                        recordRemoveApi.response.fromJson(jo);
                        if (recordRemoveApi.response.succeed == 1){
                            recordRemoveApi.httpApiResponse.OnHttpResponse(recordRemoveApi);
                        }

                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        };
        if (!isSendingMessage(TrackRemoveApi.apiURI)) {
            Map<String,Object> params = new HashMap<String,Object>();
            try {
                params = Utils.transformJsonToMap(recordRemoveApi.request.toJson());
            } catch (JSONException e) {

                e.printStackTrace();
            }
            cb.url(TrackRemoveApi.apiURI).method(1).type(JSONObject.class).params(params);
            ajaxProgress(cb);
        }
    }

    /**
     * On success the track lands in record. On a reply with another succeed value, the
     * three-argument inherited callback gets the error code and description, and the listener is
     * not called.
     */
    public void info(HttpApiResponse businessResponse, String track_id) {
        recordinfoApi = new TrackInfoApi();
        recordinfoApi.request.sid = SESSION.getInstance().sid;
        recordinfoApi.request.uid = SESSION.getInstance().uid;
        recordinfoApi.request.ver = 1;
        recordinfoApi.request.track_id = track_id;
        recordinfoApi.httpApiResponse = businessResponse;
        NetworkCallback<JSONObject> cb = new NetworkCallback<JSONObject>(){
            private final TrackInfoApi recordinfoApi = RecordListModel.this.recordinfoApi;

            @Override
            public void callback(String url,JSONObject jo, AjaxStatus status){
                try {
                    RecordListModel.this.callback(this, url, jo, status);
                    if (jo != null) {
                        recordinfoApi.response.fromJson(jo);
                        if (recordinfoApi.response.succeed == 1){
                            record = recordinfoApi.response.track;
                            recordinfoApi.httpApiResponse.OnHttpResponse(recordinfoApi);
                        } else {
                            RecordListModel.this.callback(url, recordinfoApi.response.error_code, recordinfoApi.response.error_desc);
                        }

                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        };
        // If isSendingMessage reports the detail URI busy, nothing is sent and this listener never
        // hears back.
        if (!isSendingMessage(TrackInfoApi.apiURI)) {
            Map<String,Object> params = new HashMap<String,Object>();
            try {
                params = Utils.transformJsonToMap(recordinfoApi.request.toJson());
            } catch (JSONException e) {

                e.printStackTrace();
            }
            cb.url(TrackInfoApi.apiURI).method(1).type(JSONObject.class).params(params);
            ajaxProgress(cb);
        }
    }
}
