/*
 * Shows a pull-to-refresh list of activities fetched from the server as type "3", ordered by time
 * or by distance from the user. The header banners pick the order, and each choice reloads the
 * whole list. Pull-down and load-more fetch items before the first or after the last loaded id,
 * and the list is then extended in place. All loads go through getActivityListData, whose
 * callbacks update mFuliList and the adapter, track the head and tail ids, and restore the list
 * and banners when done. The hosting activity must be MainActivity, because the callbacks cast
 * mContext to it.
 */
package com.melnevan.ramcharity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.melnevan.ramcharity.FuliDetailActivity;
import com.melnevan.ramcharity.MainActivity;
import com.melnevan.ramcharity.PublishActivity;
import com.melnevan.ramcharity.R;
import com.melnevan.ramcharity.RamCharityApp;
import com.melnevan.ramcharity.adapter.FuliListViewAdapter;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.model.ItemActivityList;
import com.melnevan.ramcharity.ui.ContentFragment;
import com.melnevan.ramcharity.ui.xlistview.XListView;
import com.melnevan.ramcharity.utils.Logger;
import com.melnevan.ramcharity.utils.Utils;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Use the {@link FuliFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FuliFragment extends ContentFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private Context mContext;
    private LayoutInflater mInflater;
    private OnFragmentInteractionListener mListener;

    private Handler mHandler;
    private XListView mListView;
    private FuliListViewAdapter mAdapter;
    /**
     * Backing list for the adapter. A full reload replaces this reference, while appends and
     * prepends change it in place.
     */
    private List<ItemActivityList> mFuliList = new ArrayList<ItemActivityList>();
    /**
     * Activity ids of the first and last loaded items, sent as the anchor for prepend and append
     * requests.
     */
    private String mHeaderId;
    private String mTailId;
    private TextView mMidBannerLeft;
    private TextView mMidBannerRight;

    private View mHeaderView;
    /**
     * Chooses dateOrLocate in the request: true sends "1" (by time), false sends "2" (by
     * location).
     */
    private boolean isOrderByTime = true;

    public FuliFragment() {
        super(R.layout.fragment_activity, R.string.activity_title);
    }

    /**
     * Both parameters are ignored, so this gives the same result as the no-argument constructor.
     */
    public static FuliFragment newInstance(String param1, String param2) {
        FuliFragment fragment = new FuliFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    protected void initView(View contentView) {
        // Only users with MainActivity.user_power of 30 or more get the publish button, which
        // opens PublishActivity with the same type "3" used for list requests.
        if(MainActivity.user_power >= 30)
        {
            showRightText();
            setRightText(R.string.fuli_right_text);
            setRightClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PublishActivity.class);
                    intent.putExtra("type", "3");
                    startActivity(intent);
                }
            });
        }else{
            hideRightText();
        }
        setTitle(R.string.title_fuli_activity);
        setTitltClick();
        // Built once from the activity context in onCreate, so mContext must already be set.
        if (mInflater == null) {
            mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        }
        mListView = (XListView) contentView.findViewById(R.id.lv_activity);
        mListView.setPullLoadEnable(true);
        // The header holds the two ordering banners. The left (time) banner starts selected to
        // match isOrderByTime = true.
        mHeaderView = mInflater.inflate(R.layout.component_header_activity_xlist,null);
        mMidBannerLeft = (TextView)mHeaderView.findViewById(R.id.mid_banner_left_text);
        mMidBannerRight = (TextView)mHeaderView.findViewById(R.id.mid_banner_right_text);
        mMidBannerLeft.setVisibility(View.VISIBLE);
        mMidBannerRight.setVisibility(View.VISIBLE);
        mMidBannerLeft.setSelected(true);
        mMidBannerLeft.setText(R.string.activity_mid_banner_left);
        mMidBannerRight.setText(R.string.fuli_mid_banner_right);
        mListView.addHeaderView(mHeaderView);
        // On the first call mFuliList is still empty. The adapter is replaced once the first
        // full load succeeds.
        mAdapter = new FuliListViewAdapter(mContext,mFuliList);
        mListView.setAdapter(mAdapter);
        mHandler = new Handler();

        setListener();

        // The first load passes null, so the whole list is fetched and the adapter is replaced on
        // success.
        getActivityListData(null);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    private void setListener(){
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
        // The banners use this fragment as their listener, so their clicks go to the onClick
        // override below.
        mMidBannerRight.setOnClickListener(this);
        mMidBannerLeft.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // position counts the list's header rows, so the item is read through the list's own
        // adapter instead of indexing mFuliList. Rows with no item are ignored.
        if(parent.getAdapter().getItem(position) == null)
        {
            return;
        }
        Intent intent = new Intent(mContext,FuliDetailActivity.class);
        intent.putExtra("ActivityId",((ItemActivityList)parent.getAdapter().getItem(position)).getActivityId());
        Logger.i("onItemClick", "" + position);
        startActivity(intent);

    }


    /**
     * Runs from onFinish, so both the refresh and the load-more indicators stop whether the
     * request succeeded or failed.
     */
    private void onLoad(){
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // Refresh time is shown in the "yyyy-MM-dd HH:mm:ss" form, for example 2000-01-31
        // 14:05:09.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date());
        mListView.setRefreshTime(date);
    }

    @Override
    public void onRefresh() {
        // "2" prepends items placed before mHeaderId.
        getActivityListData("2");
    }

    @Override
    public void onLoadMore() {
        // "1" appends items placed after mTailId.
        getActivityListData("1");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.mid_banner_left_text:
                // Changing the order always reloads the full list, because head and tail ids from
                // the other ordering no longer match.
                mMidBannerLeft.setSelected(true);
                mMidBannerRight.setSelected(false);
                isOrderByTime = true;
                getActivityListData(null);
                break;
            case R.id.mid_banner_right_text:
                mMidBannerRight.setSelected(true);
                mMidBannerLeft.setSelected(false);
                isOrderByTime = false;
                getActivityListData(null);
                break;
            case R.id.banner_title:
                mListView.smoothScrollToPosition(0);
                break;
            default:
                break;
        }
    }

    /**
     * Loads the list from the server.
     *
     * @param loadDirection null reloads the whole list, "1" appends after the tail, "2" prepends before the head
     */
    public void getActivityListData(final String loadDirection) {
        // The banners stay unclickable until onFinish, so the order cannot change while a request
        // is in flight.
        mMidBannerRight.setClickable(false);
        mMidBannerLeft.setClickable(false);
        RequestParams param = new RequestParams();
        param.put("upOrDown", loadDirection);
        // Full loads (null) send no activityId anchor.
        if (loadDirection != null) {
            if (loadDirection.equals("1")) {
                param.put("activityId", mTailId);
            } else if (loadDirection.equals("2")) {
                param.put("activityId", mHeaderId);
            }
        }
        if (isOrderByTime) {
            param.put("dateOrLocate", "1");
        } else {
            param.put("dateOrLocate", "2");
            // 根据地理位置
            if (MainActivity.myBDPoint != null) {
                LatLng wgsLatLng = Utils.BaiduToWgs84(MainActivity.myBDPoint);
                param.put("lon", wgsLatLng.longitude + "");
                param.put("lat", wgsLatLng.latitude + "");
            }
        }
        param.put("type", "3");
        HomeClient.doPost(HomeClient.ACTIVITY_LIST, param, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                ((MainActivity) mContext).showProgressPopup(mContext.getString(R.string.xlistview_header_hint_loading));
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                APIResult tR = HomeClient.ParserJSON(content, APIResult.class);
                // Only state 2 with a non-null result changes the list. States 0 and 1 only show
                // the server message, and any other state shows the generic failure toast.
                if (tR == null) {
                    RamCharityApp.toast(R.string.server_failed);
                } else if (tR.state == 0) {
                    RamCharityApp.toast(tR.message);
                }else if(tR.state == 1){
                    RamCharityApp.toast(tR.message);
                }else if(tR.state == 2 && tR.result != null){
                    RamCharityApp.toast(tR.message);

                    if (loadDirection == null) {
                        // A full reload builds a new adapter over the new list, because the old
                        // adapter still points at the replaced list object.
                        mFuliList = JSONArray.parseArray(tR.result, ItemActivityList.class);
                        //数据绑定到界面
                        mAdapter = new FuliListViewAdapter(mContext,mFuliList);
                        mListView.setAdapter(mAdapter);
                    } else if (loadDirection.equals("1")) {// 向下加载更多
                        List<ItemActivityList> tempList = JSONArray.parseArray(tR.result, ItemActivityList.class);
                        // An empty or null batch leaves the list unchanged, but the adapter is
                        // still notified.
                        if (tempList != null && tempList.size() != 0) {
                            for (ItemActivityList i : tempList) {
                                mFuliList.add(i);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    } else if (loadDirection.equals("2")) {// 向上加载更多
                        List<ItemActivityList> tempList = JSONArray.parseArray(tR.result, ItemActivityList.class);
                        if (tempList != null && tempList.size() != 0) {
                            // j keeps the batch in server order at the top. For a batch [a, b]
                            // over [x, y], inserts at 0 and 1 give [a, b, x, y].
                            int j = 0;
                            for (ItemActivityList i : tempList) {
                                mFuliList.add(j, i);
                                j++;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    // Head and tail ids are read again after every successful load. If the list is
                    // empty, the earlier ids stay.
                    if (mFuliList.size() > 0) {
                        mHeaderId = mFuliList.get(0).getActivityId();
                        mTailId = mFuliList.get(mFuliList.size() - 1).getActivityId();
                    }
                }else {
                    RamCharityApp.toast(R.string.server_failed);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                RamCharityApp.toast(R.string.server_failed);
            }

            // onFinish runs after either onSuccess or onFailure, so this is where the banners and
            // list indicators are always restored.
            public void onFinish() {
                super.onFinish();
                mMidBannerRight.setClickable(true);
                mMidBannerLeft.setClickable(true);
                onLoad();
                ((MainActivity) mContext).hideProgressPopup(); // the screen that showed it, even once left
            }
        });
        }
}
