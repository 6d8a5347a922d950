/*
 * Shows a pull-to-refresh list of contributions under a header that holds an image pager with a
 * circle indicator and two tabs choosing between ordering by time and by contribution number.
 * getCharityListData posts to one of two HomeClient URLs, picked by isOrderByTime. It either
 * replaces mInformationList or adds a page at its head or tail, using the ctbtId boundaries
 * mHeaderId and mTailId. getTopViewpagerData separately fetches the pager entries into mImageList
 * and rebuilds the pager adapter. The pager loads from initView and on pull-down, while the list
 * is fully reloaded on every onResume and on each tab change; the request callbacks cast mContext
 * to MainActivity, so the host must be that activity.
 */
package com.melnevan.ramcharity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.melnevan.ramcharity.CharityDetailActivity;
import com.melnevan.ramcharity.MainActivity;
import com.melnevan.ramcharity.R;
import com.melnevan.ramcharity.RamCharityApp;
import com.melnevan.ramcharity.RankingListActivity;
import com.melnevan.ramcharity.adapter.CharityListViewAdapter;
import com.melnevan.ramcharity.adapter.CharityTopViewPagerAdapter;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.model.CharityTopViewResponse;
import com.melnevan.ramcharity.model.ItemCharityList;
import com.melnevan.ramcharity.ui.ContentFragment;
import com.melnevan.ramcharity.ui.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragment showing the list of contributions with a top view pager.
 * Use the {@link CharityFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CharityFragment extends ContentFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Keys under which newInstance stores its two strings in the arguments bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private OnFragmentInteractionListener mListener;

    private Context mContext;
    private LayoutInflater mInflater;
    private XListView mListView;
    private View mHeaderView;

    private TextView mMidBannerLeft;
    private TextView mMidBannerRight;

    public ViewPager mTopViewPager;
    private CirclePageIndicator mIndicator;

    /**
     * Backing list for mAdapter; a full load replaces this object and builds a new adapter, while
     * paged loads extend it in place.
     */
    private List<ItemCharityList> mInformationList = new ArrayList<ItemCharityList>();
    private CharityListViewAdapter mAdapter;

    /**
     * Entries for the top pager; getTopViewpagerData replaces this reference on success and builds
     * a new pager adapter around it.
     */
    public List<CharityTopViewResponse> mImageList = new ArrayList<CharityTopViewResponse>();
    private CharityTopViewPagerAdapter mCharityTopViewPagerAdapter;

    /**
     * Selects the request URL: true (left tab) uses the time-ordered list, false (right tab) the
     * contribution-number list.
     */
    private boolean isOrderByTime = true;

    /**
     * ctbtId of the last and first list rows, sent as ctbtId by load-more and pull-down
     * respectively; both are null until a non-empty load.
     */
    private String mTailId;
    private String mHeaderId;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CharityFragment.
     */
    public static CharityFragment newInstance(String param1, String param2) {
        // Both strings go into the arguments bundle, which the framework keeps when it recreates
        // the fragment.
        CharityFragment fragment = new CharityFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CharityFragment() {
        super(R.layout.fragment_charity,R.string.charity_title);
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    private void getCharityListData(String loadDirection){
        // The tabs stay disabled until onFinish, so the ordering, and with it the URL, cannot
        // change while a request is pending.
        mMidBannerRight.setClickable(false);
        mMidBannerLeft.setClickable(false);

        RequestParams param = new RequestParams();

        param.put("upOrDown", loadDirection); // 下拉上拉/空


        // Only directions "1" and "2" send a boundary id; a full load sends none.
        if (loadDirection != null) {
            if (loadDirection.equals("1")) {
                param.put("ctbtId", mTailId);
            } else if (loadDirection.equals("2")) {
                param.put("ctbtId", mHeaderId);
            }
        }


        String url = new String();
        if(isOrderByTime){
            url = HomeClient.CHARITY_LIST_ORDER_TIME;
        }// 捐赠时间排序
        else{
            url = HomeClient.CHARITY_LIST_ORDER_CONTRIBUTION_NUM;
        }// 捐赠数目排序

        HomeClient.doPost(url, param, new AsyncHttpResponseHandler() {

            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // tR.state picks the outcome: a failed parse or an unknown state shows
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
                    // Full load, the path every onResume and tab change takes: the list object is
                    // replaced, so a new adapter is set on the list.
                    if(loadDirection == null) {
                        mInformationList = JSONArray.parseArray(tR.result, ItemCharityList.class);
                        mAdapter = new CharityListViewAdapter(mContext, mInformationList);
                        mListView.setAdapter(mAdapter);
                    }
                    else if(loadDirection.equals("1")){

                        List<ItemCharityList> tempList = JSONArray.parseArray(tR.result, ItemCharityList.class);
                        if(tempList != null && tempList.size() != 0){
                            for (ItemCharityList i: tempList) {
                                mInformationList.add(i);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    else if(loadDirection.equals("2")){
                        // Rows are inserted at 0, 1, 2 in turn, so a response [X, Y] ends up as X,
                        // Y ahead of the old first row, in the server's order.
                        List<ItemCharityList> tempList = JSONArray.parseArray(tR.result, ItemCharityList.class);
                        if(tempList != null && tempList.size() != 0){
                            int j =0;
                            for (ItemCharityList i: tempList) {
                                mInformationList.add(j,(i));
                                j++;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    // The boundaries are recomputed from the final list. For rows A..E and a
                    // load-more response [F, G], mHeaderId stays A's ctbtId and mTailId becomes
                    // G's; an empty list keeps the old ids.
                    if(mInformationList.size() > 0) {
                        mHeaderId = mInformationList.get(0).ctbtId;
                        mTailId = mInformationList.get(mInformationList.size() - 1).ctbtId;
                    }

                } else { // Exception
                    RamCharityApp.toast(R.string.server_failed);
                }
            }

            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Network and HTTP errors show server_failed; onFinish still runs afterwards.
                RamCharityApp.toast(R.string.server_failed);
            }

            // Runs after both success and failure: it restores the tabs, stops the pull animations
            // and hides the popup shown in onStart.
            public void onFinish() {
                super.onFinish();

                mMidBannerRight.setClickable(true);
                mMidBannerLeft.setClickable(true);
                onLoad();
                ((MainActivity) mContext).hideProgressPopup(); // the screen that showed it, even once left

            }

            @Override
            public void onStart() {
                // Shows the loading popup before the request is sent; onFinish hides it again.
                super.onStart();
                ((MainActivity) mContext).showProgressPopup(mContext.getString(R.string.xlistview_header_hint_loading));
            }
        });
    }



    @Override
    protected void initView(View contentView){
        // The title bar's right button opens RankingListActivity.
        showRightButton();
        setRightButtonImage(R.drawable.rankinglist);
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CharityFragment.this.getActivity(), RankingListActivity.class));
            }
        });
        setTitle(R.string.charity_title);
        setTitltClick();
        if (mInflater==null) {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        mListView = (XListView)contentView.findViewById(R.id.lv_charity);

        mListView.setPullLoadEnable(true);
        // Pull-down refreshes both the pager and the list through onRefresh; pull-up adds rows
        // after mTailId through onLoadMore.
        mListView.setPullRefreshEnable(true);

        mHeaderView = mInflater.inflate(R.layout.component_header_charity_xlist, null);

        mTopViewPager = (ViewPager) mHeaderView.findViewById(R.id.viewpager);
        mIndicator = (CirclePageIndicator)mHeaderView.findViewById(R.id.indicator);

        // Starts with the still-empty mImageList and the pager's width and height at this moment;
        // getTopViewpagerData replaces this adapter once data arrives.
        mCharityTopViewPagerAdapter = new CharityTopViewPagerAdapter(mContext, mImageList, mTopViewPager.getWidth(), mTopViewPager.getHeight());
        mTopViewPager.setAdapter(mCharityTopViewPagerAdapter);
        // The indicator follows the pager, starting on page 0.
        mIndicator.setViewPager(mTopViewPager, 0 );

        mMidBannerLeft = (TextView)mHeaderView.findViewById(R.id.mid_banner_left_text);
        mMidBannerRight = (TextView)mHeaderView.findViewById(R.id.mid_banner_right_text);
        mMidBannerLeft.setVisibility(View.VISIBLE);
        mMidBannerRight.setVisibility(View.VISIBLE);
        // The left tab starts selected, matching the initial isOrderByTime value of true.
        mMidBannerLeft.setSelected(true);
        mMidBannerLeft.setText(R.string.charity_mid_banner_left);
        mMidBannerRight.setText(R.string.charity_mid_banner_right);

        // Added before setAdapter, which older Android versions require for header views.
        mListView.addHeaderView(mHeaderView);

        mAdapter = new CharityListViewAdapter(mContext, mInformationList);
        mListView.setAdapter(mAdapter);

        setListener();
        // Only the pager is fetched here; the list itself is loaded in onResume.
        getTopViewpagerData();

    }

    public void onResume(){
        super.onResume();
        // Each resume reloads the whole list in the current order, which resets the paging
        // boundaries and drops rows added by load-more.
        getCharityListData(null);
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
     * Posts with no parameters. On success it rebuilds the pager adapter and resets the indicator;
     * on failure it leaves the pager as it was.
     */
    public void getTopViewpagerData(){
        RequestParams param = new RequestParams();
        HomeClient.doPost(HomeClient.CHARITY_TOP_VIEW, param, new AsyncHttpResponseHandler() {

            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                APIResult tR = HomeClient.ParserJSON(content, APIResult.class);
                if (tR == null) {
                    RamCharityApp.toast(R.string.server_failed);
                } else if (tR.state == 0) {
                    RamCharityApp.toast(tR.message);
                } else if (tR.state == 1) {

                    RamCharityApp.toast(tR.message);
                } else if (tR.state == 2 && tR.result != null) { // Req successfully
                    RamCharityApp.toast(tR.message);
                    // mImageList is first cleared and refilled in place, then replaced by a second
                    // parse of the same result; the new adapter gets that replacement.
                    mImageList.clear();
                    List<CharityTopViewResponse> list = JSONArray.parseArray(tR.result,CharityTopViewResponse.class);
                    for(CharityTopViewResponse item:list){
                        mImageList.add(item);
                    }
                    mImageList = JSONArray.parseArray(tR.result, CharityTopViewResponse.class);
                    mCharityTopViewPagerAdapter =new CharityTopViewPagerAdapter(mContext, mImageList, mTopViewPager.getWidth(), mTopViewPager.getHeight());
                    mTopViewPager.setAdapter(mCharityTopViewPagerAdapter);
                    // Moves the indicator back to page 0 and sends what=1 to handler.
                    mIndicator.setCurrentItem(0);
                    handler.sendEmptyMessage(1);

                } else { // Exception
                    RamCharityApp.toast(R.string.server_failed);
                }
            }

            public void onFailure(Throwable error, String content) {
                // Failures here show no toast, unlike the list request.
                super.onFailure(error, content);
            }

        });
    }

    private void setListener() {

        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
        // Taps on the pager reach onClick, which has no case of its own for them beyond
        // super.onClick.
        mTopViewPager.setOnClickListener(this);
        mMidBannerLeft.setOnClickListener(this);
        mMidBannerRight.setOnClickListener(this);

        mTopViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps curTopPage in step with the page the user lands on, and moves the
                // indicator to match.
                curTopPage = position;
                mIndicator.setCurrentItem(position);

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }


    /**
     * Instance fields are set before the constructor body runs, so this exists before any request
     * can call it. The fragment is passed in only through a WeakReference.
     */
    public CharityTopViewHandler handler = new CharityTopViewHandler(new WeakReference<CharityFragment>(this));
    /**
     * Index of the selected top page, updated by the page-change listener set in setListener.
     */
    public int curTopPage = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The cast happens before the null check, and casting null is legal, so taps on header
        // rows return here without an exception.
        ItemCharityList item = (ItemCharityList)parent.getAdapter().getItem(position);
        if (item == null) {
            return; // a header row
        }
        Intent intent = new Intent(getActivity(), CharityDetailActivity.class);
        intent.putExtra("CharityId", item.ctbtId);
        startActivity(intent);
    }

    /**
     * Ends whichever pull animation is running and stamps the list with the current local time.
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
        // The two requests run independently: the pager reloads in full while list rows relative
        // to mHeaderId are put in front.
        getTopViewpagerData();
        getCharityListData("2");
    }

    @Override
    public void onLoadMore() {
        // Pull-up appends the rows that follow mTailId.
        getCharityListData("1");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both tabs switch the ordering, and so the URL, and reload the whole list; the
        // banner_title case scrolls back to the first row.
        switch (v.getId()) {
            case R.id.mid_banner_left_text:
                mMidBannerLeft.setSelected(true);
                mMidBannerRight.setSelected(false);
                isOrderByTime = true;
                getCharityListData(null);
                break;

            case R.id.mid_banner_right_text:
                mMidBannerRight.setSelected(true);
                mMidBannerLeft.setSelected(false);
                isOrderByTime = false;
                getCharityListData(null);
                break;

            case R.id.banner_title:
                mListView.smoothScrollToPosition(0);
                break;

            default:
                break;
        }
    }

}
