/*
 * Cells are recycled: getView builds a new cell and its holder only when the list offers no old
 * view, and otherwise reuses the holder stored in that view's tag.
 */
package framework.foundation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over dataList. A new cell comes from createCellView, its holder from
 * createCellHolder (kept as the view's tag), and bindData fills it; getView returns the cell.
 */
public abstract class BeeBaseAdapter extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * getCount and getItem read this list on every call, so it must not be null.
     */
    public List dataList;

    public BeeBaseAdapter(Context c, List dataList) {
        this.mContext = c;
        this.mInflater = LayoutInflater.from(c);
        this.dataList = dataList;
    }

    protected abstract BeeCellHolder createCellHolder(View cellView);

    protected abstract View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h);

    public abstract View createCellView();

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever dataList is reordered
        // or shortened.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BeeCellHolder holder;
        // The cell and its holder are made together and paired through the tag, so every cell this
        // adapter returns carries a holder.
        if (convertView == null) {
            convertView = createCellView();
            holder = createCellHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Recycled views come from this adapter, so their tag is the holder set when they were
            // built.
            holder = (BeeCellHolder) convertView.getTag();
        }
        // bindData fills the cell on both paths, so a recycled cell never shows the previous row's
        // data.
        bindData(position, convertView, parent, holder);
        return convertView;
    }

    public class BeeCellHolder {
    }
}
