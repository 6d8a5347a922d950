/*
 * Lists charity messages fetched from the server one page at a time and opens a detail screen with
 * a message's HTML description when a row is tapped. Every fetch goes through getRamMessage, which
 * either replaces the list (null argument) or appends the next page (argument "1", with the timeId
 * of the last loaded item kept in mTailId). mRamMessageList is the adapter's backing list, so it
 * is changed in place and the adapter is then notified. isMore, set from the size of the last
 * page, decides whether a pull-up sends another request.
 */
package com.melnevan.ramcharity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.melnevan.ramcharity.adapter.RamMessageListViewAdapter;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.model.RamMessageListItem;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.ui.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RamMessageActivity extends TopBannerActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    XListView mRamMessageListView;
    /**
     * Handed to the adapter in initView and only cleared or appended to afterwards, so the adapter
     * always reads the current rows.
     */
    List<RamMessageListItem> mRamMessageList;
    RamMessageListViewAdapter mRamMessageListViewAdapter;
    /**
     * timeId of the last loaded item, sent as the cursor when the next page is requested.
     */
    private String mTailId;
    /**
     * True while the last page held 10 or more items; it starts true so the first pull-up is
     * allowed to request.
     */
    private boolean isMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before initView passes it to the adapter.
        mRamMessageList = new ArrayList<>();
        setActivityView(R.layout.activity_ram_message, R.string.ram_charity);
        super.onCreate(savedInstanceState);
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a detail screen, so the list is reloaded
        // from the first page each time.
        getRamMessage(null);
    }

    private void getRamMessage(String upOrDown) {

        RequestParams params = new RequestParams();

        // Only the value "1" adds the paging fields; null or any other value sends an empty
        // request for the first page.
        if (!TextUtils.isEmpty(upOrDown) && upOrDown.equals("1")) {
            params.put("upOrDown", upOrDown);
            params.put("timeId", mTailId);
        }
        HomeClient.doPost(HomeClient.RAM_MESSAGE_LIST, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showProgressPopup(
                        RamMessageActivity.this,
                        getString(R.string.xlistview_header_hint_loading));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the list's header and footer spinners
                // and the progress popup are dismissed either way.
                stopLoad();
                hideProgressPopup();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                // A null parse result is reported as a server failure; states 0 and 1 only show
                // the server's message and leave the list untouched.
                APIResult tR = HomeClient.ParserJSON(content, APIResult.class);

                if (tR == null) {
                    RamCharityApp.toast(R.string.server_failed);
                } else if (tR.state == 0) {//失败
                    RamCharityApp.toast(tR.message);
                } else if (tR.state == 1) {
                    RamCharityApp.toast(tR.message);
                } else if (tR.state == 2) {//成功
                    if (tR.result != null) {
                        RamCharityApp.toast(tR.message);
                        List<RamMessageListItem> tempList = JSONArray.parseArray(tR.result,
                                RamMessageListItem.class);
                        // A page of 10 or more means more may follow; for example a page of 7 sets
                        // isMore to false, so the next pull-up only calls stopLoad.
                        isMore = tempList.size() >= 10;
                        // A null argument means refresh: the old rows are dropped before the new
                        // page is added; otherwise the page is appended after them.
                        if (TextUtils.isEmpty(upOrDown)) {// 刷新
                            mRamMessageList.clear();
                            for (RamMessageListItem e : tempList) {
                                mRamMessageList.add(e);
                            }
                        } else { // 加载更多
                            for (RamMessageListItem e : tempList) {
                                mRamMessageList.add(e);
                            }
                        }
                        // If the list ends up empty, mTailId keeps its previous value.
                        if (mRamMessageList.size() != 0) {
                            mTailId = mRamMessageList.get(mRamMessageList.size() - 1).getTimeId();
                        }
                        mRamMessageListViewAdapter.notifyDataSetChanged();
                    }

                }
            }

        });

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

        mRamMessageListView = (XListView) findViewById(R.id.lv_ram_message);
        mRamMessageListViewAdapter = new RamMessageListViewAdapter(this, mRamMessageList);
        mRamMessageListView.setAdapter(mRamMessageListViewAdapter);
        mRamMessageListView.setDividerHeight(0);

        mRamMessageListView.setOnItemClickListener(this);
        // Pull-down refresh is off and pull-up loading is on, so new pages arrive through
        // onLoadMore via the listener registered below.
        mRamMessageListView.setPullRefreshEnable(false);
        mRamMessageListView.setPullLoadEnable(true);
        mRamMessageListView.setHeaderDividersEnabled(false);
        mRamMessageListView.setXListViewListener(this);

    }

    @Override
    public void onRefresh() {
        getRamMessage(null);
    }

    @Override
    public void onLoadMore() {
        // When the last page was short, the footer is reset at once instead of sending a request.
        if (isMore) {
            getRamMessage("1");
        } else {
            stopLoad();
        }
    }

    /**
     * One method serves both refresh and load-more, so it stops both animations and stamps the
     * current time as the list's refresh time.
     */
    private void stopLoad() {
        mRamMessageListView.stopRefresh();
        mRamMessageListView.stopLoadMore();
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date());
        mRamMessageListView.setRefreshTime(date);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the list's own adapter; positions whose item is null are
        // ignored.
        if (parent.getAdapter().getItem(position) != null) {
            Intent intent = new Intent(this, RamDetailActivity.class);
            intent.putExtra("description", ((RamMessageListItem) parent.getAdapter().getItem(position)).getDescription());
            startActivity(intent);
        }
    }
}
