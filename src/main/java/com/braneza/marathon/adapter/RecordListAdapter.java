/*
 * Shows running records in a list, using a match layout or a training layout for each row
 * depending on the record's type. getView reuses row views through a ViewHolder stored as the
 * view's tag and fills the visible layout from the record. It also sets new click and long-click
 * listeners on every call, so a reused row acts on its current record. A click opens
 * RunningRecoderActivity with the record and logs a Umeng event. A confirmed long-click removes
 * the record from the shared list, posts its id on the EventBus and refreshes the list.
 */
package com.braneza.marathon.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneza.marathon.R;
import com.braneza.marathon.activity.RunningRecoderActivity;
import com.braneza.marathon.protocol.ENUM_RECORD_TYPE;
import com.braneza.marathon.protocol.TRACK_RECORD;
import com.umeng.analytics.MobclickAgent;

import framework.helper.TimeUtil;
import framework.notify.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;

import uiComponent.commView.MyDelDialog;

public class RecordListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Public, and the same list object the caller passed in, so removals made here are seen by the
     * caller and the reverse; getCount and getView read it directly on every call.
     */
    public List<TRACK_RECORD> mList;
    private LayoutInflater mInflater;

    public RecordListAdapter(Context context, List<TRACK_RECORD> list) {
        this.mContext = context;
        this.mList = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0; nothing in this adapter reads row ids.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated, its ten child
        // views are looked up once and the holder is kept on the view's tag; reused rows take the
        // holder back from the tag instead of searching again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.record_list_item, null);
            holder.mMatchView = (LinearLayout) convertView.findViewById(R.id.recoder_item_match_view);
            holder.mMatchTitle = (TextView) convertView.findViewById(R.id.recoder_item_match_title);
            holder.mMatchDistance = (TextView) convertView.findViewById(R.id.recoder_item_match_distance);
            holder.mMatchTime = (TextView) convertView.findViewById(R.id.recoder_item_match_time);
            holder.mMatchCalorie = (TextView) convertView.findViewById(R.id.recoder_item_match_calorie);
            holder.mTrainView = (LinearLayout) convertView.findViewById(R.id.recoder_item_train_view);
            holder.mTrainTitle = (TextView) convertView.findViewById(R.id.recoder_item_train_title);
            holder.mTrainDistance = (TextView) convertView.findViewById(R.id.recoder_item_train_distance);
            holder.mTrainTime = (TextView) convertView.findViewById(R.id.recoder_item_train_time);
            holder.mTrainCalorie = (TextView) convertView.findViewById(R.id.recoder_item_train_calorie);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TRACK_RECORD record = mList.get(position);
        // Match rows show the title followed by the date; any other type uses the date alone as
        // its title and puts labels before the figures. Each branch hides the other layout
        // explicitly, because a reused row may still have it visible.
        if (record.type == ENUM_RECORD_TYPE.MATCH.value()) {
            holder.mMatchView.setVisibility(View.VISIBLE);
            holder.mTrainView.setVisibility(View.GONE);
            // created is converted with Long.valueOf and multiplied by 1000, so it is read as
            // seconds; for example 1500000000 becomes 1500000000000 before TimeUtil formats it.
            holder.mMatchTitle.setText(record.title + " "+TimeUtil.getDateToString(Long.valueOf(record.created)*1000));
            holder.mMatchDistance.setText(record.distance);
            holder.mMatchTime.setText(record.time);
            holder.mMatchCalorie.setText(record.calorie);
        } else {
            holder.mMatchView.setVisibility(View.GONE);
            holder.mTrainView.setVisibility(View.VISIBLE);
            holder.mTrainTitle.setText(TimeUtil.getDateToString(Long.valueOf(record.created)*1000));
            holder.mTrainDistance.setText("里程：" + record.distance);
            holder.mTrainTime.setText("用时：" + record.time);
            holder.mTrainCalorie.setText("卡路里：" + record.calorie);
        }

        // A new listener replaces the one from the view's previous use, so the captured record and
        // position always belong to the row now shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent recoderIntent = new Intent(mContext, RunningRecoderActivity.class);
                // Passing the record as an Intent extra only compiles because TRACK_RECORD matches
                // one of putExtra's Serializable or Parcelable overloads.
                recoderIntent.putExtra("RUNNING_RECORD", record);
                mContext.startActivity(recoderIntent);
                //友盟
                HashMap<String, String> map = new HashMap<String, String>();
                // The empty-string prefix turns a null title into the text "null" rather than
                // putting a null value in the map.
                map.put("eventName", "" + record.title);
                MobclickAgent.onEvent(mContext, "ViewRecord", map);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final MyDelDialog myDelDialog = new MyDelDialog(mContext);
                myDelDialog.dialog_message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDelDialog.dismiss();
                        // The record is removed from the local list first, then its id goes out in
                        // a message with what 14, and notifyDataSetChanged redraws from the
                        // shortened list.
                        mList.remove(position);
                        Message message = new Message();
                        message.what = 14;
                        message.obj = record.id;
                        EventBus.getDefault().post(message);

                        notifyDataSetChanged();
                    }
                });
                myDelDialog.show();
                // Returning true consumes the long-press, so no ordinary click follows it.
                return true;
            }
        });
        return convertView;
    }
    /**
     * Holds the child views of one inflated row; both layouts' views are kept because a reused row
     * can switch between match and training records.
     */
    class ViewHolder {
        private LinearLayout mMatchView;
        private TextView mMatchTitle;
        private TextView mMatchDistance;
        private TextView mMatchTime;
        private TextView mMatchCalorie;
        private LinearLayout mTrainView;
        private TextView mTrainTitle;
        private TextView mTrainDistance;
        private TextView mTrainTime;
        private TextView mTrainCalorie;
    }
}
