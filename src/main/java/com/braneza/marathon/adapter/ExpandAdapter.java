/*
 * Feeds an ExpandableListView with PACKAGE_GROUP headers and their PACKAGE rows, and keeps a
 * per-row tick in a private preferences file named after the current event id from DataCenter.
 * getChildView joins the parts: it binds the row's text and image, seeds the stored tick from the
 * package's ready value the first time a slot is seen, draws the tick from storage, and sets a
 * click listener that flips the stored value. Ticks are keyed by group and child position, so they
 * belong to list slots rather than to PACKAGE objects, and reordering mData moves them to other
 * packages.
 */
package com.braneza.marathon.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ElephantApp;

import com.braneza.marathon.R;
import com.braneza.marathon.model.DataCenter;
import com.braneza.marathon.protocol.PACKAGE;
import com.braneza.marathon.protocol.PACKAGE_GROUP;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ExpandAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private LayoutInflater mInflater = null;
    /**
     * Public and replaced by setData; every count and lookup reads it directly, so it must be
     * non-null, as must each group's packages list, whenever the list asks for data.
     */
    public List<PACKAGE_GROUP> mData = null;
    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;

    public ExpandAdapter(Context ctx, List<PACKAGE_GROUP> data) {
        mContext = ctx;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        String eventId = String.valueOf(DataCenter.getInstance().getCurrentEventId());
        // The file name uses the event id read once here, so this adapter keeps reading and
        // writing that event's ticks even if the current event changes later; for event 7 the file
        // is event_7.
        mShared = ctx.getSharedPreferences("event_" + eventId, Context.MODE_PRIVATE);
        // One editor serves both the first-time seeding in getChildView and every tick click.
        mEditor = mShared.edit();//获取编辑器
        mData = data;
    }

    /**
     * Only swaps the reference, so the list redraws only after notifyDataSetChanged is called.
     */
    public void setData(List<PACKAGE_GROUP> data) {
        mData = data;
    }

    public int getGroupCount() {
        return mData.size();
    }

    public int getChildrenCount(int groupPosition) {
        return mData.get(groupPosition).packages.size();
    }

    public PACKAGE_GROUP getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    public PACKAGE getChild(int groupPosition, int childPosition) {
        return mData.get(groupPosition).packages.get(childPosition);
    }

    /**
     * Ids are plain positions and hasStableIds returns false, so rows cannot be tracked across
     * data changes.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.group_item_layout, null);
        }
        holder = new GroupViewHolder();
        holder.mGroupName = (TextView)convertView.findViewById(R.id.group_item_title);
        holder.mGroupName.setText(mData.get(groupPosition).title);

        return convertView;

    }

    /**
     * Binds one package row, reusing the holder kept in the view's tag when the list recycles a
     * view, then rebinds every field because a recycled view still shows its previous row.
     */
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = mInflater.inflate(R.layout.child_item_layout, null);
            holder.mChildName = (TextView)convertView.findViewById(R.id.child_item_title);

            holder.mChildSelected = (ImageView)convertView.findViewById(R.id.child_item_selected);

            holder.mChildLogo = (ImageView)convertView.findViewById(R.id.child_item_logo);
            holder.mTextDesc = (TextView) convertView.findViewById(R.id.child_item_desc);
            holder.mImgNext = (ImageView) convertView.findViewById(R.id.child_item_next);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // This final copy lets the click listener use the holder of this bind.
        final ChildViewHolder holder1 = holder;

        PACKAGE mPackage = getChild(groupPosition, childPosition);
        holder.mChildName.setText(mPackage.name);
        holder.mTextDesc.setText(mPackage.subtitle);
        // Image choice is thumb if non-empty, else large, else the bundled default; a null photo
        // also gets the default.
        if(mPackage.photo != null){
            if (!TextUtils.isEmpty(mPackage.photo.thumb)) {
                ImageLoader.getInstance().displayImage(mPackage.photo.thumb, holder.mChildLogo, ElephantApp.options);
            }
            else if(!TextUtils.isEmpty(mPackage.photo.large)){
                ImageLoader.getInstance().displayImage(mPackage.photo.large, holder.mChildLogo, ElephantApp.options);
            }
            else{
                holder.mChildLogo.setImageResource(R.drawable.default_image);
            }
        } else {
            holder.mChildLogo.setImageResource(R.drawable.default_image);
        }

        holder.mChildSelected = (ImageView)convertView.findViewById(R.id.child_item_selected);
        holder.mImgNext.setVisibility(View.VISIBLE);
        // The next arrow shows only when the package has entries in list; list must be non-null
        // here.
        if(mPackage.list.size() == 0){
            holder.mImgNext.setVisibility(View.GONE);
        }
        //获取存储中的值
        int storedValue = mShared.getInt(int2String(groupPosition, childPosition), -1);
        if(storedValue == -1){//存储为空
            // First sight of a slot copies the package's ready value into storage so reads and
            // toggles start from it; for group 0, child 2 with ready 1, key 0_2 becomes 1.
            mEditor.putInt(int2String(groupPosition, childPosition), getChild(groupPosition, childPosition).ready);
            // commit finishes before returning, so the read below sees the seeded value.
            mEditor.commit();
        }
        holder.mChildSelected.setImageResource(R.drawable.list_item_normal);
        // Only a stored 1 shows the selected image; 0 or any other value keeps the normal image
        // set just above, which also clears a tick left by a recycled view.
        if(mShared.getInt(int2String(groupPosition, childPosition), -1) == 1){
            holder.mChildSelected.setVisibility(View.VISIBLE);
            holder.mChildSelected.setImageResource(R.drawable.list_item_selected_v2);
        }

        // Set on every bind, replacing the listener from the view's previous row, so a click
        // toggles the slot the view shows now.
        holder.mChildSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the stored state, falling back to ready if the key is missing, then
                // inverts it: stored 1 becomes unselected, any other value becomes selected.
                boolean selected = mShared.getInt(int2String(groupPosition, childPosition), getChild(groupPosition, childPosition).ready) == 1 ? true : false;
                selected = !selected ? true : false;
                if (selected) {
                    holder1.mChildSelected.setVisibility(View.VISIBLE);
                    holder1.mChildSelected.setImageResource(R.drawable.list_item_selected_v2);
                } else {
                    holder1.mChildSelected.setVisibility(View.VISIBLE);
                    holder1.mChildSelected.setImageResource(R.drawable.list_item_normal);
                }


                //将状态值存入存储器
                int selectedValue = selected ? 1 : 0;
                // Writes 1 or 0 under the same position key, so the next bind of this slot draws
                // the new state.
                mEditor.putInt(int2String(groupPosition, childPosition), selectedValue);
                mEditor.commit();
            }
        });

        return convertView;
    }

    /**
     * Builds the preference key as group, underscore, child: group 2, child 3 gives 2_3.
     */
    private String int2String(int groupPosition, int childPosition) {
        return String.valueOf(groupPosition)+"_"+String.valueOf(childPosition);
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupViewHolder {
        TextView mGroupName;
    }

    /**
     * Made once per inflated child view and stored in its tag, so findViewById runs only when a
     * row is inflated.
     */
    private class ChildViewHolder {
        TextView mChildName;
        ImageView mChildSelected;
        ImageView mChildLogo;
        TextView mTextDesc;
        ImageView mImgNext;
    }
}
