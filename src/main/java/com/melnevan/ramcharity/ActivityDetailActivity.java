/*
 * Shows one charity activity's details, a strip of recent commenter avatars and a paged comment
 * list, and lets the user join, sign in and post comments. onCreate reads the activity id from the
 * intent and builds the views. Each onResume sends three separate POST requests: the detail, up to
 * five avatars and the first comment page. Their handlers fill the header and the list in whatever
 * order the replies arrive. The join, sign-in, share and map actions depend on the parsed detail,
 * and three busy flags keep their own requests from overlapping.
 */
package com.melnevan.ramcharity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.melnevan.ramcharity.adapter.CommentListViewAdapter;
import com.melnevan.ramcharity.cache.ImageDownloader;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.model.ActivityDetail;
import com.melnevan.ramcharity.model.CommentAvatar;
import com.melnevan.ramcharity.model.CommentItem;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.ui.xlistview.XListView;
import com.melnevan.ramcharity.utils.PrefsUtils;
import com.melnevan.ramcharity.utils.Utils;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Besides comment-row clicks and the XListView pull-to-refresh and load-more callbacks, it
 * overrides onClick from the base class to handle taps on header views.
 */
public class ActivityDetailActivity extends TopBannerActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/**
	 * The id from this screen's intent; every request in this class reads it.
	 */
	private String activityId;
	private Context mContext;
	private XListView mListView;
	private View mHeaderView;
	private LayoutInflater mInflater;

	private RelativeLayout mRlActivityDetailCommentAvatar, mRlActivityDetailLoc;
	private LinearLayout mLlActivityDetailCommentAvatar;
	private ImageView mActivityDetailHeader, mActivityDetailHeaderAvatar;
	private ImageView mActivityDetailCommentAvatar1, mActivityDetailCommentAvatar2, mActivityDetailCommentAvatar3, 
	mActivityDetailCommentAvatar4, mActivityDetailCommentAvatar5;
	private TextView mActivityDetailHeaderName;
	private TextView mTxtActivityDetailTitle;
	private TextView mTxtActivityDetailSignupTime;
	private TextView mTxtActivityDetailStartTime;
	private TextView mTxtActivityDetailEndTime;
	private TextView mTxtActivityDetailAddr;
	private TextView mTxtActivityDetailJoinPerson;
	private TextView mTxtActivityDetailJoinPersonLimit;
	private TextView mTxtActivityDetailCommentNum;
	private TextView mActivityDetailFaqi;
	private TextView mTxtActivityDetailIWanaComment;
	private Button mBtnState;
	private WebView mWvActivityDetailContent;
	/**
	 * Busy flags: each is set just before its request is sent and cleared in that request's
	 * onFinish, so repeated taps while a request is in flight do nothing.
	 */
	private boolean mJoinActivity = false;
	private boolean mSigninActivity = false;
	private boolean mSendComment = false;
	private CommentListViewAdapter mCommentAdapter;
	private ImageDownloader mImageDownloader;
	private List<CommentAvatar> mCommentAvatarList = new ArrayList<CommentAvatar>();
	/**
	 * Holds the comments the adapter shows. A refresh replaces this list and builds a new adapter;
	 * load-more appends to it in place.
	 */
	private List<CommentItem> mCommentItemList = new ArrayList<CommentItem>();
	/**
	 * Null until the first detail response is parsed. Click handlers that read it wait for that
	 * response.
	 */
	private ActivityDetail activityDetail;
	private RelativeLayout rlPopupEditCheck;
	private EditText edt_popup_edit_check;
	private CheckBox chk_popup_edit_check;
	private Button btnConfirm_popup_edit_check;
	/**
	 * True while the comment box is visible. showPopEditCheckBox wires its listeners only when
	 * this goes from false to true.
	 */
	private boolean isEditCheckPopupShow;
	/**
	 * commentId of the last loaded comment, sent as the cursor for load-more. It stays null until
	 * a page with at least one comment has arrived.
	 */
	private String mTailId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityView(R.layout.activity_activity_detail, R.string.activity_detail_title);
		super.onCreate(savedInstanceState);
		activityId = getIntent().getStringExtra("ActivityId");
		mContext = this;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// All three loads run on every resume, so coming back from a profile, map or partner
		// screen reloads the detail and resets the comments to the first page.
		GetActivityDetail();
		GetActivity5CommentAvatar();
		GetComments(true);
	}
	/**
	 * Hides the comment box only if it is showing and returns true only in that case. Clearing the
	 * flag lets a later showPopEditCheckBox show the box and wire its listeners again.
	 */
	private boolean clearInputLayout() {
		boolean hidden = false ;
		if (isEditCheckPopupShow) {
			isEditCheckPopupShow = false;
			rlPopupEditCheck.setVisibility(View.INVISIBLE);
			hidden = true ;
		}
		return hidden ;
	}
	
	/**
	 * A refresh sends only activityId. Load-more also sends upOrDown=1 and commentId=mTailId, so
	 * the server returns the comments after the last one shown. onFinish calls onLoad whether the
	 * request succeeded or failed, so the list's spinners always stop.
	 */
	private void GetComments(final boolean isRefresh) {
		RequestParams param = new RequestParams();
		param.put("activityId", activityId);
		if (!isRefresh) {
			param.put("upOrDown", "1");
			param.put("commentId", mTailId);
		}
		HomeClient.doPost(HomeClient.COMMENT_LIST,
				param, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						APIResult tR = HomeClient.ParserJSON(
								content, APIResult.class);
						// Reply handling, shared by the three load methods: an unparsable reply or
						// an unknown state shows the generic failure toast. States 0 and 1 only
						// toast the server message. State 2 with a non-null result is the only
						// case that changes the screen.
						if (tR == null) {
							RamCharityApp
									.toast(R.string.server_failed);
						} else if (tR.state == 0) {
							RamCharityApp.toast(tR.message);
						} else if (tR.state == 1) {
							RamCharityApp.toast(tR.message);
						} else if (tR.state == 2) {
							if (tR.result != null) {
								RamCharityApp.toast(tR.message);
								if (isRefresh) {
									// A new list object would leave the old adapter pointing at
									// stale data, so a fresh adapter is built and set together
									// with it.
									mCommentItemList = JSONArray.parseArray(tR.result, CommentItem.class);
									mCommentAdapter = new CommentListViewAdapter(mContext, mCommentItemList);
									mListView.setAdapter(mCommentAdapter);
								} else {
									// The new page goes into the same list object the current
									// adapter was built with, so notifyDataSetChanged is enough to
									// show it.
									List<CommentItem> tempList = JSONArray.parseArray(tR.result, CommentItem.class);
									if (tempList != null && tempList.size() != 0) {
										for (CommentItem i : tempList) {
											mCommentItemList.add(i);
										}
									}
									mCommentAdapter.notifyDataSetChanged();
								}
								// Example: after a page ending in comment id c, mTailId becomes c
								// and the next load-more sends commentId=c. If the list is empty,
								// the previous cursor is kept.
								if (!mCommentItemList.isEmpty()) {
									mTailId = mCommentItemList.get(mCommentItemList.size() - 1).commentId;
								}
							} else {
								RamCharityApp
										.toast(R.string.server_failed);
							}

						} else {
							RamCharityApp.toast(R.string.server_failed);
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);

					}

					@Override
					public void onFinish() {
						super.onFinish();
						onLoad();
					}

				});
	}
	
	/**
	 * Fills up to five avatar slots from the reply. The whole strip is hidden when there are no
	 * avatars. Slot n is shown and loaded only when at least n avatars came back, and entries past
	 * the fifth are ignored. Each image gets its own ImageDownloader.
	 */
	private void GetActivity5CommentAvatar() {
		RequestParams param = new RequestParams();
		param.put("activityId", activityId);
		HomeClient.doPost(
				HomeClient.FIVE_AVATAR,
				param, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						APIResult tR = HomeClient.ParserJSON(
								content, APIResult.class);
						if (tR == null) {
							RamCharityApp
									.toast(R.string.server_failed);
						} else if (tR.state == 0) {
							RamCharityApp.toast(tR.message);
						} else if (tR.state == 1) {
							RamCharityApp.toast(tR.message);
						} else if (tR.state == 2) {
							if (tR.result != null) {
								RamCharityApp.toast(tR.message);
								mCommentAvatarList = JSONArray.parseArray(tR.result, CommentAvatar.class);
								// A null parse result counts as zero avatars. Example: three
								// avatars show the strip and fill slots 1 to 3, and this method
								// leaves the visibility of slots 4 and 5 as it was.
								int avatarNum = mCommentAvatarList == null ? 0
										: mCommentAvatarList.size();
								if (avatarNum == 0) {
									mRlActivityDetailCommentAvatar.setVisibility(View.GONE);
								} else {
									mRlActivityDetailCommentAvatar.setVisibility(View.VISIBLE);
								}
								if (avatarNum >= 1) {
									mActivityDetailCommentAvatar1.setVisibility(View.VISIBLE);
									mImageDownloader = new ImageDownloader(mContext);
									mImageDownloader.download(mCommentAvatarList.get(0).portrait,
											mActivityDetailCommentAvatar1, ImageView.ScaleType.CENTER_CROP, true);
								}
								if (avatarNum >= 2) {
									mActivityDetailCommentAvatar2.setVisibility(View.VISIBLE);
									mImageDownloader = new ImageDownloader(mContext);
									mImageDownloader.download(mCommentAvatarList.get(1).portrait,
											mActivityDetailCommentAvatar2, ImageView.ScaleType.CENTER_CROP, true);
								}
								if (avatarNum >= 3) {
									mActivityDetailCommentAvatar3.setVisibility(View.VISIBLE);
									mImageDownloader = new ImageDownloader(mContext);
									mImageDownloader.download(mCommentAvatarList.get(2).portrait,
											mActivityDetailCommentAvatar3, ImageView.ScaleType.CENTER_CROP, true);
								}
								if (avatarNum >= 4) {
									mActivityDetailCommentAvatar4.setVisibility(View.VISIBLE);
									mImageDownloader = new ImageDownloader(mContext);
									mImageDownloader.download(mCommentAvatarList.get(3).portrait,
											mActivityDetailCommentAvatar4, ImageView.ScaleType.CENTER_CROP, true);
								}
								if (avatarNum >= 5) {
									mActivityDetailCommentAvatar5.setVisibility(View.VISIBLE);
									mImageDownloader = new ImageDownloader(mContext);
									mImageDownloader.download(mCommentAvatarList.get(4).portrait,
											mActivityDetailCommentAvatar5, ImageView.ScaleType.CENTER_CROP, true);
								}
							} else {
								RamCharityApp
										.toast(R.string.server_failed);
							}

						} else {
							RamCharityApp
									.toast(R.string.server_failed);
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
	 * Parses the detail into activityDetail, loads the header image and organizer portrait, and
	 * picks the state button from the end time, sign-up deadline and the join and sign-in flags.
	 * It then fills the text fields. onStart shows a loading popup and onFinish hides it whatever
	 * the outcome.
	 */
	private void GetActivityDetail() {
		RequestParams param = new RequestParams();
		param.put("activityId", activityId);
		HomeClient.doPost(
				HomeClient.ACTIVITY_DETAIL,
				param, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						APIResult tR = HomeClient.ParserJSON(
								content, APIResult.class);
						if (tR == null) {
							RamCharityApp
									.toast(R.string.server_failed);
						} else if (tR.state == 0) {
							RamCharityApp.toast(tR.message);
						} else if (tR.state == 1) {
							RamCharityApp.toast(tR.message);
						} else if (tR.state == 2) {
							if (tR.result != null) {
								RamCharityApp.toast(tR.message);
								activityDetail = JSON.parseObject(tR.result, ActivityDetail.class);
								mImageDownloader = new ImageDownloader(mContext);
								mImageDownloader.download(activityDetail.activityImg,
										mActivityDetailHeader, ImageView.ScaleType.CENTER_CROP);
								mImageDownloader = new ImageDownloader(mContext);
								mImageDownloader.download(activityDetail.portrait,
										mActivityDetailHeaderAvatar, ImageView.ScaleType.CENTER_CROP, true);
								// An empty userId hides the organizer's avatar, name and label.
								// Otherwise they are shown, the portrait is loaded once more into
								// the same view, and the name is set.
								if (TextUtils.isEmpty(activityDetail.userId)) {
									mActivityDetailHeaderAvatar.setVisibility(View.GONE);
									mActivityDetailHeaderName.setVisibility(View.GONE);
									mActivityDetailFaqi.setVisibility(View.GONE);
								} else {
									mActivityDetailHeaderAvatar.setVisibility(View.VISIBLE);
									mActivityDetailHeaderName.setVisibility(View.VISIBLE);
									mActivityDetailFaqi.setVisibility(View.VISIBLE);
									mImageDownloader = new ImageDownloader(mContext);
									mImageDownloader.download(activityDetail.portrait,
											mActivityDetailHeaderAvatar, ImageView.ScaleType.CENTER_CROP, true);
									mActivityDetailHeaderName.setText(activityDetail.userName);
								}
								// Decision order: if the end time has passed, the button is grey
								// with no listener, and the comment box opens if the user had
								// joined. If not, isJoin "0" gives a grey "can't join" once the
								// sign-up deadline has passed, or a join button with a confirm
								// popup before it. Any other isJoin opens the comment box and
								// shows either a sign-in button or a fixed "signed in" label,
								// depending on isSignIn. Example: the end is tomorrow, isJoin "1"
								// and isSignIn "0" give the comment box plus a sign-in button.
								final Date nowdate = new Date();
								if (Utils.getDate(activityDetail.endTime).before(nowdate)) {
									// 已结束
									mBtnState.setText(R.string.finished);
									mBtnState.setVisibility(View.VISIBLE);
									mBtnState.setBackgroundResource(R.drawable.btn_grey_bg);
									mBtnState.setOnClickListener(null);
									if (activityDetail.isJoin.equals("1")) {
										showPopEditCheckBox();
									}
								} else {
									// 还没结束
									if (activityDetail.isJoin.equals("0")) {
										// 还没参加
										if (Utils.getDate(activityDetail.applyEndTime).before(nowdate)) {
											// 报名已截止
											mBtnState.setText(R.string.you_cant_join);
											mBtnState.setVisibility(View.VISIBLE);
											mBtnState.setBackgroundResource(R.drawable.btn_grey_bg);
											mBtnState.setOnClickListener(null);
										} else {
											mBtnState.setText(R.string.i_want_join);
											mBtnState.setVisibility(View.VISIBLE);
											mBtnState
													.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															showInfoTwoBtnPopup(
																	getString(R.string.pls_confirm_join),
																	getString(R.string.pls_confirm_title),
																	new View.OnClickListener() {
																		@Override
																		public void onClick(
																				View v) {
																			joinActivity();
																			hideInfoTwoBtnPopup();
																		}
																	});
														}
													});
										}
									} else {
										// isJoin ==1, 已经参加了
										if (activityDetail.isSignIn.equals("0")) {
											// 还没签到, 弹出编辑框用来评论, 设置按钮名字, 点击签到
											showPopEditCheckBox();
											mBtnState.setText(R.string.i_want_signin);
											mBtnState.setVisibility(View.VISIBLE);
											mBtnState.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													showInfoTwoBtnPopup(getString(R.string.pls_confirm_signin), getString(R.string.pls_confirm_title), new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															signinActivity();
															hideInfoTwoBtnPopup();
														}
													});
												}
											});
										} else {
											// 已经签到, 设置按钮名字, 清除监听器
											showPopEditCheckBox();
											mBtnState.setText(R.string.i_have_signin);
											mBtnState.setVisibility(View.VISIBLE);
											mBtnState.setOnClickListener(null);							
										} 
									}
								}
									
								mTxtActivityDetailTitle
										.setText(activityDetail.activityName);
								// A null base URL renders the content string itself as UTF-8 HTML
								// inside the header.
								mWvActivityDetailContent.loadDataWithBaseURL(null, activityDetail.content, "text/html", "utf-8", null);
								mTxtActivityDetailSignupTime.setText(Utils
										.getStringDate("MM月dd日 HH:mm",
												activityDetail.applyEndTime));
								mTxtActivityDetailStartTime.setText(Utils
										.getStringDate("MM月dd日 HH:mm",
												activityDetail.startTime));
								mTxtActivityDetailEndTime.setText(Utils
										.getStringDate("MM月dd日 HH:mm",
												activityDetail.endTime));
								mTxtActivityDetailAddr
										.setText(activityDetail.addr);
								// Appending "" turns the value into a String, so setText takes it
								// as text.
								mTxtActivityDetailJoinPerson
										.setText(activityDetail.numPartner + "");
								// -1 means no limit. Example: a limit of 30 shows the limit label
								// followed by "30人".
								if (activityDetail.limitCount == -1) {
									mTxtActivityDetailJoinPersonLimit.setText(R.string.person_num_no_limitation);
								} else {
									mTxtActivityDetailJoinPersonLimit.setText(getString(R.string.person_num_limit) + activityDetail.limitCount + "人");
								}
								mTxtActivityDetailCommentNum
										.setText(activityDetail.numComment);
							} else {
								RamCharityApp
										.toast(R.string.server_failed);
							}

						} else {
							RamCharityApp
									.toast(R.string.server_failed);
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);

					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideProgressPopup();
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressPopup(ActivityDetailActivity.this,
								getString(R.string.xlistview_header_hint_loading));
					}

				});

	}

	/**
	 * Posts the join request for the loaded activity. States 0 and 2 both count as joined: the
	 * comment box opens, a success popup appears and the button becomes a sign-in button with a
	 * confirm popup. State 1 shows the server message. An unparsable reply, an unknown state or a
	 * network failure shows the generic failure alert.
	 */
	private void joinActivity() {
		if (!mJoinActivity) {
			mJoinActivity = true;
			RequestParams params = new RequestParams();
			params.put("activityId", activityDetail.activityId);
			HomeClient.doPost(
					HomeClient.JOIN_ACTIVITY,
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							// Set before the reply is parsed, so the main list is marked for
							// reload even when the server reports an error state.
							MainActivity.activityListNeedRefresh = true ;
							APIResult tR = HomeClient.ParserJSON(
									content, APIResult.class);
							if (tR == null) {
								showAlertPopup(	
										getString(R.string.server_failed), getString(R.string.alert_title));
							} else if (tR.state == 0 || tR.state == 2) {
								// The button keeps its current background here; only its text and
								// listener change.
								RamCharityApp.toast(tR.message);
								showPopEditCheckBox();
								showSucceedPopup(tR.message, getString(R.string.succeed_title));
								mBtnState.setText(R.string.i_want_signin);
								mBtnState.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										showInfoTwoBtnPopup(getString(R.string.pls_confirm_signin), getString(R.string.pls_confirm_title), new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												signinActivity();
												hideInfoTwoBtnPopup();
											}
										});
									}
								});
							} else if (tR.state == 1) {
								showAlertPopup(tR.message, getString(R.string.alert_title));
							} else {
								showAlertPopup(	
										getString(R.string.server_failed), getString(R.string.alert_title));
							}

						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							showAlertPopup(	
									getString(R.string.server_failed), getString(R.string.alert_title));

						}

						@Override
						public void onFinish() {
							super.onFinish();
							mJoinActivity = false;
						}

					});
		}
	}

	/**
	 * Needs the user's position in MainActivity.myBDPoint. Without it the user is asked to wait
	 * and nothing is sent. Otherwise the point is converted to WGS84 and posted as lon and lat
	 * strings with the activity id. States 0 and 2 mark the user as signed in and remove the
	 * button's listener; state 1 shows the server message.
	 */
	private void signinActivity() {
		if (!mSigninActivity) {
			mSigninActivity = true;
			RequestParams params = new RequestParams();
			if (MainActivity.myBDPoint == null) {
				RamCharityApp.toast(R.string.pls_wait_latlon);
				// No request starts on this path, so onFinish never runs and the flag has to be
				// cleared here or sign-in would stay blocked.
				mSigninActivity = false;
				return ;
			}
			LatLng wgsLatLng = Utils.BaiduToWgs84(MainActivity.myBDPoint);
			params.put("lon", "" + wgsLatLng.longitude);
			params.put("lat", "" + wgsLatLng.latitude);
			params.put("activityId", activityDetail.activityId);
			HomeClient.doPost(
					HomeClient.SIGNIN_ACTIVITY,
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							MainActivity.activityListNeedRefresh = true ;
							APIResult tR = HomeClient.ParserJSON(
									content, APIResult.class);
							if (tR == null) {
								showAlertPopup(	
										getString(R.string.server_failed), getString(R.string.alert_title));
							} else if (tR.state == 0) {
								// There is no onFailure override, so a network failure shows
								// nothing, but onFinish still clears the busy flag.
								showSucceedPopup(tR.message, getString(R.string.succeed_title));
								 mBtnState.setText(R.string.i_have_signin);
								 mBtnState.setOnClickListener(null);
							} else if (tR.state == 1) {
								showAlertPopup(tR.message, getString(R.string.alert_title));
							} else if (tR.state == 2) {
								 showSucceedPopup(tR.message, getString(R.string.succeed_title));
								 mBtnState.setText(R.string.i_have_signin);
								 mBtnState.setOnClickListener(null);
							} else {
								showAlertPopup(getString(R.string.server_failed), getString(R.string.alert_title));
							}

						}

						@Override
						public void onFinish() {
							super.onFinish();
							mSigninActivity = false;
						}

					});
		}
	}

	/**
	 * Sets up the banner's back and share buttons, inflates the list header and finds its views,
	 * attaches an adapter over the empty comment list, and finds the comment box views in the
	 * activity layout. Listener wiring comes last, after every view field is set.
	 */
	private void initView() {

		showLeftButton() ;
		setLeftButtonImage(R.drawable.back) ;
		setLeftClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityDetailActivity.this.finish() ;
			}
		});
		showRightText();
		setRightText(R.string.share);
		setRightClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sharing does nothing until the detail has loaded. The share text fills
				// R.string.share_content with the stored user name, today's date and the activity
				// name.
				if (activityDetail != null) {
					showShareMenu(activityId, activityDetail.activityName, Utils.replace(getString(R.string.share_content),
							PrefsUtils.get("user_name", ""), Utils.getStringDate("yyyy-MM-dd", new Date()),
							activityDetail.activityName));
				}
			}
		});
		
		if (mInflater == null) {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		mListView = (XListView) findViewById(R.id.lv_activity_detail_comment);
		// Turns on the load-more footer, which triggers onLoadMore.
		mListView.setPullLoadEnable(true);
		mHeaderView = mInflater.inflate(R.layout.component_header_activity_detail_xlist, null);
		mActivityDetailHeader = (ImageView) mHeaderView // 活动列表图片
				.findViewById(R.id.img_activity_detail_header);
		mActivityDetailHeaderAvatar = (ImageView) mHeaderView // 发起者头像
				.findViewById(R.id.img_activity_detail_header_avatar);
		mActivityDetailHeaderName = (TextView) mHeaderView // 发起者昵称
				.findViewById(R.id.txt_activity_detail_holder_name);
		mActivityDetailFaqi = (TextView) mHeaderView // 发起
				.findViewById(R.id.txt_fa_qi);
		mBtnState = (Button) mHeaderView.findViewById(R.id.btn_state); // 报名状态
		mTxtActivityDetailTitle = (TextView) mHeaderView // 活动标题
				.findViewById(R.id.txt_activity_detail_title);
		mWvActivityDetailContent = (WebView) mHeaderView // 活动内容的webview
				.findViewById(R.id.wv_activity_detail_content);
		mTxtActivityDetailSignupTime = (TextView) mHeaderView // 报名截止时间
				.findViewById(R.id.txt_activity_detail_signup_time);
		mTxtActivityDetailStartTime = (TextView) mHeaderView  // 活动开始时间
				.findViewById(R.id.txt_activity_detail_start_time);
		mTxtActivityDetailEndTime = (TextView) mHeaderView // 活动结束时间
				.findViewById(R.id.txt_activity_detail_end_time);
		mRlActivityDetailLoc = (RelativeLayout) mHeaderView // 显示地址的rl
				.findViewById(R.id.rl_activity_detail_addr);
		mTxtActivityDetailAddr = (TextView) mHeaderView  // 活动地址
				.findViewById(R.id.txt_activity_detail_addr);
		mTxtActivityDetailJoinPerson = (TextView) mHeaderView // 参与的人数
				.findViewById(R.id.txt_num_join_person);
		mTxtActivityDetailJoinPersonLimit  = (TextView) mHeaderView // 人数限制
				.findViewById(R.id.txt_limit);
		mRlActivityDetailCommentAvatar = (RelativeLayout) mHeaderView // 显示评论头像们的rl
				.findViewById(R.id.rl_activity_detail_recent_avatar);
		mTxtActivityDetailCommentNum = (TextView) mHeaderView	// 评论人数
				.findViewById(R.id.txt_comment_num);
		mActivityDetailCommentAvatar1 = (ImageView) mHeaderView	 // 评论人的第1头像
				.findViewById(R.id.img_comment_list_avatar_1);
		mActivityDetailCommentAvatar2 = (ImageView) mHeaderView // 评论人的第2头像
				.findViewById(R.id.img_comment_list_avatar_2);
		mActivityDetailCommentAvatar3 = (ImageView) mHeaderView // 评论人的第3头像
				.findViewById(R.id.img_comment_list_avatar_3);
		mActivityDetailCommentAvatar4 = (ImageView) mHeaderView	 // 评论人的第4头像
				.findViewById(R.id.img_comment_list_avatar_4);
		mActivityDetailCommentAvatar5 = (ImageView) mHeaderView	// 评论人的第5头像
				.findViewById(R.id.img_comment_list_avatar_5);
		
		// The header is added before setAdapter, which older ListView versions require. It also
		// shifts list positions by one, which is why onItemClick reads rows through
		// parent.getAdapter().
		mListView.addHeaderView(mHeaderView);
		mCommentAdapter = new CommentListViewAdapter(mContext, mCommentItemList);
		mListView.setAdapter(mCommentAdapter);
		
		rlPopupEditCheck = (RelativeLayout) findViewById(R.id.rl_popup_edit_check);
		edt_popup_edit_check = (EditText) findViewById(R.id.edt_popup_edit_check);
		chk_popup_edit_check = (CheckBox) findViewById(R.id.chk_nolimitation_popup_edit_check);
		btnConfirm_popup_edit_check = (Button) findViewById(R.id.btn_confirm_popup_edit_check);
		
		setListener();

	}

	/**
	 * Routes header taps to this activity's onClick and list events to the item-click and refresh
	 * callbacks.
	 */
	private void setListener() {
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		// onClick has no case for the state button, so a tap reaches only super.onClick until the
		// detail response gives the button its own listener or removes it.
		mBtnState.setOnClickListener(this);
		mActivityDetailHeaderAvatar.setOnClickListener(this);
		mRlActivityDetailLoc.setOnClickListener(this);
		mRlActivityDetailCommentAvatar.setOnClickListener(this);

	}

	/**
	 * Stops both the refresh and load-more indicators and stamps the header with the current time,
	 * such as 2000-01-01 08:30:00.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		mListView.setRefreshTime(date);
	}

	/**
	 * Opens the commenter's profile only for rows with anonymity "1", which is the value sent when
	 * the anonymity box is unchecked. An empty userId shows a deleted-user notice instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The header row's item is null through the wrapping adapter, so this check ignores taps
		// on the header.
		if (parent.getAdapter().getItem(position) != null) {
			if (((CommentItem)parent.getAdapter().getItem(position)).anonymity.equals("1")) {
				if (TextUtils.isEmpty(((CommentItem)parent.getAdapter().getItem(position)).userId) ) {
					showInfoPopup(getString(R.string.this_user_has_been_deleted), getString(R.string.info_title));

				} else {
					Intent intent = new Intent(mContext, PersonInfoActivity.class);
					intent.putExtra("userId", ((CommentItem)parent.getAdapter().getItem(position)).userId);
					intent.putExtra("type", "1");
					startActivity(intent); 
				}
			}
		}
	}

	/**
	 * Pull-to-refresh reloads the first page and replaces the list.
	 */
	@Override
	public void onRefresh() {
		GetComments(true);
	}

	/**
	 * Load-more asks for the comments after mTailId and appends them.
	 */
	@Override
	public void onLoadMore() {
		GetComments(false);
	}

	/**
	 * Header avatar: opens the organizer's profile, or shows a deleted-user notice when userId is
	 * empty. Address: opens the map. Avatar strip: opens the partner list for this activity id.
	 * The first two do nothing before the detail arrives.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_activity_detail_header_avatar:
			if (activityDetail == null) {
				break; // the detail has not come yet
			}
			if (TextUtils.isEmpty(activityDetail.userId)) {
				showInfoPopup(getString(R.string.this_user_has_been_deleted), getString(R.string.info_title));
			} else {
				Intent intentPersonInfo = new Intent(this, PersonInfoActivity.class);
				intentPersonInfo.putExtra("userId", activityDetail.userId);
				intentPersonInfo.putExtra("type", "1");
				startActivity(intentPersonInfo);
			}
			break;
			
		case R.id.rl_activity_detail_addr:
		case R.id.txt_activity_detail_addr:
			if (activityDetail == null) {
				break;
			}
			Intent startAddr = new Intent(this, AddrMapActivity.class);
			// The activity's stored lat and lon strings are parsed and converted with
			// Utils.wgs84ToMars before going to the map. LatLng takes latitude first.
			LatLng activityLatLng = Utils.wgs84ToMars(new LatLng(Double.parseDouble(activityDetail.lat), Double.parseDouble(activityDetail.lon)));
			startAddr.putExtra("lng", activityLatLng.longitude);
			startAddr.putExtra("lat", activityLatLng.latitude);
			// The user's own point is passed exactly as held in MainActivity.myBDPoint, and only
			// when it is known.
			if (MainActivity.myBDPoint != null) {
				startAddr.putExtra("myLng", MainActivity.myBDPoint.longitude);
				startAddr.putExtra("myLat", MainActivity.myBDPoint.latitude);
			}
			startActivity(startAddr);
			break ;
			
		case R.id.rl_activity_detail_recent_avatar:
		case R.id.img_comment_list_avatar_1:
		case R.id.img_comment_list_avatar_2:
		case R.id.img_comment_list_avatar_3:
		case R.id.img_comment_list_avatar_4:
		case R.id.img_comment_list_avatar_5:
			// This case reads only activityId from the intent, so it works before the detail has
			// loaded.
			Intent intent = new Intent(this, PartnerListActivity.class);
			intent.putExtra("ActivityId", activityId);
			startActivity(intent);
			break ;
			

		default:
			break;
		}
	}
	
	/**
	 * Runs its body only while the box is hidden, so repeated calls from the detail, join and
	 * sign-in paths don't stack listeners. It shows the box, moves focus off the text field, and
	 * wires the anonymity checkbox and the confirm button to one shared set of request parameters.
	 */
	private void showPopEditCheckBox() {
		if (!isEditCheckPopupShow) {
			isEditCheckPopupShow = true;
			rlPopupEditCheck.setVisibility(View.VISIBLE);
			findViewById(R.id.text_notuse).requestFocus(); // 避免屏幕一出来编辑框立刻获得焦点 
			// One RequestParams object is reused for every send from this box. A content or site
			// put there by an earlier send stays until it is overwritten.
			final RequestParams params = new RequestParams();
			params.put("anonymity", "1");
			params.put("activityId", activityId);
			// Checked sends anonymity "2", unchecked "1". The parameter starts at "1" and follows
			// the box from its first change.
			chk_popup_edit_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {					
						params.put("anonymity", "2");
					} else {
						params.put("anonymity", "1");
					}
				}
			});
			btnConfirm_popup_edit_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The busy flag is set only after the empty-text check, so an empty submit
					// shows an alert without blocking later sends.
					if (!mSendComment) {
						final String content = edt_popup_edit_check.getText().toString();
						if (TextUtils.isEmpty(content)) {
							showAlertPopup(getString(R.string.no_empty_conment), getString(R.string.comment_error));
						} else {
							mSendComment = true;
							Utils.hideInput(ActivityDetailActivity.this);
							params.put("content", content);
							// The site is added only when both province and city are known, joined
							// by one space, e.g. "A B". Otherwise any site from an earlier send is
							// kept.
							if (!TextUtils.isEmpty(MainActivity.myProvince)
									&& !TextUtils.isEmpty(MainActivity.myCity)) {
								params.put("site", MainActivity.myProvince + " "
										+ MainActivity.myCity);
							}
							// States 0 and 2 count as posted: the text is cleared and the first
							// comment page is reloaded so the new comment appears. There is no
							// onFailure override, so a network failure shows nothing.
							HomeClient.doPost(HomeClient.SEND_COMMENT, params,
									new AsyncHttpResponseHandler() {
					
										@Override
										public void onSuccess(int statusCode, String content) {
											super.onSuccess(statusCode, content);
											MainActivity.activityListNeedRefresh = true ;
											APIResult tR = HomeClient.ParserJSON(
													content, APIResult.class);
											if (tR == null) {
												showAlertPopup(
														getString(R.string.server_failed), getString(R.string.alert_title));
											} else if (tR.state == 0) {
												RamCharityApp.toast(tR.message);
												showSucceedPopup(tR.message, getString(R.string.succeed_title));
												edt_popup_edit_check.setText("");
												GetComments(true); 
											} else if (tR.state == 1) {
												showAlertPopup(tR.message, getString(R.string.alert_title));
											} else if (tR.state == 2) {
												RamCharityApp.toast(tR.message);
												showSucceedPopup(tR.message, getString(R.string.succeed_title));
												edt_popup_edit_check.setText("");
												GetComments(true); 
											} else {
												showAlertPopup(
														getString(R.string.server_failed), getString(R.string.alert_title));
											}
					
										}
					
										@Override
										public void onFinish() {
											super.onFinish();
											// Runs after success or failure, so the confirm button
											// works again once the request ends.
											mSendComment = false;
										}
					
									});
						}
					}
					
				}
			});
		}
	}

}
