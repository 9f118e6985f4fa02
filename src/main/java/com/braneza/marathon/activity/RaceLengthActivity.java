/*
 * Lets the user pick one race distance from the current event's track_list, held by the DataCenter
 * singleton. A tap posts the chosen distance on the EventBus as a Message with what = 5, then
 * closes the screen with the slide-up animation. Cancel closes the screen the same way without
 * posting anything.
 */
package com.braneza.marathon.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.braneza.marathon.R;
import com.braneza.marathon.adapter.LengthAdapter;
import com.braneza.marathon.model.DataCenter;

import framework.foundation.BaseActivity;
import framework.notify.eventbus.EventBus;

import java.util.ArrayList;

import uiComponent.maxwin.view.XListView;

public class RaceLengthActivity extends BaseActivity {

    private XListView  mLengthList;
    private TextView   mCancelTextView;

    private LengthAdapter mLengthAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.race_length_activity);

        mLengthList = (XListView) findViewById(R.id.length_list);

        // With no current event the adapter gets an empty list, so the screen opens with nothing
        // to pick.
        if (DataCenter.getInstance().getCurrentEvent() != null) {
            mLengthAdapter = new LengthAdapter(this, DataCenter.getInstance().getCurrentEvent().track_list);
        }
        else {
            mLengthAdapter = new LengthAdapter(this, new ArrayList<String>());
        }

        mLengthList.setAdapter(mLengthAdapter);
        // Pull-to-refresh and load-more are both turned off and the footer is hidden, so the
        // XListView behaves as a plain list.
        mLengthList.setPullLoadEnable(false);
        mLengthList.setPullRefreshEnable(false);
        mLengthList.loadMoreHide();

        mCancelTextView = (TextView) findViewById(R.id.cancel);
        mCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            }
        });

        mLengthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions run one ahead of track_list indexes, so position 3 selects index
                // 2; position 0 and any position past the end of the list are ignored. The event
                // is read again at click time, so if there is no current event the click is also
                // ignored.
                if (DataCenter.getInstance().getCurrentEvent() != null && position - 1 >= 0 && position - 1 < DataCenter.getInstance().getCurrentEvent().track_list.size()) {
                    String distance = DataCenter.getInstance().getCurrentEvent().track_list.get(position - 1);
                    Message msg = new Message();
                    // 5: a race length was selected
                    msg.what = 5;
                    msg.obj = distance;
                    EventBus.getDefault().post(msg);
                    finish();
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
