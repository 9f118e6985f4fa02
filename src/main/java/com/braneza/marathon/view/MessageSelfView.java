/*
 * Lists push-platform messages with pull-to-refresh and load-more. After inflation, init registers
 * this view as the XListView listener and as a response listener of a new MessageModel, then
 * starts a header refresh. A refresh asks the model for the first page and a load-more for the
 * next page. Answers arrive in OnMessageResponse. It stops both loading indicators and shows the
 * model's mHistoryList through a MessageAdapter made on the first answer and refreshed after that.
 * It then turns load-more on or off from the reply's paged.more.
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

public class MessageSelfView extends LinearLayout implements IXListViewListener, BusinessResponse {

    private XListView mListView;
    private MessageAdapter mMessageAdapter;
    private MessageModel mMessageModel;
    private Context mContext;

    public MessageSelfView(Context context) {
        super(context);
        this.mContext = context;
    }

    public MessageSelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MessageSelfView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // init needs the inflated children, so a view built in code without inflation never runs
        // it.
        init();
    }

    private void init(){
        mListView = (XListView)findViewById(R.id.message_self_list);
        // The id 0 is passed here, and both callbacks ignore their id.
        mListView.setXListViewListener(this, 0);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mMessageModel = new MessageModel(mContext);
        mMessageModel.addResponseListener(this);
        mListView.startHeaderRefresh();
    }

    @Override
    public void onRefresh(int id) {
        mMessageModel.fetchMessagePre(ENUM_MESSAGE_PLATFORM.PUSH.value());
    }

    @Override
    public void onLoadMore(int id) {
        mMessageModel.fetchMessageNext(ENUM_MESSAGE_PLATFORM.PUSH.value());
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // The model can report other requests, and only the message list is handled.
        if(url.endsWith("/message/list"))
        {
            // Both indicators are stopped because the reply does not say whether a refresh or a
            // load-more asked for it.
            mListView.stopLoadMore();
            mListView.stopRefresh();
            if (mMessageAdapter == null) {
                mMessageAdapter = new MessageAdapter(
                        mContext, mMessageModel.mHistoryList, ENUM_MESSAGE_PLATFORM.PUSH.value());
                mListView.setAdapter(mMessageAdapter);
            } else {
                // The list reference is assigned again in case the model has replaced its list
                // object, then the view is redrawn.
                mMessageAdapter.dataList = mMessageModel.mHistoryList;
                mMessageAdapter.notifyDataSetChanged();
            }
            messagelistResponse mMessagelistResponse = new messagelistResponse();
            mMessagelistResponse.fromJson(jo);
            // A reply with more == 0 turns off pulling for more, so the last page offers no
            // further load.
            if (mMessagelistResponse.paged.more == 0) {
                mListView.setPullLoadEnable(false);
            } else {
                mListView.setPullLoadEnable(true);
            }
        }

    }
}
