/*
 * Shows a contacts list fetched from the server ten entries at a time, appending a further page
 * each time the user pulls to load more. The paging fields are shared between the list callbacks
 * and the response handler: onLoadMore advances pageNo, the response sets isMore from the page's
 * size, and onFinish steps pageNo back when no page arrived. A first page replaces the list and
 * switches the empty-view header on or off. Tapping a row opens PersonInfoActivity for that
 * contact's user id, or shows a popup when the id is empty.
 */
package com.melnevan.ramcharity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.melnevan.ramcharity.adapter.ContactsListViewAdapter;
import com.melnevan.ramcharity.cache.ImageDownloader;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.model.ContactsListItem;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.ui.xlistview.XListView;
import com.melnevan.ramcharity.utils.Logger;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 通讯录界面
 * 
 */

public class ContactsActivity extends TopBannerActivity implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {
	private ImageDownloader mImageDownloader;
	private ContactsListViewAdapter mContactsListAdapter;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The same list instance is handed to the adapter, so responses fill it in place and then call
	 * notifyDataSetChanged rather than replacing it.
	 */
	private List<ContactsListItem> mContactsItemList = new ArrayList<ContactsListItem>();
	private XListView mListView;
	private View mEmptyView;
	/**
	 * Paging state: pageNo is 1-based and isMore records whether the last page came back full.
	 */
	private int pageSize = 10;
	private int pageNo = 1;
	private boolean isMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityView(R.layout.activity_contacts, R.string.contacts_list_title);
		super.onCreate(savedInstanceState);
		mContext = this;
		mImageDownloader = new ImageDownloader(mContext);
		initView();
		GetContactsList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows, such as the empty view, have no data item in the list's header-wrapping
		// adapter, so taps on them are ignored here.
		if (parent.getAdapter().getItem(position) != null) {
			if (TextUtils.isEmpty(((ContactsListItem) parent.getAdapter().getItem(position)).getUserId()))
				showInfoPopup(getString(R.string.this_user_has_been_deleted), getString(R.string.info_title));
			else {
				Intent intent = new Intent(mContext, PersonInfoActivity.class);
				intent.putExtra("userId", ((ContactsListItem) parent.getAdapter().getItem(position)).getUserId());
				intent.putExtra("type", "2");
				startActivity(intent);
			}
		}
	}

	@Override
	public void onRefresh() {
		// A refresh restarts from page 1, whose response clears the list before refilling it.
		pageSize = 10;
		pageNo = 1;
		isMore = true;
		GetContactsList();
	}

	@Override
	public void onLoadMore() {
		Logger.i("Contacts", "isMore = " + isMore);
		// With isMore false no request is sent, but stopLoad is still needed to end the footer's
		// loading state.
		if (isMore) {
			pageNo++;
			GetContactsList();
		} else
			stopLoad();
	}

	private void stopLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Both indicators are stopped and the current time is shown as the last refresh time.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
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

		if (mInflater == null)
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once and kept detached; it is attached as a header only when the first page
		// comes back empty.
		mEmptyView = mInflater.inflate(R.layout.component_empty, null);
		setTitle(R.string.contacts_list_title);
		mListView = (XListView) findViewById(R.id.lv_contacts_list);
		mContactsListAdapter = new ContactsListViewAdapter(mContext, mContactsItemList);
		mListView.setAdapter(mContactsListAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setHeaderDividersEnabled(false);
		// Pull-to-refresh is off and load-more is on, so new pages come only from onLoadMore.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
	}

	/**
	 * 获取通讯录列表
	 */
	private void GetContactsList() {
		RequestParams param = new RequestParams();
		param.put("pageSize", "" + pageSize);
		param.put("pageNo", "" + pageNo);
		HomeClient.doPost(HomeClient.CONTACTS_LIST, param, new AsyncHttpResponseHandler() {
			// A new handler is built for every request, so this flag starts false for each page
			// asked for.
			private boolean pageCame; // a later page that did not come is asked for again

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
				} else if (tR.state == 2) {
					if (tR.result != null) {
						pageCame = true;
						List<ContactsListItem> tempList = JSONArray.parseArray(tR.result, ContactsListItem.class);
						// A short page means the server has no more: with pageSize 10, 7 items set
						// isMore false and the next load-more only calls stopLoad, while 10 items
						// keep it true.
						if (tempList.size() < pageSize)
							isMore = false;
						else
							isMore = true;
						// Page 1 replaces all rows; later pages append.
						if (pageNo == 1) {
							mContactsItemList.clear();
							if (tempList.size() == 0) {
								// The empty view is added only while the list reports fewer than
								// two header views.
								if (mListView.getHeaderViewsCount() < 2)
									mListView.addHeaderView(mEmptyView);
							} else {
								mListView.removeHeaderView(mEmptyView);
								for (ContactsListItem item : tempList) {
									mContactsItemList.add(item);
								}
							}
						} else {
							// Any page after the first drops the empty view before appending its
							// rows.
							mListView.removeHeaderView(mEmptyView);
							for (ContactsListItem item : tempList) {
								mContactsItemList.add(item);
							}
						}
						mContactsListAdapter.notifyDataSetChanged();
					} else {
						RamCharityApp.toast(R.string.server_failed);
					}
				} else {
					RamCharityApp.toast(R.string.server_failed);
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
				// Runs once the request is over, after the success path has had its chance to set
				// pageCame; a missing page 3, for example, puts pageNo back to 2 so the next
				// load-more asks for page 3 again.
				if (!pageCame && pageNo > 1) {
					pageNo--;
				}
				stopLoad();
				hideProgressPopup();
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgressPopup(ContactsActivity.this, getString(R.string.xlistview_header_hint_loading));
			}

		});
	}
}
