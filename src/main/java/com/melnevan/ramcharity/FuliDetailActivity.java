/*
 * Shows the detail of one charity activity, fetched from the server by the id passed in the
 * starting Intent. onCreate sets the layout and title, reads the id and binds the views. onResume
 * then refetches the detail each time the screen comes to the front, and the response fills the
 * header image, organizer, title, HTML body, times and address. The parsed detail is kept in a
 * field that onClick reads to open the organizer's profile or a map of the address. Until a
 * successful response arrives that field is null, and those clicks do nothing beyond the base
 * class handling.
 */
package com.melnevan.ramcharity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melnevan.ramcharity.adapter.CommentListViewAdapter;
import com.melnevan.ramcharity.cache.ImageDownloader;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.model.ActivityDetail;
import com.melnevan.ramcharity.model.CommentAvatar;
import com.melnevan.ramcharity.model.CommentItem;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.ui.xlistview.XListView;
import com.melnevan.ramcharity.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class FuliDetailActivity extends TopBannerActivity {

	/**
	 * Set only when a response has state 2 and a non-null result; onClick returns early while it
	 * is still null.
	 */
	private ActivityDetail activityDetail;

	/**
	 * Read from the "ActivityId" Intent extra in onCreate and sent as the "activityId" request
	 * parameter.
	 */
	private String activityId;

	private List<CommentAvatar> mCommentAvatarList = new ArrayList<CommentAvatar>();

	private List<CommentItem> mCommentItemList = new ArrayList<CommentItem>();

	private XListView mListView;

	private RelativeLayout rlPopupEditCheck;

	private CommentListViewAdapter mCommentAdapter;

	private LayoutInflater mInflater;

	/**
	 * Read and cleared by clearInputLayout, which hides rlPopupEditCheck only while this flag is
	 * true.
	 */
	private boolean isEditCheckPopupShow;
	private ImageView mActivityDetailCommentAvatar1;
	private ImageView mActivityDetailCommentAvatar2;
	private ImageView mActivityDetailCommentAvatar3;
	private ImageView mActivityDetailCommentAvatar4;
	private ImageView mActivityDetailCommentAvatar5;

	private TextView mTxtActivityDetailCommentNum;
	private TextView mTxtActivityDetailTitle;
	private WebView mWvActivityDetailContent;
	private TextView mTxtActivityDetailStartTime;
	private TextView mTxtActivityDetailEndTime;
	private TextView mTxtActivityDetailAddr;
	private TextView mTxtActivityDetailJoinPerson;
	private TextView mTxtActivityDetailJoinPersonLimit;
	private TextView mTxtActivityDetailSignupTime;
	private TextView mTxtActivityDetailIWanaComment;
	private LinearLayout mLlActivityDetailCommentAvatar;
	private String mTailId;
	private RelativeLayout mRlActivityDetailCommentAvatar;
	private View mHeaderView;
	private EditText edt_popup_edit_check;
	private TextView btnConfirm_popup_edit_check;
	private CheckBox chk_popup_edit_check;
	private RelativeLayout mRlActivityDetailLoc;

	private ImageView mActivityDetailHeader;
	private ImageView mActivityDetailHeaderAvatar;
	private TextView mActivityDetailHeaderName;
	private ImageDownloader mImageDownloader;
	private Context mContext;
	private TextView mActivityDetailFaqi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout and title are handed over before super.onCreate runs, so the base class already
		// has them during its own onCreate; keep this order.
		setActivityView(R.layout.activity_fuli_detail,
				R.string.title_fuli_activity_detail);

		super.onCreate(savedInstanceState);
		activityId = getIntent().getStringExtra("ActivityId");
		mContext = this;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate repeats the request each time the screen comes
		// back, for example after returning from the profile or map screen, so the shown detail is
		// refreshed.
		GetActivityDetail();
	}

	/**
	 * Returns true only when the popup was showing and has just been hidden; a second call returns
	 * false because the flag is already cleared.
	 */
	private boolean clearInputLayout() {
		boolean hidden = false;
		if (isEditCheckPopupShow) {
			isEditCheckPopupShow = false;
			rlPopupEditCheck.setVisibility(View.INVISIBLE);
			hidden = true;
		}
		return hidden;
	}

	/**
	 * Posts activityId and branches on the response state: an unparsable body or an unknown state
	 * shows server_failed, states 0 and 1 toast the server's message, and state 2 with a result
	 * binds the detail to the views.
	 */
	private void GetActivityDetail() {

		RequestParams param = new RequestParams();
		param.put("activityId", activityId);

		HomeClient.doPost(HomeClient.ACTIVITY_DETAIL, param,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);

						APIResult apiResult = HomeClient.ParserJSON(content,
								APIResult.class);
						if (apiResult == null) {
							RamCharityApp.toast(R.string.server_failed);
						} else if (apiResult.state == 0) {
							RamCharityApp.toast(apiResult.message);
						} else if (apiResult.state == 1) {
							RamCharityApp.toast(apiResult.message);
						} else if (apiResult.state == 2) {
							if (apiResult.result != null) {
								RamCharityApp.toast(apiResult.message);

								// The result field is itself JSON, so it is parsed a second time
								// into ActivityDetail.
								activityDetail = JSON.parseObject(
										apiResult.result, ActivityDetail.class);

								// Each download gets its own ImageDownloader; the cover image is
								// center-cropped to fill its view.
								mImageDownloader = new ImageDownloader(mContext);
								mImageDownloader.download(
										activityDetail.activityImg,
										mActivityDetailHeader,
										ImageView.ScaleType.CENTER_CROP);

								mImageDownloader = new ImageDownloader(mContext);
								mImageDownloader.download(
										activityDetail.portrait,
										mActivityDetailHeaderAvatar,
										ImageView.ScaleType.CENTER_CROP, true);

								mActivityDetailHeaderName
										.setText(activityDetail.userName);

								// An empty or null userId hides the avatar, name and organizer
								// label together; onClick uses the same test to refuse opening the
								// profile.
								if (TextUtils.isEmpty(activityDetail.userId)){
									mActivityDetailHeaderAvatar.setVisibility(View.GONE);
									mActivityDetailHeaderName.setVisibility(View.GONE);
									mActivityDetailFaqi.setVisibility(View.GONE);
								}else{
									mActivityDetailHeaderAvatar.setVisibility(View.VISIBLE);
									mActivityDetailHeaderName.setVisibility(View.VISIBLE);
									mActivityDetailFaqi.setVisibility(View.VISIBLE);
									mImageDownloader = new ImageDownloader(mContext);
									mImageDownloader.download(
											activityDetail.portrait,
											mActivityDetailHeaderAvatar,
											ImageView.ScaleType.CENTER_CROP, true);

									mActivityDetailHeaderName
											.setText(activityDetail.userName);
								}
								mTxtActivityDetailTitle
										.setText(activityDetail.activityName);
								// With a null base URL and history URL, the content string is
								// rendered as HTML decoded as UTF-8.
								mWvActivityDetailContent.loadDataWithBaseURL(
										null, activityDetail.content,
										"text/html", "utf-8", null);
								// Formats the time as two-digit month and day followed by the
								// 24-hour time, using the Chinese month and day characters.
								mTxtActivityDetailStartTime.setText(Utils
										.getStringDate("MM月dd日 HH:mm",
												activityDetail.startTime));
								mTxtActivityDetailEndTime.setText(Utils
										.getStringDate("MM月dd日 HH:mm",
												activityDetail.endTime));
								mTxtActivityDetailAddr
										.setText(activityDetail.addr);

							} else
								RamCharityApp.toast(R.string.server_failed);
						} else {
							RamCharityApp.toast(R.string.server_failed);
						}
					}

					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);

					};

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after both success and failure, so the loading popup opened in
						// onStart is always closed.
						hideProgressPopup();
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressPopup(FuliDetailActivity.this,
								getString(R.string.xlistview_header_hint_loading));
					}

				});
	}

	/**
	 * Sets up the back button to finish the screen, binds the views, and only then registers
	 * listeners, because setListener uses the views bound here.
	 */
	private void initView() {
		showLeftButton();
		setLeftButtonImage(R.drawable.back);
		setLeftClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mActivityDetailHeader = (ImageView) findViewById(R.id.img_activity_detail_header);
		mActivityDetailHeaderAvatar = (ImageView) findViewById(R.id.img_activity_detail_header_avatar);
		mActivityDetailHeaderName = (TextView) findViewById(R.id.txt_activity_detail_holder_name);
		mTxtActivityDetailTitle = (TextView) findViewById(R.id.txt_activity_detail_title);
		mWvActivityDetailContent = (WebView) findViewById(R.id.wv_activity_detail_content);
		mTxtActivityDetailStartTime = (TextView) findViewById(R.id.txt_activity_detail_start_time);
		mTxtActivityDetailEndTime = (TextView) findViewById(R.id.txt_activity_detail_end_time);
		mRlActivityDetailLoc = (RelativeLayout) findViewById(R.id.rl_activity_detail_addr);
		mTxtActivityDetailAddr = (TextView) findViewById(R.id.txt_activity_detail_addr);

		mActivityDetailFaqi = (TextView) findViewById(R.id.txt_fa_qi);

		setListener();

	}

	private void setListener() {

		// The activity itself is the listener, so both clicks go to onClick and are told apart by
		// view id.
		mActivityDetailHeaderAvatar.setOnClickListener(this);
		mRlActivityDetailLoc.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The base class handling runs first, even when no detail has loaded yet.
		super.onClick(v);
		if (activityDetail == null) {
			return; // the organizer and the address come with the detail
		}
		switch (v.getId()) {
		case R.id.img_activity_detail_header_avatar:
			
			if (TextUtils.isEmpty(activityDetail.userId)){
				showInfoPopup(getString(R.string.this_user_has_been_deleted),
						getString(R.string.info_title));
			}else{
				// Opens the profile screen with the organizer's userId and type "1".
				Intent intentPersonInfo = new Intent(this,
						PersonInfoActivity.class);
				intentPersonInfo.putExtra("userId",
						activityDetail.userId);
				intentPersonInfo.putExtra("type", "1");
				startActivity(intentPersonInfo);
			}

			break;
		case R.id.rl_activity_detail_addr:
		// Both address ids lead to the same map screen.
		case R.id.txt_activity_detail_addr:
			Intent startAddr = new Intent(this, AddrMapActivity.class);
			// The activity's coordinates arrive as strings and are parsed to doubles before being
			// passed on.
			startAddr.putExtra("lng", Double.parseDouble(activityDetail.lon));
			startAddr.putExtra("lat", Double.parseDouble(activityDetail.lat));
			// The user's own position is added only when MainActivity has one, so the map screen
			// may receive the activity's coordinates alone.
			if (MainActivity.myBDPoint != null) {
				startAddr.putExtra("myLng", MainActivity.myBDPoint.longitude);
				startAddr.putExtra("myLat", MainActivity.myBDPoint.latitude);
			}
			startActivity(startAddr);
			break;
		default:
			break;
		}
	}

}
