/*
 * Turns a list of CITY objects into rows of the filter_item layout. createCellView inflates a row,
 * createCellHolder looks up its text view once and keeps it in a CityHolder, and bindData casts
 * the entry at the given position to CITY and writes its name into that cached view.
 */
package com.braneza.marathon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braneza.marathon.R;
import com.braneza.marathon.protocol.CITY;

import framework.foundation.BeeBaseAdapter;

import java.util.ArrayList;

/**
 * One filter_item row per CITY, showing its name; getItem returns the CITY.
 */
public class CityAdapter extends BeeBaseAdapter {

    public CityAdapter(Context context, ArrayList<CITY> dataList) {
        super(context, dataList);
    }

    @Override
    protected BeeCellHolder createCellHolder(View cellView) {
        CityHolder holder = new CityHolder();
        holder.name = (TextView) cellView.findViewById(R.id.filter_item_text);
        return holder;
    }

    @Override
    protected View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h) {
        // dataList holds the list passed to the constructor, so any entry that is not a CITY fails
        // this cast.
        CITY city = (CITY) dataList.get(position);
        ((CityHolder) h).name.setText(city.name);
        return cellView;
    }

    @Override
    public View createCellView() {
        return mInflater.inflate(R.layout.filter_item, null);
    }

    public class CityHolder extends BeeCellHolder {
        TextView name;
    }
}
