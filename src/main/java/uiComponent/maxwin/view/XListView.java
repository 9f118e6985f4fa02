/*
 * Adds pull-to-refresh and click-to-load-more to a list view. The height of the header content is
 * the pull state. Each move grows it by half the finger's travel. On release, a height at or past
 * the threshold starts a refresh and anything less collapses it. setHeaderHeight redraws the text
 * and spinner from that height and mRefreshing. mRefreshing and mLoading block new starts until
 * the caller's stopRefresh or stopLoadMore. The listener receives the id given to
 * setXListViewListener and must be set before either kind of start can happen.
 */
package uiComponent.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header and a load-more footer, both added at construction, so
 * position 0 is always the header. Pulling the list down from the top past mThreshold and letting
 * go refreshes; clicking the footer loads more. The caller ends either
 * with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

    private IXListViewListener mListener;
    private int mId;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = true;
    /**
     * Both flags hold until the matching stop call. A load cannot start while either is set, and a
     * pull is ignored during a refresh.
     */
    private boolean mRefreshing;
    private boolean mLoading;

    private LinearLayout mHeaderContent;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderText;
    private TextView mFooterText;
    private int mThreshold;
    /**
     * -1 means no finger position has been recorded yet; it is reset on release or cancel.
     */
    private float mLastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        // 60 dp of pull starts a refresh. At density 3 that is 30 × 6 = 180 px.
        mThreshold = pad * 6;

        // The header's visible height is that of mHeaderContent, 0 when idle.
        LinearLayout header = new LinearLayout(context);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderContent.addView(mHeaderProgress);
        mHeaderText = new TextView(context);
        mHeaderText.setPadding(pad, 0, 0, 0);
        mHeaderContent.addView(mHeaderText);
        // The content starts collapsed; setHeaderHeight works by rewriting this height in the
        // layout params.
        header.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setHeaderHeight(0);
        // Added first and not selectable, so the header is always list position 0, which the pull
        // check tests through getFirstVisiblePosition.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setPadding(pad, pad, pad, pad);
        mFooterText.setText("加载更多");
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener, int id) {
        mListener = listener;
        mId = id;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooterText.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * Hides the footer without changing whether loading more is enabled.
     */
    public void loadMoreHide() {
        mFooterText.setVisibility(GONE);
    }

    /**
     * Opens the header in its refreshing state and asks the listener to refresh.
     */
    public void startHeaderRefresh() {
        mRefreshing = true;
        // mRefreshing is set first, so the call shows the spinner and the refreshing text at
        // exactly threshold height.
        setHeaderHeight(mThreshold);
        mListener.onRefresh(mId);
    }

    public void stopRefresh() {
        mRefreshing = false;
        // mRefreshing is cleared before collapsing so the text goes back to the pull prompt.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterText.setText("加载更多");
    }

    private void startLoadMore() {
        // Drops the click while loading is disabled, while a load is running or during a refresh,
        // so repeated clicks call onLoadMore only once before stopLoadMore.
        if (!mPullLoadEnable || mLoading || mRefreshing) {
            return;
        }
        mLoading = true;
        mFooterText.setText("正在加载...");
        mListener.onLoadMore(mId);
    }

    private void setHeaderHeight(int height) {
        // An upward drag can compute a negative height, which is clamped to 0.
        mHeaderContent.getLayoutParams().height = Math.max(0, height);
        mHeaderContent.requestLayout();
        mHeaderProgress.setVisibility(mRefreshing ? VISIBLE : GONE);
        // Refreshing takes precedence; otherwise a height at or past the threshold prompts release
        // and a smaller one prompts pulling.
        mHeaderText.setText(mRefreshing ? "正在刷新..." : height >= mThreshold ? "松开刷新" : "下拉刷新");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The height left by earlier events, read before this event changes it.
        int height = mHeaderContent.getLayoutParams().height;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y, so scrolling the list does not shift the reference point.
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A row that took the touch down leaves mLastY unset until the first move.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Acts only at the top of the list. Once the header is open, upward moves shrink
                // it as well. The event is consumed so the list does not scroll meanwhile.
                // Example: with the header at 40 px, a 30 px move down makes it 55 px.
                if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                    // Half the finger's travel, so the pull feels stiff.
                    setHeaderHeight(height + (int) (dy / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // Uses the height before this release. With a threshold of 180, a header at 200
                // starts a refresh and one at 100 collapses.
                if (!mRefreshing && height > 0) {
                    if (height >= mThreshold) {
                        startHeaderRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Downs, releases and any moves the header did not take go to normal list scrolling.
        return super.onTouchEvent(ev);
    }
}
