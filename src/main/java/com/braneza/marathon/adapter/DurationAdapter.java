/*
 * List adapter that renders one row per split from DataCenter, showing the distance mark, the
 * split time and the difference from target. The difference appears only when the race style is a
 * match; otherwise a placeholder is shown. isLockScreen switches the row text to white.
 */
package com.braneza.marathon.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braneza.marathon.R;
import com.braneza.marathon.fragment.RaceFragment;
import com.braneza.marathon.model.DataCenter;

import framework.foundation.BeeBaseAdapter;
import framework.helper.TimeUtil;

import java.util.List;

public class DurationAdapter extends BeeBaseAdapter {

    private SharedPreferences shared;
    /**
     * Set by the owner before rows are bound; it is read on every bindData call.
     */
    public boolean isLockScreen;

    public DurationAdapter(Context c, List data) {
        super(c, data);
        shared = c.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    @Override
    protected BeeCellHolder createCellHolder(View cellView) {
        DurationHolder holder = new DurationHolder();
        holder.mDistance = (TextView) cellView.findViewById(R.id.distance);
        holder.mDuration = (TextView) cellView.findViewById(R.id.duration);
        holder.mDiffDuration = (TextView) cellView.findViewById(R.id.diff);
        return holder;
    }

    @Override
    protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h) {
        DataCenter.DurationPerMile durationPerMile = (DataCenter.DurationPerMile) dataList.get(position);
        DurationHolder holder = (DurationHolder) h;

        // When false, the distance and duration colours are left as the layout or an earlier bind
        // set them.
        if (isLockScreen) {
            holder.mDistance.setTextColor(Color.parseColor("#FFFFFF"));
            holder.mDuration.setTextColor(Color.parseColor("#FFFFFF"));
            holder.mDiffDuration.setTextColor(Color.parseColor("#FFFFFF"));
        }
        int style = DataCenter.getInstance().getRaceStyle();
        if (style == RaceFragment.ENUM_RACE_TYPE.RACE_MATCH.value()) {
            // A positive difference shows red with '+'; zero or negative shows '-' with the sign
            // flipped, so -75 seconds is formatted from 75.
            if (durationPerMile.diffDutationSeconds > 0) {
                holder.mDiffDuration.setText("+" + TimeUtil.formatSeconds(durationPerMile.diffDutationSeconds));
                holder.mDiffDuration.setTextColor(Color.parseColor("#E54E59"));
            } else {
                holder.mDiffDuration.setText("-" + TimeUtil.formatSeconds(-durationPerMile.diffDutationSeconds));
                holder.mDiffDuration.setTextColor(mContext.getResources().getColor(R.color.blue_text_color));
            }
        } else {
            // Outside match mode the placeholder is black, or white on the lock screen.
            holder.mDiffDuration.setText("--:--");
            if (isLockScreen) {
                holder.mDiffDuration.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                holder.mDiffDuration.setTextColor(Color.parseColor("#000000"));
            }
        }
        holder.mDistance.setText(String.valueOf(durationPerMile.distance) + "km");
        // The int cast applies before the division, and the division truncates: 305999 ms becomes
        // 305 s.
        holder.mDuration.setText(TimeUtil.formatSeconds((int) durationPerMile.durationMillSecond / 1000));
        return cellView;
    }

    @Override
    public View createCellView() {
        // Inflated with no parent; the base adapter supplies mInflater.
        return mInflater.inflate(R.layout.duration_item, null);
    }

    public class DurationHolder extends BeeCellHolder {
        TextView mDistance;
        TextView mDuration;
        TextView mDiffDuration;
    }

}
