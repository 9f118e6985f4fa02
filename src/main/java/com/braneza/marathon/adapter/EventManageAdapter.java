/*
 * List adapter for downloaded events, where each row shows the event name and a delete button. A
 * delete tap is refused while the race timer runs or is paused; otherwise it works out an
 * offline-map city name for the event and opens one shared confirmation dialog. The dialog offers
 * to remove that city's offline map, and the option row is visible only when the city is among the
 * downloaded maps. Confirming deletes the event's zip and folder, optionally the map, its database
 * row and stored times, resets DataCenter if it was the current event, and posts a refresh message
 * on EventBus.
 */
package com.braneza.marathon.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.braneza.marathon.R;
import com.braneza.marathon.model.DataCenter;
import com.braneza.marathon.protocol.EVENT;
import com.braneza.marathon.view.MySingleDialog;

import framework.database.vender.activeandroid.query.Delete;
import framework.notify.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The download, update and remove callbacks are empty; the class implements the listener so it can
 * be handed to OfflineMapManager.
 */
public class EventManageAdapter extends BaseAdapter implements OfflineMapManager.OfflineMapDownloadListener {

    private Context mContext;

    public List<EVENT> list = new ArrayList<EVENT>();

    private SharedPreferences shared;
    private SharedPreferences.Editor mEditor;
    private OfflineMapManager offlineManager;
    private GeocodeSearch mGeocodeSearch;
    private View view;
    /**
     * Shared scratch value: getView resets it and the delete click assigns it, while
     * showDeleteDialog works on its own parameter of the same name.
     */
    private String cityName;
    /**
     * One dialog and view are built here and reused by every showDeleteDialog call, which rebinds
     * their texts and listeners each time.
     */
    private Dialog dialog;

