/*
 * Shows the user's activities in an XListView, loading the first page on every resume and
 * appending pages after the last activityId as the user scrolls to the end. A page with fewer than
 * 10 items stops further loading. An empty first page shows mEmptyView as a list header and turns
 * load-more off. Tapping an item opens ActivityDetailActivity for that activity's id.
 */
package com.melnevan.ramcharity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.melnevan.ramcharity.adapter.MyActivityListViewAdapter;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.model.MyActivityListItem;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.ui.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyActivityActivity extends TopBannerActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	/**
	 * Shared with the adapter built in initView, so it is only changed in place before
	 * notifyDataSetChanged.
	 */
	List<MyActivityListItem> mMyActivityList = new ArrayList<MyActivityListItem>();
	XListView mMyActivityListView;
	MyActivityListViewAdapter mMyActivityListViewAdapter;
	/**
	 * activityId of the last loaded item, sent as the load-more cursor. It is null until a
	 * non-empty page arrives.
	 */
	private String mTailId;
	private LayoutInflater mInflater;
	private View mEmptyView;
	private boolean isMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityView(R.layout.activity_my_activity, R.string.title_activity_my);
		super.onCreate(savedInstanceState);
		
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getMyActivity("0");
	}
	
	private void getMyActivity(final String upOrDown) {
		RequestParams params = new RequestParams();
		// "1" appends the next page after mTailId; "0", used by onResume and onRefresh, replaces
		// the list from the start.
		final boolean isDown = upOrDown.equals("1");
		if (isDown) {
			params.put("upOrDown", upOrDown);
			params.put("activityId", mTailId);
		}
		HomeClient.doPost(HomeClient.MY_ACTIVITY_LIST, params,
				new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);

                        APIResult tR = HomeClient.ParserJSON(content, APIResult.class);
                        if (tR == null) {
                            RamCharityApp.toast(R.string.server_failed);
                            return;
                        }
                        // Only state 2 carries a result. States 0 and 1 show the server message,
                        // and other states show server_failed.
                        if (tR.state == 0) {
                            RamCharityApp.toast(tR.message);

                        } else if (tR.state == 1) {

                            RamCharityApp.toast(tR.message);
                        } else if (tR.state == 2) {

                            if (tR.result == null) {
                                RamCharityApp.toast(R.string.server_failed);
                                return;
                            }
                            RamCharityApp.toast(tR.message);


                            List<MyActivityListItem> tempList = JSONArray.parseArray(tR.result,MyActivityListItem.class);
                            // A page of fewer than 10 items marks the end; a full first page
                            // allows load-more again.
                            isMore = tempList.size() >= 10;
                            if (isDown) {
								for (MyActivityListItem item : tempList) {
                                    mMyActivityList.add(item);

								}
							} else {
								// A reload replaces the list, an empty one too.
								mMyActivityList.clear();
								if (tempList.size() == 0) {
									// This list has no fixed header of its own, so a count below 2
									// is taken to mean mEmptyView is absent. The check prevents
									// adding it twice.
									if (mMyActivityListView.getHeaderViewsCount() < 2) {
										mMyActivityListView.addHeaderView(mEmptyView);
                                        mMyActivityListView.setPullLoadEnable(false);
									}
								} else {
									// A non-empty reload removes the empty view and turns
									// load-more back on.
									if (mMyActivityListView.getHeaderViewsCount() >= 2) {
										mMyActivityListView.removeHeaderView(mEmptyView);
										mMyActivityListView.setPullLoadEnable(true);
									}
									for (MyActivityListItem item : tempList) {
										mMyActivityList.add(item);

									}
								}

							}
                            mMyActivityListViewAdapter.notifyDataSetChanged();
                            // The cursor moves to the last item after every successful load. An
                            // empty list keeps the previous value.
                            if (mMyActivityList.size() != 0) {
                                mTailId = mMyActivityList.get(mMyActivityList.size() - 1).getActivityId();

                            }
                        }else{
                            RamCharityApp.toast(R.string.server_failed);
                        }
                    }



					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after success or failure, so the indicators and the popup are
						// always cleared.
						stopLoad();
						hideProgressPopup();
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressPopup(MyActivityActivity.this,
								getString(R.string.xlistview_header_hint_loading));
					}

				});

	}
	
	private void initView() {
		//for top banner.
		showLeftButton();
		setLeftButtonImage(R.drawable.back);
		setLeftClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyActivityActivity.this.finish();
			}
		});
		setTitltClick();
		
		
		if (mInflater == null)
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mEmptyView = mInflater.inflate(R.layout.component_empty, null);
		
		mMyActivityListView = (XListView) findViewById(R.id.lv_my_activity);
		mMyActivityListViewAdapter = new MyActivityListViewAdapter(this, mMyActivityList);
		mMyActivityListView.setAdapter(mMyActivityListViewAdapter);
		// Divider height 0 removes the lines between rows.
		mMyActivityListView.setDividerHeight(0);
		mMyActivityListView.setOnItemClickListener(this);
		// Pull-to-refresh is off, so onRefresh is reached only if the list calls it on its own;
		// reloads normally come from onResume.
		mMyActivityListView.setPullRefreshEnable(false);
		mMyActivityListView.setXListViewListener(this);
		mMyActivityListView.setPullLoadEnable(true);

	}

	@Override
	public void onRefresh() {
		getMyActivity("0");

	}

	@Override
	public void onLoadMore() {
		// With no more pages, only the loading indicator is stopped.
		if(isMore){
			getMyActivity("1");
		}else{
			stopLoad();
		}
	}

	private void stopLoad() {
		mMyActivityListView.stopRefresh();
		mMyActivityListView.stopLoadMore();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		mMyActivityListView.setRefreshTime(date);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header views such as mEmptyView carry null data, so taps on them are skipped.
		if (parent.getAdapter().getItem(position)!=null) {

					Intent intent = new Intent(this, ActivityDetailActivity.class);
					intent.putExtra("ActivityId", ((MyActivityListItem) parent.getAdapter().getItem(position)).getActivityId());
					startActivity(intent);
		}

	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		// Tapping the banner title, wired by setTitltClick, scrolls the list back to the top.
		case R.id.banner_title:
			mMyActivityListView.smoothScrollToPosition(0);
			break;
		}
	}
	
}
