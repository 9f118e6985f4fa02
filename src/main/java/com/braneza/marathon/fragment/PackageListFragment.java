/*
 * Shows the items a runner needs for the current event as an expandable list of groups.
 * onCreateView only sets up the title bar. Each onResume reads the current event from DataCenter,
 * registers with the shared EventModel and requests that event's package list, and onPause
 * unregisters. The "/package/list" reply binds an ExpandAdapter over the model's mPackageGroupList
 * with every group expanded, and tapping a child whose item list is not empty opens
 * PackageItemActivity with that child.
 */
package com.braneza.marathon.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braneza.marathon.R;
import com.braneza.marathon.activity.PackageItemActivity;
import com.braneza.marathon.activity.SlidingActivity;
import com.braneza.marathon.adapter.ExpandAdapter;
import com.braneza.marathon.model.DataCenter;
import com.braneza.marathon.model.EventModel;
import com.braneza.marathon.protocol.EVENT;
import com.braneza.marathon.protocol.PACKAGE;
import com.braneza.marathon.protocol.PACKAGE_GROUP;

import framework.foundation.WebViewActivity;
import framework.network.vender.androidquery.callback.AjaxStatus;
import framework.network.wrapper.BusinessResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageListFragment extends Fragment implements View.OnClickListener,
		ExpandableListView.OnChildClickListener, BusinessResponse {

	private Context mContext;
	private SharedPreferences mShared;
	private SharedPreferences.Editor mEditor;
	private EVENT mEvent;
	private ArrayList<PACKAGE_GROUP> packages;
	private ExpandableListView mExlistView;
	private ExpandAdapter mAdapter;
	private ImageView mBack, mNotify;
	private TextView mTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.packagelist_fragment, null);
		// Consumes touches on the root view so they do not reach views behind this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mContext = getActivity();
		
		mBack = (ImageView) view.findViewById(R.id.user_top_view_back);
		mTitle = (TextView) view.findViewById(R.id.user_top_view_title);
		mNotify = (ImageView) view.findViewById(R.id.user_top_view_right_img);
		mExlistView = (ExpandableListView) view.findViewById(R.id.package_list_expandablelv);
		
		mBack.setOnClickListener(this);
		mTitle.setText("所需物品");
		mNotify.setOnClickListener(this);
		mNotify.setImageResource(R.drawable.icon_question);
		mNotify.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Needs DataCenter to hold a current event, since its event_id is read right away.
		mEvent = DataCenter.getInstance().getCurrentEvent();
		// One preferences file per event, named from its id, for example "event_42".
		mShared = getActivity().getSharedPreferences("event_" + mEvent.event_id, getActivity().MODE_PRIVATE);
		mEditor = mShared.edit();
		packages = mEvent.packages;
		EventModel.getInstance(mContext).addResponseListener(this);
		// The request is sent again on every resume, so coming back to this screen reloads the
		// list.
		EventModel.getInstance(mContext).getPackageList(mEvent.event_id);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Added again, with a new request, on resume.
		EventModel.getInstance(mContext).removeResponseListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_top_view_back:
			((SlidingActivity) getActivity()).showLeft();
			break;
		// The question icon opens a help page in WebViewActivity, passed through the "weburl"
		// extra.
		case R.id.user_top_view_right_img:
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("weburl",
					"http://api.running-app.example/v1/article/sxwphelp");
			startActivity(intent);
			break;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Reads from the adapter's data, which is the model list it was built with.
		PACKAGE_GROUP package_group = mAdapter.mData.get(groupPosition);
		PACKAGE package_ = package_group.packages.get(childPosition);
		// A child with an empty item list opens nothing; true is returned either way, so the click
		// counts as handled.
		if (package_.list.size() != 0) {
			Intent intent = new Intent(getActivity(), PackageItemActivity.class);
			intent.putExtra(
					"package",
					mAdapter.getChild(groupPosition,
							childPosition));
			startActivity(intent);
		}
		return true;
	}

	private String int2String(int groupPosition, int childPosition) {
		String gpstr = String.valueOf(groupPosition);
		String cpstr = String.valueOf(childPosition);
		return gpstr + "_" + cpstr;
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith("/package/list")) {
			mAdapter = new ExpandAdapter(getActivity(),
					EventModel.getInstance(mContext).mPackageGroupList);
			// A new adapter is bound on each reply, which drops the expand state and is why every
			// group is expanded again below.
			mExlistView.setAdapter(mAdapter);
			// A null indicator hides the default group arrow.
			mExlistView.setGroupIndicator(null);
			mExlistView.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
			mExlistView.setOnChildClickListener(this);
			int groupCount = mAdapter.getGroupCount(); // 获得组数
			for (int i = 0; i < groupCount; i++) { // 默认展开所有分组
				mExlistView.expandGroup(i);
			}
		}
	}
}
