/*
 * Lists system-platform messages, working like the push list. After inflation, init connects an
 * XListView and a MessageModel to this view, clears the list's adapter and starts a header
 * refresh. Refresh and load-more gestures ask the model for the first or the next page of system
 * messages. Each "/message/list" answer stops the loading indicators, shows mHistoryList through
 * one lazily created MessageAdapter and sets load-more from paged.more.
 */
package com.braneza.marathon.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.braneza.marathon.R;
import com.braneza.marathon.adapter.MessageAdapter;
import com.braneza.marathon.model.MessageModel;
import com.braneza.marathon.protocol.ENUM_MESSAGE_PLATFORM;
import com.braneza.marathon.protocol.messagelistResponse;

import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

import uiComponent.maxwin.view.IXListViewListener;
import uiComponent.maxwin.view.XListView;

public class MessageSysView extends LinearLayout implements IXListViewListener, BusinessResponse{
    private XListView mListView;
    private MessageAdapter mMessageAdapter;
    private MessageModel mMessageModel;
    private Context mContext;

    public MessageSysView(Context context) {
        super(context);
        this.mContext = context;
    }

    public MessageSysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MessageSysView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The children only exist once inflation has finished, so init waits until here.
        init();
    }

    private void init(){
        mListView = (XListView)findViewById(R.id.message_sys_list);
        mListView.setXListViewListener(this, 0);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        // The list starts with no adapter. One is attached on the first list answer.
        mListView.setAdapter(null);
        mMessageModel = new MessageModel(mContext);
        mMessageModel.addResponseListener(this);
        mListView.startHeaderRefresh();
    }

    @Override
    public void onRefresh(int id) {
        // Asks the model for the newest page of SYSTEM messages. The reply comes back through
        // OnMessageResponse, not here.
        mMessageModel.fetchMessagePre(ENUM_MESSAGE_PLATFORM.SYSTEM.value());

    }

    @Override
    public void onLoadMore(int id) {
        mMessageModel.fetchMessageNext(ENUM_MESSAGE_PLATFORM.SYSTEM.value());
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Replies for other URLs from the same model are ignored.
        if (url.endsWith("/message/list"))
        {
            // Both are stopped whichever gesture is pending, since the reply does not tell them
            // apart.
            mListView.stopLoadMore();
            mListView.stopRefresh();

            // The first reply creates the adapter. Later replies point it at the model's current
            // list and redraw.
            if (mMessageAdapter == null) {
                mMessageAdapter = new MessageAdapter(
                        mContext, mMessageModel.mHistoryList, ENUM_MESSAGE_PLATFORM.SYSTEM.value());
                mListView.setAdapter(mMessageAdapter);
            } else {
                mMessageAdapter.dataList = mMessageModel.mHistoryList;
                mMessageAdapter.notifyDataSetChanged();
            }
            messagelistResponse mMessagelistResponse = new messagelistResponse();
            mMessagelistResponse.fromJson(jo);
            // Load-more stays on only while the server reports more pages (more other than 0).
            if (mMessagelistResponse.paged.more == 0) {
                mListView.setPullLoadEnable(false);
            } else {
                mListView.setPullLoadEnable(true);
            }
        }
    }
}
