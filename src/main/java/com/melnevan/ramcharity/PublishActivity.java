/*
 * Collects the fields of a new activity post (cover image, title, content, start, end and sign-up
 * times, location, head-count limit and required duty), checks them and posts them to the server.
 * Taps on each row reach onClick, which either opens an in-layout popup or starts a child screen
 * whose answer comes back through onActivityResult. Times are picked in two steps: onDateSet
 * stores the day and opens the time picker, then onTimeSet combines both. The cover upload runs on
 * its own and fills tRcode, which publishActivity requires before it sends anything.
 */
package com.melnevan.ramcharity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melnevan.ramcharity.ImageGallery.GalleryActivity;
import com.melnevan.ramcharity.adapter.AuthPopListViewAdapter;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.utils.Logger;
import com.melnevan.ramcharity.utils.Utils;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Implements the picker callbacks so the date and time dialogs report back here. setListener also
 * registers this activity for clicks, so every field tap arrives in onClick.
 */
public class PublishActivity extends TopBannerActivity implements OnDateSetListener, OnTimeSetListener {

	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_TAG = "timepicker";
	/**
	 * Request code for the protocol screen. It differs from GET_BITMAP_URL (1) and GET_LOCATION
	 * (2), which lets onActivityResult tell the three answers apart.
	 */
	private static final int IS_AGREE = 3;
	private Context mContext;
	private RelativeLayout mRlFace;
	private RelativeLayout mRlTitle;
	private RelativeLayout mRlContent;
	private RelativeLayout mRlStartTime;
	private RelativeLayout mRlEndTime;
	private RelativeLayout mRlSignUpTime;
	private RelativeLayout mRlLocation;
	private RelativeLayout mRlNumLimit;
	private RelativeLayout mRlAuthLimit;
	private RelativeLayout rlPopupEdit;
	private RelativeLayout rlPopupEditCheck;
	private ImageView mImgFace;
	private TextView mTxtTitle;
	private TextView mTxtContent;
	private TextView mTxtStartTime;
	private TextView mTxtEndTime;
	private TextView mTxtSignUpTime;
	private TextView mTxtLocation;
	private TextView mTxtNumLimit;
	private TextView mTxtAuthLimit;
	private EditText edt_popup_edittext;
	private Button btnConfirm_popup_edittext;

	private EditText edt_popup_edit_check;
	private CheckBox chk_popup_edit_check;
	private Button btnConfirm_popup_edit_check;
	/**
	 * Image code returned by a successful upload. It stays null until uploadImg gets state 2 with
	 * a result, and publishActivity stops at the upload alert while it is empty.
	 */
	private String tRcode;
	DatePickerDialog datePickerDialog;
	TimePickerDialog timePickerDialog;
	public static final int GET_BITMAP_URL = 1;
	public static final int GET_LOCATION = 2;
	private CheckBox readcheckbox;
	private TextView readtextview;
	/**
	 * These three flags record which in-layout popup is open. clearInputLayout reads them to
	 * decide what to hide, and each show method sets its own flag.
	 */
	boolean isEditPopupShow;
	boolean isEditCheckPopupShow;
	boolean isAuthListPopupShow;
	private ListView lvPopupAuth;
	private PopupWindow mpopupListTwoBtnWindow;
	private View mListTwoBtnView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setActivityView(R.layout.activity_publish, R.string.activity_publish);
		super.onCreate(savedInstanceState);
		mContext = this;
		// Callers must pass a "type" extra. It sets the title when it is "3" and is sent unchanged
		// as the "type" parameter on publish.
		type = getIntent().getExtras().getString("type");
		if (type.equals("3")) {
			setTitle(R.string.start_fuli);
		}

