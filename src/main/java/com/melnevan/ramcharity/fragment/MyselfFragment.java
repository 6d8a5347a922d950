/*
 * Builds the user's own screen and keeps it current through network calls driven by the lifecycle
 * and by scrolling. Each onResume refetches the profile, which setMyInfo writes into the list
 * header, and reloads the first page of mixed items, replacing whatever mMixList held. Pulling up
 * calls onLoadMore, which asks getMixItem for the page after the last shown item and appends it.
 * isMore and the list's pull-load flag are both set from the size of each reply, and they decide
 * whether further pulls reach the network. Taps on rows and header sections open detail or section
 * screens.
 */
package com.melnevan.ramcharity.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.melnevan.ramcharity.ActivityDetailActivity;
import com.melnevan.ramcharity.CharityDetailActivity;
import com.melnevan.ramcharity.MainActivity;
import com.melnevan.ramcharity.MessageCenterActivity;
import com.melnevan.ramcharity.MyActivityActivity;
import com.melnevan.ramcharity.MyCharityActivity;
import com.melnevan.ramcharity.MyDetailInfoActivity;
import com.melnevan.ramcharity.MyFriendActivity;
import com.melnevan.ramcharity.R;
import com.melnevan.ramcharity.RamCharityApp;
import com.melnevan.ramcharity.SettingActivity;
import com.melnevan.ramcharity.adapter.MixListViewAdapter;
import com.melnevan.ramcharity.cache.ImageDownloader;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.model.Information;
import com.melnevan.ramcharity.model.MyInfo;
import com.melnevan.ramcharity.model.MyMixListItem;
import com.melnevan.ramcharity.ui.ContentFragment;
import com.melnevan.ramcharity.ui.xlistview.XListView;
import com.melnevan.ramcharity.utils.Logger;
import com.melnevan.ramcharity.utils.PrefsUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows the user's profile header above a list of their own activity and charity items, loaded ten
 * at a time by pulling up. The host activity must be a MainActivity, because the list requests
 * cast it to show and hide the progress popup.
 */
