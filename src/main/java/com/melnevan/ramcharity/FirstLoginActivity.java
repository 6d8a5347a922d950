/*
 * Serves three flows chosen by the intent's "type" extra, "first", "forget" or "change": it picks
 * the title, asks the server for a verification code for an 11-character phone number, then posts
 * phone, code and password to a flow-specific endpoint. On success the user confirms a popup and
 * is logged in with the same phone and password, and the session is stored both in MainActivity's
 * static fields and in PrefsUtils. A background thread posts a tick every second to a main-thread
 * Handler, which counts down the wait before another code can be requested. The count field is the
 * state shared by the ticks, the code button and the request callbacks.
 */
package com.melnevan.ramcharity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.model.LoginResponse;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.utils.Logger;
import com.melnevan.ramcharity.utils.PrefsUtils;
import com.melnevan.ramcharity.utils.PushUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 第一次登录界面
 */
public class FirstLoginActivity extends TopBannerActivity {
	private static String TAG = FirstLoginActivity.class.getSimpleName();
	private EditText edt_user_phone;
	private EditText edt_user_verify;
	private EditText edt_pwd;
	private EditText edt_pwd2;
	private Button btn_register;
	private TextView txt_count_down;
	/**
	 * Seconds left before another code may be requested; 0 means a request is allowed, and only
	 * the handler's ticks lower it.
	 */
	private int count;
	private String userphone;
	/**
	 * Set once in onCreate from the "type" extra; at most one of the three can be true.
	 */
	private boolean isFirst = false;
	private boolean isForget = false;
	private boolean isChange = false;
	private Thread countdownThread;

	/**
	 * Created as a field on the main thread, so handleMessage runs there and may touch views. Once
	 * count reaches 0, every later tick writes the get-code prompt again.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (count > 0) {
					count--;
					txt_count_down.setText("" + count);
				} else {
					txt_count_down.setText(R.string.get_verify_code);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The intent must carry extras with a non-null "type" value, otherwise these lookups
		// throw.
		isFirst = getIntent().getExtras().get("type").equals("first");
		isForget = getIntent().getExtras().get("type").equals("forget");
		isChange = getIntent().getExtras().get("type").equals("change");
		if (isFirst) {
			setActivityView(R.layout.activity_first_login, R.string.sign_up);
		} else if (isForget) {
			setActivityView(R.layout.activity_first_login, R.string.find_pwd);
		} else if (isChange) {
			setActivityView(R.layout.activity_first_login, R.string.title_activity_change_phone);
		}
		super.onCreate(savedInstanceState);
		initView();
		// One thread per screen, ticking for the screen's whole life and not only while a
		// countdown runs.
		countdownThread = new Thread(new MyThread());
		countdownThread.start();
	}

	@Override
	protected void onDestroy() {
		countdownThread.interrupt(); // the countdown's ticks end with the screen
		super.onDestroy();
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
		if (isFirst) {
			showRightText();
			setRightText(R.string.regist);
			setRightClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		findViewById(R.id.btn_register).setOnClickListener(this);

		edt_user_phone = (EditText) findViewById(R.id.edt_user_phone);
		txt_count_down = (TextView) findViewById(R.id.count_down);
		edt_user_verify = (EditText) findViewById(R.id.edt_user_verify);
		edt_pwd = (EditText) findViewById(R.id.edt_pwd);
		edt_pwd2 = (EditText) findViewById(R.id.edt_pwd2);
		btn_register = (Button) findViewById(R.id.btn_register);
		// The change flow hides the confirm field, and onClick skips both confirm checks when
		// isChange is set.
		if (isChange) {
			edt_pwd2.setVisibility(View.GONE);
		}
		btn_register.setOnClickListener(this);
		txt_count_down.setOnClickListener(this);
		// The code button starts disabled and grey until the phone field holds exactly 11
		// characters.
		txt_count_down.setClickable(false);
		txt_count_down.setBackgroundResource(R.drawable.btn_grey_bg);
		edt_user_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The raw, untrimmed length is checked: ten digits plus a space enable the button,
				// and getVerifyCode then trims the text to ten characters and rejects it.
				if (edt_user_phone.getText().toString().length() == 11) {
					txt_count_down.setClickable(true);
					txt_count_down.setBackgroundResource(R.drawable.btn_red_bg);
				} else {
					txt_count_down.setClickable(false);
					txt_count_down.setBackgroundResource(R.drawable.btn_grey_bg);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The base class gets the click first, before this screen's own ids are handled.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.count_down:
			// While a countdown runs, count is above 0 and taps on the code button do nothing.
			if (count == 0) {
				getVerifyCode();
			}
			break;
		case R.id.btn_register:
			userphone = edt_user_phone.getText().toString();
			String strEdtUserVerify = edt_user_verify.getText().toString();
			String strEdtPwd = edt_pwd.getText().toString();
			String strEdtPwd2 = edt_pwd2.getText().toString();
			// Fields are checked in order; the first one that fails takes focus and shows an
			// alert, and no request is sent.
			if (TextUtils.isEmpty(userphone) || userphone.length() != 11) {
				edt_user_phone.requestFocus();
				showAlertPopup(getString(R.string.pls_input_phone_num), getString(R.string.alert_title));
				return;
			}
			if (TextUtils.isEmpty(strEdtUserVerify)) {
				edt_user_verify.requestFocus();
				showAlertPopup(getString(R.string.input_verify), getString(R.string.alert_title));
				return;
			}
			if (TextUtils.isEmpty(strEdtPwd)) {
				edt_pwd.requestFocus();
				showAlertPopup(getString(R.string.input_pwd), getString(R.string.alert_title));
				return;
			}
			if (TextUtils.isEmpty(strEdtPwd2) && !isChange) {
				edt_pwd2.requestFocus();
				showAlertPopup(getString(R.string.input_pwd_again), getString(R.string.alert_title));
				return;
			}
			if (!strEdtPwd.equals(strEdtPwd2) && !isChange) {
				edt_pwd2.requestFocus();
				showAlertPopup(getString(R.string.pwd_not_match), getString(R.string.alert_title));
				return;
			}
			// Only the first password is sent, since the confirm field has already been checked to
			// match it.
			doFirstRegister(userphone, strEdtUserVerify, strEdtPwd);
			break;
		case R.id.banner_left_button:
			finish();
			break;
		}
	}

	/**
	 * 获取验证码倒计时
	 * 
	 * @param txt_count_down
	 * @param seconds
	 */
	private void countdown(TextView txt_count_down, int seconds) {
		// Only sets the start value. The handler's next tick lowers it, so 60 is shown first and
		// 59 a second later.
		count = seconds;
		txt_count_down.setText("" + seconds);
	}

