/*
 * Pager adapter that inflates one banner page per list entry and loads the entry's large photo
 * through the shared ImageLoader with the app's image options. Tapping a link banner opens
 * WebViewActivity on its url. Tapping a keyword banner hands the keyword to the hosting
 * SlidingActivity, unless the race timer is running or paused, in which case a one-button dialog
 * refuses.
 */
package com.braneza.marathon.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.ElephantApp;

import com.braneza.marathon.R;
import com.braneza.marathon.activity.SlidingActivity;
import com.braneza.marathon.model.DataCenter;
import com.braneza.marathon.protocol.BANNER;
import com.braneza.marathon.protocol.ENUM_BANNER_TYPE;
import com.braneza.marathon.view.MySingleDialog;

import framework.foundation.WebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BannerAdapter extends PagerAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<BANNER> list;

    public BannerAdapter(Context context, List<BANNER> list) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list is used as given, so it must be non-null.
        return list.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the inflated layout itself, as returned by instantiateItem.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        ViewHolder holder = new ViewHolder();
        View imageLayout = mInflater.inflate(R.layout.news_banner_item, null);
        holder.image = (ImageView) imageLayout.findViewById(R.id.news_banner_image);
        final BANNER banner = list.get(position);
        ImageLoader.getInstance().displayImage(banner.photo.large, holder.image, ElephantApp.optionsImage);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Banner types other than link and keyword do nothing on tap.
                if (banner.type == ENUM_BANNER_TYPE.LINK.value()) {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    // Reads the url through position at click time rather than from the captured
                    // banner.
                    intent.putExtra("weburl", list.get(position).url);
                    mContext.startActivity(intent);
                } else if (banner.type == ENUM_BANNER_TYPE.KEYWORD.value()) {
                    // Switching events is blocked while the timer runs or is paused; the dialog's
                    // only button just dismisses it.
                    if (DataCenter.getInstance().getRaceState() == DataCenter.ENUM_RACE_STATE.RUNNING.value() || DataCenter.getInstance().getRaceState() == DataCenter.ENUM_RACE_STATE.PAUSE.value()) {
                        final MySingleDialog dialog = new MySingleDialog(BannerAdapter.this.mContext, "正在计时中，请结束比赛计时再切换赛事", "提示");
                        dialog.show();
                        dialog.positive.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    } else {

                        // Requires the adapter's context to be a SlidingActivity; any other
                        // context makes this cast fail.
                        SlidingActivity slidingActivity = (SlidingActivity) BannerAdapter.this.mContext;

                        Bundle data = new Bundle();
                        data.putString("keyword", banner.keyword);
                        slidingActivity.bannerSelectedMenu(data);
                    }
                }
            }
        });

        ((ViewPager) view).addView(imageLayout, 0);
        // Added at index 0 of the pager, then returned as the key that destroyItem and
        // isViewFromObject receive.
        return imageLayout;
    }

    class ViewHolder {
        public ImageView image;
    }

}
