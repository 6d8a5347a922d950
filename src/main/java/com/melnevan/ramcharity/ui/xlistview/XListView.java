/*
 * Turns touch moves and scroll-state changes into refresh and load-more requests on a ListView.
 * Dragging down while the first position is shown grows the header content's layout height by the
 * finger travel divided by OFFSET_RADIO. Releasing past mHeaderHeight calls startRefresh, which
 * holds the header open and calls onRefresh until the caller calls stopRefresh. The footer hint
 * starts a load on a tap, or when a scroll comes to rest at the last row; mPullLoading blocks a
 * second request until stopLoadMore or setPullLoadEnable clears it. Both constructors add the
 * header and footer once, through initWithContext.
 */
package com.melnevan.ramcharity.ui.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevan.ramcharity.R;

/**
 * A ListView with a pull-to-refresh header and a load-more footer of its own. The header is
 * added in the constructor and is the only header view it adds, so getHeaderViewsCount() is 1
 * before a caller adds any of its own.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Finger travel is divided by this, so an 18-pixel drag opens the header 10 pixels.
     */
    private static final float OFFSET_RADIO = 1.8f; // 拉动阻尼
    /**
     * Height, in dp, past which a release starts a refresh; initWithContext converts it to pixels.
     */
    private static final int PULL_REFRESH_DP = 60;

    /**
     * -1 marks that no gesture is under way; a down sets it and an up or cancel resets it.
     */
    private float mLastY = -1;
    private IXListViewListener mListViewListener;

    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    /**
     * Both the release threshold and the height held while refreshing; 60 dp at density 2.0 gives
     * 120 pixels.
     */
    private int mHeaderHeight;
    private boolean mEnablePullRefresh = true;
    /**
     * While set, drags leave the header alone and a resting scroll loads nothing; only stopRefresh
     * clears it.
     */
    private boolean mPullRefreshing = false;

    private TextView mFooterHint;
    /**
     * Starts false, so startLoadMore does nothing and the footer hint stays hidden until
     * setPullLoadEnable(true).
     */
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // Calls super directly so the list itself receives the scroll-state changes that
        // onScrollStateChanged acts on.
        super.setOnScrollListener(this);
        // The cast truncates: 60 dp at density 1.5 gives 90 pixels, at 1.33 it gives 79.
        mHeaderHeight = (int) (PULL_REFRESH_DP * context.getResources().getDisplayMetrics().density);

        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        mHeaderHint.setText("下拉刷新");
        // Added first, so it takes position 0 and getFirstVisiblePosition() == 0 means the header
        // row may be on screen.
        addHeaderView(header);

        View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        // A tap loads more even when all rows fit on screen, a case onScrollStateChanged skips.
        mFooterHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooterHint.setVisibility(View.GONE);
        // The footer row stays in the list; only its hint's visibility changes.
        addFooterView(footer);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Collapses a partly pulled header; a refresh already running keeps mPullRefreshing set.
        if (!enable) {
            setVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Clears a pending load even if stopLoadMore was never called, and resets the hint text.
        mPullLoading = false;
        mFooterHint.setText("查看更多");
        mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        // No effect unless a refresh is running, so a repeated call changes nothing.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderHint.setText("下拉刷新");
            setVisibleHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterHint.setText("查看更多");
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    private int getVisibleHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        // Clamps at 0 so an upward drag cannot make it negative; a height of 10 moved by -30 gives
        // 0.
        lp.height = height < 0 ? 0 : height;
        mHeaderContent.setLayoutParams(lp);
    }

    private void startRefresh() {
        mPullRefreshing = true;
        // Holds the header at exactly the threshold height while the refresh runs.
        setVisibleHeight(mHeaderHeight);
        mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // The footer tap and the resting scroll both go through here, so this one check stops
        // repeated or disabled loads.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterHint.setText(R.string.xlistview_header_hint_loading);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, so the delta does not shift as the list itself scrolls.
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no down seen here only sets the reference point, giving a delta of
                // 0.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Pulls only at the top, and only if the header is already open or the finger
                // moves down, so an upward move shrinks an open header but never opens one.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getVisibleHeight() > 0 || deltaY > 0)) {
                    // A header at 40 pixels dragged 36 pixels becomes 40 + 36 / 1.8 = 60.
                    setVisibleHeight(getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
                    mHeaderHint.setText(getVisibleHeight() > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
                    // Keeps the list at the top so the drag opens the header instead of scrolling
                    // rows.
                    setSelection(0);
                }
                break;
            default: // up or cancel
                mLastY = -1;
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0) {
                    // Only an up past the threshold refreshes; a cancel or a short pull collapses
                    // the header.
                    if (ev.getAction() == MotionEvent.ACTION_UP && getVisibleHeight() > mHeaderHeight) {
                        startRefresh();
                    } else {
                        mHeaderHint.setText("下拉刷新");
                        setVisibleHeight(0);
                    }
                }
                break;
        }
        // The list's own handling always runs as well, so taps and flings still work.
        return super.onTouchEvent(ev);
    }

    /**
     * A scroll by the user that comes to rest with the footer shown loads more. A list that fits
     * on the screen (first row still shown) loads more only by a tap on the footer.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount() includes the header and footer rows, so the last position equals getCount() -
        // 1 only when the footer row is on screen.
        if (scrollState == SCROLL_STATE_IDLE && !mPullRefreshing && getFirstVisiblePosition() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * onRefresh runs once per release past the threshold and onLoadMore once per request that
     * passes startLoadMore's guard; the running flags stay set until stopRefresh or stopLoadMore.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