		// Both pickers start at the current date and time, so the first dialog shown opens on now.
		final Calendar calendar = Calendar.getInstance();
		timePickerDialog = TimePickerDialog.newInstance(this,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), false, false);
		datePickerDialog = DatePickerDialog.newInstance(this,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), isVibrate());

		// After recreation the fragment manager restores any open picker dialog, but its listener
		// must be bound again so the pick reaches this instance.
		if (savedInstanceState != null) {
			DatePickerDialog dpd = (DatePickerDialog) getSupportFragmentManager()
					.findFragmentByTag(DATEPICKER_TAG);
			if (dpd != null) {
				dpd.setOnDateSetListener(this);
			}
			TimePickerDialog tpd = (TimePickerDialog) getSupportFragmentManager()
					.findFragmentByTag(TIMEPICKER_TAG);
			if (tpd != null) {
				tpd.setOnTimeSetListener(this);
			}
		}
		initView();
		clearInputLayout();
	}

	/**
	 * Hides every open popup and reports whether any was open. onKeyUp uses that answer: a back
	 * press first closes a popup, and only a back press with nothing open leaves the screen.
	 */
	private boolean clearInputLayout() {
		boolean hidden = false;
		if (isEditPopupShow) {
			hideEditPopup();
			hidden = true;
		}
		if (isEditCheckPopupShow) {
			hideEditCheckPopup();
			hidden = true;
		}
		if (isAuthListPopupShow) {
			hideAuthList();
			hidden = true;
		}
		return hidden;
	}

	/**
	 * The list uses GONE so it takes no layout space when closed. The two edit popups use
	 * INVISIBLE instead.
	 */
	private void hideAuthList() {
		isAuthListPopupShow = false;
		lvPopupAuth.setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	private void hideEditCheckPopup() {
		isEditCheckPopupShow = false;
		rlPopupEditCheck.setVisibility(View.INVISIBLE);

	}

	private void hideEditPopup() {
		isEditPopupShow = false;
		rlPopupEdit.setVisibility(View.INVISIBLE);
	}

	/**
	 * On back with no popup open the screen finishes. If a popup was just closed, the event goes
	 * to the superclass's onKeyDown handling. Every other key takes that same path.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!clearInputLayout()) {
				finish();
				handled = true;
			} else

				handled = super.onKeyDown(keyCode, event);
		} else
			handled = super.onKeyDown(keyCode, event);

		return handled;
	}

	/**
	 * The banner's right button asks for confirmation and then runs publishActivity, and the left
	 * button closes the screen. The popups start hidden with their flags false, so the first tap
	 * finds nothing to clear.
	 */
	private void initView() {
		showRightText();
		setRightText(R.string.publish_right);
		setRightClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showInfoTwoBtnPopup(getString(R.string.pls_confirm_publish),
						getString(R.string.pls_confirm_title),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								hideInfoTwoBtnPopup();
								publishActivity();
							}
						});
			}
		});
		showLeftText();
		setLeftText(R.string.cancel);
		setLeftClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRlFace = (RelativeLayout) findViewById(R.id.rl_publish_face);
		mImgFace = (ImageView) findViewById(R.id.img_publish_icon);
		mRlTitle = (RelativeLayout) findViewById(R.id.rl_publish_title);
		mTxtTitle = (TextView) findViewById(R.id.txt_publish_title);
		mRlContent = (RelativeLayout) findViewById(R.id.rl_publish_content);
		mTxtContent = (TextView) findViewById(R.id.txt_publish_content);
		mRlStartTime = (RelativeLayout) findViewById(R.id.rl_publish_start_time);
		mTxtStartTime = (TextView) findViewById(R.id.txt_publish_start_time);
		mRlEndTime = (RelativeLayout) findViewById(R.id.rl_publish_end_time);
		mTxtEndTime = (TextView) findViewById(R.id.txt_publish_end_time);
		mRlSignUpTime = (RelativeLayout) findViewById(R.id.rl_publish_signup_time);
		mTxtSignUpTime = (TextView) findViewById(R.id.txt_publish_signup_time);
		mRlLocation = (RelativeLayout) findViewById(R.id.rl_publish_location);
		mTxtLocation = (TextView) findViewById(R.id.txt_publish_location);
		mRlNumLimit = (RelativeLayout) findViewById(R.id.rl_publish_num_limit);
		mTxtNumLimit = (TextView) findViewById(R.id.txt_publish_num_limit);
		mRlAuthLimit = (RelativeLayout) findViewById(R.id.rl_publish_auth_limit);
		mTxtAuthLimit = (TextView) findViewById(R.id.txt_publish_auth_limit);
		rlPopupEdit = (RelativeLayout) findViewById(R.id.rl_popup_edittext);
		edt_popup_edittext = (EditText) findViewById(R.id.edt_popup_edittext);
		btnConfirm_popup_edittext = (Button) findViewById(R.id.btn_confirm_popup_edittext);
		rlPopupEditCheck = (RelativeLayout) findViewById(R.id.rl_popup_edit_check);
		edt_popup_edit_check = (EditText) findViewById(R.id.edt_popup_edit_check);
		chk_popup_edit_check = (CheckBox) findViewById(R.id.chk_nolimitation_popup_edit_check);
		btnConfirm_popup_edit_check = (Button) findViewById(R.id.btn_confirm_popup_edit_check);
		lvPopupAuth = (ListView) findViewById(R.id.lv_auth);
		rlPopupEditCheck.setVisibility(View.INVISIBLE);
		rlPopupEdit.setVisibility(View.INVISIBLE);
		readcheckbox = (CheckBox) findViewById(R.id.tiaokuancheckbox);
		readtextview = (TextView) findViewById(R.id.fuwutiaokuan);
		lvPopupAuth.setVisibility(View.GONE);
		isEditPopupShow = false;
		isEditCheckPopupShow = false;
		isAuthListPopupShow = false;
		setListener();
	}

	/**
	 * Checks the fields in a fixed order: agreement, image code, title, content, count, start,
	 * end, sign-up, location, duty. The first failing check shows its alert and returns, so no
	 * request goes out until every check passes.
	 */
	private void publishActivity() {
		RequestParams params = new RequestParams();
		if (!readcheckbox.isChecked()) {
			showAlertPopup(getString(R.string.pls_read_and_agree_protocol),
					getString(R.string.alert_title));
			return;
		}
		if (TextUtils.isEmpty(tRcode)) {
			showAlertPopup(getString(R.string.pls_wait_upload_pic),
					getString(R.string.alert_title));
			return;
		}
		params.put("activityImg", tRcode);
		if (TextUtils.isEmpty(mTxtTitle.getText().toString())) {
			showAlertPopup(getString(R.string.pls_input_title),
					getString(R.string.alert_title));
			return;
		}
		params.put("activityName", mTxtTitle.getText().toString());
		if (TextUtils.isEmpty(mTxtContent.getText().toString())) {
			showAlertPopup(getString(R.string.pls_input_content),
					getString(R.string.alert_title));
			return;
		}
		params.put("content", mTxtContent.getText().toString());
		// The count text comes from showPopEditCheckBox. The no-limitation text is sent as -1. Any
		// other text loses its last character, so this relies on the unit suffix being one
		// character long; for example, 25 followed by that unit sends 25.
		String tempNumLimit = mTxtNumLimit.getText().toString();
		if (TextUtils.isEmpty(tempNumLimit)) {
			showAlertPopup(getString(R.string.pls_input_num_limit),
					getString(R.string.alert_title));
			return;
		} else {
			if (tempNumLimit.equals(getResources().getString(
					R.string.no_limitation))) {
				params.put("limitCount", "-1");
			} else
				params.put("limitCount", tempNumLimit.subSequence(0,
						tempNumLimit.length() - 1).toString());
		}
		if (TextUtils.isEmpty(mTxtStartTime.getText().toString())) {
			showAlertPopup(getString(R.string.pls_input_start_time),
					getString(R.string.alert_title));
			return;
		} else
			params.put("startTime", mTxtStartTime.getText().toString());

		if (TextUtils.isEmpty(mTxtEndTime.getText().toString())) {
			showAlertPopup(getString(R.string.pls_input_end_time),
					getString(R.string.alert_title));
			return;
		} else
			params.put("endTime", mTxtEndTime.getText().toString());
		if (TextUtils.isEmpty(mTxtSignUpTime.getText().toString())) {
			showAlertPopup(getString(R.string.pls_input_apply_end_time),
					getString(R.string.alert_title));
			return;
		} else
			params.put("applyEndTime", mTxtSignUpTime.getText().toString());
		params.put("type", type);
		// mTxtLocation is set only in onActivityResult, together with lat, lng and hostCity. A
		// non-empty address therefore means those three came from the same pick.
		if (TextUtils.isEmpty(mTxtLocation.getText().toString())) {
			showAlertPopup(getString(R.string.pls_input_location),
					getString(R.string.alert_title));
			return;
		} else {
			params.put("addr", mTxtLocation.getText().toString());
			params.put("lon", "" + lng);
			params.put("lat", "" + lat);
			params.put("hostCity", hostCity);
		}
		// mOrgDuty is written together with mTxtAuthLimit, so a non-empty duty text means a power
		// was chosen with it.
		if (TextUtils.isEmpty(mTxtAuthLimit.getText().toString())) {
			showAlertPopup(getString(R.string.pls_choose_auth),
					getString(R.string.alert_title));
			return;
		} else {
			params.put("orgDuty", "" + mOrgDuty);
		}
		// States 0 and 2 count as success, and tapping the success popup closes the screen. State
		// 1 shows the server's own message. An unparsable body or any other state shows the
		// generic server alert.
		HomeClient.doPost(HomeClient.SAVE_ACTIVITY, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						showAlertPopup(getString(R.string.server_failed),
								getString(R.string.alert_title));
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Logger.i("onSuccess", content);
						APIResult tR = JSON.parseObject(content,
								APIResult.class);
						if (tR == null) {
							showAlertPopup(getString(R.string.server_failed),
									getString(R.string.alert_title));
						} else if (tR.state == 0 || tR.state == 2) {
							showSucceedPopup(tR.message,
									getString(R.string.succeed_title),
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											hideSucceedPopup();
											finish();
										}
									});
						} else if (tR.state == 1) {
							showAlertPopup(tR.message,
									getString(R.string.alert_title));
						} else

							showAlertPopup(getString(R.string.server_failed),
									getString(R.string.alert_title));
					}
				});
	}

	/**
	 * Passed to both pickers as their vibrate setting.
	 */
	private boolean isVibrate() {
		return true;
	}

	private void setListener() {

		// Each row and its text view are registered, and onClick maps both ids to the same case,
		// so a tap anywhere on a row acts the same.
		mRlFace.setOnClickListener(this);
		mImgFace.setOnClickListener(this);
		mRlTitle.setOnClickListener(this);

		mTxtTitle.setOnClickListener(this);
		mRlContent.setOnClickListener(this);
		mTxtContent.setOnClickListener(this);
		mRlStartTime.setOnClickListener(this);
		mTxtStartTime.setOnClickListener(this);
		mRlEndTime.setOnClickListener(this);
		mTxtEndTime.setOnClickListener(this);
		mRlSignUpTime.setOnClickListener(this);
		mTxtSignUpTime.setOnClickListener(this);
		mRlLocation.setOnClickListener(this);
		mTxtLocation.setOnClickListener(this);
		mRlNumLimit.setOnClickListener(this);
		mTxtNumLimit.setOnClickListener(this);
		mRlAuthLimit.setOnClickListener(this);
		mTxtAuthLimit.setOnClickListener(this);
		readcheckbox.setOnClickListener(this);
		readtextview.setOnClickListener(this);
	}

	/**
	 * Each case reads its extras only on RESULT_OK, so a cancelled child screen leaves the earlier
	 * values untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case GET_BITMAP_URL:
			if (resultCode == RESULT_OK) {
				// The upload starts before the preview is decoded. The preview, sampled down to the
				// 80 dp icon, shows at once, while tRcode arrives later in uploadImg's callback.
				String cameraPic = data.getExtras().getString("uri");
				uploadImg(cameraPic);

				Bitmap bitmap = Utils.decodeFile(cameraPic, Utils.dp2px(this, 80));
				mImgFace.setImageBitmap(bitmap);

			}
			break;
		case GET_LOCATION:
			if (resultCode == RESULT_OK) {
				// The address text, coordinates and city are all replaced together from the picked
				// place.
				String addr = data.getExtras().getString("targetAddr");
				lat = data.getExtras().getDouble("targetLat");
				lng = data.getExtras().getDouble("targetLng");
				hostCity = data.getExtras().getString("targetZone");
				mTxtLocation.setText(addr);
			}
			break;
		case IS_AGREE:
			if (resultCode == RESULT_OK) {
				// Returning OK from the protocol screen ticks the agreement box that
				// publishActivity checks first.
				readcheckbox.setChecked(true);
			}
			break;
		}
	}

	/**
	 * Uploads the chosen file. Only a state 2 reply with a non-null result stores tRcode. States 0
	 * and 1 show the server message but leave tRcode as it was, and a failed or unparsable reply
	 * shows the generic alert.
	 */
	private void uploadImg(String filePath) {
		Logger.d("filePath", filePath);
		HomeClient.uploadPic(filePath, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				Logger.d("fail", content);
				RamCharityApp.toast(R.string.server_failed); // no image code: the cover is to be picked again
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Logger.d("success", content);
				APIResult tR = JSON.parseObject(content, APIResult.class);
				if (tR == null) {
					RamCharityApp.toast(R.string.server_failed);
				} else {
					if (tR.state == 0)
						RamCharityApp.toast(tR.message);
					else if (tR.state == 1)
						RamCharityApp.toast(tR.message);
					else if (tR.state == 2 && tR.result != null) {
						RamCharityApp.toast(tR.message);
						tRcode = tR.result;
					} else {
						RamCharityApp.toast(R.string.server_failed);
					}
				}
			}
		});
	}

	/**
	 * Boxed coordinates that stay null until a location is picked. publishActivity sends them as
	 * text.
	 */
	Double lat, lng;

	@Override
	public void onClick(View v) {

		super.onClick(v);
		// Open popups close before the tap is handled. Because the flags are cleared here, the
		// show methods' guards pass and the popup reopens for the tapped field.
		clearInputLayout();
		Intent intent;
		switch (v.getId()) {
		case R.id.fuwutiaokuan:
			intent = new Intent(this, ProtocolWebActivity.class);
			startActivityForResult(intent, IS_AGREE);
			break;
		case R.id.rl_publish_face:
		case R.id.img_publish_icon:
			intent = new Intent(this, GalleryActivity.class);
			startActivityForResult(intent, GET_BITMAP_URL);
			break;
		case R.id.rl_publish_title:
		case R.id.txt_publish_title:
			showPopEditTxt(mTxtTitle);
			break;
		case R.id.rl_publish_content:
		case R.id.txt_publish_content:
			showPopEditTxt(mTxtContent);
			break;
		case R.id.rl_publish_start_time:
		case R.id.txt_publish_start_time:
			// mCurrentTimeView tells onTimeSet which field the coming pick belongs to. The year
			// range is set to 1985–2028 before each show.
			mCurrentTimeView = mTxtStartTime;
			mCalendar = null;
			datePickerDialog.setYearRange(1985, 2028);
			datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			break;
		case R.id.rl_publish_end_time:
		case R.id.txt_publish_end_time:
			mCurrentTimeView = mTxtEndTime;
			mCalendar = null;
			datePickerDialog.setYearRange(1985, 2028);
			datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			break;
		case R.id.rl_publish_signup_time:
		case R.id.txt_publish_signup_time:
			mCurrentTimeView = mTxtSignUpTime;
			mCalendar = null;
			datePickerDialog.setYearRange(1985, 2028);
			datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			break;
		case R.id.rl_publish_location:
		case R.id.txt_publish_location:
			intent = new Intent(this, PickAddrActivity.class);
			// The current position is passed only when MainActivity has one, so the address picker
			// may open without a starting point.
			if (MainActivity.myBDPoint != null) {
				intent.putExtra("myLng", MainActivity.myBDPoint.longitude);
				intent.putExtra("myLat", MainActivity.myBDPoint.latitude);
			}
			startActivityForResult(intent, GET_LOCATION);
			break;
		case R.id.rl_publish_num_limit:
		case R.id.txt_publish_num_limit:
			showPopEditCheckBox(mTxtNumLimit);
			break;
		case R.id.rl_publish_auth_limit:
		case R.id.txt_publish_auth_limit:
			// With an empty duty list this tap only calls getAuthDuty and does not open the popup.
			// The popup opens on a tap made while the list has entries.
			if (MainActivity.mAuthDutyList.isEmpty()) {
				MainActivity.getAuthDuty();
			} else
				showListTwoBtnPopup();
			break;
		}

	}

	/**
	 * Fills the inline list with each duty's description. A tap copies that description to txtView
	 * and stores the power at the same position, since items and mAuthDutyList share one index.
	 */
	private void showPopList(final TextView txtView) {
		clearInputLayout();
		lvPopupAuth.setVisibility(View.VISIBLE);
		isAuthListPopupShow = true;
		final String[] items = new String[MainActivity.mAuthDutyList.size()];
		for (int i = 0; i < MainActivity.mAuthDutyList.size(); i++) {
			items[i] = MainActivity.mAuthDutyList.get(i).getDutyDesc();
		}
		lvPopupAuth.setAdapter(new ArrayAdapter<String>(PublishActivity.this,
				android.R.layout.simple_list_item_1, items));

		lvPopupAuth.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				txtView.setText(items[position]);
				mOrgDuty = MainActivity.mAuthDutyList.get(position).getPower();
				hideAuthList();
			}
		});
	}

	/**
	 * Power of the chosen duty, sent as orgDuty. It is 0 until a pick is confirmed.
	 */
	private int mOrgDuty;

	/**
	 * A new content view and adapter are inflated on each call, while one PopupWindow is created
	 * on the first call and reused. The selection starts at index 0. Tapping a row only moves the
	 * selection, confirm copies the selected description and power, and cancel closes without
	 * changing either.
	 */
	public void showListTwoBtnPopup() {
		View view = View.inflate(RamCharityApp.getContext(),
				R.layout.popup_list_two_button, null);
		ListView lvAuth = (ListView) view.findViewById(R.id.lv_auth);
		final AuthPopListViewAdapter adapter = new AuthPopListViewAdapter(this, MainActivity.mAuthDutyList);
		lvAuth.setAdapter(adapter);
		adapter.setSelect(0);

		mListTwoBtnView = view.findViewById(R.id.ll_dialog);
		view.findViewById(R.id.bt_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						hideListTwoBtnPopup();

					}
				});

		lvAuth.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.setSelect(position);

			}
		});

		view.findViewById(R.id.bt_confirm).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mTxtAuthLimit.setText(MainActivity.mAuthDutyList.get(
								adapter.getSelectedItem()).getDutyDesc());
						mOrgDuty = MainActivity.mAuthDutyList.get(
								adapter.getSelectedItem()).getPower();
						hideListTwoBtnPopup();
					}
				});

		// Full-screen and focusable, with touches outside ignored, so the popup is closed only
		// through its buttons.
		if (mpopupListTwoBtnWindow == null) {
			mpopupListTwoBtnWindow = new PopupWindow(this);
			mpopupListTwoBtnWindow.setAnimationStyle(R.style.AnimTopToBottom);
			mpopupListTwoBtnWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mpopupListTwoBtnWindow
					.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			mpopupListTwoBtnWindow.setBackgroundDrawable(new BitmapDrawable());
			mpopupListTwoBtnWindow.setFocusable(true);
			mpopupListTwoBtnWindow.setOutsideTouchable(false);
		}

		mpopupListTwoBtnWindow.setContentView(view);
		mpopupListTwoBtnWindow.showAtLocation((View) findViewById(R.id.root_content),
				Gravity.CENTER_VERTICAL, 0, 0);

		// The background is dimmed 500 ms after showing, once the enter animation has run, and
		// only if the screen is not closing.
		if (!isFinishing()) {
			mpopupListTwoBtnWindow.update();
			// dim the background once the popup animation has run
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mpopupListTwoBtnWindow.getContentView().setBackgroundResource(
							R.color.alpha_black);
				}
			}, 500);

		}

	}

	/**
	 * Does nothing until the popup has been shown once, since mListTwoBtnView is set only in
	 * showListTwoBtnPopup. The dim is cleared and the exit animation plays, then dismissal waits
	 * 100 ms so the animation can be seen.
	 */
	public void hideListTwoBtnPopup() {
		if ((mpopupListTwoBtnWindow != null) && (mListTwoBtnView != null)) {
			mpopupListTwoBtnWindow.getContentView().setBackgroundResource(
					R.color.transparent_null);

			Animation shakeAnim = AnimationUtils.loadAnimation(mContext,
					R.anim.rotate_right_out);
			mListTwoBtnView.startAnimation(shakeAnim);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mpopupListTwoBtnWindow.dismiss();
				}
			}, 100);

		}
	}

	/**
	 * Opens only if not already open. Its listeners are reassigned on each show, so confirm writes
	 * to the txtView of the latest call.
	 */
	@SuppressLint("NewApi")
	private void showPopEditCheckBox(final TextView txtView) {
		if (!isEditCheckPopupShow) {
			clearInputLayout();
			isEditCheckPopupShow = true;
			rlPopupEditCheck.setVisibility(View.VISIBLE);
			edt_popup_edit_check.requestFocus();
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			chk_popup_edit_check
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// A ticked box disables the number input, because confirm then ignores
							// what was typed.
							if (isChecked) {
								edt_popup_edit_check.setEnabled(false);
							} else

								edt_popup_edit_check.setEnabled(true);
						}
					});

			btnConfirm_popup_edit_check
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Utils.hideInput(PublishActivity.this);
							// A ticked box or an empty input both give the no-limitation text.
							// Otherwise the typed number gets the person unit appended, which
							// publishActivity later strips.
							if (chk_popup_edit_check.isChecked())
								txtView
										.setText(getResources().getString(
												R.string.no_limitation));
							else if (TextUtils.isEmpty(edt_popup_edit_check
									.getText())) {
								txtView.setText(getResources().getString(
										R.string.no_limitation));
							} else

								txtView.setText(edt_popup_edit_check
										.getText()
										+ getResources().getString(
												R.string.person));

							hideEditCheckPopup();
						}
					});

		}

	}

	/**
	 * The input is limited to 30 characters for the title and 200 for anything else. It is
	 * prefilled with the field's current text, so confirming without edits keeps that text.
	 */
	private void showPopEditTxt(final TextView txtView) {
		if (!isEditPopupShow) {
			clearInputLayout();
			isEditPopupShow = true;
			rlPopupEdit.setVisibility(View.VISIBLE);
			if (txtView == mTxtTitle)
				edt_popup_edittext
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								30) });
			else

				edt_popup_edittext
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								200) });
			edt_popup_edittext.setText(txtView.getText());
			edt_popup_edittext.requestFocus();
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			btnConfirm_popup_edittext.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.hideInput(PublishActivity.this);
					txtView.setText(edt_popup_edittext.getText());
					// The input is emptied after copying, so the next field opened starts from its
					// own text.
					edt_popup_edittext.setText(null);
					hideEditPopup();
				}
			});

		}

	}

	/**
	 * Identity of the field being picked, set in onClick and compared by reference in onTimeSet.
	 * mCalendar is reset before each pick and rebuilt in onTimeSet.
	 */
	private TextView mCurrentTimeView;
	private Calendar mCalendar;

	/**
	 * Joins the year, month and day stored by onDateSet with the picked hour and minute, with
	 * seconds and milliseconds set to zero. The month comes from the picker, which was started
	 * with Calendar.MONTH, so it goes straight back into Calendar.set.
	 */
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

		mCalendar = Calendar.getInstance();
		mCalendar.set(year, month, day, hourOfDay, minute, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		Date dt = mCalendar.getTime();
		// Picking a start also sets sign-up to the same moment. An end time that is already set
		// and falls before the new start is cleared.
		if (mCurrentTimeView == mTxtStartTime) {
			mTxtSignUpTime.setText(Utils.getStringDate(
					"yyyy-MM-dd HH:mm:ss", dt));
	
			mTxtStartTime.setText(Utils.getStringDate(
					"yyyy-MM-dd HH:mm:ss", dt));
			if (!TextUtils.isEmpty(mTxtEndTime.getText().toString())
					&& Utils.getDate(
							mTxtEndTime.getText().toString()).before(dt)) {
				mTxtEndTime.setText(null);
			}
		}

		// Sign-up must be strictly before start. With a start at 10:00, a sign-up of 10:00 is
		// rejected, and the field is reset to the start text after the alert. Without a start, any
		// time is accepted.
		if (mCurrentTimeView == mTxtSignUpTime)
			if (!TextUtils.isEmpty(mTxtStartTime.getText().toString())) {
				if (!dt.before(Utils.getDate(mTxtStartTime.getText()
						.toString()))) {
					showAlertPopup(
							getString(R.string.sign_up_time_should_earlier_than_start_time),
							getString(R.string.alert_title));
					mTxtSignUpTime.setText(mTxtStartTime.getText().toString());
					return;
				} else
					mTxtSignUpTime.setText(Utils.getStringDate(
							"yyyy-MM-dd HH:mm:ss", dt));
			} else

				mTxtSignUpTime.setText(Utils.getStringDate(
						"yyyy-MM-dd HH:mm:ss", dt));

		// End must be strictly after start, or the alert shows and the end is cleared. Without a
		// start, any time is accepted.
		if (mCurrentTimeView == mTxtEndTime)
			if (!TextUtils.isEmpty(mTxtStartTime.getText().toString())) {
				if (dt.after(Utils.getDate(mTxtStartTime.getText().toString()))) {
					mTxtEndTime.setText(Utils.getStringDate(
							"yyyy-MM-dd HH:mm:ss", dt));
				} else {
					showAlertPopup(
							getString(R.string.end_time_should_earlier_than_start_time),
							getString(R.string.alert_title));
					mTxtEndTime.setText("");
				}
			} else
				mTxtEndTime.setText(Utils.getStringDate("yyyy-MM-dd HH:mm:ss",
						dt));
	}

	
	/**
	 * type is set from the launching intent. hostCity is set together with the coordinates from a
	 * location pick.
	 */
	private String type;
	private String hostCity;
	private int year;
	private int month;
	private int day;

	/**
	 * First step of a time pick. The date is kept in fields because the time callback does not
	 * receive it, and the time picker opens right after.
	 */
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int month, int day) {

		this.year = year;
		this.month = month;
		this.day = day;
		timePickerDialog.setVibrate(isVibrate());
		timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
	}
}
