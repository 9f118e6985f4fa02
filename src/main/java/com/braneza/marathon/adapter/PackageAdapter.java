/*
 * Shows PACKAGE_ITEM goods as ListView rows with a logo, title and subtitle, and opens each item's
 * link in WebViewActivity when a row is tapped. Rows are recycled through a ViewHolder kept in the
 * row's tag. The logo prefers the thumb url, then large, then a bundled default image.
 */
package com.braneza.marathon.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ElephantApp;

import com.braneza.marathon.R;
import com.braneza.marathon.protocol.PACKAGE_ITEM;

import framework.foundation.WebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PackageAdapter extends BaseAdapter {

    /**
     * Public and replaced by the constructor's argument, so data must be non-null before getCount
     * runs.
     */
    public ArrayList<PACKAGE_ITEM> list = new ArrayList<PACKAGE_ITEM>();
    private Context mContext;
    private SharedPreferences mShared;

    public PackageAdapter(Context context, ArrayList<PACKAGE_ITEM> data) {
        mContext = context;
        list = data;

        mShared  = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with the parent and attachToRoot false applies the row's layout params
            // without adding it to the list, as ListView requires.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.packagelistview_item, parent, false);
            holder.logo = (ImageView) convertView.findViewById(R.id.package_goods_logo);
            holder.mName = (TextView) convertView.findViewById(R.id.package_goods_name);
            holder.mSubTitle = (TextView) convertView.findViewById(R.id.package_goods_subtitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PACKAGE_ITEM item = list.get(position);
        // A null entry leaves the recycled view's old logo and text in place; only the click
        // listener is still set.
        if (item != null) {
            // The default image is set when photo is missing or has both urls empty.
            if(item.photo != null) {
                if (!TextUtils.isEmpty(item.photo.thumb)) {
                    ImageLoader.getInstance().displayImage(item.photo.thumb, holder.logo, ElephantApp.options);
                } else if (!TextUtils.isEmpty(item.photo.large)) {
                    ImageLoader.getInstance().displayImage(item.photo.large, holder.logo, ElephantApp.options);
                } else {
                    holder.logo.setImageResource(R.drawable.default_image);
                }
            }
            else{
                holder.logo.setImageResource(R.drawable.default_image);
            }
            holder.mName.setText(item.title);
            holder.mSubTitle.setText(item.subtitle);
        }

        // Set on every bind, replacing the previous row's listener, so a tap opens the link of the
        // item bound last to this view.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                // A null item or an empty link falls back to a fixed web address, so the web view
                // always gets a "weburl" extra.
                if(item != null && !TextUtils.isEmpty(item.link)){
                    intent.putExtra("weburl", item.link);
                } else {
                    intent.putExtra("weburl", "http://www.baidu.com");
                }
                mContext.startActivity(intent);
            }
        });


        return convertView;
    }

    private class ViewHolder {
        private ImageView logo;
        private TextView mName;
        private TextView mSubTitle;
    }
}
