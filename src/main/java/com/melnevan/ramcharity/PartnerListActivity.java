/*
 * Shows the partners of one activity, whose ID comes from the "ActivityId" extra, fetched from
 * HomeClient.PARTNER_LIST. All loads go through GetPartnerList. With null (every onResume), the
 * list and adapter are replaced. With "1" (load more), items are appended after the tail cursor.
 * With "2" (pull to refresh), items are put in front of the head cursor. After each successful
 * load, mHeaderId and mTailId are taken from the first and last item's actHisId and act as cursors
 * for the next load. Tapping a partner opens PersonInfoActivity unless the item has no user ID.
 */
package com.melnevan.ramcharity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.melnevan.ramcharity.adapter.PartnerListViewAdapter;
import com.melnevan.ramcharity.cache.ImageDownloader;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.model.PartnerListItem;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.ui.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @description 同行者 列表
 */
public class PartnerListActivity extends TopBannerActivity implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener {

    private Context mContext;
    private XListView mListView;
    private PartnerListViewAdapter mParterListAdapter;
    private ImageDownloader mImageDownloader;
    /**
     * Starts empty; a full reload swaps in a newly parsed list, while paging changes the current
     * list in place.
     */
    private List<PartnerListItem> mPartnerItemList = new ArrayList<PartnerListItem>();
    /**
     * actHisId of the first shown item, sent with refresh requests.
     */
    private String mHeaderId;
    /**
     * actHisId of the last shown item, sent with load-more requests.
     */
    private String mTailId;
    // 传递过去的活动ID
    private String activityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActivityView(R.layout.activity_partner_list, R.string.patner_list_title);
        super.onCreate(savedInstanceState);
        // Sent as activityId with every request.
        activityId = getIntent().getStringExtra("ActivityId");
        mContext = this;
        mImageDownloader = new ImageDownloader(mContext);
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen, including back from PersonInfoActivity, reloads the whole
        // list without paging parameters.
        GetPartnerList(null);
    }

    /*** 当行处理 */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An item with an empty user ID is treated as a deleted user, so only an info popup is
        // shown.
        if (parent.getAdapter().getItem(position) != null) {
            // 已被删除状态
            if (TextUtils.isEmpty(((PartnerListItem) parent.getAdapter().getItem(position))
                    .getUserId())) {
                showInfoPopup(getString(R.string.this_user_has_been_deleted),
                        getString(R.string.info_title));
            } else {
                Intent intent = new Intent(mContext, PersonInfoActivity.class);
                intent.putExtra("userId",
                        ((PartnerListItem) parent.getAdapter().getItem(position)).getUserId());
                // A fixed type value "1" is passed along with the user ID.
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        }
    }

    /*** 下拉刷新 */
    @Override
    public void onRefresh() {
        // Refresh sends the head cursor so only items before the first shown one come back.
        GetPartnerList("2");
    }

    /*** 加载更多 */
    @Override
    public void onLoadMore() {
        // Load more sends the tail cursor so only items after the last shown one come back.
        GetPartnerList("1");
    }

    /**
     * Called from onFinish, so both the pull header and the load footer stop after every request,
     * whether it succeeds or fails.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // The refresh label shows the local time as year-month-day hour:minute:second.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new java.util.Date());
        mListView.setRefreshTime(date);
    }

    private void initView() {
        showLeftButton();
        setLeftButtonImage(R.drawable.back);
        setLeftClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(R.string.patner_list_title);
        mListView = (XListView) findViewById(R.id.lv_partner_list);
        // The adapter is built on the current list object; a full reload replaces both together.
        mParterListAdapter = new PartnerListViewAdapter(mContext, mPartnerItemList);
        mListView.setAdapter(mParterListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
    }

    private void GetPartnerList(String upOrdown) {
        RequestParams param = new RequestParams();
        // Every request carries the activity ID; paging fields are added only below.
        param.put("activityId", activityId);
        // "1" 表示下啦更多 "2" 表示刷新
        if (!TextUtils.isEmpty(upOrdown)) {
            // 上拉 加载更多
            if (upOrdown.equals("1")) {
                param.put("upOrDown", upOrdown);
                param.put("actHisId", mTailId);
            } else if (upOrdown.equals("2")) {
                param.put("upOrDown", upOrdown);
                param.put("actHisId", mHeaderId);
            }
        }
        HomeClient.doPost(HomeClient.PARTNER_LIST, param,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        // 尝试转化为Json
                        APIResult tR = HomeClient.ParserJSON(content, APIResult.class);
                        if (tR == null) {
                            RamCharityApp.toast(R.string.server_failed);
                        } else {
                            // Only state 2 with a non-null result changes the list; states 0 and 1
                            // show the server's message, and anything else, including state 2
                            // without a result, shows the server-failed toast.
                            if (tR.state == 0) {
                                RamCharityApp.toast(tR.message);
                            } else if (tR.state == 1) {
                                RamCharityApp.toast(tR.message);
                            } else if (tR.state == 2 && tR.result != null) {
                                RamCharityApp.toast(tR.message);
                                if (TextUtils.isEmpty(upOrdown)) {
                                    // A full reload replaces the list object, so a new adapter is
                                    // built on it and set on the ListView.
                                    mPartnerItemList = JSONArray.parseArray(tR.result,
                                            PartnerListItem.class);
                                    mParterListAdapter = new PartnerListViewAdapter(mContext,
                                            mPartnerItemList);
                                    mListView.setAdapter(mParterListAdapter);
                                } else {
                                    if (upOrdown.equals("1")) {
                                        List<PartnerListItem> tempList = JSONArray.parseArray(
                                                tR.result, PartnerListItem.class);
                                        // An empty or null page leaves the list unchanged but
                                        // still notifies the adapter.
                                        if (tempList != null && tempList.size() != 0) {
                                            for (PartnerListItem i : tempList) {
                                                mPartnerItemList.add(i);
                                            }
                                        }
                                        mParterListAdapter.notifyDataSetChanged();
                                    } else if (upOrdown.equals("2")) {
                                        List<PartnerListItem> tempList = JSONArray.parseArray(
                                                tR.result, PartnerListItem.class);
                                        if (tempList != null && tempList.size() != 0) {
                                            // j keeps the server's order at the top: with [C, D]
                                            // shown and [A, B] returned, A goes to index 0 and B
                                            // to index 1, giving [A, B, C, D].
                                            int j = 0;
                                            for (PartnerListItem i : tempList) {
                                                mPartnerItemList.add(j, i);
                                                j++;
                                            }
                                        }
                                        mParterListAdapter.notifyDataSetChanged();
                                    }
                                }
                                // 列表为空时没有首尾ID可记录
                                if (mPartnerItemList != null && !mPartnerItemList.isEmpty()) {
                                    // The cursors are read after merging, so after a refresh the
                                    // head is the newest prepended item and the tail stays the
                                    // same.
                                    mHeaderId = mPartnerItemList.get(0).getActHisId();
                                    mTailId = mPartnerItemList.get(mPartnerItemList.size() - 1)
                                            .getActHisId();
                                }
                            } else {
                                RamCharityApp.toast(R.string.server_failed);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // A failed request shows nothing extra; onFinish still stops loading and
                        // hides the popup.
                        super.onFailure(error, content);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        onLoad();
                        hideProgressPopup();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // An exception while showing the popup is only printed, so the request
                        // goes ahead anyway.
                        try {
                            showProgressPopup(PartnerListActivity.this,
                                    getString(R.string.xlistview_header_hint_loading));
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                });
    }
}