	/**
	 * 获取验证码
	 */
	private void getVerifyCode() {
		// Disabled at once so a second tap cannot send another request. An invalid number returns
		// with the button still disabled, until the text watcher sees 11 characters again.
		txt_count_down.setClickable(false);
		userphone = edt_user_phone.getText().toString().trim();
		if (TextUtils.isEmpty(userphone) || userphone.length() != 11) {
			edt_user_phone.requestFocus();
			edt_user_phone.setError(getString(R.string.pls_input_phone_num));
			return;
		}
		RequestParams param = new RequestParams();
		param.put("phone", userphone);
		// The first and forget flows send verifyType "2"; any other flow sends "3".
		if (isFirst)// 注册
			param.put("verifyType", "2");
		else if (isForget) // 忘记密码
			param.put("verifyType", "2");
		else
			// 更换手机
			param.put("verifyType", "3");
		HomeClient.doPost(HomeClient.VERIFY_CODE, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Logger.i(TAG, "register/sendCaptcha.action = " + content);
				APIResult tR = HomeClient.ParserJSON(content, APIResult.class);
				if (tR == null) {
					RamCharityApp.toast(R.string.server_failed);
				} else if (tR.state == 0 || tR.state == 2) {
					countdown(txt_count_down, 60);
					RamCharityApp.toast(tR.message);
				} else if (tR.state == 1) {
					RamCharityApp.toast(tR.message);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				RamCharityApp.toast(R.string.network_failed);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Re-enabled whatever the outcome; during a countdown the count check in onClick
				// still blocks new requests.
				txt_count_down.setClickable(true);
			}
		});
	}

	/**
	 * 注册
	 */
	public void doFirstRegister(final String userphone, final String verify, final String pwd) {
		// onStart disables the button again and onFinish re-enables it, so it stays disabled while
		// the request is in flight.
		btn_register.setClickable(false);
		RequestParams param = new RequestParams();
		param.put("phone", userphone);
		param.put("verifyCode", verify);
		param.put("pwd", pwd);
		String url;
		// The first and forget flows post to FORGET_PWD; the change flow posts to CHANGE_PHONE.
		if (isFirst)
			url = HomeClient.FORGET_PWD;
		else if (isForget)
			url = HomeClient.FORGET_PWD;
		else
			url = HomeClient.CHANGE_PHONE;
		HomeClient.doPost(url, param, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Logger.i(TAG, "login/updatePassword.action = " + content);
				APIResult tR = HomeClient.ParserJSON(content, APIResult.class);
				if (tR == null) {
					RamCharityApp.toast(R.string.server_failed);
				} else if (tR.state == 0 || tR.state == 2) {
					showSucceedPopup(tR.message, getString(R.string.succeed_title), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hideSucceedPopup();
							doLogin(userphone, pwd);
						}
					});
				} else if (tR.state == 1) {
					showAlertPopup(tR.message, getString(R.string.alert_title));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showAlertPopup(getString(R.string.login_fail), getString(R.string.alert_title));
				if (!isChange) { // a failed phone change keeps the member logged in
					MainActivity.user_id = null;
					MainActivity.user_ak = null;
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				btn_register.setClickable(true);
			}

			@Override
			public void onStart() {
				super.onStart();
				btn_register.setClickable(false);
			}
		});
	}

	/**
	 * 登录
	 */
	private void doLogin(final String name, final String pwd) {
		// The push id is read again for each login. Without one, the device type is "-1" and no
		// push id is sent; with one, the type is "3" and the id goes along.
		MainActivity.mBaidupush_userid = PushUtils.getBaidu_BindUserId(getApplicationContext());
		RequestParams param = new RequestParams();
		param.put("phone", name);
		if (TextUtils.isEmpty(MainActivity.mBaidupush_userid))
			param.put("iDeviceType", "-1");
		else {
			param.put("iDeviceType", "3");
			param.put("baiduUserId", MainActivity.mBaidupush_userid);
		}
		param.put("pwd", pwd);
		// 登录
		HomeClient.doPost(HomeClient.LOGIN, param, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				APIResult tR = HomeClient.ParserJSON(content, APIResult.class);
				if (tR == null) {
					showAlertPopup(getString(R.string.server_failed), getString(R.string.alert_title));
				} else if (tR.state == 0) {
					showAlertPopup(getString(R.string.login_fail), getString(R.string.alert_title));
				} else if (tR.state == 1) {
					showAlertPopup(tR.message, getString(R.string.alert_title));
				} else if (tR.state == 2) {
					// A state-2 reply must carry a result to be parsed as a LoginResponse; the
					// session is then held in memory and in preferences.
					if (tR.result != null) {
						RamCharityApp.toast(tR.message);
						LoginResponse loginResponse = HomeClient.ParserJSON(tR.result, LoginResponse.class);

						PrefsUtils.setLoginedName(name);
						PrefsUtils.setLoginedPwd(pwd);
						MainActivity.user_id = loginResponse.userId;
						MainActivity.user_ak = loginResponse.ak;
						MainActivity.user_power = loginResponse.power;
						MainActivity.user_name = loginResponse.userName;
						// Records in milliseconds when this ak was obtained, both in memory and in
						// preferences.
						MainActivity.akTime = System.currentTimeMillis();
						PrefsUtils.put("user_ak", loginResponse.ak);
						PrefsUtils.put("user_id", loginResponse.userId);
						PrefsUtils.put("user_name", loginResponse.userName);
						PrefsUtils.put("ak_time", MainActivity.akTime);
						// The change flow returns the new phone to its caller as the result; the
						// other flows open MainActivity. The screen finishes in both cases.
						if (isChange)
							setResult(RESULT_OK, new Intent().putExtra("newPhone", name));
						else
							startActivity(new Intent(FirstLoginActivity.this, MainActivity.class));
						finish();
					} else {
						showAlertPopup(getString(R.string.server_failed), getString(R.string.alert_title));
					}
				} else {
					showAlertPopup(getString(R.string.server_failed), getString(R.string.alert_title));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showAlertPopup(getString(R.string.login_fail), getString(R.string.alert_title));
				MainActivity.user_id = null;
				MainActivity.user_ak = null;
			}
		});
	}

	/**
	 * Sleeps one second, then posts a new message with what 1 to the handler. An interrupt during
	 * the sleep raises InterruptedException, which ends the loop, so onDestroy's interrupt stops
	 * the ticks.
	 */
	public class MyThread implements Runnable {
		public void run() {
			while (true) {
				try {
					Thread.sleep(1000);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
