/*
 * Lists RECORD_ITEM splits with time, distance, pace and an optional arrival time, using
 * BeeBaseAdapter's inflate, hold and bind steps. Distance is stripped to digits and dots,
 * formatted by Utils.formatInteger and given a km suffix.
 */
package com.braneza.marathon.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braneza.marathon.R;
import com.braneza.marathon.protocol.RECORD_ITEM;

import framework.foundation.BeeBaseAdapter;
import framework.helper.TimeUtil;
import framework.helper.Utils;

import java.util.List;

public class RecordAdapter extends BeeBaseAdapter {

    private SharedPreferences shared;

    public RecordAdapter(Context c, List dataList) {

        super(c, dataList);
        shared = c.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    @Override
    protected BeeCellHolder createCellHolder(View cellView) {
        DurationHolder holder = new DurationHolder();
        holder.mDistance = (TextView)cellView.findViewById(R.id.distance);
        holder.mDuration = (TextView)cellView.findViewById(R.id.duration);
        holder.mPace = (TextView)cellView.findViewById(R.id.pace);
        holder.mArriveTime = (TextView)cellView.findViewById(R.id.arrive_time);

        return holder;
    }

    @Override
    protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h) {
        RECORD_ITEM record = (RECORD_ITEM) dataList.get(position);
        // Removes every run of characters other than digits and dots, so "10.5 km" becomes "10.5";
        // distance must be non-null.
        String distance =record.distance.replaceAll("[^0-9.]+","");

        DurationHolder holder = (DurationHolder)h;
        holder.mDuration.setText(record.time);

        holder.mDistance.setText(Utils.formatInteger(distance) + "km");
        // timestamp is seconds and optional. When it is empty, the arrival text is cleared.
        if(record.timestamp != null && record.timestamp.length() > 0){
            // Long.valueOf throws on non-numeric text; the seconds are scaled to milliseconds, so
            // 90 becomes 90000.
            holder.mArriveTime.setText(TimeUtil.getDateToMinutesString(Long.valueOf(record.timestamp) * 1000));
        } else {
            holder.mArriveTime.setText("");
        }

        // speed is shown as given, with no formatting.
        holder.mPace.setText(record.speed);
        return cellView;
    }

    @Override
    public View createCellView() {
        return mInflater.inflate(R.layout.recoder_item, null);
    }

    public class DurationHolder extends BeeCellHolder {
        TextView mDuration;
        TextView mDistance;
        TextView mPace;
        TextView mArriveTime;

    }
}