public class MyselfFragment extends ContentFragment implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, XListView.IXListViewListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private Context mContext;
    private View mEmptyView;
    private static int refreshCnt = 0;
    private XListView mListView;
    private ImageDownloader mImageDownloader;
    private MixListViewAdapter mMixListAdapter;
    private Handler mHandler;
    /**
     * The list object given to MixListViewAdapter in initView; replies edit it in place instead of
     * replacing it, so the adapter and the paging logic see the same items.
     */
    private List<MyMixListItem> mMixList = new ArrayList<>();
    private int start = 0;
    /**
     * Whether the last reply was a full page of ten; onLoadMore only requests more while this
     * holds.
     */
    private boolean isMore = true;
    private View mHeaderView, mLayoutCharity, mLayoutActivity, mLayoutFriend;
    private LayoutInflater mInflater;
    /**
     * Profile from the last successful MY_INFO reply; null until then, and setMyInfo must not run
     * before it is set.
     */
    private MyInfo mMyInformation;

    public MyselfFragment() {
        super(R.layout.fragment_myself, R.string.myself_title);
    }

    /**
     * Stores both strings under ARG_PARAM1 and ARG_PARAM2 so onCreate can read them back,
     * including after the fragment is recreated from its arguments.
     */
    public static MyselfFragment newInstance(String param1, String param2) {
        MyselfFragment fragment = new MyselfFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept here because initView uses it for the inflater and the adapter, and the response
        // handlers cast it to MainActivity.
        mContext = getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    protected void initView(View contentView) {
        showRightButton();
        showLeftButton();
        setRightButtonImage(R.drawable.setting);
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startSettingActivity = new Intent(getActivity(), SettingActivity.class);
                startActivity(startSettingActivity);
            }
        });
        setLeftButtonImage(R.drawable.message);
        setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag before leaving means onResume shows the plain message icon
                // when the user comes back.
                PrefsUtils.put("newmessage", 0);
                Intent startMessageActivity = new Intent(getActivity(), MessageCenterActivity.class);
                startActivity(startMessageActivity);
            }
        });
        setTitle(R.string.myself_title);
        setTitltClick();
        if (mInflater == null) {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        mListView = (XListView) contentView.findViewById(R.id.lv_activity);
        mListView.setPullLoadEnable(true);
        mHeaderView = mInflater.inflate(R.layout.component_header_myself_xlist, null);
        mEmptyView = mInflater.inflate(R.layout.component_empty, null);
        mLayoutCharity = mHeaderView.findViewById(R.id.ll_my_charity);
        mLayoutActivity = mHeaderView.findViewById(R.id.ll_my_activity);
        mLayoutFriend = mHeaderView.findViewById(R.id.ll_my_friend);
        // Added before setAdapter, which older ListView versions require for header views.
        mListView.addHeaderView(mHeaderView);
        mMixListAdapter = new MixListViewAdapter(mContext, mMixList);
        mListView.setAdapter(mMixListAdapter);
        mListView.setDividerHeight(0);
        // Only pull-up loading is used; onRefresh stays empty because pull-down refresh is turned
        // off here.
        mListView.setPullRefreshEnable(false);
        mListView.setHeaderDividersEnabled(false);
        mHandler = new Handler();
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a detail or settings screen reloads the profile
        // and resets the list to its first page.
        getMyInfo();
        getMixItem("0");
        // A nonzero value picks the icon with the new-message hint.
        int newmessage = PrefsUtils.get("newmessage", 0);
        if (newmessage == 0) {
            setLeftButtonImage(R.drawable.message);
        } else {
            setLeftButtonImage(R.drawable.message_with_hint);
        }
    }

    /**
     * An upOrDown of "1" appends the page after the last item; any other value fetches the first
     * page and replaces the list. With an empty list no paging parameters are sent, yet a "1"
     * reply is still appended because isDown stays true.
     */
    private void getMixItem(final String upOrDown) {
        RequestParams param = new RequestParams();
        boolean isDown = upOrDown.equals("1");
        // When loading more, page from the last item currently in the list
        if (isDown && mMixList != null && mMixList.size() > 0) {
            param.put("upOrDown", upOrDown);
            param.put("type", "" + mMixList.get(mMixList.size() - 1).getType());
            param.put("id", mMixList.get(mMixList.size() - 1).getId());
        }
        HomeClient.doPost(HomeClient.MY_MIX_PAGELIST, param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // A reply that cannot be parsed gives null and a generic server-failure toast.
                APIResult tR = HomeClient.ParserJSON(content, APIResult.class);
                if (tR == null) {
                    RamCharityApp.toast(R.string.server_failed);
                } else {
                    // State 0 shows the server message and the empty placeholder, state 1 shows
                    // only the message, and state 2 carries the item array in result.
                    if (tR.state == 0) {
                        RamCharityApp.toast(tR.message);
                        // Three or more header views is taken to mean the empty view is already
                        // attached, so it is never added twice.
                        if (mListView.getHeaderViewsCount() < 3) {
                            mListView.addHeaderView(mEmptyView);
                        }
                        Logger.i("mixlist", "0");
                    } else if (tR.state == 1) {
                        RamCharityApp.toast(tR.message);
                        Logger.i("mixlist", "1");
                    } else if (tR.state == 2) {
                        List<MyMixListItem> tempList = JSONArray.parseArray(tR.result, MyMixListItem.class);
                        // Example: a reply of 7 items sets isMore false and disables pull-up, so
                        // the next pull only calls stopLoad. A reply of 10 keeps pull-up on, and
                        // the next pull sends the tenth item's type and id.
                        if (tempList.size() < 10) {
                            isMore = false;
                            mListView.setPullLoadEnable(false);
                        } else {
                            isMore = true;
                            mListView.setPullLoadEnable(true);
                        }
                        if (isDown) {
                            for (MyMixListItem item : tempList) {
                                mMixList.add(item);
                            }
                        } else {
                            // An empty first page shows the placeholder and turns pull-up off; a
                            // non-empty one removes the placeholder and restores pull-up from
                            // isMore.
                            if (tempList.size() == 0) {
                                if (mListView.getHeaderViewsCount() < 3) {
                                    mListView.addHeaderView(mEmptyView);
                                    mListView.setPullLoadEnable(false);
                                }
                            } else {
                                if (mListView.getHeaderViewsCount() >= 3) {
                                    mListView.removeHeaderView(mEmptyView);
                                    mListView.setPullLoadEnable(isMore);
                                }
                            }
                            // Cleared only after the reply arrives, so the old items stay visible
                            // while the request runs.
                            mMixList.clear();
                            for (MyMixListItem item : tempList) {
                                mMixList.add(item);
                            }
                        }
                        mMixListAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                RamCharityApp.toast(R.string.server_failed);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the pull-up footer does not stay in its
                // loading state.
                stopLoad();
                ((MainActivity) mContext).hideProgressPopup(); // the screen that showed it, even once left
            }

            @Override
            public void onStart() {
                super.onStart();
                ((MainActivity) mContext).showProgressPopup(mContext.getString(R.string.xlistview_header_hint_loading));
            }
        });
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void setListener() {
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
        mLayoutActivity.setOnClickListener(this);
        mLayoutCharity.setOnClickListener(this);
        mLayoutFriend.setOnClickListener(this);
        mHeaderView.findViewById(R.id.my_avatar).setOnClickListener(this);

    }

    /**
     * Unlike getMixItem, this shows no progress popup, and a network failure passes without a
     * toast.
     */
    public void getMyInfo() {
        RequestParams param = new RequestParams();
        HomeClient.doPost(HomeClient.MY_INFO, param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                APIResult tR = HomeClient.ParserJSON(content, APIResult.class);
                if (tR == null) {
                    RamCharityApp.toast(R.string.server_failed);
                } else {
                    if (tR.state == 0) {
                        RamCharityApp.toast(tR.message);
                    } else if (tR.state == 1) {
                        RamCharityApp.toast(tR.message);
                    } else if (tR.state == 2 && tR.result != null) {
                        RamCharityApp.toast(tR.message);
                        mMyInformation = JSON.parseObject(tR.result, MyInfo.class);
                        setMyInfo();
                    } else {
                        RamCharityApp.toast(R.string.server_failed);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Needs initView to have built mHeaderView and mMyInformation to be set. An empty signature
     * shows default_signature, and the three counts are written as plain numbers.
     */
    public void setMyInfo() {
        ((TextView) mHeaderView.findViewById(R.id.my_name)).setText(mMyInformation.getUserName());
        if (TextUtils.isEmpty(mMyInformation.getSignature())) {
            ((TextView) mHeaderView.findViewById(R.id.my_sub_signature)).setText(R.string.default_signature);
        } else {
            ((TextView) mHeaderView.findViewById(R.id.my_sub_signature)).setText(mMyInformation.getSignature());
        }
        ((TextView) mHeaderView.findViewById(R.id.num_activity)).setText("" + mMyInformation.getNumActivity());
        ((TextView) mHeaderView.findViewById(R.id.txt_num_charity)).setText("" + mMyInformation.getNumContribution());
        ((TextView) mHeaderView.findViewById(R.id.num_friend)).setText("" + mMyInformation.getNumFriend());
        // A new downloader is built on every profile refresh; the avatar is center-cropped into
        // the header's image view.
        mImageDownloader = new ImageDownloader(mContext);
        mImageDownloader.download(mMyInformation.getPortrait(), (ImageView) mHeaderView.findViewById(R.id.my_avatar), ImageView.ScaleType.CENTER_CROP, true);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Reading through the parent's adapter rather than mMixList keeps header rows from
        // shifting the index; header rows give no item and are ignored.
        MyMixListItem item = (MyMixListItem) parent.getAdapter().getItem(position);
        if (item != null) {
            // Type "1" opens an activity detail and type "2" a charity detail, each passing the
            // item id; other types do nothing.
            if (item.getType().equals("1")) {
                Intent intent = new Intent(mContext, ActivityDetailActivity.class);
                intent.putExtra("ActivityId", item.getId());
                startActivity(intent);
            } else if (item.getType().equals("2")) {
                Intent intent = new Intent(mContext, CharityDetailActivity.class);
                intent.putExtra("CharityId", item.getId());
                startActivity(intent);
            }
        }
    }

    private void toastTitle(Object item) {
        Toast.makeText(mContext, ((Information) item).getTitle(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }


    /**
     * Ends both the refresh and load-more indicators and stamps the current time, formatted
     * yyyy-MM-dd HH:mm:ss, as the last refresh time.
     */
    private void stopLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new java.util.Date());
        mListView.setRefreshTime(date);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // When the last page was short, no request is made, but stopLoad still has to run to
        // release the footer that the pull started.
        if (isMore) {
            getMixItem("1");
        } else {
            stopLoad();
        }
    }

    @Override
    public void onClick(View v) {
        // ContentFragment's own onClick runs first. The ids below are the header views wired in
        // setListener plus banner_title, which scrolls back to the top.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.my_avatar:
                startActivity(new Intent(getActivity(), MyDetailInfoActivity.class));
                break;
            case R.id.ll_my_charity:
                startActivity(new Intent(getActivity(), MyCharityActivity.class));
                break;
            case R.id.ll_my_activity:
                startActivity(new Intent(getActivity(), MyActivityActivity.class));
                break;
            case R.id.ll_my_friend:
                startActivity(new Intent(getActivity(), MyFriendActivity.class));
                break;
            case R.id.banner_title:
                mListView.smoothScrollToPosition(0);
                break;
        }
    }

    /**
     * Callback for the host; onButtonPressed forwards to it only while it is set, and onDetach
     * clears it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
