/*
 * Signs a user in by phone number and password. After validation, attemptLogin starts a 2-second
 * delayed runnable and a login POST at the same time. Each of them sets its own flag and posts
 * LOGIN_SUCCEED, and the handler opens MainActivity only when both flags are true, so the user
 * moves on after whichever finishes second and never before 2 seconds. On success the session
 * values go into MainActivity's static fields and PrefsUtils. onFinish then clears the busy flag
 * and posts LOGIN_FAILED whenever the login did not succeed.
 */
package com.melnevan.ramcharity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.model.APIResult;
import com.melnevan.ramcharity.model.LoginResponse;
import com.melnevan.ramcharity.ui.TopBannerActivity;
import com.melnevan.ramcharity.utils.PrefsUtils;
import com.melnevan.ramcharity.utils.PushUtils;
import com.melnevan.ramcharity.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

@SuppressLint("NewApi")
public class LoginActivity extends TopBannerActivity implements View.OnClickListener {

	private static String TAG = "LoginActivity";

	// UI references.
	private EditText edt_account;
	private EditText edt_password;

	/**
	 * Set to true only by the delayed runnable in attemptLogin.
	 */
	private boolean bAnimDone = false;
	/**
	 * Set to true only by a state 2 response that carries a result.
	 */
	private boolean bLoginSuc = false;

	/**
	 * Blocks a second attempt while one is running; it is cleared when validation fails or when
	 * the request finishes.
	 */
	private boolean mLoginTask;

	private static final int LOGIN_SUCCEED = 1;
	private static final int LOGIN_FAILED = 2;

	/**
	 * Created when the activity is constructed, so its messages are handled on the main thread,
	 * where views may be touched.
	 */
	private Handler mLoginHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN_SUCCEED:
				// Go on only once both the delay and the login have finished
				if (bAnimDone && bLoginSuc) {
					// For example, if the response arrives at 0.8 s, bAnimDone is still false and
					// that message does nothing; at 2 s the runnable posts again and this branch
					// navigates.
					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			case LOGIN_FAILED:
				// Closes the progress popup and moves focus to the password field so the user can
				// retype it.
				hideProgressPopup();
				edt_password.requestFocus();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		edt_account = (EditText) findViewById(R.id.edt_account);
		edt_password = (EditText) findViewById(R.id.edt_password);
		// Prefills the account with the last name saved by a successful login.
		edt_account.setText(PrefsUtils.getLoginedName());
		findViewById(R.id.txt_first_login).setOnClickListener(this);
		findViewById(R.id.txt_forget_pwd).setOnClickListener(this);
		findViewById(R.id.sign_in_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_in_button:
			attemptLogin();
			break;
		case R.id.txt_first_login:
			Intent firstLogin = new Intent(LoginActivity.this,
					FirstLoginActivity.class);
			firstLogin.putExtra("type", "first");
			startActivity(firstLogin);
			break;
		case R.id.txt_forget_pwd:
			Intent forgetPwd = new Intent(LoginActivity.this,
					FirstLoginActivity.class);
			forgetPwd.putExtra("type", "forget");
			startActivity(forgetPwd);
			break;
		default:
			break;
		}
	}

