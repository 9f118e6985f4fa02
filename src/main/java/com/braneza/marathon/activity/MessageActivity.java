/*
 * Message center screen with two tabs, system and personal, each made of a list view and an
 * indicator line; tapping a tab shows its pair and hides the other. It registers with the default
 * EventBus in onCreate and unregisters in onDestroy. Removal events are forwarded to a
 * MessageModel, which has this activity as its response listener through OnMessageResponse.
 */
package com.braneza.marathon.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneza.marathon.R;
import com.braneza.marathon.model.MessageModel;

import framework.foundation.BaseActivity;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BusinessResponse;
import framework.notify.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

    /**
     * Created at the end of onCreate and given this activity as its response listener.
     */
    private MessageModel mMessageModel;

    private LinearLayout mBackLinearLayout;
    private TextView mTitleTextView;
    private FrameLayout mSysMessage;
    private FrameLayout mSelfMessage;
    private View mSysLine;
    private View mSelfLine;
    private View mSysListView;
    private View mSelfListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity);

        mBackLinearLayout = (LinearLayout) findViewById(R.id.top_view_back);
        mTitleTextView = (TextView) findViewById(R.id.top_view_title);
        mSysMessage = (FrameLayout) findViewById(R.id.message_sys_view);
        mSelfMessage = (FrameLayout) findViewById(R.id.message_self_view);
        mSysLine = findViewById(R.id.message_sys_line);
        mSelfLine = findViewById(R.id.message_self_line);
        mSysListView = findViewById(R.id.message_sys);
        mSelfListView = findViewById(R.id.message_self);
        // Only the personal list is hidden here, so the system tab shows first; the indicator
        // lines keep their layout visibility until a tab is tapped.
        mSelfListView.setVisibility(View.GONE);

        mBackLinearLayout.setVisibility(View.VISIBLE);
        mTitleTextView.setText("消息中心");

        mSysMessage.setOnClickListener(this);
        mSelfMessage.setOnClickListener(this);
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Checked first so the same subscriber is not registered twice; onDestroy makes the mirror
        // check before unregistering.
        if (!EventBus.getDefault().isregister(this)) {
            EventBus.getDefault().register(this);
        }

        mMessageModel = new MessageModel(this);
        mMessageModel.addResponseListener(this);
    }

    /**
     * Both tabs set all four views every time, so the result depends only on which tab was tapped,
     * not on the previous state.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_sys_view:
                mSysLine.setVisibility(View.VISIBLE);
                mSelfLine.setVisibility(View.GONE);
                mSysListView.setVisibility(View.VISIBLE);
                mSelfListView.setVisibility(View.GONE);
                break;
            case R.id.message_self_view:
                mSysLine.setVisibility(View.GONE);
                mSelfLine.setVisibility(View.VISIBLE);
                mSysListView.setVisibility(View.GONE);
                mSelfListView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Every event posted to the default bus reaches this method, and any event that is not an
     * android.os.Message fails the cast with ClassCastException. Code 13 expects a String history
     * id in obj.
     */
    public void onEvent(Object eventType) {
        Message msg = (Message)eventType;
        // 13: a message was removed
        if(msg.what == 13) {
            String historyId = (String)msg.obj;
            mMessageModel.messageRemove(historyId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isregister(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
    }
}
