package com.braneza.marathon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.braneza.marathon.R;

/**
 * Root of marker_layout: an icon (marker_icon) with a title (marker_title) over it. The icon
 * follows the selected state at once, since the view is turned into a bitmap right after.
 */
public class MarkerView extends FrameLayout {

    private int mNormalResId;
    private int mSelectedResId;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageState(int normalResId, int selectedResId) {
        mNormalResId = normalResId;
        mSelectedResId = selectedResId;
        showIcon();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        showIcon();
    }

    private void showIcon() {
        ((ImageView) findViewById(R.id.marker_icon)).setImageResource(isSelected() ? mSelectedResId : mNormalResId);
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.marker_title)).setText(title);
    }

    public void setTitleSize(float size) {
        ((TextView) findViewById(R.id.marker_title)).setTextSize(size);
    }
}
