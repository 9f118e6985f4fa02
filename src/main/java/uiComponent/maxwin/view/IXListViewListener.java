package uiComponent.maxwin.view;

/**
 * Callbacks of an XListView; id is the value given to setXListViewListener.
 */
public interface IXListViewListener {

    void onRefresh(int id);

    void onLoadMore(int id);
}
