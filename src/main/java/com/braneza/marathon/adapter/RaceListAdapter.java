/*
 * Shows SIMPLE_EVENT entries as RaceItem views, handing each entry to the view's own bindData
 * instead of a cell holder. Every position reports its own view type, so the list hands a recycled
 * view back only for the same position.
 */
package com.braneza.marathon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braneza.marathon.R;
import com.braneza.marathon.component.RaceItem;
import com.braneza.marathon.protocol.SIMPLE_EVENT;

import framework.foundation.BeeBaseAdapter;

import java.util.ArrayList;

public class RaceListAdapter extends BeeBaseAdapter {

    public RaceListAdapter(Context context, ArrayList datalist) {
        super(context, datalist);
    }

    @Override
    protected BeeCellHolder createCellHolder(View cellView) {

        return null;
    }

    /**
     * getItemViewType must stay below this count, so positions must run from 0 to 999.
     */
    public int getViewTypeCount(){
        return 1000;
    }
    public int getItemViewType (int position){
        return position;
    }
    @Override
    protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h) {
        SIMPLE_EVENT item = (SIMPLE_EVENT)dataList.get(position);

        // The root of race_item must be a RaceItem, since the inflated cell is cast to it.
        RaceItem child = (RaceItem)cellView;
        child.bindData(item);
        return null;
    }
    @Override
    public View createCellView() {
        return mInflater.inflate(R.layout.race_item, null);
    }

}
