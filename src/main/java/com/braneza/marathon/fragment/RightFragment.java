/*
 * Shows the downloaded events as the right pane of SlidingActivity. The list starts empty and is
 * filled only by refresh, which reads every EVENT row from the database and hands it to the
 * adapter. refresh is called by the menu before it opens this pane, and by the EventBus message
 * "event_refersh", which arrives between the register in onCreate and the unregister in onDestroy.
 */
package com.braneza.marathon.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.braneza.marathon.R;
import com.braneza.marathon.adapter.EventManageAdapter;
import com.braneza.marathon.protocol.EVENT;

import framework.database.vender.activeandroid.query.Select;
import framework.notify.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Right pane: the downloaded events (EVENT rows), each with a delete button.
 */
public class RightFragment extends Fragment {

    private EventManageAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.right_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.right_event_list);
        // The empty view is shown whenever the adapter has no rows, including before the first
        // refresh.
        listView.setEmptyView(view.findViewById(R.id.right_event_empty));
        mAdapter = new EventManageAdapter(getActivity(), new ArrayList<EVENT>());
        listView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void refresh() {
        // This query takes all EVENT rows with no filter or order clause.
        List<EVENT> events = new Select().from(EVENT.class).execute();
        // The list is replaced, not merged, so deleted events disappear on the next refresh.
        mAdapter.list = events;
        mAdapter.notifyDataSetChanged();
    }

    public void onEvent(Object event) {
        Message msg = (Message) event;
        if ("event_refersh".equals(msg.obj)) {
            refresh();
        }
    }
}
