/*
 * Turns a list of FILTER objects into rows of the same filter_item layout that the city list uses.
 * The text view is found once per row in createCellHolder and kept in a FilterHolder. bindData
 * then writes the name of the FILTER at each position into it.
 */
package com.braneza.marathon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braneza.marathon.R;
import com.braneza.marathon.protocol.FILTER;

import framework.foundation.BeeBaseAdapter;

import java.util.ArrayList;

/**
 * One filter_item row per FILTER, showing its name; getItem returns the FILTER.
 */
public class FilterAdapter extends BeeBaseAdapter {

    public FilterAdapter(Context context, ArrayList<FILTER> dataList) {
        super(context, dataList);
    }

    @Override
    protected BeeCellHolder createCellHolder(View cellView) {
        FilterHolder holder = new FilterHolder();
        holder.name = (TextView) cellView.findViewById(R.id.filter_item_text);
        return holder;
    }

    @Override
    protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h) {
        // The entry is cast to FILTER, so the list given to the constructor must hold only FILTER
        // objects.
        FILTER filter = (FILTER) dataList.get(position);
        ((FilterHolder) h).name.setText(filter.name);
        return cellView;
    }

    @Override
    public View createCellView() {
        return mInflater.inflate(R.layout.filter_item, null);
    }

    public class FilterHolder extends BeeCellHolder {
        TextView name;
    }
}
