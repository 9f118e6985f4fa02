/*
 * Pages a list of LOCATION entries through a ViewPager, one inflated tips_content view per page
 * holding the entry's title and HTML-rendered content. Each page's view is also its key:
 * instantiateItem adds and returns it, isViewFromObject compares by equality, and destroyItem
 * removes it from the pager.
 */
package com.braneza.marathon.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braneza.marathon.R;
import com.braneza.marathon.protocol.LOCATION;

import java.util.List;

public class TipsAdapter extends PagerAdapter {


    private LayoutInflater mInflater;
    private Context mContext;
    private List<LOCATION> mTipsList;
    public TipsAdapter(Context context,List<LOCATION> list){
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mTipsList = list;
    }

    @Override
    public int getCount() {
        return mTipsList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v.equals(obj);
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // Inflated without a parent because the view is added to the pager explicitly below.
        View tipsView = mInflater.inflate(R.layout.tips_content,null);
        TextView titleTextView = (TextView) tipsView.findViewById(R.id.tips_title);
        TextView contentTextView = (TextView) tipsView.findViewById(R.id.tips_content);
        LOCATION location = mTipsList.get(position);
        titleTextView.setText(location.title);
        // Empty content skips rendering, leaving the content view with whatever text the layout
        // gives it.
        if (location.content.length() > 0) {
            contentTextView.setText(Html.fromHtml(location.content));
        }
        ((ViewPager) view).addView(tipsView, 0);
        return tipsView;
    }
}
