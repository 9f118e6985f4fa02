/*
 * Lists HISTORY messages with title and creation time and acts on taps. A LINK message with a url
 * opens it in WebViewActivity; a KEYWORD message with a keyword posts it on the EventBus as
 * message 15 and finishes the hosting Activity, unless DataCenter reports the race RUNNING or
 * PAUSE, when a notice dialog shows instead. Rows get long-press deletion only when the adapter
 * was built with the PUSH platform; deleting removes the row from dataList and posts the history
 * id as message 13.
 */
package com.braneza.marathon.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braneza.marathon.R;
import com.braneza.marathon.model.DataCenter;
import com.braneza.marathon.protocol.ENUM_MESSAGE_PLATFORM;
import com.braneza.marathon.protocol.ENUM_MESSAGE_TYPE;
import com.braneza.marathon.protocol.HISTORY;
import com.braneza.marathon.view.MySingleDialog;

import framework.foundation.BeeBaseAdapter;
import framework.foundation.WebViewActivity;
import framework.helper.TimeUtil;
import framework.notify.eventbus.EventBus;

import java.util.List;

import uiComponent.commView.MyDelDialog;

public class MessageAdapter extends BeeBaseAdapter {

    /**
     * Stays 0 with the two-argument constructor; only equality with the PUSH value is checked.
     */
    private int mPlatform;

    public MessageAdapter(Context context, List datalist) {
        super(context, datalist);
    }

    public MessageAdapter(Context context, List datalist, int platform) {

        super(context, datalist);
        mPlatform = platform;
    }


    @Override
    protected BeeCellHolder createCellHolder(View cellView) {
        MessageHolder holder = new MessageHolder();
        holder.mMessageContent = (TextView)cellView.findViewById(R.id.message_content);
        holder.mMessageTime = (TextView)cellView.findViewById(R.id.message_time);

        return holder;
    }

    @Override
    protected View bindData(final int position, View cellView, ViewGroup parent, BeeCellHolder h) {
        final HISTORY history = (HISTORY) dataList.get(position);

        MessageHolder holder = (MessageHolder)h;
        holder.mMessageContent.setText(history.title);

        // created_at holds seconds as text and must parse as a long, or binding throws; it is
        // scaled to milliseconds for the formatter, so 1500000000 becomes 1500000000000.
        long timestamp = Long.parseLong(history.created_at);

        holder.mMessageTime.setText(TimeUtil.getDateToString(timestamp * 1000));
        // The blue suffix appears only when a tap would act: a LINK with a non-empty url or a
        // KEYWORD with a non-empty keyword; url must be non-null for LINK and keyword for KEYWORD.
        if((history.type == ENUM_MESSAGE_TYPE.LINK.value() && history.url.length() > 0)|| (history.type == ENUM_MESSAGE_TYPE.KEYWORD.value() && history.keyword.length() >0) ) {
            Spanned htmlString = Html.fromHtml(history.title+"<font color=#458CE4>   点击查看 >></font>");
            holder.mMessageContent.setText(htmlString);
        }
        else{
            holder.mMessageContent.setText(history.title);
        }

        cellView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (history.type == ENUM_MESSAGE_TYPE.LINK.value()) {
                    if (history.url.length() > 0) {
                        Intent it = new Intent(mContext, WebViewActivity.class);
                        it.putExtra("weburl", history.url);
                        mContext.startActivity(it);
                    }
                } else if (history.type == ENUM_MESSAGE_TYPE.KEYWORD.value()) {
                    // While the race state is RUNNING or PAUSE the tap only shows a dialog and
                    // changes nothing; the dialog's button just dismisses it.
                    if(DataCenter.getInstance().getRaceState() == DataCenter.ENUM_RACE_STATE.RUNNING.value() || DataCenter.getInstance().getRaceState() == DataCenter.ENUM_RACE_STATE.PAUSE.value()){
                        final MySingleDialog dialog = new MySingleDialog(mContext, "正在计时中，请结束比赛计时再切换赛事", "提示");
                        dialog.show();
                        dialog.positive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }
                    else{
                        if (history.keyword.length() > 0) {
                            // Subscribers tell this request apart by what 15, and obj carries the
                            // keyword string.
                            Message message = new Message();
                            message.what = 15;
                            message.obj = history.keyword;
                            // The context must be an Activity, since it is cast and finished right
                            // after posting.
                            EventBus.getDefault().post(message);
                            ((Activity)mContext).finish();
                        }
                    }
                }
            }
        });

        if(mPlatform == ENUM_MESSAGE_PLATFORM.PUSH.value()) {
            cellView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    final MyDelDialog myDelDialog = new MyDelDialog(mContext);
                    myDelDialog.dialog_message.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDelDialog.dismiss();
                            // Removes by the position captured at bind time, then
                            // notifyDataSetChanged redraws without the row; message 13 carries the
                            // history id for subscribers.
                            dataList.remove(position);
                            Message message = new Message();
                            message.what = 13;
                            message.obj = history.id;
                            EventBus.getDefault().post(message);
                            MessageAdapter.this.notifyDataSetChanged();
                        }
                    });
                    myDelDialog.show();

                    // Returning true consumes the long press, so the click listener does not fire
                    // for it as well.
                    return true;
                }
            });
        }


        return null;
    }

    public class MessageHolder extends BeeCellHolder {
        public TextView mMessageContent;
        public TextView mMessageTime;
    }


    @Override
    public View createCellView() {
        return mInflater.inflate(R.layout.message_item, null);

    }
}