    public EventManageAdapter(Context context, List<EVENT> list) {
        mContext = context;
        this.list = list;
        shared = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        mEditor = shared.edit();
        mGeocodeSearch = new GeocodeSearch(mContext);
        offlineManager = new OfflineMapManager(mContext, this);
        view = (LayoutInflater.from(mContext)).inflate(R.layout.delete_event_dialog, null);
        dialog = new Dialog(mContext, R.style.dialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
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
        // Rows are recycled, and the holder kept in the tag avoids repeated view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.event_manage_item, parent, false);
            holder = new ViewHolder();
            holder.mTitle = (TextView) convertView.findViewById(R.id.event_title);
            holder.mDelete = (ImageView) convertView.findViewById(R.id.event_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        cityName = "";
        final EVENT event = list.get(position);
        holder.mTitle.setText(event.name + "");
        // Reassigned on each bind so a recycled row's button targets the event now at this
        // position.
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DataCenter.getInstance().getRaceState() == DataCenter.ENUM_RACE_STATE.RUNNING.value() || DataCenter.getInstance().getRaceState() == DataCenter.ENUM_RACE_STATE.PAUSE.value()) {
                    final MySingleDialog dialog = new MySingleDialog(mContext, "正在计时中，请结束比赛计时再删除赛事", "提示");
                    dialog.show();
                    dialog.positive.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    // All cities the map manager knows, downloaded or not, searched below for a
                    // name match.
                    final ArrayList<OfflineMapCity> allcitys = offlineManager.getOfflineMapCityList();
                    // With no city on the event, its name is used as the city name, or the fixed
                    // value 北京市 when the name is empty too, and the search is skipped.
                    if (event.city == null || TextUtils.isEmpty(event.city.name)) {
                        if (!TextUtils.isEmpty(event.name)) {
                            cityName = event.name;
                        } else {
                            cityName = "北京市";
                        }
                        showDeleteDialog(event, cityName);
                        return;
                    }
                    // The first offline city whose name contains the event's city wins. If none
                    // matches, the dialog opens with the event's own city name.
                    for (int i = 0; i < allcitys.size(); i++) {
                        // Substring match, so an event city 'Hangzhou' matches an offline entry
                        // 'Hangzhou City', and the dialog gets the entry's full name.
                        if (allcitys.get(i).getCity().contains(event.city.name) && !TextUtils.isEmpty(event.city.name)) {
                            cityName = allcitys.get(i).getCity();
                            showDeleteDialog(event, cityName);
                            return;
                        }
                    }
                    showDeleteDialog(event, event.city.name);
                }

            }
        });

        return convertView;
    }

    @Override
    public void onDownload(int i, int i1, String s) {

    }

    @Override
    public void onCheckUpdate(boolean b, String s) {

    }

    @Override
    public void onRemove(boolean b, String s, String s1) {

    }

    private class ViewHolder {
        private TextView mTitle;
        private ImageView mDelete;
    }

    /**
     * Deletes a folder's contents recursively and then the folder itself; the path must name a
     * listable directory, which the confirm handler checks with isDirectory first.
     */
    private void DeleteDirectory(String path) {
        File file = new File(path);
        // 取得传入地址下的文件列表
        File[] files = file.listFiles();

        // 遍历文件数组对象
        for (int i = 0; i < files.length; i++) {
            // 是否是文件夹
            if (files[i].isDirectory()) {
                // 递归调用当前方法 这里使用递归算法能够删除地址下的所文件，包括子文件夹和文件
                DeleteDirectory(files[i].getAbsolutePath());
            } else {
                // 删除文件
                files[i].delete();
            }
        }

        // 文件全部删除后，再删除传入的文件路径
        if (file.exists()) {
            // The folder goes last because deleting a directory succeeds only once it is empty.
            file.delete();
        }
    }

    private void showDeleteDialog(final EVENT event, final String cityName) {
        // The constructor always sets both, so this rebuild runs only if they were cleared.
        if (view == null || dialog == null) {
            view = (LayoutInflater.from(mContext)).inflate(R.layout.delete_event_dialog, null);
            dialog = new Dialog(mContext, R.style.dialog);
            dialog.setContentView(view);
            dialog.setCancelable(false);
        }
        TextView title = (TextView) view.findViewById(R.id.delete_event_dialog_title);
        final LinearLayout messagelayout = (LinearLayout) view.findViewById(R.id.delete_event_dialog_message_layout);
        final ImageView select = (ImageView) view.findViewById(R.id.delete_event_dialog_message_select);
        TextView message = (TextView) view.findViewById(R.id.delete_event_dialog_message);
        TextView cancel = (TextView) view.findViewById(R.id.delete_event_dialog_cancel);
        TextView sure = (TextView) view.findViewById(R.id.delete_event_dialog_sure);

        // Only downloaded cities count here; the option row stays hidden unless one of their names
        // equals cityName exactly.
        final ArrayList<OfflineMapCity> citys = offlineManager.getDownloadOfflineMapCityList();
        messagelayout.setVisibility(View.GONE);
        for (int j = 0; j < citys.size(); j++) {
            if (cityName.equals(citys.get(j).getCity())) {
                messagelayout.setVisibility(View.VISIBLE);
                break;
            }
        }
        title.setText("确认删除\t" + event.name + "\t的数据包吗？");
        message.setText("同时删除" + cityName + "离线地图");
        // A one-element array lets the click listener write the choice back; it starts true,
        // matching the checked image set next.
        final boolean[] flag = {true};
        select.setImageResource(R.drawable.check);
        messagelayout.setOnClickListener(new View.OnClickListener() {
            // Each dialog opening installs a new listener, so this toggle restarts as selected,
            // together with flag.
            boolean isSelected = true;

            @Override
            public void onClick(View v) {
                if (isSelected) {
                    isSelected = false;
                    select.setImageResource(R.drawable.list_item_normal);
                } else {
                    isSelected = true;
                    select.setImageResource(R.drawable.check);
                }
                flag[0] = isSelected;
            }

        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Message msg = new Message();
                String path = event.path;
                // With an empty path nothing is deleted and no message is posted, though the
                // dialog has already closed.
                if (!TextUtils.isEmpty(path)) {
                    // A sibling archive at path plus '.zip' is removed along with the folder.
                    File file_zip = new File(path + ".zip");
                    if (file_zip.exists()) {
                        file_zip.delete();
                    }
                    File file = new File(path);
                    if (file.isDirectory() && file.exists()) {
                        DeleteDirectory(path);
                    }
                    // flag stays true when the option row is hidden, so removal is requested
                    // whenever cityName is non-empty, unless the user unchecked the option.
                    if (flag[0] && !TextUtils.isEmpty(cityName)) {
                        offlineManager.remove(cityName);
                    }

                    // Deletes the EVENT row whose event_id matches, with the id joined into the
                    // where text.
                    new Delete().from(EVENT.class).where("event_id =" + event.event_id).executeSingle();
                    // Per-event keys carry the id as a suffix and are set to empty strings rather
                    // than removed.
                    mEditor.putString("update_time" + event.event_id, "");
                    mEditor.putString("download_time" + event.event_id, "");
                    mEditor.commit();
                    if (DataCenter.getInstance().getCurrentEvent() != null) {
                        // The flag, the current event and DataCenter's data are cleared only when
                        // the deleted event is the current one.
                        if (event.event_id == DataCenter.getInstance().getCurrentEventId()) {
                            mEditor.putBoolean("currentEvent", false);
                            mEditor.commit();
                            DataCenter.getInstance().setCurrentEvent(null);
                            DataCenter.getInstance().clearAll();
                        }
                    }
                    // Subscribers get the string tag in obj and the deleted event's id in what.
                    msg.obj = "event_refersh";
                    msg.what = event.event_id;
                    EventBus.getDefault().post(msg);
                }
            }
        });
        // Skips show when the dialog is already on screen.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
