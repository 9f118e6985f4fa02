/*
 * Pages through the user's message history from the server and mirrors each received page into a
 * local ActiveAndroid table keyed by user. It also serves the cached rows, requests an unread
 * count and removes messages. fetchMessagePre resets mHistoryList to page 0, and fetchMessageNext
 * appends the page derived from the list's size; both write the page with saveMessage before
 * notifying listeners. getMessageCache reloads mHistoryList from the table, which also changes
 * which page fetchMessageNext asks for next. messageUnread sends the id of the newest cached
 * message as lastid, so its request depends on what saveMessage has stored.
 */
package com.braneza.marathon.model;

import android.content.Context;

import com.braneza.marathon.SESSION;
import com.braneza.marathon.protocol.ENUM_ERROR_CODE;
import com.braneza.marathon.protocol.HISTORY;
import com.braneza.marathon.protocol.messagecountRequest;
import com.braneza.marathon.protocol.messagecountResponse;
import com.braneza.marathon.protocol.messagelistRequest;
import com.braneza.marathon.protocol.messagelistResponse;
import com.braneza.marathon.protocol.messageremoveRequest;
import com.braneza.marathon.protocol.messageremoveResponse;

import framework.database.vender.activeandroid.ActiveAndroid;
import framework.database.vender.activeandroid.query.Select;
import framework.helper.Utils;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BaseModel;
import framework.network.wrapper.BeeQuery;
import framework.network.wrapper.NetworkCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageModel extends BaseModel {

    /**
     * Page size for both list fetches; fetchMessageNext divides the list size by it to pick the
     * page.
     */
    public static int COUNT_PER_PAGE = 10;

    /**
     * Filled by the list fetches and replaced wholesale by getMessageCache, so whichever of them
     * ran last decides its contents.
     */
    public List<HISTORY> mHistoryList = new ArrayList<HISTORY>();

    public MessageModel(Context context) {
        super(context);
    }

    // 第一次拉数据。消息列表
    public void fetchMessagePre(int platform) {
        // Returns before sending, with no callback, while isSendingMessage reports /message/list;
        // fetchMessageNext checks the same key.
        if (isSendingMessage("/message/list")) {
            return;
        }

        final NetworkCallback<JSONObject> cb = new NetworkCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    MessageModel.this.callback(this, url, jo, status);
                    if (jo != null) {

                        messagelistResponse response = new messagelistResponse();
                        response.fromJson(jo);
                        // Success is judged by error_code equal to ENUM_ERROR_CODE.OK rather than
                        // by succeed. Any other code leaves the list and the cache as they were
                        // and notifies no listener.
                        if (response.error_code == ENUM_ERROR_CODE.OK.value()) {
                            mHistoryList.clear();
                            mHistoryList.addAll(response.messages);

                            // The page is written to the local table before listeners run, so a
                            // handler that reloads through getMessageCache already sees it.
                            saveMessage(response.messages);
                            MessageModel.this.OnMessageResponse(url, jo, status);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        messagelistRequest request = new messagelistRequest();

        Map<String, Object> params = new HashMap<String, Object>();

        // Parameters are set by hand rather than taken from the request object: zero-based page 0,
        // COUNT_PER_PAGE items, the platform and the session sid.
        params.put("paging[page]", 0);
        params.put("paging[per_page]", COUNT_PER_PAGE);

        params.put("platform", platform);
        params.put("sid", SESSION.getInstance().sid);

        // 1 = POST
        cb.url(BeeQuery.serviceUrlV2() + "/message/list").method(1).type(JSONObject.class).params(params);

        ajaxAbsolute(cb);
    }

    // 下点拉更多的数据
    public void fetchMessageNext(int platform) {

        if (isSendingMessage("/message/list")) {
            return;
        }

        final NetworkCallback<JSONObject> cb = new NetworkCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    MessageModel.this.callback(this, url, jo, status);
                    if (jo != null) {
                        messagelistResponse response = new messagelistResponse();
                        response.fromJson(jo);
                        if (response.error_code == ENUM_ERROR_CODE.OK.value()) {
                            mHistoryList.addAll(response.messages);

                            saveMessage(response.messages);
                            MessageModel.this.OnMessageResponse(url, jo, status);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        messagelistRequest request = new messagelistRequest();
        request.sid = SESSION.getInstance().sid;
        request.uid = SESSION.getInstance().uid;

        // Integer division of the loaded count: 30 messages ask for page 3, while 25 give page 2
        // again.
        int currentPage = mHistoryList.size() / COUNT_PER_PAGE;

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("paging[page]", currentPage);
        params.put("paging[per_page]", COUNT_PER_PAGE);

        params.put("sid", SESSION.getInstance().sid);
        params.put("platform", platform);

        // 1 = POST
        cb.url(BeeQuery.serviceUrlV2() + "/message/list").method(1).type(JSONObject.class).params(params);

        ajaxAbsolute(cb);
    }

    /**
     * Upserts one page of messages for the current user inside a single transaction. If any lookup
     * or save throws, setTransactionSuccessful is skipped and endTransaction ends the transaction
     * without committing, so none of the page is kept.
     */
    public void saveMessage(ArrayList<HISTORY> historyList) {
        try {
            // An empty list still opens and commits an empty transaction.
            ActiveAndroid.beginTransaction();
            for (int i = 0; i < historyList.size(); ++i) {
                // Matches a stored row by the current uid and the message's id; at most one row is
                // taken.
                HISTORY message = new Select().from(HISTORY.class).where("userId = ? and HISTORY_id = ?", SESSION.getInstance().uid, historyList.get(i).id).executeSingle();

                if (message != null) {
                    // 已存在的消息，沿用原有userId
                    historyList.get(i).userId = message.userId;
                    historyList.get(i).save();
                } else {
                    // 不存在，新增消息
                    historyList.get(i).userId = SESSION.getInstance().uid;
                    historyList.get(i).save();
                }
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Returns the id of the current user's newest cached message by created_at, or "0" when the
     * table holds none for them; messageUnread sends it as lastid.
     */
    private String getMessageId() {
        List<HISTORY> messageList = new Select().from(HISTORY.class).where("userId = ?", SESSION.getInstance().uid).orderBy("created_at DESC").limit(1).execute();
        String id = "0";
        if (messageList.size() > 0) {
            HISTORY message = messageList.get(0);
            id = message.id;
        }

        return id;
    }

    public List<HISTORY> getMessageCache() {
        // Rebinds the field to a new list from the table, newest first, rather than filling the
        // existing one; references taken earlier keep the old list.
        mHistoryList = new Select().from(HISTORY.class).where("userId = ?", SESSION.getInstance().uid).orderBy("created_at DESC").execute();
        return mHistoryList;
    }

    public void messageUnread() {
        final messagecountRequest request = new messagecountRequest();
        request.sid = SESSION.getInstance().sid;
        request.uid = SESSION.getInstance().uid;
        request.ver = 1;
        // Read from the local table before the busy check below, so this query runs even when the
        // request is then skipped.
        request.lastid = getMessageId();

        final NetworkCallback<JSONObject> cb = new NetworkCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    MessageModel.this.callback(this, url, jo, status);

                    if (jo != null) {
                        messagecountResponse response = new messagecountResponse();
                        response.fromJson(jo);
                        if (response.succeed == 1) {
                            MessageModel.this.OnMessageResponse(url, jo, status);
                        } else {
                            MessageModel.this.callback(url, response.error_code, response.error_desc);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        if (isSendingMessage("/message/count")) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("sid", request.sid);
        params.put("uid", request.uid);
        params.put("ver", request.ver);
        params.put("lastid", request.lastid);


        cb.url("/message/count").type(JSONObject.class).params(params);
        // Uses a relative path through ajax, unlike the list and remove calls, which pass full V2
        // URLs to ajaxAbsolute.
        ajax(cb);
    }

    /**
     * Only asks the server to delete the message; neither mHistoryList nor the local table is
     * changed here.
     */
    public void messageRemove(String id) {
        final messageremoveRequest request = new messageremoveRequest();
        request.sid = SESSION.getInstance().sid;
        request.uid = SESSION.getInstance().uid;
        request.ver = 1;
        request.message_id = id;

        final NetworkCallback<JSONObject> cb = new NetworkCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    MessageModel.this.callback(this, url, jo, status);

                    if (jo != null) {
                        messageremoveResponse response = new messageremoveResponse();
                        response.fromJson(jo);
                        if (response.succeed == 1) {
                            MessageModel.this.OnMessageResponse(url, jo, status);
                        } else {
                            MessageModel.this.callback(url, response.error_code, response.error_desc);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // While /message/remove is reported as in flight, the call returns without sending and its
        // callback never runs.
        if (isSendingMessage("/message/remove")) {
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();

        try {
            params = Utils.transformJsonToMap(request.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        cb.url(BeeQuery.serviceUrlV2() + "/message/remove").type(JSONObject.class).params(params);
        ajaxAbsolute(cb);
    }
}
