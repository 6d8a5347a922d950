/*
 * Shows a pull-to-refresh list of activities fetched from HomeClient.ACTIVITY_LIST, with two
 * header tabs that switch between ordering by time and ordering by location. initView builds the
 * header and an empty adapter, and getActivityListData then drives every load: a full reload on
 * first display, on tab changes and when onResume sees a pending refresh, newer items on pull-down
 * and further items on pull-up. Each response updates mActivityList and the boundary ids mHeaderId
 * and mTailId that the next paged request sends back. The host must be MainActivity, because the
 * request callbacks cast mContext to it for the progress popup.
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
import com.melnevan.ramcharity.ActivityDetailActivity;
import com.melnevan.ramcharity.MainActivity;
import com.melnevan.ramcharity.PublishActivity;
import com.melnevan.ramcharity.R;
import com.melnevan.ramcharity.RamCharityApp;
import com.melnevan.ramcharity.adapter.ActivityListViewAdapter;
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
 * Fragment showing the list of activities.
 * Use the {@link ActivityFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ActivityFragment extends ContentFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {


    private OnFragmentInteractionListener mListener;

    private XListView mListView;
    private View mHeaderView;

    private TextView mMidBannerLeft;
    private TextView mMidBannerRight;

    /**
     * Backing list for mAdapter. A full load replaces this object, so it also builds a new
     * adapter; paged loads add to the same object in place and only notify the adapter.
     */
    private List<ItemActivityList> mActivityList = new ArrayList<ItemActivityList>();
    private ActivityListViewAdapter mAdapter;

    private Context mContext;
    private LayoutInflater mInflater;

    private Handler mHandler;
    /**
     * True while the left tab is selected, which sends dateOrLocate=1; false sends dateOrLocate=2
     * plus the user's coordinates when they are known.
     */
    private boolean isOrderByTime = true;

    /**
     * Ids of the last and first items in mActivityList, recomputed after every successful load.
     * Load-more sends mTailId and pull-down sends mHeaderId as activityId; both stay null until
     * the first non-empty load.
     */
    private String mTailId;
    private String mHeaderId;

    public ActivityFragment() {
        super(R.layout.fragment_activity,R.string.activity_title);
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment. The parameters are not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ActivityFragment.
     */
    public static ActivityFragment newInstance(String param1, String param2) {
        ActivityFragment fragment = new ActivityFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the Context for views, intents and the progress popup; the request callbacks
        // cast it to MainActivity.
        mContext = getActivity();
    }

    @Override
    protected void initView(View contentView){
        // Only users whose MainActivity.user_power is at least 30 get the right-hand title text,
        // which opens PublishActivity with type "2"; for everyone else it is hidden.
        if(MainActivity.user_power >= 30) {
            showRightText();
            setRightText(R.string.activity_left_text);

            setRightClick(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  Intent publishActivity = new Intent(mContext, PublishActivity.class);
                                  publishActivity.putExtra("type", "2");
                                  startActivity(publishActivity);
                              }
                          }
            );
        }
        else{
            hideRightText();
        }
        setTitle(R.string.activity_title);
        setTitltClick();
        // Fetched only once and reused if initView runs again on the same instance.
        if (mInflater==null) {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        mListView = (XListView)contentView.findViewById(R.id.lv_activity);
        mListView.setPullLoadEnable(true);
        mHeaderView = mInflater.inflate(R.layout.component_header_activity_xlist, null);
        mMidBannerLeft = (TextView)mHeaderView.findViewById(R.id.mid_banner_left_text);
        mMidBannerRight = (TextView)mHeaderView.findViewById(R.id.mid_banner_right_text);
        mMidBannerLeft.setVisibility(View.VISIBLE);
        mMidBannerRight.setVisibility(View.VISIBLE);
        // The left tab starts selected, matching the initial isOrderByTime value of true.
        mMidBannerLeft.setSelected(true);
        mMidBannerLeft.setText(R.string.activity_mid_banner_left);
        mMidBannerRight.setText(R.string.activity_mid_banner_right);
        // Added before setAdapter, which older Android versions require for header views; taps on
        // this header reach onItemClick with a null item.
        mListView.addHeaderView(mHeaderView);

        // mActivityList is still empty here. The first full load replaces both the list and the
        // adapter.
        mAdapter = new ActivityListViewAdapter(mContext, mActivityList);
        mListView.setAdapter(mAdapter);

        mHandler = new Handler();
        setListener();
        // First full load. The flag is cleared so that a following onResume does not start a
        // second identical request; it is cleared at once, not when the asynchronous data arrives.
        getActivityListData(null);
        MainActivity.activityListNeedRefresh = false;
    }

    @Override
    public void onResume(){
        super.onResume();
        // When the static flag is set, the whole list is reloaded once and the flag is cleared.
        if(MainActivity.activityListNeedRefresh){
            getActivityListData(null);
            MainActivity.activityListNeedRefresh = false;
        }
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

    /**
     * Routes row taps and the XListView pull gestures to this fragment, and clicks on both tabs to
     * onClick.
     */
    private void setListener() {
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
        mMidBannerRight.setOnClickListener(this);
        mMidBannerLeft.setOnClickListener(this);
    }

    /**
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }


    /* itemClickListener */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // getItem comes from the list's wrapping adapter and returns null for rows that are not
        // data, such as the header added in initView, so those taps do nothing.
        if(parent.getAdapter().getItem(position)!=null) {
            Intent intent = new Intent(mContext, ActivityDetailActivity.class);
            intent.putExtra("ActivityId", ((ItemActivityList)parent.getAdapter().getItem(position)).getActivityId());
            Logger.i("onItemClick","" + position);
            startActivity(intent);
        }
    }


    /**
     * Ends whichever pull animation is running and stamps the list with the current local time;
     * onFinish calls it, so it runs after both success and failure.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date());
        mListView.setRefreshTime(date);
    }

    @Override
    public void onRefresh() {
        // Pull-down: asks for items relative to mHeaderId and puts them in front of the current
        // list.
        getActivityListData("2");

    }

    @Override
    public void onLoadMore() {
        getActivityListData("1");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both tabs switch the ordering and reload the whole list; the banner_title case scrolls
        // back to the first row.
        switch (v.getId()) {
            case R.id.mid_banner_left_text:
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
     * Loads the activity list: null replaces it, "1" appends older items, "2" prepends newer items.
     */

    @SuppressWarnings("deprecation")
    public void getActivityListData(final String loadDirection) {


        // The tabs stay unclickable until onFinish, so the ordering cannot change while a request
        // built from isOrderByTime is pending.
        mMidBannerLeft.setClickable(false);
        mMidBannerRight.setClickable(false);

        RequestParams param = new RequestParams();
        param.put("upOrDown",loadDirection);
        // With null, or any value other than "1" and "2", no activityId is sent.
        if(loadDirection!=null) {
            if (loadDirection.equals("1")) {
                param.put("activityId", mTailId);
            } else if (loadDirection.equals("2")) {
                param.put("activityId", mHeaderId);
            }
        }

        if (isOrderByTime){
            param.put("dateOrLocate","1");
        }else{
            param.put("dateOrLocate","2");

            // Location ordering sends coordinates only when MainActivity.myBDPoint is set, after
            // Utils.BaiduToWgs84 converts the map point to WGS84 longitude and latitude; otherwise
            // only dateOrLocate=2 goes out.
            if(MainActivity.myBDPoint!=null){
                LatLng wgsLatLng = Utils.BaiduToWgs84(MainActivity.myBDPoint);
                param.put("lon", "" + wgsLatLng.longitude);
                param.put("lat", "" + wgsLatLng.latitude);


            }

        }

        param.put("type","1");

        HomeClient.doPost(HomeClient.ACTIVITY_LIST, param, new AsyncHttpResponseHandler() {


            public void onStart(){
                super.onStart();
                ((MainActivity) mContext).showProgressPopup(mContext.getString(R.string.xlistview_header_hint_loading));


            }

            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // tR.state decides the outcome: a failed parse or an unknown state shows
                // server_failed, states 0 and 1 show the server's message, and state 2 with a
                // non-null result applies the data.
                APIResult tR = HomeClient.ParserJSON(content, APIResult.class);
                if (tR == null) {
                    RamCharityApp.toast(R.string.server_failed);
                } else if (tR.state == 0) {
                    RamCharityApp.toast(tR.message);
                } else if (tR.state == 1) {

                    RamCharityApp.toast(tR.message);
                } else if (tR.state == 2 && tR.result != null) { // Req successfully
                    RamCharityApp.toast(tR.message);
                    // Full load: the parsed list replaces mActivityList, and a new adapter is
                    // built around that new object.
                    if(loadDirection == null) {
                        mActivityList = JSONArray.parseArray(tR.result,ItemActivityList.class);
                        mAdapter = new ActivityListViewAdapter(mContext, mActivityList);
                        mListView.setAdapter(mAdapter);
                    }
                    else if(loadDirection.equals("1")){

                        // Example: a list A..E has mTailId E; a response [F, G] gives A..G, and
                        // below the tail id becomes G.
                        List<ItemActivityList> tempList = JSONArray.parseArray(tR.result,ItemActivityList.class);
                        if(tempList != null && tempList.size() != 0){
                            for (ItemActivityList i: tempList) {
                                mActivityList.add(i);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    else if(loadDirection.equals("2")){
                        // Inserting at a rising index keeps the response order: [X, Y] in front of
                        // A..E gives X, Y, A..E, not Y, X, A..E.
                        List<ItemActivityList> tempList = JSONArray.parseArray(tR.result,ItemActivityList.class);
                        if(tempList != null && tempList.size() != 0){
                            int j =0;
                            for (ItemActivityList i: tempList) {
                                mActivityList.add(j,(i));
                                j++;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    // Recomputed from the final list whatever the direction; an empty list leaves
                    // the previous ids in place.
                    if(mActivityList.size()>0){
                        mHeaderId = mActivityList.get(0).getActivityId();
                        mTailId = mActivityList.get(mActivityList.size() - 1).getActivityId();
                    }

                } else { // Exception
                    RamCharityApp.toast(R.string.server_failed);
                }

            }

            // Network and HTTP errors show server_failed; onFinish still runs afterwards.
            public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    RamCharityApp.toast(R.string.server_failed);
                }

            // Runs after both success and failure: it re-enables the tabs disabled at the start,
            // stops the pull animations and hides the popup shown in onStart.
            public void onFinish() {
                super.onFinish();
                mMidBannerLeft.setClickable(true);
                mMidBannerRight.setClickable(true);
                onLoad();
                ((MainActivity) mContext).hideProgressPopup(); // the screen that showed it, even once left
            };
        });
    }

}