	/**
	 * Attempts to sign in with the account specified by the login form.
	 * If there are form errors (invalid account, missing fields, etc.), the
	 * errors are presented and no actual login attempt is made.
	 */
	public void attemptLogin() {

		if (mLoginTask == true)
			return;

		mLoginTask = true;

		// Reset errors.
		edt_account.setError(null);
		edt_password.setError(null);
		// Store values at the time of the login attempt.
		String sAccount = edt_account.getText().toString();
		String sPassword = edt_password.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Hides the keyboard before any alert popup appears.
		Utils.hideInput(this);

		// Check for a valid password, if the user entered one.
		if (!TextUtils.isEmpty(sPassword) && !isPasswordValid(sPassword)) {
			showAlertPopup(getString(R.string.error_invalid_password),
					getString(R.string.alert_title));
			focusView = edt_password;
			cancel = true;
		}
		// Each later failing check overwrites focusView and shows another alert, so the last
		// failure decides focus; an empty password with a 10-digit account ends with focus on the
		// account field.
		if (TextUtils.isEmpty(sPassword)) {
			showAlertPopup(getString(R.string.error_pwd_required),
					getString(R.string.alert_title));
			focusView = edt_password;
			cancel = true;
		}

		// Check for a valid account.
		if (TextUtils.isEmpty(sAccount)) {
			showAlertPopup(getString(R.string.error_field_required),
					getString(R.string.alert_title));
			focusView = edt_account;
			cancel = true;
		} else if (!isAccountValid(sAccount)) {
			showAlertPopup(getString(R.string.error_invalid_account),
					getString(R.string.alert_title));
			focusView = edt_account;
			cancel = true;
		}

		// Runs even when every field is valid, so a missing connection alone cancels the attempt.
		if (Utils.IsHaveInternet(this.getApplicationContext()) == false) {
			showAlertPopup(getString(R.string.no_internet),
					getString(R.string.alert_title));
			focusView = edt_account;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the
			// form field with an error.
			focusView.requestFocus();
			findViewById(R.id.sign_in_button).setClickable(true);
			mLoginTask = false;
		} else {
			// Show a progress popup and send the login request.
			try {
				// Guarded so that failing to show the popup does not stop the login request.
				showProgressPopup(this, getResources()
						.getString(R.string.logining));
			} catch (Throwable e) {
				e.printStackTrace();
			}

			// This delay is the lower bound on how long the progress popup stays up before a
			// successful login moves on.
			mLoginHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					bAnimDone = true;
					mLoginHandler.sendEmptyMessage(LOGIN_SUCCEED);
				}
			}, 2000);

			doLogin(sAccount, sPassword);
		}
	}

	/**
	 * Only the length is checked: "1234567890" (10 characters) is rejected and any 11 characters
	 * pass.
	 */
	private boolean isAccountValid(String account) {
		return account.length() == 11;
	}

	/**
	 * Always true, so the emptiness check is the only thing that can reject a password.
	 */
	private boolean isPasswordValid(String password) {
		return true;
	}

	private void doLogin(final String accounts, final String password) {
		// The push binding id decides the device fields: without it only deviceType "-1" is sent,
		// and with it deviceType "3" plus baiduUserId.
		MainActivity.mBaidupush_userid = PushUtils
				.getBaidu_BindUserId(getApplicationContext());

		RequestParams param = new RequestParams();
		param.put("phone", accounts);

		if (TextUtils.isEmpty(MainActivity.mBaidupush_userid)) {
			param.put("deviceType", "-1");
		} else {
			param.put("deviceType", "3");
			param.put("baiduUserId", MainActivity.mBaidupush_userid);
		}

		param.put("pwd", password);

		HomeClient.doPost(HomeClient.LOGIN, param,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);

						// An unparsable body or an unknown state shows server_failed, state 0
						// shows login_fail, state 1 shows the server's message, and state 2 with a
						// result logs the user in.
						APIResult apiResult = HomeClient.ParserJSON(content,
								APIResult.class);
						if (apiResult == null) {
							hideProgressPopup();
							showAlertPopup(getString(R.string.server_failed),
									getString(R.string.alert_title));
						} else if (apiResult.state == 0) {
							hideProgressPopup();
							showAlertPopup(getString(R.string.login_fail),
									getString(R.string.alert_title));
						} else if (apiResult.state == 1) {
							showAlertPopup(apiResult.message,
									getString(R.string.alert_title));
							hideProgressPopup();
						} else if (apiResult.state == 2) {
							if (apiResult.result != null) {
								RamCharityApp.toast(apiResult.message);
								// The result is a nested JSON string, parsed a second time into
								// LoginResponse.
								LoginResponse loginResponse = HomeClient
										.ParserJSON(apiResult.result,
												LoginResponse.class);
								PrefsUtils.setLoginedName(accounts);
								PrefsUtils.setLoginedPwd(password);
								MainActivity.user_id = loginResponse.userId;
								MainActivity.user_ak = loginResponse.ak;
								MainActivity.user_power = loginResponse.power;
								MainActivity.user_name = loginResponse.userName;
								// Records when the access key was received; it is saved as
								// "ak_time" together with the key.
								MainActivity.akTime = System
										.currentTimeMillis();

								PrefsUtils.put("user_ak", loginResponse.ak);
								PrefsUtils
										.put("user_id", loginResponse.userId);
								PrefsUtils.put("user_name",
										loginResponse.userName);
								PrefsUtils.put("ak_time", MainActivity.akTime);

								// The flag is set before the message is sent, so the handler sees
								// it when the message is handled.
								bLoginSuc = true;
								mLoginHandler.sendEmptyMessage(LOGIN_SUCCEED);
							} else {
								showAlertPopup(getString(R.string.server_failed),
										getString(R.string.alert_title));
								hideProgressPopup();
							}

						} else {
							showAlertPopup(getString(R.string.server_failed),
									getString(R.string.alert_title));
							hideProgressPopup();
						}
					}

					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						showAlertPopup(getString(R.string.login_fail),
								getString(R.string.alert_title));
						// Clears the user id and access key held in MainActivity so no earlier
						// session values remain after a failed request.
						MainActivity.user_id = null;
						MainActivity.user_ak = null;
						hideProgressPopup();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after success or failure and allows a new attempt; any outcome
						// without bLoginSuc also posts LOGIN_FAILED, which hides the popup again
						// and focuses the password field.
						mLoginTask = false;
						if (!bLoginSuc) {
							Message msg = new Message();
							msg.what = LOGIN_FAILED;
							mLoginHandler.sendMessage(msg);
						}
					}

				});
	}
}
