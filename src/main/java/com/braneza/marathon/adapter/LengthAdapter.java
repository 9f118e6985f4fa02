/*
 * Shows a list of plain strings, one per race_length_item row, on BeeBaseAdapter's cell steps:
 * createCellView inflates a row, createCellHolder caches its single TextView, and bindData writes
 * the string at that position.
 */
package com.braneza.marathon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braneza.marathon.R;

import framework.foundation.BeeBaseAdapter;

import java.util.List;

public class LengthAdapter extends BeeBaseAdapter {

    public LengthAdapter(Context context, List dataList) {
        super(context, dataList);
    }

    @Override
    protected BeeCellHolder createCellHolder(View cellView) {
        LengthHolder holder = new LengthHolder();
        holder.lengthContent = (TextView)cellView.findViewById(R.id.race_item);

        return holder;
    }

    @Override
    protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h) {
        // Every dataList entry must be a String; any other type fails this cast.
        String item = (String) dataList.get(position);

        LengthHolder holder = (LengthHolder)h;
        holder.lengthContent.setText(item);

        return cellView;
    }

    @Override
    public View createCellView() {
        return mInflater.inflate(R.layout.race_length_item, null);
    }

    public class LengthHolder extends BeeCellHolder {
        TextView lengthContent;
    }
}
