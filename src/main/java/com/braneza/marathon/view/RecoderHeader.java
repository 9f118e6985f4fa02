/*
 * Shows a summary header for one TRACK_RECORD. init is run from onFinishInflate and caches the
 * title, icon and four value views. bindData then picks the icon by record type and fills the
 * title with the record's title and its creation date. Distance, time, speed and calorie go
 * straight into their text views.
 */
package com.braneza.marathon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneza.marathon.R;
import com.braneza.marathon.protocol.ENUM_RECORD_TYPE;
import com.braneza.marathon.protocol.TRACK_RECORD;

import framework.helper.TimeUtil;

public class RecoderHeader extends LinearLayout {
    private TextView mRecoderTitle,mDistanceTextView,mDurationTextView,mCalorieTextView,mSpeedTextView;
    private ImageView mRecoderIcon;
    private TRACK_RECORD mRunningRecord;
    public RecoderHeader(Context context) {
        super(context);
    }

    public RecoderHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecoderHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * LinearLayout has this four-argument constructor only from API 21.
     */
    public RecoderHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        init();
    }

    /**
     * Public, so calling it again just looks up the same child views once more.
     */
    public void init(){
        mDistanceTextView = (TextView)findViewById(R.id.distance);
        mDurationTextView = (TextView)findViewById(R.id.duration);
        mSpeedTextView = (TextView)findViewById(R.id.speed);
        mCalorieTextView = (TextView)findViewById(R.id.calorie);
        mRecoderIcon = (ImageView)findViewById(R.id.recoder_icon);
        mRecoderTitle = (TextView)findViewById(R.id.recoder_title);

    }

    /**
     * Needs init to have run and a non-null record. The record is kept in mRunningRecord while the
     * title reads the argument directly.
     */
    public void bindData(TRACK_RECORD runningRecord){
        mRunningRecord = runningRecord;
        // Only the MATCH value gets the orange icon; every other type, including unknown ones,
        // gets green.
        if (mRunningRecord.type == ENUM_RECORD_TYPE.MATCH.value()) {
            mRecoderIcon.setImageResource(R.drawable.icon_orange);
        } else {
            mRecoderIcon.setImageResource(R.drawable.icon_green);
        }
        // created is in seconds
        mRecoderTitle.setText(runningRecord.title + " " + TimeUtil.getDateToString(Long.valueOf(runningRecord.created) * 1000));
        // The stored values are passed to setText unformatted, so any units or rounding must
        // already be in the record. For example, a created value of 1500000000 becomes
        // 1500000000000 before it is formatted.
        mDistanceTextView.setText(mRunningRecord.distance);
        mDurationTextView.setText(mRunningRecord.time);
        mSpeedTextView.setText(mRunningRecord.speed);
        mCalorieTextView.setText(mRunningRecord.calorie);
    }
}
