/*
 * Shows one user's profile in a list header above a paged list of that user's sign-in history,
 * grouped under year rows. Each resume runs a profile request and a history request for page 1.
 * The profile response fills the header views and keeps mPersonInfo, which the portrait click
 * needs. Each history page is merged into mPersonInfoHistoryList, which addYearItem rebuilds into
 * withYearItem, the list the adapter holds. Pull-to-load raises pageNo while isMore holds, and the
 * request's finish lowers it again when no page arrived.
 */
package com.melnevan.ramcharity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.melnevan.ramcharity.adapter.PersonInfoHistoryListAdapter;
import com.melnevan.ramcharity.cache.ImageDownloader;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.model.PersonInfo;
import com.melnevan.ramcharity.model.PersonInfoHistoryListItem;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.ui.xlistview.XListView;
import com.melnevan.ramcharity.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PersonInfoActivity extends TopBannerActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	/**
	 * Kept so the anonymous response handler can pass this activity to showProgressPopup.
	 */
	private PersonInfoActivity mActivity;
	PersonInfoHistoryListAdapter mAdapter;

	ImageView mImgPersonPortrait;
	TextView mTxtPersonName;
	TextView mTxtPersonTitle;
	ImageView mImgPersonGender;
	TextView mTxtPersonSignature;
	TextView mTxtPersonZone;
	TextView mTxtPersonPhone;

	RelativeLayout mRlSignature;
	RelativeLayout mRlZone;
	RelativeLayout mRlPhone;

	XListView mLvPersonInfo;
	private View mHeaderView;
	private LayoutInflater mInflater;

	String userId;
	int pageSize = 10;
	/**
	 * One-based page index sent with each history request.
	 */
	int pageNo = 1;

	private PersonInfo mPersonInfo;
	private ImageDownloader mImageDownloader;
	/**
	 * Raw history items in server order, across all pages loaded since the last refresh.
	 */
	private List<PersonInfoHistoryListItem> mPersonInfoHistoryList = new ArrayList<PersonInfoHistoryListItem>();
	private View mEmptyView;
	/**
	 * The same list instance the adapter was built with; addYearItem clears and refills it in
	 * place, so notifyDataSetChanged shows new rows without a new adapter.
	 */
	private List<PersonInfoHistoryListItem> withYearItem = new ArrayList<PersonInfoHistoryListItem>();
	/**
	 * False once a page comes back shorter than pageSize; onLoadMore then sends no request until
	 * onRefresh sets it again.
	 */
	private boolean isMore = true;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityView(R.layout.activity_person_info, R.string.xiang_qing);
		super.onCreate(savedInstanceState);
		mActivity = this;

		// Must run before onResume, because both response handlers use mLvPersonInfo, mAdapter and
		// the header views it creates.
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Extras are read again on every resume, so both requests run each time the activity comes
		// back, and the history starts again from page 1.
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		String type = intent.getStringExtra("type");

		getPersonInfo(userId, type);
		onRefresh();
	}

	/**
	 * Posts one history page for userId with the current pageNo and pageSize; onFinish stops the
	 * list indicators and the progress popup whatever the outcome.
	 */
	private void getPersonHistoryList() {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("pageSize", "" + pageSize);
		params.put("pageNo", "" + pageNo);

		HomeClient.doPost(HomeClient.PERSON_INFO_HISTORY_LIST,
				params, new AsyncHttpResponseHandler() {
					private boolean pageCame; // a later page that did not come is asked for again

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						APIResult apiResult = HomeClient.ParserJSON(
								content, APIResult.class);
						// State 0 or 1 shows the server's message, 2 is success, and a null result
						// or any other state shows the generic failure text.
						if (apiResult == null) {
							RamCharityApp.toast(R.string.server_failed);
							return;
						} else if (apiResult.state == 0) {
							RamCharityApp.toast(apiResult.message);
						} else if (apiResult.state == 1) {
							RamCharityApp.toast(apiResult.message);
						} else if (apiResult.state == 2) {
							// success
							if (apiResult.result != null) {
								// Set before parsing, so a page with no items still counts as
								// arrived and onFinish leaves pageNo as it is.
								pageCame = true;
								List<PersonInfoHistoryListItem> tempList = JSONArray
										.parseArray(apiResult.result,
												PersonInfoHistoryListItem.class);
								if (tempList.size() > 0) {
									// A header count of 3 or more is taken to mean the empty view
									// is present, added by the branch below after an empty first
									// page; items arriving remove it and turn pull-to-load back
									// on.
									if (mLvPersonInfo.getHeaderViewsCount() >= 3) {
										mLvPersonInfo.removeHeaderView(mEmptyView);
										mLvPersonInfo.setPullLoadEnable(true);
									}
									// Example: with pageSize 10, a page of 7 items is the last, so
									// isMore becomes false; exactly 10 items leave it true and
									// allow another load.
									if (tempList.size() < pageSize)
										isMore = false;
									// Page 1 replaces the list; later pages append to it.
									if (pageNo == 1) {
										mPersonInfoHistoryList.clear();
									}
									for (PersonInfoHistoryListItem item : tempList) {

										mPersonInfoHistoryList.add(item);
									}
									// Regroups all items loaded so far, not just this page.
									withYearItem = addYearItem(mPersonInfoHistoryList);
									mAdapter.notifyDataSetChanged();
								} else {
									// An empty first page adds the empty view only once and turns
									// off pull-to-load.
									if (pageNo == 1 && mLvPersonInfo.getHeaderViewsCount() < 3) {
										mLvPersonInfo.addHeaderView(mEmptyView);
										mLvPersonInfo.setPullLoadEnable(false);
									}
								}
							} else {
								RamCharityApp.toast(R.string.server_failed);
							}
						} else {
							RamCharityApp.toast(R.string.server_failed);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Example: onLoadMore raised pageNo from 2 to 3 and the request failed, so
						// pageNo returns to 2 and the next pull asks for page 3 again.
						if (!pageCame && pageNo > 1) {
							pageNo--;
						}
						stopLoad();
						hideProgressPopup();
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressPopup(mActivity, getString(R.string.xlistview_header_hint_loading));
					}

				});

	}

	/**
	 * Fetches the profile for userId and the intent's type string; on state 2 with a parsable body
	 * it stores mPersonInfo and fills the header.
	 */
	private void getPersonInfo(String userId, String type) {

		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("type", type);

		HomeClient.doPost(HomeClient.PERSON_INFO, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						APIResult apiResult = HomeClient.ParserJSON(
								content, APIResult.class);
						if (apiResult == null) {
							RamCharityApp.toast(R.string.server_failed);
							return;
						} else if (apiResult.state == 0) {
							RamCharityApp.toast(apiResult.message);
						} else if (apiResult.state == 1) {
							RamCharityApp.toast(apiResult.message);
						} else if (apiResult.state == 2) {
							// success
							if (apiResult.result != null) {
								RamCharityApp.toast(apiResult.message);
								mPersonInfo = JSON.parseObject(
										apiResult.result, PersonInfo.class);
								if (mPersonInfo != null)
									setPersonInfo(mPersonInfo);
							} else {
								RamCharityApp.toast(R.string.server_failed);
							}
						} else {
							RamCharityApp.toast(R.string.server_failed);
						}

					}
				});

	}

	/**
	 * Fills the header views. A sex value of "1" selects the male icon, and any other value, null
	 * included, selects the female one.
	 */
	private void setPersonInfo(PersonInfo personInfo) {
		mImageDownloader = new ImageDownloader(this);
		mImageDownloader.download(personInfo.getPortrait(),
				mImgPersonPortrait, ImageView.ScaleType.CENTER_CROP, true);
		mTxtPersonName.setText(personInfo.getUserName());
		mTxtPersonTitle.setText(personInfo.getAreaName() + " "
				+ personInfo.getDutyDesc());
		mImgPersonGender
				.setImageResource("1".equals(personInfo.getSex()) ? R.drawable.male
						: R.drawable.female);

		// 签名
		if (TextUtils.isEmpty(personInfo.getSignature()))
			mTxtPersonSignature.setText(R.string.default_signature);
		else
			mTxtPersonSignature.setText(personInfo.getSignature());

		// 位置
		mTxtPersonZone.setText(personInfo.getAddr());

		// 电话
		if (TextUtils.isEmpty(personInfo.getPhone())) {
			// An empty phone hides its whole row.
			mRlPhone.setVisibility(View.GONE);
		} else {
			mTxtPersonPhone.setText(personInfo.getPhone());
		}

	}

	/**
	 * Sets up the top bar's back button, builds the list and adapter, inflates the profile header
	 * and the empty view, and sends taps on greet, call and portrait to onClick.
	 */
	private void initView() {
		// top bar
		showLeftButton();
		setLeftButtonImage(R.drawable.back);
		setLeftClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (mInflater == null) {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		mLvPersonInfo = (XListView) findViewById(R.id.lv_person_info);
		mLvPersonInfo.setPullLoadEnable(true);
		// Pull-to-refresh is off; page 1 is loaded again only through onResume.
		mLvPersonInfo.setPullRefreshEnable(false);
		// Starts from the empty raw list so the adapter holds the withYearItem instance that later
		// pages refill.
		withYearItem = addYearItem(mPersonInfoHistoryList);
		mAdapter = new PersonInfoHistoryListAdapter(this,
				withYearItem);
		mLvPersonInfo.setAdapter(mAdapter);

		mHeaderView = mInflater.inflate(
				R.layout.component_header_personinfo_xlist, null);
		mEmptyView = mInflater.inflate(
				R.layout.component_empty, null);
		mImgPersonPortrait = (ImageView) mHeaderView
				.findViewById(R.id.img_person_info_avatar);
		mTxtPersonName = (TextView) mHeaderView
				.findViewById(R.id.txt_person_info_name);
		mTxtPersonTitle = (TextView) mHeaderView
				.findViewById(R.id.txt_person_info_title);
		mImgPersonGender = (ImageView) mHeaderView
				.findViewById(R.id.img_person_info_gender);
		mTxtPersonSignature = (TextView) mHeaderView
				.findViewById(R.id.txt_person_info_signature);
		mTxtPersonZone = (TextView) mHeaderView
				.findViewById(R.id.txt_person_info_zone);
		mTxtPersonPhone = (TextView) mHeaderView
				.findViewById(R.id.txt_person_info_phone);

		mRlSignature = (RelativeLayout) mHeaderView
				.findViewById(R.id.rl_person_info_signature);
		mRlZone = (RelativeLayout) mHeaderView
				.findViewById(R.id.rl_person_info_zone);
		mRlPhone = (RelativeLayout) mHeaderView
				.findViewById(R.id.rl_person_info_phone);

		findViewById(R.id.btn_sayhi).setOnClickListener(this);
		mHeaderView.findViewById(R.id.img_person_info_call).setOnClickListener(
				this);
		mImgPersonPortrait.setOnClickListener(this);

		mLvPersonInfo.addHeaderView(mHeaderView);
		mLvPersonInfo.setXListViewListener(this);
		mLvPersonInfo.setDividerHeight(0);
	}

	/**
	 * Rebuilds withYearItem from the raw items. A year row with position 0 is inserted whenever an
	 * item's year differs from the previous item's. Each item gets position 1, and the last row
	 * before a year change, or the final row, gets 2. Example: items in years A, A, B give year-A
	 * row (0), item (1), item (2), year-B row (0), item (2). A year that returns after another
	 * gets a second year row.
	 */
	private List<PersonInfoHistoryListItem> addYearItem(List<PersonInfoHistoryListItem> InfoHistoryList) {
		// The argument must be a list other than withYearItem, because this clears withYearItem
		// first.
		withYearItem.clear();
		if (InfoHistoryList.size() == 0)
			return withYearItem;
		String itemYear = null;
		for (PersonInfoHistoryListItem item : InfoHistoryList) {
			// Items are compared by this formatted string, whose pattern varies only in the year
			// field.
			String currentYear = Utils.getStringDate("yyyy-01-01 12:00:00",
					item.getSignInTime());
			if (itemYear == null || !itemYear.equals(currentYear)) {
				// add year item
				itemYear = currentYear;
				PersonInfoHistoryListItem yearItem = new PersonInfoHistoryListItem();
				yearItem.setPosition(0);
				yearItem.setSignInTime(itemYear);
				withYearItem.add(yearItem);
			}
			// add item
			item.setPosition(1);
			withYearItem.add(item);
		}

		// set last
		for (int i = 0; i < withYearItem.size(); i++) {
			if (i + 1 == withYearItem.size())
				withYearItem.get(i).setPosition(2);
			else if (!Utils.getStringDate("yyyy-01-01 12:00:00",
					withYearItem.get(i).getSignInTime()).equals(
					Utils.getStringDate("yyyy-01-01 12:00:00",
							withYearItem.get(i + 1).getSignInTime())))
				withYearItem.get(i).setPosition(2);
		}
		return withYearItem;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Blocks a second greet request while one is in flight; onFinish clears it after success or
	 * failure.
	 */
	private boolean mSayHi = false;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_sayhi:
			showInfoTwoBtnPopup(getString(R.string.pls_confirm_greeting),
					getString(R.string.pls_confirm_title), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!mSayHi) {
								mSayHi = true;
								hideInfoTwoBtnPopup();
								RequestParams params = new RequestParams();
								params.put("userId", userId);

								HomeClient.doPost(HomeClient.GREET, params,
										new AsyncHttpResponseHandler() {
											@Override
											public void onSuccess(String content) {
												super.onSuccess(content);
												showInfoPopup(getString(R.string.say_hi_succeed),
														getString(R.string.info_title));
											}

											@Override
											public void onFailure(Throwable error,
													String content) {
												super.onFailure(error, content);
												showAlertPopup(
														getString(R.string.server_failed),
														getString(R.string.alert_title));
											}

											@Override
											public void onFinish() {
												super.onFinish();

												mSayHi = false;
											}
										});
							}
						}
					});
			break;
		case R.id.img_person_info_avatar:
			// Before getPersonInfo succeeds, tapping the portrait does nothing.
			if (mPersonInfo == null)
				break;
			Intent startImageView = new Intent(this, ImageViewActivity.class);
			startImageView.putExtra("imagePath", mPersonInfo.getPortrait());
			startActivity(startImageView);
			overridePendingTransition(R.anim.image_activity_open,
					R.anim.image_activity_close);
			break;
		case R.id.img_person_info_call:
			showInfoTwoBtnPopup(getString(R.string.pls_confirm_call),
					getString(R.string.info_title), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							hideInfoTwoBtnPopup();
							// Dials the number as shown in the header text; ACTION_CALL places the
							// call directly and needs the CALL_PHONE permission.
							String phoneNum = "tel:"
									+ mTxtPersonPhone.getText().toString()
											.trim();
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse(phoneNum));
							startActivity(intent);

						}
					});
			break;

		default:
			break;
		}
	}

	/**
	 * Resets paging to page 1 of 10 and allows more pages again before loading.
	 */
	@Override
	public void onRefresh() {
		pageSize = 10;
		pageNo = 1;

		isMore = true;
		getPersonHistoryList();
	}

	/**
	 * With no more pages it only stops the footer indicator.
	 */
	@Override
	public void onLoadMore() {
		if (isMore) {
			pageNo++;
			getPersonHistoryList();
		} else {
			stopLoad();
		}
	}

	/**
	 * Ends both list indicators and stamps the current local time as the last refresh time.
	 */
	private void stopLoad() {
		mLvPersonInfo.stopRefresh();
		mLvPersonInfo.stopLoadMore();
		SimpleDateFormat sDateFormat   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
	    String   date   =   sDateFormat.format(new    Date());    
		mLvPersonInfo.setRefreshTime(date);
	}
}
