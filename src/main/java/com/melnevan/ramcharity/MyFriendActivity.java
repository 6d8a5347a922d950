/*
 * Shows the user's friends in three tabs, each loaded page by page from its own POST endpoint, and
 * lets the user open a person's profile or the contacts screen. A tab click or a pull-to-load-more
 * sets mCurrentState and pageNo and then calls getMyFriends. Its response handler parses the page
 * into mMyFriendsList, the same list object the adapter renders. The handler's onFinish calls
 * stopLoad, which clears isLoading so the next load-more is accepted. pageNo, isMore and the
 * empty-view header are shared state that getMyFriends, onClick and onLoadMore must keep in step.
 */
package com.melnevan.ramcharity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.melnevan.ramcharity.adapter.MyFriendsListViewAdapter;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.model.MyFriends;
import com.melnevan.ramcharity.model.MyFriendsListItem;
import com.melnevan.ramcharity.model.MyNearbyFriends;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.ui.xlistview.XListView;
import com.melnevan.ramcharity.utils.Utils;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyFriendActivity extends TopBannerActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener{
    XListView mMyFriendsListView;
    TextView mTxtQianbei;
    TextView mTxtHoubei;
    TextView mTxtNearby;


    MyFriendsListViewAdapter mMyFriendsListViewAdapter;
    /**
     * Handed to the adapter in initView and afterwards only cleared and refilled in place, never
     * replaced, so notifyDataSetChanged on the adapter sees the new rows.
     */
    List<MyFriendsListItem> mMyFriendsList = new ArrayList<MyFriendsListItem>();

    int mCurrentState = 1;//1 SHOWS NEARBY FRIENDS, 2 SHOWS QIANBEI, 3 SHOWS HOUBEI.
    /**
     * Both the requested page length and the test for isMore: a page shorter than this, for
     * example 7 rows when 10 were asked for, means no further page is requested.
     */
    int pageSize = 10;
    /**
     * Starts at 1 and is reset to 1 on each tab switch. onLoadMore raises it, and onFinish lowers
     * it again when the requested page brought nothing.
     */
    int pageNo = 1 ;
    boolean isMore = true;
    /**
     * Set by onLoadMore and cleared only in stopLoad, so a load-more that arrives before the
     * previous request has finished is ignored.
     */
    private boolean isLoading =false;
    private LayoutInflater mInflater;
    /**
     * Added to the list as a header only while the first page of the current tab is empty.
     */
    private View mEmptyView;
    private String mTailId;
    /**
     * WGS84 position converted from MainActivity.myBDPoint, either in onCreate or lazily on the
     * first nearby request that finds it still null.
     */
    LatLng wgsLatLng;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActivityView(R.layout.activity_my_friend, R.string.title_activity_my_friend);
        super.onCreate(savedInstanceState);
        // With no known position at this point, the first nearby request may go out without lat
        // and lon.
        if(MainActivity.myBDPoint != null){
            wgsLatLng = Utils.BaiduToWgs84(MainActivity.myBDPoint);
        }
        initView();
        // The first load uses state 1, matching the nearby tab that initView highlights.
        getMyFriends();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the request for the current tab and page and posts it. The results are merged into
     * mMyFriendsList in the callback, so this method returns before any data arrives.
     */
    private void getMyFriends(){
        RequestParams params = new RequestParams();
        String url = new String();
        if(mCurrentState == 2){//qianbei
            url = HomeClient.MY_PREDECESSOR_LIST;
        }else if(mCurrentState == 3){//houbei
            url = HomeClient.MY_JUNIOR_LIST;
        }else if(mCurrentState == 1){//fujin
            url = HomeClient.MY_NEARBY_LIST;
            // Coordinates are sent only when a position can be had; with neither wgsLatLng nor
            // MainActivity.myBDPoint set, the request carries only the paging parameters.
            if(wgsLatLng != null){
                params.put("lat", ""+ wgsLatLng.latitude);
                params.put("lon", "" +wgsLatLng.longitude);
            }else if(MainActivity.myBDPoint != null){
                wgsLatLng = Utils.BaiduToWgs84(MainActivity.myBDPoint);
                params.put("lat", ""+ wgsLatLng.latitude);
                params.put("lon", "" +wgsLatLng.longitude);
            }


        }
        params.put("pageSize", ""+ pageSize);
        params.put("pageNo", "" + pageNo);

        HomeClient.doPost(url, params, new AsyncHttpResponseHandler(){
            private boolean pageCame; // a later page that did not come is asked for again

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // Only state 2 with a non-null result touches the list; states 0 and 1 show the
                // server message, and any other state shows a generic failure.
                APIResult apiResult = HomeClient.ParserJSON(content, APIResult.class);
                if (apiResult == null) {
                    RamCharityApp.toast(R.string.server_failed);// 网络故障
                } else if (apiResult.state == 0) {

                    RamCharityApp.toast(apiResult.message);
                } else if (apiResult.state == 1) {

                    RamCharityApp.toast(apiResult.message);
                } else if (apiResult.state == 2) {
                    if (apiResult.result != null) {
                        // Marks that the requested page arrived, so onFinish keeps pageNo as it
                        // is.
                        pageCame = true;
                        RamCharityApp.toast(apiResult.message);
                        // A first page replaces the list, so switching tabs drops the previous
                        // tab's rows; later pages are appended.
                        if(pageNo == 1){
                            mMyFriendsList.clear();
                        }

                        if(mCurrentState == 3 || mCurrentState == 2){
                            List<MyFriends> tempList = JSONArray.parseArray(apiResult.result,
                                    MyFriends.class);

                            // A full page of 10 keeps load-more on, while a page of 3 turns it off
                            // and sets isMore to false, so the next onLoadMore only calls
                            // stopLoad.
                            if (tempList.size() < pageSize) {
                                isMore = false;
                                mMyFriendsListView.setPullLoadEnable(false);
                            } else {
                                isMore = true;
                                mMyFriendsListView.setPullLoadEnable(true);

                            }

                            if(pageNo ==1){
                                if (tempList.size() > 0) {
                                    // A header count of two or more is taken to mean the empty
                                    // view is attached. It is removed once a first page has rows
                                    // and added below when a first page is empty, which also turns
                                    // load-more off.
                                    if(mMyFriendsListView.getHeaderViewsCount() >= 2){
                                        mMyFriendsListView.removeHeaderView(mEmptyView);
                                        mMyFriendsListView.setPullLoadEnable(true);
                                    }
                                    for (MyFriends item : tempList) {
                                        // State 3 converts each row with false and state 2 with
                                        // true; the nearby branch below uses a conversion that
                                        // takes no flag.
                                        if(mCurrentState == 3){
                                            mMyFriendsList.add(item.toMyFriendsListItem(false));
                                        }else{
                                            mMyFriendsList.add(item.toMyFriendsListItem(true));
                                        }

                                    }
                                }else {
                                    if(mMyFriendsListView.getHeaderViewsCount() < 2){
                                        mMyFriendsListView.addHeaderView(mEmptyView);
                                        mMyFriendsListView.setPullLoadEnable(false);
                                    }

                                }
                            }else{
                                for (MyFriends item : tempList) {
                                    if(mCurrentState == 3){
                                        mMyFriendsList.add(item.toMyFriendsListItem(false));
                                    }else{
                                        mMyFriendsList.add(item.toMyFriendsListItem(true));
                                    }

                                }
                            }
                        }else if(mCurrentState ==1){
                            // Nearby rows come in their own model but are turned into the same
                            // MyFriendsListItem type, so one adapter renders all three tabs.
                            List<MyNearbyFriends> tempList = JSONArray.parseArray(apiResult.result,
                                    MyNearbyFriends.class);

                            if (tempList.size() < pageSize) {
                                isMore = false;
                                mMyFriendsListView.setPullLoadEnable(false);
                            } else {
                                isMore = true;
                                mMyFriendsListView.setPullLoadEnable(true);

                            }


                            if (pageNo == 1) {// 若是第一页，填充列表或显示空视图
                                if (tempList.size() > 0) {
                                    if(mMyFriendsListView.getHeaderViewsCount() >= 2){
                                        mMyFriendsListView.removeHeaderView(mEmptyView);
                                        mMyFriendsListView.setPullLoadEnable(true);
                                    }
                                    for (MyNearbyFriends item : tempList) {
                                        mMyFriendsList.add(item.toMyFriendsListItem());
                                    }
                                }else {
                                    if(mMyFriendsListView.getHeaderViewsCount() < 2){
                                        mMyFriendsListView.addHeaderView(mEmptyView);
                                        mMyFriendsListView.setPullLoadEnable(false);
                                    }

                                }
                            } else {// 若不是第一页，则将新列表加在旧的之后
                                for (MyNearbyFriends item : tempList) {
                                    mMyFriendsList.add(item.toMyFriendsListItem());
                                }
                            }
                        }
                        // Runs for every state-2 page, including an empty one, so the list is
                        // redrawn after a clear.
                        mMyFriendsListViewAdapter.notifyDataSetChanged();
                    } else {
                        RamCharityApp.toast(R.string.server_failed);// 网络错误，无数据
                    }
                } else {
                    RamCharityApp.toast(R.string.server_failed);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Example: load-more raised pageNo to 3 and the request failed, so pageNo goes
                // back to 2 and the next load-more asks for 3 again. Page 1 is never lowered.
                if (!pageCame && pageNo > 1) {
                    pageNo--;
                }
                // Runs on every finish, success or failure, so isLoading is always released.
                stopLoad();
                hideProgressPopup();

            }

            @Override
            public void onStart() {
                super.onStart();
                showProgressPopup(MyFriendActivity.this, getString(R.string.xlistview_header_hint_loading));

            }
        });
    }

    /**
     * Must run before getMyFriends, because the response handler uses mMyFriendsListView,
     * mEmptyView and the adapter set up here.
     */
    private void initView(){
        showLeftButton();
        setLeftButtonImage(R.drawable.back);
        setLeftClick(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        setTitltClick();
        showRightText();
        setRightText(R.string.contacts_list_title);
        setRightClick(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyFriendActivity.this, ContactsActivity.class);
                startActivity(intent);
            }

        });
        if (mInflater == null) {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Inflated without a parent so it can later be added to the list as a header view.
        mEmptyView = mInflater.inflate(R.layout.component_empty, null);

        mTxtQianbei = (TextView)findViewById(R.id.txt_my_friend_qianbei);
        mTxtHoubei = (TextView)findViewById(R.id.txt_my_friend_houbei);
        mTxtNearby = (TextView)findViewById(R.id.txt_my_friend_fujinhuiyuan);
        // Highlights the nearby tab to match the starting mCurrentState of 1.
        mTxtNearby.setTextColor(getResources().getColor(R.color.main_red));
        mTxtNearby.setBackgroundResource(R.drawable.red_bar);
        mMyFriendsListView = (XListView)findViewById(R.id.lv_my_friend);
        mMyFriendsListViewAdapter = new MyFriendsListViewAdapter(MyFriendActivity.this, mMyFriendsList);
        mMyFriendsListView.setAdapter(mMyFriendsListViewAdapter);
        mMyFriendsListView.setDividerHeight(0);
        setListener();
    }

    private void setListener(){
        // Tab clicks are handled in onClick below.
        mTxtQianbei.setOnClickListener(this);
        mTxtHoubei.setOnClickListener(this);
        mTxtNearby.setOnClickListener(this);
        mMyFriendsListView.setOnItemClickListener(this);
        // Pull-to-refresh is turned off, and onRefresh is empty, so new data is fetched only
        // through tab switches and load-more.
        mMyFriendsListView.setPullRefreshEnable(false);
        mMyFriendsListView.setPullLoadEnable(true);
        mMyFriendsListView.setXListViewListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.txt_my_friend_fujinhuiyuan:
                if(mCurrentState != 1){
                    mCurrentState = 1;
                    mTxtQianbei.setTextColor(getResources().getColor(R.color.text_light_grey));
                    mTxtHoubei.setTextColor(getResources().getColor(R.color.text_light_grey));
                    mTxtNearby.setTextColor(getResources().getColor(R.color.main_red));
                    mTxtQianbei.setBackgroundResource(R.drawable.tab_red_null);
                    mTxtHoubei.setBackgroundResource(R.drawable.tab_red_null);
                    mTxtNearby.setBackgroundResource(R.drawable.red_bar);
                    pageNo = 1;
                    // Load-more is turned back on because the previous tab may have turned it off;
                    // the new first page then sets it again from its size.
                    mMyFriendsListView.setPullLoadEnable(true);
                    getMyFriends();
                }
                break;
            case R.id.txt_my_friend_qianbei:
                if(mCurrentState != 2){
                    mCurrentState = 2;
                    mTxtQianbei.setTextColor(getResources().getColor(R.color.main_red));
                    mTxtHoubei.setTextColor(getResources().getColor(R.color.text_light_grey));
                    mTxtNearby.setTextColor(getResources().getColor(R.color.text_light_grey));
                    mTxtQianbei.setBackgroundResource(R.drawable.red_bar);
                    mTxtHoubei.setBackgroundResource(R.drawable.tab_red_null);
                    mTxtNearby.setBackgroundResource(R.drawable.tab_red_null);
                    pageNo = 1;
                    mMyFriendsListView.setPullLoadEnable(true);
                    getMyFriends();
                }

                break;
            case R.id.txt_my_friend_houbei:
                if(mCurrentState != 3){
                    mCurrentState = 3;
                    mTxtQianbei.setTextColor(getResources().getColor(R.color.text_light_grey));
                    mTxtHoubei.setTextColor(getResources().getColor(R.color.main_red));
                    mTxtNearby.setTextColor(getResources().getColor(R.color.text_light_grey));
                    mTxtQianbei.setBackgroundResource(R.drawable.tab_red_null);
                    mTxtHoubei.setBackgroundResource(R.drawable.red_bar);
                    mTxtNearby.setBackgroundResource(R.drawable.tab_red_null);
                    pageNo = 1;
                    mMyFriendsListView.setPullLoadEnable(true);
                    getMyFriends();
                }
                break;
            case R.id.banner_title:
                // A click on the banner title scrolls the list back to the top.
                mMyFriendsListView.smoothScrollToPosition(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // isMore comes from the last page received: after a full page, the next page number is
        // requested; otherwise only the loading footer is closed.
        if (isLoading==false) {
            isLoading = true;

            if (isMore) {// 若大于等于一页，说明可能还有下一页，反之则不可能有下一页
                pageNo++;  // 更新请求参数，请求下一页数据
                getMyFriends();
            } else {
                stopLoad();
            }

        }
    }

    /**
     * Ends both XListView animations, stamps the current time as the refresh time and clears
     * isLoading.
     */
    private void stopLoad(){
        mMyFriendsListView.stopRefresh();
        mMyFriendsListView.stopLoadMore();

        // 设置刷新时间
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date());
        mMyFriendsListView.setRefreshTime(date);
        isLoading = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position is passed to the parent's adapter, so header rows are counted too; a null item,
        // as a header added without data gives, is ignored.
        if(parent.getAdapter().getItem(position) != null){
            // A row with an empty user id shows an info popup instead of opening the profile.
            if(TextUtils.isEmpty(((MyFriendsListItem)parent.getAdapter().getItem(position)).getUserId())){
                showInfoPopup(getString(R.string.this_user_has_been_deleted), getString(R.string.info_title));
            }else{
                Intent intent = new Intent(MyFriendActivity.this, PersonInfoActivity.class);
                intent.putExtra("userId", ((MyFriendsListItem)parent.getAdapter().getItem(position)).getUserId());
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        }
    }

}
