/*
 * Shows the signed-in user's charity entries in a paged XListView, loading ten at a time. Each
 * onResume calls onRefresh, which resets pageNo to 1 and isMore to true before getMyCharity posts
 * the page request. onLoadMore advances pageNo only while isMore holds. On a state 2 reply, page 1
 * replaces mMyCharityList and later pages append to it. mMyCharityList is the list the adapter was
 * built on, so notifyDataSetChanged is enough to redraw it. An empty first page attaches
 * mEmptyView as a header and turns load-more off, and the next non-empty page reverses both.
 */
package com.melnevan.ramcharity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.melnevan.ramcharity.adapter.MyCharityListViewAdapter;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.model.MyCharityListItem;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.ui.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCharityActivity extends TopBannerActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	MyCharityListViewAdapter mMyCharityListViewAdapter;
	XListView mMyCharityListView;

	List<MyCharityListItem> mMyCharityList = new ArrayList<MyCharityListItem>();
	
	private LayoutInflater mInflater;
	private View mEmptyView;
	/**
	 * Items asked for per request, and also the threshold for a short page: a reply holding fewer
	 * items than this ends paging.
	 */
	private int pageSize = 10;
	/**
	 * One-based page number sent to the server; onRefresh resets it to 1 and onLoadMore increments
	 * it.
	 */
	private int pageNo = 1;
	/**
	 * Cleared once a page comes back short and set again only by onRefresh, so onLoadMore stops
	 * asking for pages after the last one.
	 */
	private boolean isMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityView(R.layout.activity_my_charity,
				R.string.title_activity_my_charity);
		// initView runs after super.onCreate because it finds its views by id in the layout given
		// to setActivityView.
		super.onCreate(savedInstanceState);
		initView();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the screen reloads from page 1, so entries changed elsewhere show up.
		onRefresh();
	}
	
	/**
	 * Requests the current pageNo: page 1 replaces the list, a later page is appended.
	 */
	private void getMyCharity() {
		RequestParams params = new RequestParams();
		// Both values are sent as strings, e.g. pageSize "10" and pageNo "1".
		params.put("pageSize", ""+pageSize);
		params.put("pageNo", ""+pageNo);
		HomeClient.doPost(HomeClient.MY_CHARITY_LIST,
				params, new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						APIResult tR = HomeClient.ParserJSON(content, APIResult.class);
						if (tR == null) {
							RamCharityApp.toast(R.string.server_failed);
						} else if (tR.state == 0) {
							RamCharityApp.toast(tR.message);
						} else if (tR.state == 1) {
							RamCharityApp.toast(tR.message);
						} else if (tR.state == 2 && tR.result != null) {
							RamCharityApp.toast(tR.message);
							List<MyCharityListItem> tempList = JSONArray.parseArray(tR.result,
									MyCharityListItem.class);
							// With pageSize 10, a page of 7 items clears isMore. A page of exactly
							// 10 leaves it set, so one more request is made and its empty reply
							// clears it.
							if (tempList.size() < pageSize) {
								isMore = false;
							}
							if (pageNo != 1) {
								// A header count of two or more is taken to mean mEmptyView is
								// attached, so it is removed and load-more restored before items
								// are appended.
								if (mMyCharityListView.getHeaderViewsCount() >= 2) {
									mMyCharityListView.removeHeaderView(mEmptyView);
									mMyCharityListView.setPullLoadEnable(true);
								}
								for (MyCharityListItem item : tempList) {
									mMyCharityList.add(item);
								}
							} else {
								// On an empty first page, the empty view is shown and load-more is
								// switched off; page 1 replaces the list either way.
								mMyCharityList.clear();
								if (tempList.size() == 0) {
									if (mMyCharityListView.getHeaderViewsCount() < 2) {
										mMyCharityListView.addHeaderView(mEmptyView);
										mMyCharityListView.setPullLoadEnable(false);
									}
								} else {
									if (mMyCharityListView.getHeaderViewsCount() >= 2) {
										mMyCharityListView.removeHeaderView(mEmptyView);
										mMyCharityListView.setPullLoadEnable(true);
									}
									for (MyCharityListItem item : tempList) {
										mMyCharityList.add(item);
									}
								}
							}
							mMyCharityListViewAdapter.notifyDataSetChanged();
							
						} else {
							RamCharityApp.toast(R.string.server_failed);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after success and failure alike, so the pull indicators
						// and the progress popup are dismissed either way.
						stopLoad();
						hideProgressPopup();
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressPopup(MyCharityActivity.this,
								getString(R.string.xlistview_header_hint_loading));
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
		setTitltClick();
		if (mInflater == null)
			mInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mEmptyView = mInflater.inflate(R.layout.component_empty, null);
		mMyCharityListView = (XListView) findViewById(R.id.lv_my_charity);
		mMyCharityListView.setDividerHeight(0);
		mMyCharityListViewAdapter = new MyCharityListViewAdapter(this,
				mMyCharityList);
		mMyCharityListView.setAdapter(mMyCharityListViewAdapter);
		mMyCharityListView.setOnItemClickListener(this);
		mMyCharityListView.setPullLoadEnable(true);
		mMyCharityListView.setPullRefreshEnable(false);
		mMyCharityListView.setXListViewListener(this);
		
	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		isMore = true;
		getMyCharity();
	}

	@Override
	public void onLoadMore() {
		if (isMore) {
			pageNo ++;
			getMyCharity();
		} else {
			// With no more pages, only the footer's loading state is reset and no request is sent.
			stopLoad();
		}
	}

	private void stopLoad() {
		mMyCharityListView.stopRefresh();
		mMyCharityListView.stopLoadMore();
		// The list's refresh time label is set to the current local time, e.g. "2000-01-31
		// 09:05:00".
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		mMyCharityListView.setRefreshTime(date);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions count header rows, so the item is read from the parent's adapter and not from
		// mMyCharityList. A row with no item, such as a header, starts nothing.
		if (parent.getAdapter().getItem(position) != null) {
			Intent intent = new Intent(MyCharityActivity.this, CharityDetailActivity.class);
			// The detail screen is given the entry's ctbtId under the key "CharityId".
			intent.putExtra("CharityId", ((MyCharityListItem) parent.getAdapter().getItem(position)).getCtbtId());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.banner_title:
			// A tap on the banner title scrolls the list back to its first row.
			mMyCharityListView.smoothScrollToPosition(0);
			break;

		default:
			break;
		}
	}
}
