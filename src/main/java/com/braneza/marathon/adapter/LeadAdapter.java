/*
 * Pages through a list of PHOTO banners in a ViewPager, loading each page's large image through
 * the shared ImageLoader, and supplies indicator icons through IconPagerAdapter. The caller
 * reports the shown page with setCurrentItem; getIconResId then returns the selected drawable for
 * that index and the unselected drawable for every other. Pages are built on demand in
 * instantiateItem and removed in destroyItem, and the page view itself is the key object that
 * isViewFromObject compares.
 */
package com.braneza.marathon.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.ElephantApp;

import com.braneza.marathon.R;
import com.braneza.marathon.protocol.PHOTO;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import uiComponent.viewpagerindicator.IconPagerAdapter;

public class LeadAdapter extends PagerAdapter implements IconPagerAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts at 0, so the first dot counts as selected until setCurrentItem is called.
	 */
	private int mSelectedIndex;
	private List<PHOTO> list;

	public LeadAdapter(Context context, List<PHOTO> data) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		list = data;
	}

	@Override
	public int getIconResId(int index) {
		return index == mSelectedIndex ? R.drawable.index_indicator_selected : R.drawable.index_indicator_unselected;
	}

	/**
	 * Only stores the index; nothing here redraws the indicator.
	 */
	public void setCurrentItem(int item) {
		mSelectedIndex = item;
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		ViewHolder holder = new ViewHolder();
		View imageLayout = mInflater.inflate(R.layout.news_banner_item, null);
		holder.image = (ImageView) imageLayout.findViewById(R.id.news_banner_image);

		final PHOTO photo = list.get(position);
		ImageLoader.getInstance().displayImage(photo.large, holder.image, ElephantApp.optionsImage);
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		((ViewPager) view).addView(imageLayout, 0);
		// Returns the page view as its key, which destroyItem removes and isViewFromObject
		// matches.
		return imageLayout;
	}

	class ViewHolder{
		public ImageView image;
	}
}
